/*
 * Routes links between visible entities as orthogonal paths and serves the results for drawing and
 * hit testing. Impl keeps two pairs of terrain and path map. calculateRoutes fills the scratch
 * pair and commitCalculateRoutes swaps it in, so getPath, findLinkUnder and drawTest keep reading
 * the last committed pair while a new one is built. The cost settings feed heuristic and
 * calculateGComingFrom, the package-visible scoring helpers, and each Terrain receives this Impl
 * when it is built.
 */
package de.zalvitro.network.routing;

import de.zalvitro.network.Association;
import de.zalvitro.network.Entity;
import de.zalvitro.network.EntityClient;
import de.zalvitro.network.EntityLayout;
import de.zalvitro.network.NetworkLayout;
import de.zalvitro.network.routing.TerrainNode.Direction;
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
	 * Measures the gap along each axis between the point and the rectangle's span, counting zero
	 * where the point lies within or on that span. Example: point (0,0) and a rectangle with x=5,
	 * y=-2, width 3 and height 4 give distX 5 and distY 0, so 5.
	 */
	private static int manhattenDistance(Point from, Rectangle to) {
		int distX = 0;
		int z = to.x - from.x;
		if (z > 0) distX = z;
		else {
			z = from.x - (to.x + to.width);
			if (z > 0) distX = z;
		}
		int distY = 0;
		z = to.y - from.y;
		if (z > 0) distY = z;
		else {
			z = from.y - (to.y + to.height);
			if (z > 0) distY = z;
		}
		return distX + distY;
	}

	@Override
	public RoutingPolicyImpl createRoutingPolicyImpl(NetworkLayout networkLayout) {
		return new Impl(this, networkLayout);
	}

	public static class Impl implements RoutingPolicyImpl{

		int costFreeRiding = 3;
		public int getCostFreeRiding() {
			return costFreeRiding;
		}
		public void setCostFreeRiding(int costFreeRiding) {
			this.costFreeRiding = costFreeRiding;
		}

		
		/**
		 * costStep, costTurn, costEntity, costSphere and costOccupation are the additive terms of
		 * calculateGComingFrom, and costStep also scales the heuristic.
		 */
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
		 * paths and pathsTmp, like terrain and terrainTmp, always point at opposite ones of the A
		 * and B instances, and only commitCalculateRoutes exchanges them.
		 */
		private HashMap<Link, AssociationPath> paths;
		private HashMap<Link, AssociationPath> pathsTmp;
		private final HashMap<Link, AssociationPath> pathsA;
		private final HashMap<Link, AssociationPath> pathsB;
		private Terrain terrain;
		private Terrain terrainTmp;
		private final Terrain terrainA;
		private final Terrain terrainB;

		public Impl(RoutingPolicy myPolicy, NetworkLayout networkLayout) {
			this.myPolicy = myPolicy;
			this.networkLayout = networkLayout;
			pathsA = new HashMap<Link, AssociationPath>();
			pathsB = new HashMap<Link, AssociationPath>();
			paths = pathsA;
			pathsTmp = pathsB;
			terrainA = new Terrain(this);
			terrainB = new Terrain(this);
			terrain = terrainA;
			terrainTmp = terrainB;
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
			// nothing to do here
		}

		@Override
		public AssociationPath getPath(Link link) {
			return paths.get(link);
		}

		/** Returns, that is sets the information into INSTANCE, an AssociationPath object. 
		 *  It shall not be altered unless you know, what you are doing. */
		@Override
		public AssociationPath getPath(EntityLayout from, Point endPos) {
			// Overwrites the shared INSTANCE, so a caller must finish with the result before the
			// next call. The path is one straight segment from the outline of from to endPos.
			AssociationPath assocPath = AssociationPath.INSTANCE;
			assocPath.endPos = endPos;	
			assocPath.startPos = from.intersectionOfOutlineWithLineTo(assocPath.startPos,
					assocPath.endPos, null);
			Path2D p = assocPath.path;
			int sx = assocPath.startPos.x;
			int sy = assocPath.startPos.y;
			int ex = assocPath.endPos.x;
			int ey = assocPath.endPos.y;
			p.reset();
			p.moveTo(sx, sy);
			p.lineTo(ex, ey);
			// Gives the same angles as AssociationPath.computeAngles with endPos as reference: the
			// start faces the end point, and the end angle is its opposite.
			double startAngle = Math.atan2(ey - sy, ex- sx);
			assocPath.startAngle = startAngle;
			assocPath.endAngle = startAngle < 0.0 ? Math.PI 
					+ startAngle : startAngle - Math.PI;
			return assocPath;
		}
		
		@Override
		public Link findLinkUnder(Point logicalCoord) {
			TerrainNode node = terrain.nodeAtGraphicalPosition(logicalCoord);
			return node == null ? null : node.getLink();
		}

		/**
		 * Searches routes for all associations between visible entities.
		 * Stops early when the current thread is interrupted.
		 */
		@Override
		public void calculateRoutes() {
			// The iterable is traversed twice, by initialize and by the loop below, so it must
			// allow repeated iteration.
			Iterable<EntityLayout> entityLayouts = networkLayout.layoutsVisibleInZOrder();
			terrainTmp.initialize(entityLayouts, sphereSize, passAroundSpace);
			ArrayList<Link> sortedLinks = new ArrayList<Link>();
			for (EntityLayout from : entityLayouts) {
				Entity<?> e = from.getClient().e();
				for(Association<?> assoc : e.associationsInLayout())
					for(EntityClient target : assoc){
						// A symmetric association is kept only from the entity with the lower
						// internal ID, so each pair yields one link. Equal IDs, as in a symmetric
						// self-link, are skipped.
						if(assoc.isSymmetric() && target.e().getInternalID() <= e.getInternalID())
							continue; //do not do it twice (only sorted)
						EntityLayout to = networkLayout.layoutOf(target);
						if(to.isVisible()){
							sortedLinks.add(new Link(from, to, assoc));
						}
					}
			}
			// Sorting by Link's own ordering fixes the order in which routes are searched.
			Collections.sort(sortedLinks);
			pathsTmp.clear();
			for(Link link : sortedLinks){
				// The interrupt is checked before each search, so on interrupt pathsTmp holds only
				// the links routed so far.
				if(Thread.currentThread().isInterrupted()){
					return;
				}
				Direction startDrct = direction(link.assoc.getRoutingHintsHere());
				Direction goalDrct;
				// A self-link ends on the side that follows its start side in the order EAST,
				// SOUTH, WEST, NORTH. With no hint it starts EAST and ends SOUTH.
				if(link.from == link.to) {
					if(startDrct == null) startDrct = Direction.EAST;
					switch (startDrct) {
					case EAST: goalDrct = Direction.SOUTH; break;
					case SOUTH: goalDrct = Direction.WEST; break;
					case WEST: goalDrct = Direction.NORTH; break;
					case NORTH: goalDrct = Direction.EAST; break;
					default: goalDrct = null; break;
					}
				} else 
					goalDrct = direction(link.assoc.getRoutingHintsThere());
				pathsTmp.put(link, terrainTmp.searchRoute(link, startDrct, goalDrct));
			}
		}

		/** When calculateRoutes finished its work, a subsequent call of commitCalculateRoutes
		 * sets the results into use. This is made for reasons of concurrency. */
		@Override
		public void commitCalculateRoutes() {
			// Picks the pair to activate by checking which map is the scratch one. The previously
			// active pair then becomes the scratch pair, which the next calculateRoutes clears and
			// reinitializes.
			if(pathsTmp == pathsB){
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
		 * Maps preferredDirection, read as degrees with 0 at NORTH and rising through EAST, SOUTH
		 * and WEST, to a side: 90 gives EAST, 200 SOUTH and 350 NORTH. Values below 0 or above 360
		 * give null, as does a missing hint.
		 */
		private Direction direction(RoutingHints hints) {
			if(hints == null)
				return null;
			int d = hints.preferredDirection();
			if(d >= 0 && d < 45 || d >= 315 && d <= 360)
				return Direction.NORTH;
			else if(d >= 45 && d < 135)
				return Direction.EAST;
			else if(d >= 135 && d < 225)
				return Direction.SOUTH;
			else if(d >= 225 && d < 315)
				return Direction.WEST;
			return null;
		}
		
		EntityLayout getEntityLayout(EntityClient ec){
			return networkLayout.layoutOf(ec);
		}

		/**
		 * Estimates the remaining cost as costStep per unit of Manhattan distance to the goal
		 * rectangle. With the default costStep of 10, a spot 7 units away scores 70, and a spot
		 * inside or on the rectangle scores 0.
		 */
		int heuristic(TerrainNode spot, Rectangle goalRect) {
			return costStep * manhattenDistance(spot.getLocation(), goalRect);
		}
		
		/**
		 * Adds one step and a turn penalty when the direction changes. It then adds costEntity
		 * when the obstacle value exceeds obstacleThreshold, or else costSphere when the sphere
		 * value does, and costOccupation for an occupied node. Example with defaults: G 100, a
		 * turn, an obstacle and occupation give 100+10+50+200+200 = 560.
		 */
		int calculateGComingFrom(TerrainNode nextNode, TerrainNode comingFrom, Direction newDirection, int obstacleThreshold){
			// calculate G for nextNode, coming from comingFrom
			int newG = comingFrom.getG() + costStep;
			if(newDirection != comingFrom.getDirection()) {
				newG += costTurn;
			}
			if(nextNode.getObstacle() > obstacleThreshold) {
				newG += costEntity;
			} else if (nextNode.getSphere() > obstacleThreshold) {
				newG += costSphere;
			}
			if(nextNode.getOccupation() > 0) {
				newG += costOccupation;
			}
			return newG;
		}

	}
}
