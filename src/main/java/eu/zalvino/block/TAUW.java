package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.EnumType;
import de.zalvitro.network.schema.Icon;

/**
 * Depending on the value of transmissivity mode, 
 * calculates the solar irradiance at the sunshine 
 * from the intensity at the top of the atmosphere and a 
 * predefined atmosphere transmissivity for the first and 
 * third model. The profound model based on the model 
 * of Lacis allows the calculation of a global 
 * transmissivity. 
 * 
 */
@BlockInfo(function = "em0036", group = 3, inMin = 3, inMax = 3, inIni = 3,
		outMin = 1, outMax = 1, outIni = 1, bpMin = 0, bpMax = 1, spMin = 0, spMax = 0)
@Icon(path = "icons/tauw.png")
public final class TAUW extends Block<TAUW> {

	/**
	 * Enum refers to the nested type below, not java.lang.Enum. Its constant names are the
	 * selectable transmissivity models. The parameter is optional and defaults to LOWTRAN.
	 */
	@EnumType(init="LOWTRAN")
	public Attribute<Enum> bp1;
	
	private enum Enum { 
		LOWTRAN, 
		Lacis
	}
	
}
