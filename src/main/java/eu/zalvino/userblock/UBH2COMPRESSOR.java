package eu.zalvino.userblock;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

import eu.zalvino.block.Block;
import eu.zalvino.block.BlockInfo;

// 5 inputs: temperature, pressure, volume flow, power, control
// 2 outputs: compressor, data store
// 5 parameters: pressure ratio, efficiency of compressor, max pressure, max volume flow, max power

@Icon(path="icons/ubcpp.png")
@BlockInfo(inMin=5,inMax=5,inIni=5,
		outMin=2,outMax=2,outIni=2,
		bpMin=5,bpMax=5,spMin=0,spMax=0)
public final class UBH2COMPRESSOR extends Block<UBH2COMPRESSOR>{


	@StringType(init="5") public Attribute<String> bp1;

	@StringType(init="0") public Attribute<String> bp2;

	@StringType(init="50") public Attribute<String> bp3;

	@StringType(init="9") public Attribute<String> bp4;

	@StringType(init="1") public Attribute<String> bp5;

}
