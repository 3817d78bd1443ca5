/*
 * Declares a group 3 block with 1 to 10 ins and outs and exactly one bp, held in bp1, whose value
 * also shapes the tool tip.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@BlockInfo(
	function = "fb0006",
	group = 3,
	inMin = 1, inMax = 10, inIni = 1,
	outMin = 1, outMax = 10, outIni = 1,
	bpMin = 1, bpMax = 1,
	spMin = 0, spMax = 0)
@Icon(path = "icons/offset.png")
public final class OFFSET extends Block<OFFSET> {
    @StringType(init = "1")
    public Attribute<String> bp1;

	/**
	 * Ignores toolTipFromType and prefixes the bp1 value with "+ ", so the initial "1" gives "+
	 * 1".
	 */
	public String customizeToolTip(final String toolTipFromType) {
		return "+ " + bp1.get("?");
	}
}
