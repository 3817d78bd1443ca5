/*
 * Splicer block joining two to ninety-nine inputs, four at first, into one output; getMultiport
 * returns that single output, index 0 of outPorts, as the multiport that SplicerOrSplitter works
 * with.
 */
package eu.zalvino.block;

import de.zalvitro.network.schema.Contour;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.Line;

/**
 * Splicer connects multiple inputs to a single output 
 * directly. 
 * 
 *
 */
@BlockInfo(function = "Splicer", group = 3, inMin = 2, inMax = 99, inIni = 4,
		outMin = 1, outMax = 1, outIni = 1, bpMin = 0, bpMax = 0, spMin = 0, spMax = 0)
@Icon(path = "icons/splicer.png", forTypesListOnly = true)
@Contour(shape = SplicerShape.class, width = 9, height = 16, 
		color = "00000000", border = @Line(color = "none"))
public class Splicer extends SplicerOrSplitter<Splicer>  {

	@Override
	PortOut getMultiport() {
		return outPorts.get(0);
	}

}
