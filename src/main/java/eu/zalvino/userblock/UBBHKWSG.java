/*
 * Declares a block type with three inputs, five outputs and fourteen parameters, bp1 to bp14, kept
 * as default text strings that nothing here parses. Each @BlockInfo count has equal min, max and
 * initial values, and the sp counts are zero, matching the absence of sp fields.
 */
package eu.zalvino.userblock;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

import eu.zalvino.block.Block;
import eu.zalvino.block.BlockInfo;

@Icon(path="icons/chp_power.png")
@BlockInfo(inMin=3,inMax=3,inIni=3,
		outMin=5,outMax=5,outIni=5,
		bpMin=14,bpMax=14,spMin=0,spMax=0)
public final class UBBHKWSG extends Block<UBBHKWSG>{
	@StringType(init="401") public Attribute<String> bp1;
	@StringType(init="552") public Attribute<String> bp2;
	@StringType(init="0.50") public Attribute<String> bp3;
	@StringType(init="-19.802") public Attribute<String> bp4;
	@StringType(init="45.535") public Attribute<String> bp5;
	@StringType(init="14.367") public Attribute<String> bp6;
	@StringType(init="32.88") public Attribute<String> bp7;
	@StringType(init="-48.66") public Attribute<String> bp8;
	@StringType(init="70.781") public Attribute<String> bp9;
	@StringType(init="0.55") public Attribute<String> bp10;
	@StringType(init="0.381") public Attribute<String> bp11;
	/**
	 * bp12 and bp13 are the defaults not shared with UBBHKWWG, which has 0 in its bp12 and moves
	 * this class's bp14 default into its bp13.
	 */
	@StringType(init="4.2") public Attribute<String> bp12;
	@StringType(init="11") public Attribute<String> bp13;
	@StringType(init="0.840") public Attribute<String> bp14;
}
