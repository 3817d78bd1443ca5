package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
 * Reuses the contrl.png icon of CONTRL, with function bs0028, three inputs, two outputs and nine
 * fixed parameters.
 */
@Icon(path = "icons/contrl.png")
@BlockInfo(function = "bs0028", group = 5,
		inMin = 3, inMax = 3, inIni = 3,
		outMin = 2, outMax = 2, outIni = 2,
		bpMin = 9, bpMax = 9,
		spMin = 0, spMax = 0)
public final class CTRLROOM extends Block<CTRLROOM> {
	/** Inletair */
	@StringType(init = "1000")
	public Attribute<String> bp1;
	/** Surfacearea */
	@StringType(init = "1")
	public Attribute<String> bp2;
	/** Initialroomtemperature */
	@StringType(init = "0")
	public Attribute<String> bp3;
	/** No. of Persons */
	@StringType(init = "1000")
	public Attribute<String> bp4;
	/** Multiplier for persons */
	@StringType(init = "1")
	public Attribute<String> bp5;
	/** Boolean of personroomtemperature sensor */
	@StringType(init = "0")
	public Attribute<String> bp6;
	/** Slope of output upperlimit */
	@StringType(init = "0.001")
	public Attribute<String> bp7;
	/** Ventilation value for bp9 = 1 */
	@StringType(init = "100")
	public Attribute<String> bp8;
	/** Supplyairheater model */
	@StringType(init = "4711")
	public Attribute<String> bp9;
}
