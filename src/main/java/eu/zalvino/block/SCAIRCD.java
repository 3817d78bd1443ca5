package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
 * Block SCAIRCD comes from "Thermal" of "Simplorer Data Suface"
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
 * <li>BP15 [Finning coefficient]
 * <li>BP16 [Initial temperature - Tube]
 * <li>BP17 [Initial temperature - Fins]
 * <li>BP18 [Emission Coefficient]
 * <li>BP19 [Fin thickness - Aluminazed]
 * <li>BP20 [Fin Pitch - Aluminazed]
 * <li>BP21 [Density]
 * <li>BP22 [Tube plating thickness]
 * <li>BP23 [Density - Plating]
 * </ul>
 * IP-Interface Parameters
 * <ul>
 * <li>IP1 [Ambient temperature]
 * <li>IP2 [Fluid Heat Transfer Coefficient factor]
 * <li>IP3 [Air Heat Transfer Coefficient factor]
 * <li>IP4 [Air Inlet temperature]
 * <li>IP5 [Override values]
 * <li>IP6 [Fouling factor]
 * <li>IP7 [Fin diameter]
 * </ul>
 */
@BlockInfo(function = "st0029",
        group = 3,
        inMin = 6, inMax = 7, inIni = 6,
        outMin = 1, outMax = 4, outIni = 1,
        bpMin = 23, bpMax = 23,
        spMin = 0, spMax = 0)
@Icon(path = "icons/scaircd.png")
public final class SCAIRCD extends Block<SCAIRCD> {

    /**
     * The parameter count is fixed at 23, with bpMin and bpMax equal, so each field needs a
     * default. Defaults are text. Field bpN matches BPN in the list above.
     */
    @StringType(init = "2")
    public Attribute<String> bp1;

    @StringType(init = "2")
    public Attribute<String> bp2;

    @StringType(init = "34")
    public Attribute<String> bp3;

    @StringType(init = "12.5")
    public Attribute<String> bp4;

    @StringType(init = "0.96")
    public Attribute<String> bp5;

    @StringType(init = "0.095")
    public Attribute<String> bp6;

    @StringType(init = "0.060")
    public Attribute<String> bp7;

    @StringType(init = "16")
    public Attribute<String> bp8;

    @StringType(init = "0.0014")
    public Attribute<String> bp9;

    @StringType(init = "0.812")
    public Attribute<String> bp10;

    @StringType(init = "0.06")
    public Attribute<String> bp11;

    @StringType(init = "0.04")
    public Attribute<String> bp12;

    @StringType(init = "0238")
    public Attribute<String> bp13;

    @StringType(init = "0.88")
    public Attribute<String> bp14;

    /**
     * BP15 means the finning coefficient in this block, not the pressure-drop correction that
     * SCAIRC keeps at the same index.
     */
    @StringType(init = "0.16")
    public Attribute<String> bp15;

    @StringType(init = "0.085")
    public Attribute<String> bp16;

    @StringType(init = "0.085")
    public Attribute<String> bp17;

    @StringType(init = "0.020")
    public Attribute<String> bp18;

    /**
     * BP19 to BP23 extend the eighteen parameters shared in name with SCAIRC. Adding or removing
     * one means changing bpMin and bpMax together.
     */
    @StringType(init = "0.002")
    public Attribute<String> bp19;

    @StringType(init = "500")
    public Attribute<String> bp20;

    @StringType(init = "7800")
    public Attribute<String> bp21;

    @StringType(init = "500")
    public Attribute<String> bp22;

    @StringType(init = "2702")
    public Attribute<String> bp23;
}
