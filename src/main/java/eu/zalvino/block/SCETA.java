package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.CustomEditorTab;
import de.zalvitro.network.schema.CustomTab;
import de.zalvitro.network.schema.EditorConfiguration;
import de.zalvitro.network.schema.EnumType;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.Multiplicity;
import de.zalvitro.network.schema.NoEditing;
import de.zalvitro.network.schema.StringType;

import java.awt.Component;

/**
 * Block SCETA comes from "Thervmal" of "Simplorer Data Suface"
 * <p />
 * BP-BlockParameters:
 * <ul>
 * <li>BP1 [Optical efficiency]
 * <li>BP2 [Total efficiency]
 * <li>BP3 [Thermal loss coeff (a1)]
 * <li>BP4 [Thermal loss coeff (a2)]
 * <li>BP5 [Collector capability factor]
 * <li>BP6 [Deflator fluid]
 * <li>BP7 [Deflator collector]
 * <li>BP8 [Computation based on]
 * </ul>
 * IP-Interface Parameters
 * <ul>
 * <li>IP1 [Ambient temperature]
 * <li>IP2 [Ambient pressure]
 * <li>IP3 [Ambient humidity]
 * <li>IP4 [Radiation]
 * </ul>
 * SP-String Parameters
 * <ul>
 * <li>SP1 [Product name]
 * </ul>
 */

//@formatter:off
@BlockInfo(function = "st0008",
        group = 3,
        inMin = 4, inMax = 4, inIni = 4,
        outMin = 5, outMax = 5, outIni = 5,
        bpMin = 7, bpMax = 8,
        spMin = 0, spMax = 1)
@Icon(path = "icons/sceta.png")
@EditorConfiguration(customTabs =
    @CustomTab(customClass = SCETA.Browser.class,
    title = "Solar Collectors",
    tooltip = "Solar Collector tooltip",
    tabIndex = 0))
//@formatter:on

public final class SCETA extends Block<SCETA> {

    /**
     * Utility enum class to use in the definition of type
     * {@link EnumType} BP8.
     */
    public enum Enum {
        Flow, Temperature
    };

    /**
     * Stored in sp1 when no collector is chosen. The browser then clears both lists and the data
     * sheet.
     */
    static final String PRODUCT_UNDEFINED = "0";
    /**
     * Stored in sp1 when bp1..bp5 hold user values. This is also sp1's initial value, so a new
     * block opens in parameter mode.
     */
    static final String CUSTOM_PARAMETERS = "000000";

    /**
     * Parameters are kept as strings. The browser writes catalogue floats into bp1..bp5 with
     * String.valueOf.
     */
    @StringType(init = "1.0")
    public Attribute<String> bp1;

    @StringType(init = "0.837")
    public Attribute<String> bp2;

    @StringType(init = "3.87")
    public Attribute<String> bp3;

    @StringType(init = "0.049")
    public Attribute<String> bp4;

    @StringType(init = "3900", group = "Simulation")
    public Attribute<String> bp5;

    @StringType(init = "1", group = "Simulation")
    public Attribute<String> bp6;

    @StringType(init = "1", group = "Simulation")
    public Attribute<String> bp7;

    @EnumType(init = "Flow", group = "Simulation")
    public Attribute<Enum> bp8;

    /**
     * Not editable in the form. ScBrowser sets it through the editor's user inputs.
     */
    @StringType(init = CUSTOM_PARAMETERS, group = "block", edit = @NoEditing, mult = @Multiplicity(min = 0, max = 1))
    public Attribute<String> sp1;


    /**
     * accept and updateUI both use scBrowser, so createCustomComponent must have run before either
     * of them.
     */
    public static class Browser extends CustomEditorTab<SCETA> {
        ScBrowser scBrowser;

        @Override
        protected boolean accept() {
            return scBrowser.accept();
        }

        @Override
        protected Component createCustomComponent() {
            scBrowser = new ScBrowser(this);
            return scBrowser;
        }

        @Override
        protected void updateUI() {
            scBrowser.updateGUI();
        }

    }
}
