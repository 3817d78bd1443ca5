/*
 * Defines a small round connection point that one or more Tube entities attach to through their
 * joins end. Whenever a join's location is constrained, it re-centres each attached tube in the
 * same network layout. It then accepts the proposed location unchanged, so the attached tubes
 * follow the join.
 */
package eu.zalvino.networks;

import de.zalvitro.network.AbstractEntityClient;
import de.zalvitro.network.Association;
import de.zalvitro.network.EntityLayout;
import de.zalvitro.network.schema.Contour;
import de.zalvitro.network.schema.LabelLook;
import de.zalvitro.network.schema.Line;
import de.zalvitro.network.schema.Multiplicity;
import de.zalvitro.network.schema.ThatEnd;
import de.zalvitro.network.shapes.Ellipse;

import java.awt.Point;

@Contour(shape = Ellipse.class, width = 10, height = 10, color = "CCFFFF", border = @Line(width=1, color = "black"))
public class Join<T extends Join<T>> extends AbstractEntityClient<T>{

	
	@ThatEnd(otherEnd = "joins", mult = @Multiplicity(min =1), 
			line= @Line(width=2, color = "CCFFFF"), 
			labelLook = @LabelLook(color="none"))
	public Association<Tube> tubes;
	
    @Override
    public Point constrainLocation(EntityLayout myLayout, Point newLocation) {
        // Each tube recomputes its midpoint and length from both of its joins' centres; nothing
        // here alters the join's own proposed position.
        for (Tube tube : tubes) {
            tube.centering(myLayout.getNetworkLayout());
        }
      
        return newLocation;
    }      

}
