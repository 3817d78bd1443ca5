/*
 * Declares a block for function fb0020 taking 1 to 50 inputs and outputs, with one parameter, the
 * number of steps, which its tooltip also shows.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
* MAXXP<br />
* Function name: fb0020<br />
* METASTEP calculation block for maximum.
*/
@Icon(path = "icons/maxxp.png")
@BlockInfo(function = "fb0020", group = 6, inMin = 1, inMax = 50, inIni = 1,
outMin = 1, outMax = 50, outIni = 1,
bpMin = 1, bpMax = 1,
spMin = 0, spMax = 0)
public final class MAXXP extends Block<MAXXP> {

	/**	Number of steps */
	@StringType(init = "24")
	public Attribute<String> bp1;

    /**
     * Adds the step count to the tooltip text built by the superclass.
     */
    @Override
    public String customizeToolTip(String toolTipFromType) {
        // With bp1 at its default of "24", the base text is followed by a new line reading "Steps:
        // 24".
        return super.customizeToolTip(toolTipFromType) + "\nSteps: " + bp1.get("?");
    }

}
