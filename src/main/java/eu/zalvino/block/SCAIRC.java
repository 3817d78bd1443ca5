package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
 * Block SCAIRC comes from "Thermal" of "Simplorer Data Suface"
 * <p />
 * BP-BlockParameters:
 * <ul>
 * <li>BP1 [Tube number]
 * <li>BP2 [Liquid passes]
 * <li>BP3 [Inclination]
 * <li>BP4 [Expansion]
 * <li>BP5 [Packing]
 * <li>BP6 [Fin thickness]
 * <li>BP7 [Fin Pitch]
 * <li>BP8 [Coil perimeter]
 * <li>BP9 [Coil high]
 * <li>BP10 [Coil width]
 * <li>BP11 [Tube external diameter]
 * <li>BP12 [Tube internal diameter]
 * <li>BP13 [Fin surface]
 * <li>BP14 [Thermal conductivity]
 * <li>BP15 [Correction - pressure drops]
 * <li>BP16 [Initial temperature - Tube]
 * <li>BP17 [Initial temperature - Fins]
 * <li>BP18 [Emission Coefficient]
 * </ul>
 * IP-Interface Parameters
 * <ul>
 * <li>IP1 [Ambient temperature]
 * <li>IP2 [Fluid Heat Transfer Coefficient factor]
 * <li>IP3 [Air Heat Transfer Coefficient factor]
 * <li>IP4 [Air Inlet temperature]
 * <li>IP5 [Override values]
 * </ul>
 */
@BlockInfo(function = "st0001",
        group = 3,
        inMin = 5, inMax = 6, inIni = 5,
        outMin = 1, outMax = 13, outIni = 3,
        bpMin = 18, bpMax = 18,
        spMin = 0, spMax = 0)
@Icon(path = "icons/scairc.png")
public final class SCAIRC extends Block<SCAIRC> {

    /**
     * All eighteen parameters are required, since bpMin and bpMax are both 18, so every field
     * carries a default. Values are held as text, so a default such as "0.96" is not checked as a
     * number here. Field bpN matches BPN in the list above.
     */
    @StringType(init = "1")
    public Attribute<String> bp1;

    @StringType(init = "1")
    public Attribute<String> bp2;

    @StringType(init = "45")
    public Attribute<String> bp3;

    @StringType(init = "2.5")
    public Attribute<String> bp4;

    @StringType(init = "0.96")
    public Attribute<String> bp5;

    @StringType(init = "0.028")
    public Attribute<String> bp6;

    @StringType(init = "0.026")
    public Attribute<String> bp7;

    @StringType(init = "36")
    public Attribute<String> bp8;

    @StringType(init = "0.0006")
    public Attribute<String> bp9;

    @StringType(init = "0.812")
    public Attribute<String> bp10;

    @StringType(init = "0.06")
    public Attribute<String> bp11;

    @StringType(init = "0.04")
    public Attribute<String> bp12;

    @StringType(init = "238")
    public Attribute<String> bp13;

    @StringType(init = "0.88")
    public Attribute<String> bp14;

    /**
     * BP15 here is the pressure-drop correction. In SCAIRCD the same index is the finning
     * coefficient, so values do not carry over between the two blocks.
     */
    @StringType(init = "0.89")
    public Attribute<String> bp15;

    @StringType(init = "0.085")
    public Attribute<String> bp16;

    @StringType(init = "0.085")
    public Attribute<String> bp17;

    @StringType(init = "0.020")
    public Attribute<String> bp18;
}
