/*
 * Declares a block with three outs, one in and exactly seven string attributes, which matches its
 * bp range of 7 to 7. Its initial values include small decimals such as "0.001", a negative "-1"
 * in bp6 and "0" in bp7, all held as text.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@BlockInfo(outMin = 3, outMax = 3, outIni = 3, inMin = 1, inMax = 1, inIni = 1, bpMin = 7, bpMax = 7, spMin = 0, spMax = 0)
@Icon(path = "icons/bcr.png")
public final class BCR extends Block<BCR> {

	@StringType(init = "2.0")
	public Attribute<String> bp1;

	@StringType(init = "2.1")
	public Attribute<String> bp2;

	@StringType(init = "2.4")
	public Attribute<String> bp3;

	@StringType(init = "0.001")
	public Attribute<String> bp4;

	@StringType(init = "100")
	public Attribute<String> bp5;

	/**
	 * This is the only negative default in the block, and as text it gets no sign check in this
	 * class.
	 */
	@StringType(init = "-1")
	public Attribute<String> bp6;

	@StringType(init = "0")
	public Attribute<String> bp7;

}
