/*
 * Declares a block type with four inputs, four outputs and twelve string parameters, bp1 to bp12.
 * Each value is stored as text, so its unit or numeric range is not checked here, and the
 * @BlockInfo counts keep the parameter list fixed at twelve.
 */
package eu.zalvino.userblock;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

import eu.zalvino.block.Block;
import eu.zalvino.block.BlockInfo;

// bp: nomPower, cpa, nomHydrVolumeFlowRate, nomEta, cp, nomFuelEta, fuelegkj2,voltage, nomTemp, psi(??), HminX, min-Faktor
//     (min. verlustgrenze)
// Eingänge: FuelVolume, Pressure, Iel, Qremove
@Icon(path="icons/ubcpp.png")
@BlockInfo(inMin=4,inMax=4,inIni=4,
		outMin=4,outMax=4,outIni=4,
		bpMin=12,bpMax=12,spMin=0,spMax=0)
public final class UBPEMECSTACK extends Block<UBPEMECSTACK>{
  
    @StringType(init="10") public Attribute<String> bp1;

    @StringType(init="1") public Attribute<String> bp2;
    
    @StringType(init="42000") public Attribute<String> bp3;

    @StringType(init="2") public Attribute<String> bp4;

    @StringType(init="0.22") public Attribute<String> bp5;

    @StringType(init="1") public Attribute<String> bp6;
    
    @StringType(init="2") public Attribute<String> bp7;
    
    @StringType(init="2") public Attribute<String> bp8;
    
    @StringType(init="0.5") public Attribute<String> bp9;
    
    /**
     * bp10 and bp11 are declared with an empty init, so they start without default text, unlike
     * the other ten parameters.
     */
    @StringType(init="") public Attribute<String> bp10;
    
    @StringType(init="") public Attribute<String> bp11;
    
    @StringType(init="0") public Attribute<String> bp12;
}
