/*
 * Declares a block for function em0018 whose one sp parameter, a city name, is edited in a custom
 * Browser tab. accept copies the city selected in the browser into sp1 and refuses a blank
 * selection. updateUI pushes the block's state back into the browser, so createCustomComponent
 * must run before it. The tooltip shows the stored city.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.CustomEditorTab;
import de.zalvitro.network.schema.CustomTab;
import de.zalvitro.network.schema.EditorConfiguration;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

import java.awt.Component;

/**
* MTM<br />
* Function name: em0018<br />
* Reads temperature and solar radiation data from the MeteoTest database.
*/
@Icon(path = "icons/mtm.png")
@BlockInfo(function = "em0018", group = 3, inMin = 1, inMax = 1, inIni = 1,
outMin = 1, outMax = 9, outIni = 8,
bpMin = 0, bpMax = 0,
spMin = 1, spMax = 1)
@EditorConfiguration(customTabs = {
@CustomTab(customClass = MTM.Browser.class, title = "Browser", tooltip = "MtmBrowser tooltip", tabIndex = 0)
})
public class MTM extends Block<MTM> {

    /**
     * Selected city
     */
    @StringType(init = "Stuttgart")
    public Attribute<String> sp1;

    public static class Browser extends CustomEditorTab<MTM> {

        /**
         * Set by createCustomComponent; updateUI dereferences it, so the component must be created
         * before updateUI is called.
         */
        MtmBrowser mtmBrowser;

        @Override
        protected boolean accept() {
            String citySelected = ((MtmBrowser)customComponent()).getCitySelected();
            // A null, empty or whitespace-only selection is refused and leaves sp1 unchanged.
            if (citySelected != null && !citySelected.trim().isEmpty()) {
                getClient().sp1.set(citySelected);
                return true;
            } else {
                return false;
            }
        }


        @Override
        protected Component createCustomComponent() {
            mtmBrowser = new MtmBrowser(this);
            return mtmBrowser;
        }

        @Override
        protected void updateUI() {
            mtmBrowser.updateFromBlock(getClient());
        }
    }

    @Override
    public String customizeToolTip(String toolTipFromType) {
            // Adds the city on a new line, so with the default the tooltip ends in "Stuttgart".
            return String.format("%s%n%s", super.customizeToolTip(toolTipFromType), sp1.get("?"));
    }

}
