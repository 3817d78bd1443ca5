package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
 * Block is a cumulator that provides the mean of a defined amount of input values.
 * During the first steps (bp1) the mean is calculated with the values found till that
 * moment. Then this mean is provided for all values. <br>
 *<br>
 * a = {1, 2, 3, 4, 5} <br>
 * <br>
 * with bp1 = 4  -> mean = {2, 3, 4, 5} <br>
 * with bp1 = 6 -> mean = {3, 3, 3, 4, 5}  <br>
 *<br>
 */
@Icon(path = "icons/cump.png")
@BlockInfo(function = "fb0020", group = 6,
		inMin = 1, inMax = 50, inIni = 1,
		outMin = 1, outMax = 50, outIni = 1,
		bpMin = 1, bpMax = 1,
		spMin = 0, spMax = 0)
public final class CUMP extends Block<CUMP> {
	/** Number of values to be cumulated. */
	@StringType(init = "24")
	public Attribute<String> bp1;

	@Override
	public String customizeToolTip(final String toolTipFromType) {
		// Adds the step count bp1 on a new line, or "?" when bp1 has no value.
		return super.customizeToolTip(toolTipFromType) +
				"\nSteps: " + bp1.get("?");
	}
}
