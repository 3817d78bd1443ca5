package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.EnumType;
import de.zalvitro.network.schema.Icon;

/**
 * Calculates the tangent of an incoming signal of type 
 * Real in radian or degrees. The choice of the input 
 * mode has to be set in the block parameters.
 * 
 */
@BlockInfo(function = "fb0007", group = 3, inMin = 1, inMax = 1, inIni = 1,
		outMin = 1, outMax = 1, outIni = 1, bpMin = 0, bpMax = 1, spMin = 0, spMax = 0)
@Icon(path = "icons/tan.png")
public final class TAN extends Block<TAN> {

  /**
   * Enum refers to the nested type below, not java.lang.Enum. The parameter is optional (bpMin =
   * 0) and defaults to Degrees.
   */
  @EnumType(init="Degrees")
	public Attribute<Enum> bp1;

  private enum Enum { 
		Degrees, 
		Radians
	}
	
}
