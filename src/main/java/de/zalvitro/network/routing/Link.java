/*
 * Pairs a source layout and a target layout with the association that joins them, and orders such
 * pairs by the gap between their bordered bounds. Route calculation can then handle the closest
 * pairs first. equals and hashCode use all three fields, so a Link works as a map key, while
 * compareTo uses only the distance and the two layouts' positions.
 */
package de.zalvitro.network.routing;

import de.zalvitro.network.Association;
import de.zalvitro.network.AssociationType;
import de.zalvitro.network.EntityLayout;

import java.awt.Rectangle;

public final class Link implements Comparable<Link> {

    /**
     * Adds the empty space between the two rectangles on each axis. For r1 at x 0 with width 10
     * and r2 at x 15, distX is 15 - 10 = 5. Rectangles that overlap or touch on an axis add 0 for
     * that axis.
     */
    static int manhattenDistance(Rectangle r1, Rectangle r2) {
        int distX = 0, z;
        if ((z = r2.x - (r1.x + r1.width)) > 0) {
            distX = z;
        } else if ((z = r1.x - (r2.x + r2.width)) > 0) {
            distX = z;
        }
        int distY = 0;
        if ((z = r2.y - (r1.y + r1.height)) > 0) {
            distY = z;
        } else if ((z = r1.y - (r2.y + r2.height)) > 0) {
            distY = z;
        }
        return distX + distY;
    }

    EntityLayout from;
    EntityLayout to;
    Association<?> assoc;

    public Link(EntityLayout from, EntityLayout to, Association<?> assoc) {
        this.from = from;
        this.to = to;
        this.assoc = assoc;
    }

    public Association<?> getAssoc() {
        return assoc;
    }

    public AssociationType<?> getAssocType() {
        return assoc.getAssociationType();
    }

    public EntityLayout getFrom() {
        return from;
    }

    public EntityLayout getTo() {
        return to;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Link other = (Link) obj;
        if (this.from != other.from && (this.from == null || !this.from.equals(other.from))) {
            return false;
        }
        if (this.to != other.to && (this.to == null || !this.to.equals(other.to))) {
            return false;
        }
        if (this.assoc != other.assoc && (this.assoc == null || !this.assoc.equals(other.assoc))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 43 * hash + (this.from != null ? this.from.hashCode() : 0);
        hash = 43 * hash + (this.to != null ? this.to.hashCode() : 0);
        hash = 43 * hash + (this.assoc != null ? this.assoc.hashCode() : 0);
        return hash;
    }

    private int manhattenDistance() {
        // Each call passes a new Rectangle to getBoundsWithBorder and measures the bounds it
        // returns.
        return manhattenDistance(from.getBoundsWithBorder(new Rectangle()), to.getBoundsWithBorder(new Rectangle()));
    }

    @Override
    public int compareTo(Link o) {
        // Shorter gaps sort first. Ties fall back to the source's x and y, then the target's x and
        // y. Two links with the same gap and positions therefore compare as 0 even when their
        // associations differ and equals is false.
        int result = this.manhattenDistance() - o.manhattenDistance();
        if (result != 0) {
            return result;
        }
        result = from.getX() - o.from.getX();
        if (result != 0) {
            return result;
        }
        result = from.getY() - o.from.getY();
        if (result != 0) {
            return result;
        }
        result = to.getX() - o.to.getX();
        if (result != 0) {
            return result;
        }
        return to.getY() - o.to.getY();
    }

}
