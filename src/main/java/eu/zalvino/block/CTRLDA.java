package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
 * CTRL4DY6 - Demand side controller of natural ventilation system with floor
 * heating and cooling - Inputs: Actual - <inputs> <data> information receive
 * from simulation server total no of information: 10 index: 0,1 controller
 * output signal vlth,air_min_ot,air_max_ot,tsh_rh,tsc_rh,tfloorh,
 * tfloorc,wind_open_ot,air_loss,res_win, <inputs> - Demand side controller
 * run by a iv-loop - <fstart> - start function of floor heating controller -
 * Floor heating controller function, start on <fcontrl> instruction -
 * <estart> - end function of floor heating controller - <mistamd>
 * information in a floor heating controller as outdoor temp., exhaust temp., 
 * vapour pressure and wind speed 
 * <mistaup> - information for the NV controller in supply and return flow 
 * <mistahp> - information in the HEX package for heating and cooling 
 * <mistast> - information for stack controller
 *
 */
@Icon(path = "icons/ctrlda.png")
@BlockInfo(function = "st0040", group = 3,
		inMin = 8, inMax = 8, inIni = 8,
		outMin = 12, outMax = 12, outIni = 12,
		bpMin = 14, bpMax = 14,
		spMin = 0, spMax = 0)
public final class CTRLDA extends Block<CTRLDA> {
	/** Proportional band of the heating (K) */
	@StringType(init = "0.05")
	public Attribute<String> bp1;
	/** Integral-time of the heating (h) */
	@StringType(init = "0.1")
	public Attribute<String> bp2;
	/** Lower limit of the heating temperature (C) */
	@StringType(init = "1.0")
	public Attribute<String> bp3;
	/** Upper limit of the heating temperature (C) */
	@StringType(init = "1.2")
	public Attribute<String> bp4;
	/** Proportional band of the cooling (K) */
	@StringType(init = "1.9")
	public Attribute<String> bp5;
	/** Integral-time of the cooling (h) */
	@StringType(init = "0.05")
	public Attribute<String> bp6;
	/**
	 * bp1 to bp11 repeat the CTRL4DY defaults in the same order. The shower factors bp12 to bp14
	 * raise the count to fourteen, matching bpMin = bpMax = 14.
	 */
	@StringType(init = "0.1")
	public Attribute<String> bp7;
	/**
	 * These literals are independent of CTRL4DY's, so editing one class's defaults never changes
	 * the other's; align them by hand if both should agree.
	 */
	@StringType(init = "1.0")
	public Attribute<String> bp8;
	/** Lower limit of the cooling temperature (C) */
	@StringType(init = "1.2")
	public Attribute<String> bp9;
	/** Upper limit of the cooling temperature (C) */
	@StringType(init = "1.9")
	public Attribute<String> bp10;
	/** Air duct length between outlet and HAM (m) */
	@StringType(init = "0.05")
	public Attribute<String> bp11;
	/** CDIN: Shower influence factor */
	@StringType(init = "0.05")
	public Attribute<String> bp12;
	/** VDIN: Shower influence factor */
	@StringType(init = "0.05")
	public Attribute<String> bp13;
	/** R_SHOWER: Shower influence factor */
	@StringType(init = "0.05")
	public Attribute<String> bp14;
}
