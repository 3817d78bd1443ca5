package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.EditorLabelPosition;
import de.zalvitro.network.schema.EnumType;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.InputFieldLook;
import de.zalvitro.network.schema.StringType;

/**
 * D18599 - Building thermal model acc. to DIN V 18599 (g-Value,Areas) inputs
 * ======== data = input 1: [total area, internal gains (W/m2)] ...
 * (setpoint_temp_heating (C), setback_heating (C), setpoint_temp_cooling(C),
 * use_hours (h/d), use_days (d/y), min_outdoor_air_rate (1.5 1/h),
 * interior_shading_totally_closed(0: not closed 1: totally closed) toutex =
 * input 2: outdoor air temperature (C) qirirtrc = input 3: outcoming
 * shortwave-solar irradiation in horizontal situation (W/m^2) phis = input 4:
 * directional irradiance (W/m^2) at north, east, south, west (order:
 * north-wall, east-wall, south-wall, west-wall, horizontal plane = roof) it_sky
 * = input 5: inverse sky temperature (C)
 * 
 *
 * 
 *         - Block to derive the inter-building energy demand according to DIN V
 *         18599 with limited input data : DIN V 18599 : 'Energy efficiency of
 *         buildings and plant engineering - Calculation of useful, final and
 *         primary energy for getting climate control, sanitary hot water and
 *         lighting' This block can only be used when all required data relating
 *         to the building and the external influences are available. The block
 *         is usually used to generate information regarding energy demand for
 *         floor heating control. 
 * The data to be entered must be pooled as input
 *         data. Weather data are also entered as data data. The order of the
 *         sizes must be adhered to. For each individual building zone a new
 *         block must be inserted. In consequence, different heating/cooling
 *         time programmes for individual zones are also possible.
 * 
 * 
 */
@Icon(path = "icons/d18599.png")
@BlockInfo(function = "bs0014", group = 3,
		inMin = 4, inMax = 1000, inIni = 9,
		outMin = 2, outMax = 5, outIni = 2,
		bpMin = 28, bpMax = 10000,
		spMin = 0, spMax = 0)
public final class D18599 extends Block<D18599> {

   	/**
   	 * Enum2 to Enum4 are used only by name through the EnumType init values below. Each init
   	 * string must match a constant exactly, so renaming a constant means changing its init too.
   	 */
   	@SuppressWarnings("unused")
	private enum Enum2 {
        AtticNoRoom, AtticUnheated, AtticHeated
    }

	@SuppressWarnings("unused")
	private enum Enum3 {
        CellarNoRoom, CellarUnheated, CellarHeated
    }

	@SuppressWarnings("unused")
	private enum Enum4 {
        Standard, IWUnutzung
    }
	/**
	 * area (external surface) [m2]
	 */
	@StringType(init = "775")
	public Attribute<String> bp1;
	/**
	 * 6x number of thermal nodes 3x number of windows (single glas:1, doubel
	 * glas: 2, triple glas: 3)
	 */
	@StringType(init = "3")
	public Attribute<String> bp2;
	/** occupant density [Nb.Person/m2] */
	@StringType(init = "1")
	public Attribute<String> bp3;
	/** Attic */
	@EnumType(init = "AtticNoRoom")
	public Attribute<Enum2> bp4;
	/** Cellar */
	@EnumType(init = "CellarNoRoom")
	public Attribute<Enum3> bp5;
    /** odor limitation */
	@StringType(init = "0.25")
	public Attribute<String> bp6;
    /** humidity limitation */
	@StringType(init = "50")
	public Attribute<String> bp7;
	/**
	 * Field numbering runs bp1 to bp13 without gaps, so bp8 and bp10 keep their places between
	 * documented fields.
	 */
	@StringType(init = "0.1")
	public Attribute<String> bp8;
	/** Profile */
	@EnumType(init = "Standard")
	public Attribute<Enum4> bp9;
	/**
	 * Defaults to "1", kept as text.
	 */
	@StringType(init = "1")
	public Attribute<String> bp10;
	/** Zone data, one value per column as listed in the header lines */
	@StringType(init = "% #1 Zone area\n" 
			+ "% #2 Internal gains\n" 
			+ "% #3 Heating setpoint temperature\n" 
			+ "% #4 Heating setback temperature\n"
			+ "% #5 Cooling setpoint temperature\n" + "% #6 Usage hours per day\n" + "% #7 Usage days per year\n"
			+ "% # 8 Minimum air change rate\n" 
			+"225 22.2 20 15 26 15 365 0.5",
			inputFieldLook = @InputFieldLook(lines = 6, labelPosition = EditorLabelPosition.ABOVE))
	public Attribute<String> bp11;
	/**
	 * The bp11 default above has one data row with eight values for its eight header columns, e.g.
	 * 225 zone area and 365 usage days. The default of 6 here equals the six data rows of bp13's
	 * table (roof, four walls, ground), whose 225.0 roof and ground areas equal that zone area.
	 */
	@StringType(init = "6")
	public Attribute<String> bp12;
	/** Building envelope surfaces, one surface per line as listed in the header lines */
	@StringType(init = "% #1. Surface type (1=wall, 2=ground 3=roof, 4=flat roof)\n" 
			+ "% #2. Areas above ground\n" + "% #3. Areas below ground\n"
			+ "% #4. U-value\n" + "% #5. Window area\n" + "% #6. Window frame fraction\n"
			+ "% #7. Window U-value\n" + "% #8. Window g-value\n" 
			+ "% #9. Short-wave reflectance\n"
			+ "% #1   #2    #3    #4    #5   #6    #7   #8     #9\n" 
			+ "   4 225.0   0.0  0.452  0.0  0.15  1.4  0.589  0.2 % roof\n" 
			+ "   1  45.0   0.0  0.501  0.0  0.15  1.4  0.589  0.2 % wall N\n" 
			+ "   1  45.0   0.0  0.501  0.0  0.15  1.4  0.589  0.2 % wall E\n" 
			+ "   1  45.0   0.0  0.501 10.0  0.15  1.4  0.589  0.2 % wall S\n" 
			+ "   1  45.0   0.0  0.501  0.0  0.15  1.4  0.589  0.2 % wall W\n" 
			+ "   2   0.0 225.0  0.498  0.0  0.00  0.0  0.000  0.000 % ground\n",
			inputFieldLook = @InputFieldLook(lines = 6, labelPosition = EditorLabelPosition.ABOVE))
	
	public Attribute<String> bp13;
}
