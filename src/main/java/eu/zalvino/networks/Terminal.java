/*
 * Base for entities that own exactly one TerminalJoin as their port, which is created and inserted
 * into the network when the entity is initialised. Each time the terminal's location is
 * constrained, the port join is moved to the average centre of the joins at the far ends of its
 * tubes. The terminal's own proposed location is always returned unchanged.
 */
package eu.zalvino.networks;

import de.zalvitro.network.AbstractEntityClient;
import de.zalvitro.network.Association;
import de.zalvitro.network.EntityLayout;
import de.zalvitro.network.NetworkLayout;
import de.zalvitro.network.schema.Aggregate;
import de.zalvitro.network.schema.Multiplicity;

import java.awt.Point;
import java.util.Optional;

public abstract class Terminal<E extends Terminal> extends AbstractEntityClient<E> {

	@Aggregate(otherEnd = "terminal", mult = @Multiplicity(min = 1, max = 1), expandable = false)
	public Association<TerminalJoin> port;

    @Override
    public void initializeEntity() {
        super.initializeEntity();
        // Every terminal starts with a fresh join of its own, matching the port's fixed
        // multiplicity of one.
        var outg = new TerminalJoin();
        e().network().insert(outg);
        port.add(outg);
    }

    @Override
    public Point constrainLocation(EntityLayout myLayout, Point newLocation) {
        headJoinToTarget(myLayout);

        return newLocation;
    }
      
    /**
     * to make it look more intuitive we orient the term-join towards the connection center
     */
    private void headJoinToTarget(EntityLayout myLayout) {
    	NetworkLayout networkLayout = myLayout.getNetworkLayout();
        Join<? extends Join> port = this.port.get();

        // A terminal whose port is not yet linked is left untouched.
        if (port == null) return;

        // Tubes with no join other than the port give an empty otherSide and are dropped, so only
        // real far ends are averaged.
        Point[] targetsCenters = port.tubes.stream()
        									.map(tube -> tube.otherSide(port))
        									.filter(Optional::isPresent)
            								.map(join -> networkLayout.layoutOf(join.get()).getCenter())
            								.toArray(Point[]::new);

        Point orientTowards = computeMiddle(targetsCenters);
        networkLayout.layoutOf(port).setLocation(orientTowards);
    }
    
    /**
     * Averages with integer division, truncating toward zero: (0,0) and (5,3) give (2,1). With no
     * points it returns (0,0), so a port without far ends is placed at the origin.
     */
    private Point computeMiddle (Point... points) {
    	Point middle = new Point(0,0);
    	if (points.length > 0) {
    		for (Point p: points) {
    			middle.x += p.x;
    			middle.y += p.y;
    		}
    		middle.x /= points.length;
    		middle.y /= points.length;
    	}
    	return middle;
    }
}
