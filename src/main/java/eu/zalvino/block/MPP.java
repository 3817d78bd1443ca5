/*
 * Declares a block for function fb0057 with one input and two outputs; its three parameters give a
 * lower and an upper voltage limit and an accuracy, and its tooltip repeats them.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
* MPP<br />
* Function name: fb0057<br />
*/
@Icon(path = "icons/mpp.png")
@BlockInfo(function = "fb0057", group = 4, inMin = 1, inMax = 1, inIni = 1,
outMin = 2, outMax = 2, outIni = 2,
bpMin = 3, bpMax = 3,
spMin = 0, spMax = 0)
public final class MPP extends Block<MPP> {

	/**	Lower limit in volts */
	@StringType(init = "0")
	public Attribute<String> bp1;
	/**	Upper limit in volts */
	@StringType(init = "50")
	public Attribute<String> bp2;
	/**	Accuracy in volts */
	@StringType(init = "0.01")
	public Attribute<String> bp3;

    /**
     * Adds a line describing the voltage range to the superclass tooltip.
     */
    @Override
    public String customizeToolTip(String toolTipFromType) {
        // With the defaults, the new line reads "Between 0 V and 50 V, with 0.01 V accuracy"; the
        // values are inserted as stored, with no check that bp1 is below bp2.
        return super.customizeToolTip(toolTipFromType) + "\nBetween " +  bp1.get("?") + " V and " +
                bp2.get("?") + " V, with " + bp3.get("?") + " V accuracy";
    }

}
