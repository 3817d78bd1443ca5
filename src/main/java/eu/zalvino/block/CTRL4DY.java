package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
 * 
 * In the following actual inputs array, time delay (s), received data (data),
 * heating setpoint (hsptin), cooling setpoint (clsptin) and heating flowtemp (vlth) and cooling flowtemp (vlcl)
 * of demand side controller for floor heat and cool are received through the
 * first input. Time delay (s), exterior temp (toutex), vapor pressure (pressex)
 * and windspeed (vwndex) are the second input of this demand side controller.
 * atherm is calculated in this component. Mass flow rates (airmin, airmax),
 * supply air temperatures (tso, tsc), floor heating/cooling temperatures (tfhfr, tfclfr) and
 * variable output for sending data to interface and the emulator are three
 * output arrays. If data transmission are not allowed, "anything" is send to
 * fb0010 in first array by setting of mout to zero.
 * 
 */
@Icon(path = "icons/ctrl4dy.png")
@BlockInfo(function = "st0039", group = 3,
		inMin = 12, inMax = 12, inIni = 12,
		outMin = 11, outMax = 11, outIni = 11,
		bpMin = 11, bpMax = 11,
		spMin = 0, spMax = 0)
public final class CTRL4DY extends Block<CTRL4DY> {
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
	 * bp6 restarts the 0.05, 0.1, 1.0, 1.2, 1.9 default sequence of bp1 to bp5, and bp7 and bp8
	 * continue it. The eleven fields match bpMin = bpMax = 11.
	 */
	@StringType(init = "0.1")
	public Attribute<String> bp7;
	/**
	 * The defaults are separate literals for each field, so changing bp3 leaves bp8 at 1.0.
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
}
