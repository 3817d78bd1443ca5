/*
 * Declares an inverter block type with one input, two outputs, four text parameters and an
 * optional sp1, and adds a custom editor tab titled Inverter. The tab's Browser builds an
 * IvBrowser around itself and forwards accept and UI refresh to it. The tooltip appends bp1 in
 * watts.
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
 * @insel.type Inverter PV
 * @description Inverter
 */

@Icon(path = "icons/ivp.png")
@BlockInfo(inMin = 1, inMax = 1, inIni = 1, //
	outMin = 2, outMax = 2, outIni = 2, //
	bpMin = 4, bpMax = 4, //
	spMin = 0, spMax = 1)
 @EditorConfiguration(
     customTabs = {
	    @CustomTab(customClass = IVP.Browser.class, title = "Inverter",tooltip = "Inverter tooltip", tabIndex = 0)
	    }
  )
public final class IVP extends Block<IVP>
{
  // These constants are package-private, so they are visible to other classes in eu.zalvino.block
  // but not outside it.
  static final String PRODUCT_UNDEFINED = "0";
  static final String CUSTOM_PARAMETERS = "000000";

  @StringType(init = "5000")
  public Attribute<String> bp1;

  @StringType(init = "0.006421409")
  public Attribute<String> bp2;

  @StringType(init = "0.00704145")
  public Attribute<String> bp3;

  @StringType(init = "0.01761651")
  public Attribute<String> bp4;

  // Not editable, and allowed zero or one value, matching spMin 0 and spMax 1.
  @StringType(init = "SMA America: SB50-1SP-US-41 {240V}",
	      group = "block",
	      edit = @NoEditing,
	      mult = @Multiplicity(min = 0,max=1))
  public Attribute<String> sp1;

  public static class Browser extends CustomEditorTab<IVP> {
    /**
     * Null until createCustomComponent runs, so accept and updateUI depend on that call coming
     * first.
     */
    IvBrowser ivBrowser;

    @Override
    protected boolean accept() {
      return ivBrowser.accept();
    }

    @Override
    protected Component createCustomComponent() {
      // Passes the tab itself to the new IvBrowser, and keeps the same instance to return as the
      // tab's component.
      ivBrowser = new IvBrowser(this);
      return ivBrowser;
    }

    @Override
    protected void updateUI() {
      ivBrowser.updateGUI();
    }
  }

  // With bp1 at "5000", the added line reads "Nominal DC Power = 5000 W".
  @Override
 public String customizeToolTip(String toolTipFromType) {
    return
       super.customizeToolTip(toolTipFromType)+"\n"
       +"Nominal DC Power = "+bp1.get("?")+" W";
   }

}
