/*
 * Declares a block type with four inputs, four outputs and seven string parameters whose defaults
 * are plain text; bpMin and bpMax of seven match the fields bp1 to bp7, and no sp parameters are
 * allowed.
 */
package eu.zalvino.userblock;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

import eu.zalvino.block.Block;
import eu.zalvino.block.BlockInfo;

@Icon(path="icons/ubcpp.png")
@BlockInfo(inMin=4,inMax=4,inIni=4,
		outMin=4,outMax=4,outIni=4,
		bpMin=7,bpMax=7,spMin=0,spMax=0)
public final class UBH2CYLINDER extends Block<UBH2CYLINDER>{
  
    @StringType(init="1") public Attribute<String> bp1;

    @StringType(init="1.544") public Attribute<String> bp2;

    @StringType(init="1") public Attribute<String> bp3;

    @StringType(init="0.1") public Attribute<String> bp4;

    @StringType(init="0") public Attribute<String> bp5;

    @StringType(init="0") public Attribute<String> bp6;
    
    @StringType(init="1") public Attribute<String> bp7;
}
