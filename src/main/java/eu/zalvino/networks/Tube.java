/*
 * Models a link drawn between exactly two Join entities, carrying an integer length the user
 * cannot edit. Once both joins are set, requested moves keep the tube at its current position.
 * Whenever its joins change, or a join is moved, centering places it midway between the join
 * centres and records their rounded distance as tubeLength.
 */
package eu.zalvino.networks;

import de.zalvitro.network.AbstractEntityClient;
import de.zalvitro.network.Association;
import de.zalvitro.network.Attribute;
import de.zalvitro.network.AttributeOrAssociation;
import de.zalvitro.network.EntityLayout;
import de.zalvitro.network.NetworkLayout;
import de.zalvitro.network.schema.AttributeLook;
import de.zalvitro.network.schema.Contour;
import de.zalvitro.network.schema.FavoursLinking;
import de.zalvitro.network.schema.IntegerType;
import de.zalvitro.network.schema.LabelLook;
import de.zalvitro.network.schema.Layout;
import de.zalvitro.network.schema.Line;
import de.zalvitro.network.schema.Multiplicity;
import de.zalvitro.network.schema.NoEditing;
import de.zalvitro.network.schema.ThisEnd;
import de.zalvitro.network.shapes.Rect;

import java.awt.Point;
import java.util.Optional;

@FavoursLinking
@Contour(shape = Rect.class, width = -1, height = -1)
public class Tube extends AbstractEntityClient<Tube> {

    @ThisEnd(otherEnd = "tubes", mult = @Multiplicity(min = 2, max = 2), 
    		line= @Line( color="black", width=4 ), 
    		labelLook = @LabelLook(color="none"))
    public Association<Join> joins;

    /**
     * Starts at 0 and within this class is set only by centering.
     */
    @IntegerType( edit = @NoEditing(), init = 0, 
    		look = @AttributeLook( layout = @Layout(distX = 4, marginX = 2,
    				distY = 4, marginY = 1), font = "sansserif-9" ) )
    public Attribute<Integer> tubeLength;

    @Override
    public Point constrainLocation(EntityLayout myLayout, Point newLocation) {
        // With both joins present the requested point is overwritten in place with the current
        // layout position; with fewer joins the tube moves freely.
        if (joins.size() == 2) newLocation.setLocation(myLayout.getX(), myLayout.getY());
        return newLocation;
    }

    @Override
    public void updateSlot(AttributeOrAssociation slot) {
        // Identity comparison, so only a change to joins triggers re-centring, once for every
        // layout the entity appears in.
        if (slot == joins) {
            e().allLayoutsAsStream().map(EntityLayout::getNetworkLayout)
                    .forEach(this::centering);
        }
    }

    /**
     * places the tube midway between its two joins and stores the distance between them as its length
     */
    void centering(NetworkLayout netLayout) {
        // Fewer than two joins means no measurable length, so it is reset to 0 and the position is
        // left alone.
        if (joins.size() == 2) {
            Point join0Pos = netLayout.layoutOf(joins.get(0)).getCenter();
            Point join1Pos = netLayout.layoutOf(joins.get(1)).getCenter();
            // Example: centres (0,0) and (30,40) are 50 apart, so tubeLength becomes 50 and the
            // tube centre becomes (15,20), using integer division.
            tubeLength.set( Math.round( (float)join0Pos.distance( join1Pos) ));
            netLayout.layoutOf(this).setCenterLocationUnconstrained((join0Pos.x + join1Pos.x) / 2,
                    (join0Pos.y + join1Pos.y) / 2);
        } else
            tubeLength.set(0);
    }
    
    /**
     * Returns the first join that is not origin by identity, or empty if there is none; Terminal
     * uses it to find each port tube's far end.
     */
    Optional<Join> otherSide(Join origin) {
        return joins.stream().filter(j -> j != origin).findFirst();
    }

}
