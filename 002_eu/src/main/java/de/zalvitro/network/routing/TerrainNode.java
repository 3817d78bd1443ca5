/*
 * Holds the state of one grid cell in two layers. Terrain state (obstacle and sphere depths,
 * occupation count, occupying link) is cleared by initializeTerrain whenever the terrain is
 * rebuilt. Search state (g, f, producing direction, start and goal markers, open and closed flags)
 * is cleared by initializeSearch before each route search. Natural ordering by f lets a priority
 * queue serve as the open set.
 */
package de.zalvitro.network.routing;

import java.awt.Point;

class TerrainNode implements Comparable<TerrainNode> {
    
    /**
     * Offsets are in screen coordinates, where y grows downwards, so NORTH is -1.
     */
    enum Direction {
        WEST(-1,0), NORTH(0,-1), EAST(1,0), SOUTH(0,1);
        
        final int xOffset;
        final int yOffset;
        
        Direction(int xOffset, int yOffset) {
            this.xOffset = xOffset;
            this.yOffset = yOffset;
        }
        
        /**
         * Cached once so the search loop does not allocate a fresh array on every expansion.
         */
        static final Direction[] VALUES = values();
    }
    
    private final Point location;
    private Direction start;
    private Direction goal;
    /**
     * A parent cell is found by subtracting this direction's offsets from the location.
     */
    private Direction direction;    // direction generating this node
    private boolean inOpenSet;
    private boolean inClosedSet;
    private Link link;
    private int g;
    private int f;
    private int obstacle;
    private int sphere;
    /**
     * Counts how many routes pass through this cell, incremented once per route.
     */
    private int occupation;
    
    TerrainNode(int xCoord, int yCoord) {
        location = new Point(xCoord, yCoord);
        initializeTerrain();
    }
    
    void initializeTerrain() {
    	link = null;
    	
    	occupation = 0;
    	obstacle = 0;
    	sphere = 0;
    }
    
    void initializeSearch() {
    	direction = null;
    	g = 0;
    	f = 0;
        start = null;
        goal = null;
        inOpenSet = false;
        inClosedSet = false;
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

    /**
     * Also sets direction, so a start cell looks as if it were produced by moving in its start
     * direction.
     */
    void setStart(Direction drct) {
        start = drct;
        direction = drct;
    }

    Direction getStart() {
        return start;
    }

    boolean goalFound() {
        return goal != null;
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
	
	/**
	 * Keeps the first link recorded, unless the new link's assoc reports a size above one, in
	 * which case the new link replaces it.
	 */
	void incrementOccupation(Link l) {
		occupation++;
		if (link == null || l.assoc.size() > 1) {
			link = l;
		}
	}
	
	int getOccupation() {
		return occupation;
	}
    
    /**
     * Orders by f ascending, so the queue polls the cell with the smallest estimated total cost
     * first.
     */
    @Override
	public final int compareTo(TerrainNode thatNode) {
        return f - thatNode.f;
    }
}
