/*
 * Splitter block feeding one input to two to ninety-nine outputs, four at first; getMultiport
 * returns that single input, index 0 of inPorts, as the multiport that SplicerOrSplitter works
 * with.
 */
package eu.zalvino.block;

import de.zalvitro.network.schema.Contour;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.Line;

/**
 * Splitter connects a single input to multiple outputs 
 * directly. 
 * 
 *
 */
@BlockInfo(function = "Splitter", group = 3, inMin = 1, inMax = 1, inIni = 1,
		outMin = 2, outMax = 99, outIni = 4, bpMin = 0, bpMax = 0, spMin = 0, spMax = 0)
@Icon(path = "icons/splitter.png", forTypesListOnly = true)
@Contour(shape = SplitterShape.class, width = 9, height = 16, 
		color = "00000000", border = @Line(color = "none"))
public class Splitter extends SplicerOrSplitter<Splitter>  {

	@Override
	PortIn getMultiport() {
		return inPorts.get(0);
	}

}
