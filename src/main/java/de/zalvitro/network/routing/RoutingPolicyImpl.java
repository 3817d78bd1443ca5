/*
 * Contract for the per-network worker behind a RoutingPolicy. It covers debug drawing, releasing,
 * route calculation and committing, path lookup for a link or for a free end point, and finding
 * the link at a point. getMyPolicy leads back to the policy that created the worker.
 */
package de.zalvitro.network.routing;

import de.zalvitro.network.EntityLayout;

import java.awt.Graphics2D;
import java.awt.Point;

public interface RoutingPolicyImpl {

    public void drawTest(Graphics2D g2);

    public RoutingPolicy getMyPolicy();

    public void release();

    public AssociationPath getPath(Link link);

    public AssociationPath getPath(EntityLayout fromNode, Point endPos);

    public Link findLinkUnder(Point logicalCoord);

    public void calculateRoutes();

    public void commitCalculateRoutes();
}
