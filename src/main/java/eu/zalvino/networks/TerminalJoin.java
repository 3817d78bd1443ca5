/*
 * Port join owned by exactly one Terminal, as the component end paired with Terminal's port
 * aggregate. Its shape matches Join's, and it inherits Join's re-centring of attached tubes when
 * moved.
 */
package eu.zalvino.networks;

import de.zalvitro.network.Association;
import de.zalvitro.network.schema.Component;
import de.zalvitro.network.schema.Contour;
import de.zalvitro.network.schema.Line;
import de.zalvitro.network.schema.Multiplicity;
import de.zalvitro.network.shapes.Ellipse;

@Contour(shape = Ellipse.class, width = 10, height = 10, color = "CCFFFF", border = @Line(width=1, color = "black"))
public class TerminalJoin extends Join<TerminalJoin>{

    @Component(otherEnd = "port", mult = @Multiplicity(min = 1, max = 1), tie = 0)
    public Association<Terminal> terminal;
    
}
