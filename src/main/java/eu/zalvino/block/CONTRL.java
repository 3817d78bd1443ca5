/*
 * Declares a block with one input, two outputs and exactly five string parameters, each with a
 * numeric default. It adds no behaviour beyond the base block.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@Icon(path = "icons/contrl.png")
@BlockInfo(function = "se0014", group = 5,
		inMin = 1, inMax = 1, inIni = 1,
		outMin = 2, outMax = 2, outIni = 2,
		bpMin = 5, bpMax = 5,
		spMin = 0, spMax = 0)
public final class CONTRL extends Block<CONTRL> {
	/**
	 * Defaults are kept as text, so nothing here checks that they parse as numbers.
	 */
	@StringType(init = "0.05")
	public Attribute<String> bp1;
	@StringType(init = "0.1")
	public Attribute<String> bp2;
	@StringType(init = "1.0")
	public Attribute<String> bp3;
	@StringType(init = "1.2")
	public Attribute<String> bp4;
	@StringType(init = "1.9")
	public Attribute<String> bp5;
}
