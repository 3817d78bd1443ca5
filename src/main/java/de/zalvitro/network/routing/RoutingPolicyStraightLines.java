/*
 * Draws each association as one straight segment clipped to both outlines. The end point is where
 * the line from the source center meets the target outline. The start point is where the line
 * toward that end meets the source outline. Nothing is stored, so route calculation, committing
 * and hit testing do nothing.
 */
package de.zalvitro.network.routing;

import de.zalvitro.network.EntityLayout;
import de.zalvitro.network.NetworkLayout;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Path2D;

public class RoutingPolicyStraightLines extends RoutingPolicy {

    public static class Impl implements RoutingPolicyImpl {

        private final RoutingPolicy myPolicy;
        /**
         * Buffer for the source center, replaced by whatever getCenter returns on each call.
         */
        private Point tmpPt;

        public Impl(RoutingPolicy myPolicy) {
            this.myPolicy = myPolicy;
            tmpPt = new Point();
        }

        @Override
        public void drawTest(Graphics2D g2) {
        }

        @Override
        public RoutingPolicy getMyPolicy() {
            return myPolicy;
        }

        @Override
        public void release() {
        }

        @Override
        public AssociationPath getPath(Link link) {
            tmpPt = link.from.getCenter(tmpPt);
            final AssociationPath assocPath = AssociationPath.INSTANCE;
            // Clips the target end where the line from the source center crosses the target's
            // outline, writing into the instance's endPos.
            assocPath.endPos = link.to.intersectionOfOutlineWithLineTo(assocPath.endPos, tmpPt, null);
            return getPath(link.from, assocPath.endPos);
        }

        @Override
        public AssociationPath getPath(EntityLayout fromNode, Point endPos) {
            final AssociationPath assocPath = AssociationPath.INSTANCE;
            assocPath.endPos = endPos;
            // Clips the start where the line from fromNode toward endPos crosses its outline.
            // computeAngles then makes endAngle the reverse of startAngle.
            assocPath.startPos = fromNode.intersectionOfOutlineWithLineTo(assocPath.startPos, assocPath.endPos, null);
            Path2D p = assocPath.path;
            p.reset();
            p.moveTo(assocPath.startPos.x, assocPath.startPos.y);
            p.lineTo(assocPath.endPos.x, assocPath.endPos.y);
            assocPath.computeAngles(assocPath.endPos);
            return assocPath;
        }

        @Override
        public Link findLinkUnder(Point logicalCoord) {
            // With no stored routes to search, this never finds a link under a point.
            return null;
        }

        @Override
        public void calculateRoutes() {
        }

        @Override
        public void commitCalculateRoutes() {
        }
    }

    @Override
    public RoutingPolicyImpl createRoutingPolicyImpl(NetworkLayout networkLayout) {
        return new Impl(this);
    }
}
