/*
 * Declares a block with fixed counts of 10 outs and 6 ins and exactly 15 string attributes, bp1 to
 * bp15, which matches its bpMin and bpMax of 15. Each initial value is a decimal number written as
 * a string, and Attribute<String> carries it unparsed.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@BlockInfo(outMin = 10, outMax = 10, outIni = 10, inMin = 6, inMax = 6, inIni = 6, bpMin = 15, bpMax = 15, spMin = 0, spMax = 0)
@Icon(path = "icons/acm.png")
public final class ACM extends Block<ACM> {
	
	/**
	 * The fields are numbered bpN up to 15, so adding or removing one would put the field count
	 * out of step with the bp range of 15 to 15.
	 */
	@StringType (init = "75.25")
	public Attribute<String> bp1;
	
	@StringType (init = "41.5869")
	public Attribute<String> bp2;
	
	@StringType (init = "37.6869")
	public Attribute<String> bp3;
	
	@StringType (init = "10.25")
	public Attribute<String> bp4;
	
	@StringType (init = "2.11096")
	public Attribute<String> bp5;
	
	@StringType (init = "2.281217")
	public Attribute<String> bp6;
	
	@StringType (init = "3.367954")
	public Attribute<String> bp7;
	
	@StringType (init = "3.75")
	public Attribute<String> bp8;
	
	@StringType (init = "0.326401")
	public Attribute<String> bp9;
	
	@StringType (init = "0.85")
	public Attribute<String> bp10;
	
	@StringType (init = "4.19")
	public Attribute<String> bp11;
	
	@StringType (init = "4.19")
	public Attribute<String> bp12;
	
	/**
	 * bp11, bp12 and bp13 all share the same initial value, "4.19".
	 */
	@StringType (init = "4.19")
	public Attribute<String> bp13;
	
	
	@StringType (init = "1.198686")
	public Attribute<String> bp14;
	
	/**
	 * bp15 starts as "15.0", written with a decimal point like the other defaults.
	 */
	@StringType (init = "15.0")
	public Attribute<String> bp15;
	
	
	
}
