/*
 * Declares a block type with two inputs, seven outputs and nine string parameters, bp1 to bp9; the
 * @BlockInfo counts agree with the input and output names listed above the class.
 */
package eu.zalvino.userblock;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

import eu.zalvino.block.Block;
import eu.zalvino.block.BlockInfo;

// inputs: laden, entladen
// outputs: SOC, pw, momOut, momIn, achieved eta-laden, achieved eta-entladen, specificEnergy

@Icon(path="icons/battery.png")
@BlockInfo(inMin=2,inMax=2,inIni=2,
		outMin=7,outMax=7,outIni=7,
		bpMin=9,bpMax=9,spMin=0,spMax=0)
public final class UBSTORAGE extends Block<UBSTORAGE>{
  
    @StringType(init="20") public Attribute<String> bp1;

    @StringType(init="0") public Attribute<String> bp2;
    
    /**
     * bp3 and bp4 start with the same default text, but each is a separate attribute that can be
     * edited on its own.
     */
    @StringType(init="0.94") public Attribute<String> bp3;

    @StringType(init="0.94") public Attribute<String> bp4;

    @StringType(init="0") public Attribute<String> bp5;

    @StringType(init="100") public Attribute<String> bp6;
    
    @StringType(init="0.02") public Attribute<String> bp7;
    
    @StringType(init="1") public Attribute<String> bp8;
    
    @StringType(init="0") public Attribute<String> bp9;
}
