/*
 * Holds one grid cell's state for routing links across terrain: which links occupy it and along
 * which axis, its obstacle and sphere values, and the cost, direction and set flags of a path
 * search. initializeTerrain clears the occupation data and initializeSearch clears only the search
 * data, so a new search keeps the placed links. The constructor runs only initializeTerrain.
 */
package de.zalvitro.network.routing;

import java.awt.Point;

class TerrainNode {

	enum Direction {
		WEST(-1,0), NORTH(0,-1), EAST(1,0), SOUTH(0,1);
		
		/**
		 * Cached once, because each values() call returns a fresh array.
		 */
		final static Direction[] VALUES = values();
		
		final int xOffset, yOffset;
		
		Direction(int x, int y) {
			xOffset = x;
			yOffset = y;
		}
		
		boolean isHorizontal() {
			return xOffset!=0;
		}
		
		/**
		 * Both offsets must be negated: WEST (-1,0) and EAST (1,0) match, while NORTH and WEST do
		 * not.
		 */
		boolean isOpposite(Direction other) {
			return xOffset==-other.xOffset && yOffset==-other.yOffset;
		}
	}
	
	private final Point location;
	
	private Direction start, goal, direction;
	private boolean inOpenSet, inClosedSet;
	private Link link;
	private int g, f, obstacle, sphere, occupation;
	private boolean occupiedHorizontally, occupiedVertically;
	
	TerrainNode(int xCoord, int yCoord) {
		location = new Point(xCoord, yCoord);
		
		initializeTerrain();
	}
	
	void initializeTerrain() {
		link = null;
		occupation = 0;
		occupiedHorizontally = occupiedVertically = false;
		obstacle = sphere = 0;
	}
	
	void initializeSearch() {
		direction = null;
		g = f = 0;
		start = goal = null;
		inOpenSet = inClosedSet = false;
	}

	Point getLocation() {
		return location;
	}

	Direction getDirection() {
		return direction;
	}
	
	public Link getLink() {
		return link;
	}

	int getF() {
		return f;
	}

	int getG() {
		return g;
	}

	void setGoal(Direction drct) {
		goal = drct;
	}
	
	Direction getGoal() {
		return goal;
	}

	void setStart(Direction drct) {
		// Also seeds the current direction with the start direction.
		start = direction = drct;
	}
	
	Direction getStart() {
		return start;
	}

	boolean goalFound() {
		return goal!=null;
	}

	boolean isInOpenSet() {
		return inOpenSet;
	}

	void addToOpenSet() {
		inOpenSet = true;
	}
	
	void removeFromOpenSet() {
		inOpenSet = false;
	}
	
	boolean isInClosedSet() {
		return inClosedSet;
	}

	void addToClosedSet() {
		inClosedSet = true;
	}
	
	void removeFromClosedSet() {
		inClosedSet = false;
	}

	void setSearchState(int newG, int newF, Direction drct) {
		g = newG;
		f = newF;
		direction = drct;
	}

	int x() {
		return location.x;
	}
	
	int y() {
		return location.y;
	}

	void setObstacle(int obstacle) {
		this.obstacle = obstacle;
	}
	
	int getObstacle() {
		return obstacle;
	}

	void setSphere(int sphere) {
		this.sphere = sphere;
	}
	
	int getSphere() {
		return sphere;
	}

	void incrementOccupation(Link l, Direction drct) {
		++occupation;
		occupyAlong(drct);
		// Keeps the first link unless the new one's assoc holds more than one entry, in which case
		// the new one replaces it.
		if(link==null || l.assoc.size()>1)
			link = l;
	}
	
	void occupyAlong(Direction drct) {
		if(drct.isHorizontal())
			occupiedHorizontally = true;
		else
			occupiedVertically = true;
	}
	
	int getOccupation() {
		return occupation;
	}

	boolean overlapsAlong(Direction drct) {
		boolean along = drct.isHorizontal() ? occupiedHorizontally : occupiedVertically;
		boolean corner = occupiedHorizontally && occupiedVertically;
		// True only for occupation along a single axis: horizontal-only with EAST gives true, but
		// once both axes are occupied it is false.
		return along && !corner;
	}
}
