/*
 * Defines the inverter-parameter block: four string block parameters with preset values, and an
 * optional, non-editable system parameter that starts as the custom-parameters flag. The nested
 * Browser tab hands all of its work to an IvBrowser. That IvBrowser is created only in
 * createCustomComponent, so accept and updateUI depend on that method having run first.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.CustomEditorTab;
import de.zalvitro.network.schema.CustomTab;
import de.zalvitro.network.schema.EditorConfiguration;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.Multiplicity;
import de.zalvitro.network.schema.NoEditing;
import de.zalvitro.network.schema.StringType;

import java.awt.Component;

/**
 * The class represents the block for inverter parameters, with a custom editor tab
 * for choosing the inverter.
 * 
 * INSEL type: se0008, Inverter
 * 
 */
@Icon(path = "icons/ivp.png")
@BlockInfo(function = "se0008", group = 3,
        inIni = 1, inMin = 1, inMax = 1,
        outIni = 2, outMin = 2, outMax = 2,
        bpMin = 4, bpMax = 4,
        spMin = 0, spMax = 1)
@EditorConfiguration(customTabs = @CustomTab(customClass = IVP.Browser.class, title = "Inverter",
        tooltip = "Inverter tooltip", tabIndex = 0))
final public class IVP extends Block<IVP> {

    // BlockParameter
    /** Nominal DC power [W] */
    @StringType(init = "1500")
    public Attribute<String> bp1;
    /** Linearization parameter */
    @StringType(init = "0.024915")
    public Attribute<String> bp2;
    /** Linearization parameter */
    @StringType(init = "0.026552")
    public Attribute<String> bp3;
    /** Diameter of an imaginary circle describing the efficiency characteristic */
    @StringType(init = "0.090408")
    public Attribute<String> bp4;
    // SystemParameter
    static final String PRODUCT_UNDEFINED = "0";
    /** Flag for custom parameterization */
    static final String CUSTOM_PARAMETERS = "000000";
    /**
     * Multiplicity 0 to 1 lets this parameter be left out. NoEditing keeps it out of the ordinary
     * attribute editor.
     */
    @StringType(init = CUSTOM_PARAMETERS, group = "block",
            edit = @NoEditing, mult = @Multiplicity(min = 0, max = 1))
    public Attribute<String> sp1;

    public static class Browser extends CustomEditorTab<IVP> {

        /**
         * Stays null until createCustomComponent assigns it.
         */
        IvBrowser ivBrowser;

        @Override
        protected boolean accept() {
            // Whether the tab's input is accepted is decided entirely by the IvBrowser.
            return ivBrowser.accept();
        }

        @Override
        protected Component createCustomComponent() {
            // The tab passes itself in, which gives the browser a reference to its owning tab.
            ivBrowser = new IvBrowser(Browser.this);
            return ivBrowser;
        }

        @Override
        protected void updateUI() {
            ivBrowser.updateGUI();
        }
    }

    @Override
    public String customizeToolTip(String toolTipFromType) {
        // With the default bp1, the added line reads "Nominal DC Power = 1500 W". The "?" passed
        // to get is the fallback.
        return super.customizeToolTip(toolTipFromType) + "\nNominal DC Power = " + bp1.get("?")
                + " W";
    }
}
