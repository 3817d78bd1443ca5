/*
 * Routes associations as paths over a terrain of nodes, pricing each step, turn, obstacle and
 * overlap with costs held by the worker. calculateRoutes rebuilds a back terrain and path map from
 * the visible layouts and routes the links nearest-first. It then gives each association the color
 * index least used among the associations it crosses. commitCalculateRoutes swaps that back pair
 * to the front, where getPath, findLinkUnder and drawTest read it.
 */
package de.zalvitro.network.routing;

import de.zalvitro.network.Association;
import de.zalvitro.network.Entity;
import de.zalvitro.network.EntityClient;
import de.zalvitro.network.EntityLayout;
import de.zalvitro.network.NetworkLayout;
import de.zalvitro.network.schema.RoutingHints;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class RoutingPolicyOrthogonal extends RoutingPolicy {

    /**
     * Returns the signed distance from p to the span lo .. lo + len - 1, with the sign pointing
     * toward the span. With lo 10 and len 5, p 7 gives 3, p 20 gives 10 + 5 - 1 - 20 = -6, and p
     * 12 gives 0.
     */
    private static int offset(int p, int lo, int len) {
        return (p < lo) ? (lo - p) : (p >= lo + len) ? (lo + len - 1 - p) : 0;
    }

    /**
     * Returns the number of steps from the point to the nearest cell of the rectangle, or 0 when
     * the point lies inside it.
     */
    private static int manhattenDistance(Point from, Rectangle to) {
        return Math.abs(offset(from.x, to.x, to.width)) + Math.abs(offset(from.y, to.y, to.height));
    }

    /**
     * Returns the fewest turns a route heading drct needs to reach the rectangle. The result is 2
     * when the goal's offset along the heading is negative, 0 when there is no sideways offset,
     * and 1 otherwise. For a horizontal heading with xOffset 1 and dx -6, ahead is -6, so the
     * result is 2.
     */
    static int minTurns(Point from, TerrainNode.Direction drct, Rectangle to) {
        int dx = offset(from.x, to.x, to.width);
        int dy = offset(from.y, to.y, to.height);
        int ahead = drct.isHorizontal() ? (dx * drct.xOffset) : (dy * drct.yOffset);
        int aside = drct.isHorizontal() ? dy : dx;
        return (ahead < 0) ? 2 : ((aside == 0) ? 0 : 1);
    }

    public static class Impl implements RoutingPolicyImpl {

        /* These costs are quite arbitrary weights for the route search.
         * They are adjustable at runtime via their setters.
         */

        int costFreeRiding = 3;

        public int getCostFreeRiding() {
            return costFreeRiding;
        }

        public void setCostFreeRiding(int costFreeRiding) {
            this.costFreeRiding = costFreeRiding;
        }

        int costStep = 10;

        public int getCostStep() {
            return costStep;
        }

        public void setCostStep(int costStep) {
            this.costStep = costStep;
        }

        int costTurn = 50;

        public int getCostTurn() {
            return costTurn;
        }

        public void setCostTurn(int costTurn) {
            this.costTurn = costTurn;
        }

        int costCrossing = 50;

        int costOccupation = 200;

        public int getCostOccupation() {
            return costOccupation;
        }

        public void setCostOccupation(int costOccupation) {
            this.costOccupation = costOccupation;
        }

        int costEntity = 200;

        public int getCostEntity() {
            return costEntity;
        }

        public void setCostEntity(int costEntity) {
            this.costEntity = costEntity;
        }

        int costSphere = 10;

        public int getCostSphere() {
            return costSphere;
        }

        public void setCostSphere(int costSphere) {
            this.costSphere = costSphere;
        }

        int gridSize = 9;

        public int getGridSize() {
            return gridSize;
        }

        public void setGridSize(int gridSize) {
            this.gridSize = gridSize;
        }

        int sphereSize = 9;

        public int getSphereSize() {
            return sphereSize;
        }

        public void setSphereSize(int sphereSize) {
            this.sphereSize = sphereSize;
        }

        int outboundSearchSize = 200;

        public int getOutboundSearchSize() {
            return outboundSearchSize;
        }

        public void setOutboundSearchSize(int outboundSearchSize) {
            this.outboundSearchSize = outboundSearchSize;
        }

        int passAroundSpace = 3;

        public int getPassAroundSpace() {
            return passAroundSpace;
        }

        public void setPassAroundSpace(int passAroundSpace) {
            this.passAroundSpace = passAroundSpace;
        }

        private final RoutingPolicy myPolicy;
        private final NetworkLayout networkLayout;

        /**
         * paths and terrain are the committed pair read by getPath, findLinkUnder and drawTest,
         * and calculateRoutes fills pathsTmp and terrainTmp. The A and B instances are the only
         * two, and commitCalculateRoutes trades their roles.
         */
        private HashMap<Link, AssociationPath> paths;
        private final HashMap<Link, AssociationPath> pathsA;
        private final HashMap<Link, AssociationPath> pathsB;
        private Terrain terrain;
        private final Terrain terrainA, terrainB;
        private Terrain terrainTmp;
        private HashMap<Link, AssociationPath> pathsTmp;

        public Impl(RoutingPolicy myPolicy, NetworkLayout networkLayout) {
            this.myPolicy = myPolicy;
            this.networkLayout = networkLayout;
            this.pathsA = new HashMap<>();
            this.pathsB = new HashMap<>();
            this.paths = pathsA;
            this.pathsTmp = pathsB;
            this.terrainA = new Terrain(this);
            this.terrainB = new Terrain(this);
            this.terrain = terrainA;
            this.terrainTmp = terrainB;
        }

        @Override
        public void drawTest(Graphics2D g2) {
            terrain.drawTest(g2);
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
            // Returns null for any link absent from the last committed map: before the first
            // commit, when the search found no route, or when calculation stopped early.
            return paths.get(link);
        }

        @Override
        public AssociationPath getPath(EntityLayout fromNode, Point endPos) {
            final AssociationPath assocPath = AssociationPath.INSTANCE;
            assocPath.endPos = endPos;
            // The start point is where the line toward endPos meets the source outline. It is
            // written into the instance's existing startPos point.
            assocPath.startPos = fromNode.intersectionOfOutlineWithLineTo(assocPath.startPos, assocPath.endPos, null);
            Path2D p = assocPath.path;
            int sx = assocPath.startPos.x, sy = assocPath.startPos.y;
            int ex = assocPath.endPos.x, ey = assocPath.endPos.y;
            p.reset();
            p.moveTo(sx, sy);
            p.lineTo(ex, ey);
            double startAngle = Math.atan2(ey - sy, ex - sx);
            assocPath.startAngle = startAngle;
            // endAngle points back along the segment, so a startAngle of -pi/2 gives pi/2.
            assocPath.endAngle = (startAngle < 0.0) ? Math.PI + startAngle : startAngle - Math.PI;
            return assocPath;
        }

        @Override
        public Link findLinkUnder(Point logicalCoord) {
            // Hit testing uses the committed terrain, so it reflects the routes last committed.
            TerrainNode node = terrain.nodeAtGraphicalPosition(logicalCoord);
            return (node == null) ? null : node.getLink();
        }

        @Override
        public void calculateRoutes() {
            final Iterable<EntityLayout> entityLayouts = networkLayout.layoutsVisibleInZOrder();
            // Rebuilds the back terrain from the visible layouts only, in z order, using the
            // current sphereSize and passAroundSpace.
            terrainTmp.initialize(entityLayouts, sphereSize, passAroundSpace);
            final ArrayList<Link> sortedLinks = new ArrayList<>();
            for (final EntityLayout from : entityLayouts) {
                final Entity<?> e = from.getClient().e();
                for (final Association<?> assoc : e.associationsInLayout()) {
                    for (final EntityClient target : assoc) {
                        // A symmetric association shows up from both ends, so only the end with
                        // the smaller internal ID keeps the link. Because equal IDs also skip, a
                        // symmetric association from an entity to itself gets no link.
                        if (assoc.isSymmetric() && target.e().getInternalID() <= e.getInternalID()) {
                            continue;
                        }
                        final EntityLayout to = networkLayout.layoutOf(target);
                        // Links to hidden layouts get no route.
                        if (to.isVisible()) {
                            sortedLinks.add(new Link(from, to, assoc));
                        }
                    }
                }
            }
            // Pairs with the smallest gap between bordered bounds come first and are routed before
            // pairs farther apart.
            Collections.sort(sortedLinks);
            // This map was the front one before the last commit, so its old results are cleared
            // here. Before the first commit it is already empty.
            pathsTmp.clear();
            for (Link link : sortedLinks) {
                // On interruption this returns at once, leaving pathsTmp with only the links
                // routed so far and with no color indices set.
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                // The hints at the source end pick the start heading. The result is null when
                // there are no hints or the angle is out of range.
                TerrainNode.Direction startDrct = direction(link.assoc.getRoutingHintsHere());
                TerrainNode.Direction goalDrct;
                // A link from a layout to itself starts in startDrct, or EAST when nothing is
                // hinted. Its goal direction is the next heading in the cycle EAST, SOUTH, WEST,
                // NORTH, so start and goal directions always differ.
                if (link.from == link.to) {
                    if (startDrct == null) {
                        startDrct = TerrainNode.Direction.EAST;
                    }
                    switch (startDrct) {
                        case EAST:
                            goalDrct = TerrainNode.Direction.SOUTH;
                            break;
                        case SOUTH:
                            goalDrct = TerrainNode.Direction.WEST;
                            break;
                        case WEST:
                            goalDrct = TerrainNode.Direction.NORTH;
                            break;
                        case NORTH:
                            goalDrct = TerrainNode.Direction.EAST;
                            break;
                        default:
                            goalDrct = null;
                    }
                } else {
                    goalDrct = direction(link.assoc.getRoutingHintsThere());
                }
                // searchRoute may return null. Such links are skipped when coloring and have no
                // path after the commit.
                pathsTmp.put(link, terrainTmp.searchRoute(link, startDrct, goalDrct));
            }

            // Keyed by association, so every link of one association shares the color chosen when
            // its first link in sorted order is reached.
            final HashMap<Association<?>, Integer> colors = new HashMap<>();
            for (Link link : sortedLinks) {
                AssociationPath path = pathsTmp.get(link);
                if (path == null) {
                    continue;
                }
                path.colorIndex = colors.computeIfAbsent(link.assoc, (assoc) -> leastUsedColor(assoc, colors));
            }
        }

        /**
         * Counts how often each color is already held by associations that cross this one in the
         * back terrain, and returns the least used color. Associations not yet colored are
         * ignored, and ties go to the lowest index: uses {2, 0, 1, 0} gives 1.
         */
        private int leastUsedColor(Association<?> assoc, HashMap<Association<?>, Integer> colors) {
            int[] uses = new int[AssociationPath.COLOR_COUNT];
            final Iterable<Association<?>> crossingsOf = terrainTmp.crossingsOf(assoc);
            for (final Association<?> other : crossingsOf) {
                Integer c = colors.get(other);
                if (c == null) {
                    continue;
                }
                uses[c]++;
            }
            int best = 0;
            for (int c = 1; c < uses.length; c++) {
                if (uses[c] < uses[best]) {
                    best = c;
                }
            }
            return best;
        }

        @Override
        public void commitCalculateRoutes() {
            // Whichever pair was being filled becomes the front pair. The old front pair becomes
            // the back pair that the next calculateRoutes clears and refills.
            if (pathsTmp == pathsB) {
                terrain = terrainB;
                paths = pathsB;
                terrainTmp = terrainA;
                pathsTmp = pathsA;
            } else {
                terrain = terrainA;
                paths = pathsA;
                terrainTmp = terrainB;
                pathsTmp = pathsB;
            }
        }

        /**
         * Maps a preferred direction in degrees to a heading. 0 to 44 and 315 to 360 give NORTH,
         * 45 to 134 give EAST, 135 to 224 give SOUTH, and 225 to 314 give WEST, so 90 gives EAST
         * and 200 gives SOUTH. Negative values, or values above 360, give null, the same as
         * missing hints.
         */
        private TerrainNode.Direction direction(RoutingHints hints) {
            if (hints == null) {
                return null;
            }

            int d = hints.preferredDirection();
            if ((d >= 0 && d < 45) || (d >= 315 && d <= 360)) {
                return TerrainNode.Direction.NORTH;
            }
            if (d >= 45 && d < 135) {
                return TerrainNode.Direction.EAST;
            }
            if (d >= 135 && d < 225) {
                return TerrainNode.Direction.SOUTH;
            }
            if (d >= 225 && d < 315) {
                return TerrainNode.Direction.WEST;
            }
            return null;
        }

        EntityLayout getEntityLayout(EntityClient ec) {
            return networkLayout.layoutOf(ec);
        }

        /**
         * Estimates the cost left from spot as costStep per step to the goal rectangle plus
         * costTurn per unavoidable turn. With the defaults, 5 steps and 1 turn give 10 * 5 + 50 *
         * 1 = 100.
         */
        int heuristic(TerrainNode spot, TerrainNode.Direction drct, Rectangle goalRect) {
            int steps = manhattenDistance(spot.getLocation(), goalRect);
            return costStep * steps + costTurn * minTurns(spot.getLocation(), drct, goalRect);
        }

        /**
         * Computes the cost of entering nextNode from comingFrom while heading newDirection. It
         * adds one step, a turn charge when the heading changes, at most one obstacle charge and
         * at most one occupation charge.
         */
        int calculateGComingFrom(TerrainNode nextNode, TerrainNode comingFrom, TerrainNode.Direction newDirection, int obstacleThreshold) {
            final int newG = comingFrom.getG() + costStep;
            final boolean turning = newDirection != comingFrom.getDirection();
            int g = newG + (turning ? costTurn : 0);
            boolean docking = nextNode.goalFound();
            // Docking on a goal node skips the obstacle charges. Otherwise an obstacle value above
            // the threshold adds costEntity, and failing that a sphere value above it adds
            // costSphere.
            if (!docking && nextNode.getObstacle() > obstacleThreshold) {
                g += costEntity;
            } else if (!docking && nextNode.getSphere() > obstacleThreshold) {
                g += costSphere;
            }
            // Adds costOccupation when nextNode overlapsAlong newDirection, or when turning and
            // the node being left does. An occupied node without such overlap adds costCrossing
            // instead. With the defaults, turning from G 100 into a node with a sphere value above
            // the threshold that is only crossed gives 100 + 10 + 50 + 10 + 50 = 220.
            if ((nextNode.overlapsAlong(newDirection)) || (turning && comingFrom.overlapsAlong(newDirection))) {
                g += costOccupation;
            } else if (nextNode.getOccupation() > 0) {
                g += costCrossing;
            }
            return g;
        }
    }

    @Override
    public RoutingPolicyImpl createRoutingPolicyImpl(NetworkLayout networkLayout) {
        // Each network layout gets its own worker, with its own terrains, path maps and cost
        // settings.
        return new Impl(this, networkLayout);
    }
}
