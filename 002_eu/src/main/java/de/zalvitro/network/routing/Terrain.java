/*
 * Maps the diagram onto a grid of square cells and runs an A* search over it to find orthogonal
 * routes for links. initialize must run first. It sizes graphicalBox in pixels and terrainBox in
 * cells around all layouts, then stamps obstacle and sphere depths into the cells; the policy's
 * cost function reads these later. searchRoute resets search state in a window around the two
 * ends, seeds start cells around the source and goal markers around the target, and expands
 * neighbours in order of f. When a goal is reached, constructPath walks the parent directions back
 * to the start, marks each cell as occupied by the link and turns the corner cells into a Path2D
 * with cut corners.
 */
package de.zalvitro.network.routing;

import de.zalvitro.network.Entity;
import de.zalvitro.network.EntityClient;
import de.zalvitro.network.EntityLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.PriorityQueue;

class Terrain {
    
    /**
     * Supplies the grid size, search margin, cost functions and layout lookups used by every
     * search.
     */
    private final RoutingPolicyOrthogonal.Impl myPolicyImpl;
    
    /**
     * Pixel area covered by the terrain, snapped to multiples of gridSize; every conversion
     * between pixels and cells is relative to its corner.
     */
    private Rectangle graphicalBox;
    /**
     * The same extent counted in cells, always at origin 0,0, so its bounds are directly usable as
     * grid indices.
     */
    private final Rectangle terrainBox;
    
    /**
     * Can be larger than terrainBox because it only ever grows; initialize resets only the cells
     * inside terrainBox.
     */
    private TerrainNode[][] grid;                   // x,y
    /**
     * Ordered by TerrainNode.compareTo, so poll yields the lowest f; each node's inOpenSet flag
     * mirrors its membership here.
     */
    private final PriorityQueue<TerrainNode> openNodes;
    
    private final int gridSize;
    private final int outboundSearchSize;
    
    /**
     * Scratch objects reused between calls; several methods overwrite them in place, so their
     * contents are only meaningful between neighbouring steps.
     */
    Rectangle sphereRect = new Rectangle();
    Rectangle obstRect = new Rectangle();
    Rectangle startRect = new Rectangle();
    Rectangle goalRect = new Rectangle();
    Rectangle localSearchSpace = new Rectangle();
    Point tmpPt = new Point();
    /**
     * Pixel centres of the route under construction, collected from goal to start and then
     * reversed.
     */
    ArrayList<Point> pathPoints = new ArrayList<Point>();

    Terrain(RoutingPolicyOrthogonal.Impl myPolicyImpl) {
        this.myPolicyImpl = myPolicyImpl;
        gridSize = myPolicyImpl.getGridSize();
        outboundSearchSize = myPolicyImpl.getOutboundSearchSize();

        graphicalBox = new Rectangle();
        terrainBox = new Rectangle();
        
        // Initial capacity of 80 by 80 cells; initialize doubles a dimension whenever the terrain
        // no longer fits.
        createTerrainNodes(80, 80);
        openNodes = new PriorityQueue<TerrainNode>();
    }
    
    /**
     * Rebuilds the terrain for the given layouts. nodes is iterated twice, so it must yield the
     * same elements again. With no layouts it returns at once and the previous terrain stays in
     * place.
     */
    void initialize(Iterable<EntityLayout> nodes,
    		int sphereSize, int passAroundSpace) {
    	Iterator<EntityLayout> elIter = nodes.iterator();
    	if (!elIter.hasNext()) return;
    	graphicalBox = elIter.next().getBoundsWithBorder(graphicalBox);
    	while (elIter.hasNext()) {
    		obstRect = elIter.next().getBoundsWithBorder(obstRect);
    		Rectangle.union(graphicalBox, obstRect, graphicalBox);
    	}
    	// The cell count adds passAroundSpace cells on each side plus one for the truncated
    	// remainder. Example: width 95, gridSize 10, passAroundSpace 2 gives 9 + 1 + 4 = 14 cells.
    	// An x of 23 snaps to (2 - 2) * 10 = 0, so the box spans 0..140 and encloses the original
    	// 23..118.
    	int terrainWidth = graphicalBox.width/gridSize + 1 + 2*passAroundSpace;
    	int terrainHeight = graphicalBox.height/gridSize + 1 + 2*passAroundSpace;
    	graphicalBox.setBounds(
    	    (graphicalBox.x/gridSize-passAroundSpace)*gridSize,
    		(graphicalBox.y/gridSize-passAroundSpace)*gridSize,
    		terrainWidth*gridSize,
    		terrainHeight*gridSize);
    	terrainBox.setBounds(0, 0, terrainWidth, terrainHeight);

    	// Each dimension is doubled until the terrain fits. A new grid starts clean from its node
    	// constructors; otherwise only the cells inside terrainBox are reset.
    	int oldObstW = grid.length;
    	int newObstW = oldObstW;
    	int oldObstH = grid[0].length;
    	int newObstH = oldObstH;
    	while (terrainBox.width > newObstW) {
    		newObstW *= 2;
    	}
    	while (terrainBox.height > newObstH) {
    		newObstH *= 2;
    	}
    	if (newObstW != oldObstW || newObstH != oldObstH) {
    		createTerrainNodes(newObstW, newObstH);
    	} else {
            for (int yIdx = 0; yIdx < terrainBox.height; yIdx++) {
                for (int xIdx = 0; xIdx < terrainBox.width; xIdx++) {
                    TerrainNode n = grid[xIdx][yIdx];
                    n.initializeTerrain();
                }
            }
    	}

    	// Each routing obstacle gets the obstacle value on its touched cells plus a one-cell ring.
    	// Cells up to sphereSize/gridSize cells beyond that ring get the sphere value.
    	for (EntityLayout el : nodes) {
    		EntityClient nC = el.getClient();
    		if (nC.isObstacleForRouting(el)) {
    			// The +1 keeps the value above 0, which initializeTerrain writes for a free cell.
    			int aggrDepth = el.entity().aggregationDepth() + 1;
        		obstRect = terrainTouched(el.getBoundsWithBorder(obstRect));
        		obstRect.grow(1, 1);
        		sphereRect.setBounds(obstRect);
        		sphereRect.grow(sphereSize/gridSize,sphereSize/gridSize);
        		// Clipping to terrainBox keeps the loop on valid grid indices even for obstacles
        		// near the edge.
        		Rectangle.intersect(sphereRect, terrainBox, sphereRect);
        		for (int y = sphereRect.y; 
        		     y < sphereRect.y+sphereRect.height; y++) {
        			for (int x = sphereRect.x; 
        			     x < sphereRect.x+sphereRect.width; x++) {
        				if (obstRect.contains(x,y)) {
        					// Where obstacles or spheres overlap, the larger depth is kept, so the
        					// most deeply nested entity wins.
        					if (grid[x][y].getObstacle() < aggrDepth) {
        						grid[x][y].setObstacle(aggrDepth);
        					}
        				} else {
        					if (grid[x][y].getSphere() < aggrDepth) {
        						grid[x][y].setSphere(aggrDepth);
        					}
        				}
        			}
        		}
   			}
    	}    	
    }
    
    /**
     * Discards the old nodes; each new node resets its own terrain state in its constructor.
     */
    private void createTerrainNodes(int obstW, int obstH) {
        grid = new TerrainNode[obstW][obstH];
        for (int y = 0; y < obstH; y++) {
            for (int x = 0; x < obstW; x++) {
                grid[x][y] = new TerrainNode(x, y);
            }
        }
    }

    /**
     * Searches a route from link.from to link.to. A non-null direction restricts which side of the
     * start may be left and which side of the goal may be entered. Returns null once the open set
     * runs empty without reaching a goal cell.
     */
    AssociationPath searchRoute(Link link, 
    		TerrainNode.Direction startDirection, TerrainNode.Direction goalDirection) {
        EntityLayout start = link.from;
        EntityLayout goal = link.to;        
        Rectangle searchArea = new Rectangle(graphicalBox);
        Entity startEntity = start.getClient().e();
        Entity goalEntity = goal.getClient().e();
        
        // When both ends are ports of the same aggregate, the ancestor lookup starts from that
        // aggregate instead of from the two ports.
        EntityClient startAggr = startEntity.portOf();
        if (startAggr != null) {
        	EntityClient goalAggr = goalEntity.portOf();
        	if (goalAggr != null && startAggr == goalAggr) {
        		startEntity = startAggr.e();
        		goalEntity = startEntity;
        	}
        }
        
        // Handed to the policy's cost function. When a common ancestor exists, it becomes one more
        // than that ancestor's depth.
        int obstacleThreshold = 0;            
        EntityClient lca =
        	startEntity.leastCommonAncestor(goalEntity);
        if (lca != null) {
        	obstacleThreshold = lca.e().aggregationDepth()+1;
        	EntityLayout lcaLayout = myPolicyImpl.getEntityLayout(lca);
            // Confines the route to the inside of the common ancestor's bounds, excluding its
            // border.
            searchArea = lcaLayout.getBoundsWithoutBorder(searchArea);                    
        }
        
        startRect = start.getBoundsWithBorder(startRect);
        goalRect = goal.getBoundsWithBorder(goalRect);
        // Further limited to the joint bounds of both ends plus outboundSearchSize pixels on every
        // side. The result is then reduced to the cells lying fully inside.
        Rectangle.union(startRect, goalRect, localSearchSpace);
        localSearchSpace.grow(outboundSearchSize, outboundSearchSize);
        Rectangle.intersect(searchArea, localSearchSpace, searchArea);
        searchArea = terrainFilled(searchArea);

        // Only the search window is reset, so every cell the search can reach has fresh state.
        openNodes.clear();
        for (int yIdx = searchArea.y; 
             yIdx < searchArea.y+searchArea.height; yIdx++) {
            for (int xIdx = searchArea.x; 
                 xIdx < searchArea.x+searchArea.width; xIdx++) {
                TerrainNode n = grid[xIdx][yIdx];
                n.initializeSearch();
            }
        }
        
        // goalRect becomes the ring of cells just outside the goal's touched cells, and obstRect
        // the cells fully inside the goal. The ring also serves as the heuristic's target.
        goalRect = terrainTouched(goal.getBoundsWithBorder(goalRect));
        goalRect.grow(1,1);
        obstRect = terrainFilled(goal.getBoundsWithBorder(obstRect));
        // Goal markers on each side span only the inner cells, so the ring's corner cells never
        // become goals. A marker holds the direction of travel into the goal; a west-side cell,
        // for example, is entered moving EAST.
        if (goalDirection == null || 
        	goalDirection == TerrainNode.Direction.WEST) {
            for (int yIdx = obstRect.y; 
                 yIdx < obstRect.y+obstRect.height; yIdx++) {
                grid[goalRect.x][yIdx].setGoal(TerrainNode.Direction.EAST);
            }
        }
        if (goalDirection == null || 
        	goalDirection == TerrainNode.Direction.NORTH) {
            for (int xIdx = obstRect.x; 
                 xIdx < obstRect.x+obstRect.width; xIdx++) {
                grid[xIdx][goalRect.y].setGoal(TerrainNode.Direction.SOUTH);
            }
        }
        if (goalDirection == null || 
        	goalDirection == TerrainNode.Direction.EAST) {
        	for (int yIdx = obstRect.y; 
        	     yIdx < obstRect.y+obstRect.height; yIdx++) {
        		grid[goalRect.x + goalRect.width - 1][yIdx].setGoal(TerrainNode.Direction.WEST);
        	}
        }
        if (goalDirection == null || 
        	goalDirection == TerrainNode.Direction.SOUTH) {
        	for (int xIdx = obstRect.x; 
        	     xIdx < obstRect.x+obstRect.width; xIdx++) {
        		grid[xIdx][goalRect.y + goalRect.height - 1].setGoal(TerrainNode.Direction.NORTH);
        	}
        }
        
        // Start cells lie on the same kind of ring around the source. Each is seeded with the
        // direction that leads away from the source.
        startRect = terrainTouched(start.getBoundsWithBorder(startRect));
        startRect.grow(1,1);
        obstRect = terrainFilled(start.getBoundsWithBorder(obstRect));
        if (startDirection == null || 
        	startDirection == TerrainNode.Direction.WEST) {
            for (int yIdx = obstRect.y; 
                 yIdx < obstRect.y+obstRect.height; yIdx++) {
                initializeStartNode(grid[startRect.x][yIdx], 
                	TerrainNode.Direction.WEST, goalRect);
            }
        }
        if (startDirection == null || 
        	startDirection == TerrainNode.Direction.NORTH) {
            for (int xIdx = obstRect.x; 
                 xIdx < obstRect.x+obstRect.width; xIdx++) {
                initializeStartNode(grid[xIdx][startRect.y], 
                	TerrainNode.Direction.NORTH, goalRect);
            }
        }
        if (startDirection == null || 
        	startDirection == TerrainNode.Direction.EAST) {
        	for (int yIdx = obstRect.y; 
        	     yIdx < obstRect.y+obstRect.height; yIdx++) {
        		initializeStartNode(
        			grid[startRect.x + startRect.width - 1][yIdx], 
                		TerrainNode.Direction.EAST, goalRect);
        	}
        }
        if (startDirection == null || 
        	startDirection == TerrainNode.Direction.SOUTH) {
        	for (int xIdx = obstRect.x; 
        	     xIdx < obstRect.x+obstRect.width; xIdx++) {
        		initializeStartNode(
                	grid[xIdx][startRect.y + startRect.height - 1], 
                	TerrainNode.Direction.SOUTH, goalRect);
        	}
        }

        while (!openNodes.isEmpty()) {
            TerrainNode n = openNodes.poll();
            
            // A goal is accepted when it is polled, not when it is discovered, so the goal cell
            // with the lowest f is the one taken.
            if (n.goalFound()) {
                return constructPath(link, n);
            }
            
            for (TerrainNode.Direction drct : TerrainNode.Direction.VALUES) {
                tmpPt.setLocation(n.x()+drct.xOffset, n.y()+drct.yOffset);
                // Neighbours outside the search window are ignored, which also keeps grid indices
                // in range.
                if (searchArea.contains(tmpPt)) {
                    TerrainNode nNext = grid[tmpPt.x][tmpPt.y];
                    if (n == nNext) {
                        assert(false);
                        continue;
                    }
                    boolean nNextInClosed = nNext.isInClosedSet();
                    boolean nNextInOpen = nNext.isInOpenSet();
    
                    int newG;
                    // A cell already carrying a link of the same association is charged only the
                    // flat free-riding cost instead of the policy's full step cost.
                    if (nNext.getLink() != null && 
                        nNext.getLink().assoc == link.assoc) {
                        newG = n.getG() + myPolicyImpl.getCostFreeRiding();
                    }
                    else {
                        newG = myPolicyImpl.calculateGComingFrom(
                        	nNext, n, drct, obstacleThreshold);
                    }
                    
                    int newF = newG + myPolicyImpl.heuristic(nNext, goalRect);
                    // A neighbour that already has an equal or lower f is skipped. Otherwise it is
                    // updated and reopened, even if it was already closed.
                    if ((nNextInClosed || nNextInOpen) && 
                        nNext.getF() <= newF) {
                        continue;
                    }
                    
                    nNext.setSearchState(newG, newF, drct);
                    if (nNextInClosed) {
                        nNext.removeFromClosedSet();
                    }
                    if (nNextInOpen) {
                        // The node is removed and re-added so that the queue orders it by its new
                        // f.
                        openNodes.remove(nNext);
                        nNext.removeFromOpenSet();
                    }
                    openNodes.add(nNext);
                    nNext.addToOpenSet();
                }
            }
            n.addToClosedSet();
        }

        return null;
    }
    
    /**
     * graphicalToTerrain converts logicalCoord in place, so the caller's point holds cell
     * coordinates afterwards. Cells inside the grid array but outside terrainBox are still
     * returned; any index outside the array gives null.
     */
    TerrainNode nodeAtGraphicalPosition(Point logicalCoord) {
    	Point coords = graphicalToTerrain(logicalCoord);
    	try {
    		return grid[coords.x][coords.y];
    	}
    	catch (ArrayIndexOutOfBoundsException ex) {
    		return null;
    	}
    }

    /**
     * Seeds a start cell with g 0 and f equal to the heuristic estimate towards the goal ring.
     */
    private void initializeStartNode(TerrainNode startCandidate, 
        TerrainNode.Direction drct, Rectangle goalRect) {
        startCandidate.setStart(drct);
        startCandidate.setSearchState(0, 
            myPolicyImpl.heuristic(startCandidate, goalRect), drct);
        openNodes.add(startCandidate);
        startCandidate.addToOpenSet();   
    }
    
    /**
     * Steps back against the direction that produced n. Start cells keep their start direction, so
     * constructPath stops at them before asking for their parent.
     */
    private TerrainNode parentNodeOf(TerrainNode n) {        
        TerrainNode.Direction drct = n.getDirection();

        return drct == null ? 
            null : grid[n.x()-drct.xOffset][n.y()-drct.yOffset];
    }

    /**
     * Converts the found goal cell into a drawable path and marks every cell along the route as
     * occupied by the link.
     */
    private AssociationPath constructPath(Link link, TerrainNode n) {
        pathPoints.clear();
        addGridCenterToPathPoints(n);

        TerrainNode.Direction drctPred = n.getDirection();
        while (n.getStart() == null) {
        	n.incrementOccupation(link);
            n = parentNodeOf(n);
            TerrainNode.Direction drct = n.getDirection();
            // When a cell's direction differs from its child's, the cell is a corner, so its
            // centre is recorded.
            if (drct != drctPred) {
                addGridCenterToPathPoints(n);
            }
            drctPred = drct;
        }
        n.incrementOccupation(link);
        addGridCenterToPathPoints(n);

        // A straight route yields only two centres, so two copies of their midpoint are inserted.
        // Example: (0,0) and (100,0) become (0,0), (50,0), (50,0), (100,0).
        if (pathPoints.size() == 2) {
    		Point p = new Point(pathPoints.get(0));
    		p.translate(pathPoints.get(1).x, pathPoints.get(1).y);
    		p.x /= 2;
    		p.y /= 2;
    		pathPoints.add(1, p);
    		pathPoints.add(2, new Point(p));
    	}
        
        Collections.reverse(pathPoints);

        Point startPoint = pathPoints.get(0);
        // A rectangular end only changes the point where drawing begins. For other shapes, the
        // outline intersection is inserted as an extra path point.
        if (link.from.isRectangular()) {
        	startPoint = link.from.orthogonalProjection(startPoint);
        }
        else {
        	startPoint = link.from.intersectionOfOutlineWithLineTo(
        			new Point(), startPoint, null);
        	pathPoints.add(0, startPoint);
        }
        
        Point goalPoint = pathPoints.get(pathPoints.size()-1);
        if (link.to.isRectangular()) {
        	goalPoint = link.to.orthogonalProjection(goalPoint);
        }
        else {
        	goalPoint = link.to.intersectionOfOutlineWithLineTo(
        			new Point(), goalPoint, null);
        	pathPoints.add(goalPoint);
        }
    	
        Path2D path = new Path2D.Float();
        Point pred = startPoint;
        Point turn = pathPoints.get(0);
        Point succ = null;
        path.moveTo(startPoint.x, startPoint.y);
        // A turn from a vertical to a horizontal segment, or the reverse, is cut by up to 3
        // pixels. Example: pred (10,0), turn (10,40), succ (60,40) give d = min(3, min(50,40)/2) =
        // 3, so the path runs to (10,37) and then to (13,40).
        for (int i=0; i<pathPoints.size()-1; i++) {
        	succ = pathPoints.get(i+1);
        	int tpx = turn.x - pred.x;
        	int tpy = turn.y - pred.y;
        	int stx = succ.x - turn.x;
        	int sty = succ.y - turn.y;
        	if (tpx == 0 && sty == 0) {
        		int d = Math.min(Math.abs(stx), Math.abs(tpy));
        		d = Math.min(3, d/2);
        		path.lineTo(turn.x, turn.y - d*(int)Math.signum(tpy));
        		path.lineTo(turn.x + d*(int)Math.signum(stx), turn.y);
        	}
        	else if (tpy == 0 && stx == 0) {
        		int d = Math.min(Math.abs(sty), Math.abs(tpx));
        		d = Math.min(3, d/2);
        		path.lineTo(turn.x - d*(int)Math.signum(tpx), turn.y);
        		path.lineTo(turn.x, turn.y + d*(int)Math.signum(sty));
        	}
        	else {
        		path.lineTo(turn.x, turn.y);
        	}
        	pred = turn;
    		turn = succ;
        }
    	path.lineTo(succ.x, succ.y);
        AssociationPath assocPath = new AssociationPath(path, startPoint, goalPoint);
        // The second and second-to-last points give the directions in which the path leaves the
        // start and arrives at the goal.
        assocPath.computeAngles(
        	pathPoints.get(1), pathPoints.get(pathPoints.size()-2));
       
        return assocPath;
    }
    
    /**
     * Adds half a cell to the cell's corner so that the route runs through cell centres.
     */
    private void addGridCenterToPathPoints(TerrainNode n) {
    	Point p = new Point(n.getLocation());
    	p = terrainToGraphical(p);
    	p.translate(gridSize/2, gridSize/2);
        pathPoints.add(p);    		
    }
    
    private void correctForSmall(EntityLayout start, 
    	Point endPoint, Point nextPoint) {
		if (endPoint.y == nextPoint.y) {
			if (start.getHeight() <= gridSize) {
				int newY = start.getY() + start.getHeight()/2;
				endPoint.y = newY;
				nextPoint.y = newY;
			}
		} else { if (start.getWidth() <= gridSize) {
			int newX = start.getX() + start.getWidth()/2;
			endPoint.x = newX;
			nextPoint.x = newX;
		}}    	
    }
    
    /**
     * Converts a pixel rectangle in place to the cells lying fully inside it. Example, with
     * gridSize 10 and origin 0: x 15, width 40 gives cells 2 to 4. If no whole cell fits, the
     * single cell holding the centre is used instead; x 12, width 6 gives cell 1.
     */
    private Rectangle terrainFilled(Rectangle rect) {
        int tlx = (rect.x - graphicalBox.x)/gridSize + 1;
        int tly = (rect.y - graphicalBox.y)/gridSize + 1;
        int brx = (rect.x + rect.width - graphicalBox.x)/gridSize;
        int bry = (rect.y + rect.height - graphicalBox.y)/gridSize;
        int w = brx - tlx;
        if (w < 1) {
        	tlx = (rect.x + rect.width/2 - graphicalBox.x)/gridSize;
        	w = 1;
        }
        int h = bry - tly;  
        if (h < 1) {
        	tly = (rect.y + rect.height/2 - graphicalBox.y)/gridSize;
        	h = 1;
        }
        rect.setBounds(tlx,tly,w,h);

        return rect;
    }
    
    /**
     * Converts a pixel rectangle in place to every cell it overlaps. Example, with gridSize 10 and
     * origin 0: x 15, width 40 gives cells 1 to 5.
     */
    private Rectangle terrainTouched(Rectangle rect) {
        int rx = (rect.x - graphicalBox.x)/gridSize;
        int ry = (rect.y - graphicalBox.y)/gridSize;
        rect.setBounds(rx,ry,
        	(rect.x + rect.width - graphicalBox.x)/gridSize + 1 - rx,
        	(rect.y + rect.height - graphicalBox.y)/gridSize + 1 - ry);

        return rect;
    }
    
    /**
     * Both conversions overwrite and return their argument rather than a copy.
     */
    private Point graphicalToTerrain(Point p) {
    	p.x = (p.x - graphicalBox.x)/gridSize;
    	p.y = (p.y - graphicalBox.y)/gridSize;
    	
    	return p;
    }
    
    private Point terrainToGraphical(Point p) {
    	p.x = graphicalBox.x + p.x*gridSize;
    	p.y = graphicalBox.y + p.y*gridSize;
    	
    	return p;
    }
    
    private static final Color ENTITY_COLOR = Color.BLACK;
    private static final Color SPHERE_COLOR = Color.GRAY;
    private static final Color PATH_COLOR = new Color(128, 0, 0, 64);
    private static final Font SMALL_FONT = new Font("Dialog", Font.PLAIN, 
        7);
    
    /**
     * Debug drawing: outlines every cell of terrainBox, then the start markers in green and the
     * goal markers in red. It overwrites the shared tmpPt.
     */
    void drawTest(Graphics2D g2) {
    	Rectangle tmpRect = new Rectangle();
    	
        g2.setFont(SMALL_FONT);
        tmpRect.setSize(gridSize, gridSize);
        for (int y = 0; y < terrainBox.height; y++) {
            for (int x = 0; x < terrainBox.width; x++) {
                TerrainNode n = grid[x][y];
                tmpPt.setLocation(x, y);
                tmpRect.setLocation(terrainToGraphical(tmpPt));

                g2.setColor(Color.LIGHT_GRAY);
                g2.draw(tmpRect);
            }
        }

        g2.setColor(Color.GREEN);
        for (int yIdx = 0; yIdx < terrainBox.height; yIdx++) {
            for (int xIdx = 0; xIdx < terrainBox.width; xIdx++) {
                TerrainNode n = grid[xIdx][yIdx];
                if (n.getStart() != null) {
                    tmpPt.setLocation(xIdx, yIdx);
                    tmpPt = terrainToGraphical(tmpPt);
                    tmpPt.translate(3, gridSize-2);
                    String arrow = "";
                    switch (n.getStart()) {
                    case WEST: arrow = "\u2190"; break;
                    case NORTH: arrow = "\u2191"; break;
                    case EAST: arrow = "\u2192"; break;
                    case SOUTH: arrow = "\u2193"; break;
                    }
                    g2.drawString(arrow, tmpPt.x, tmpPt.y);
                }
            }
        }

        g2.setColor(Color.RED);
        for (int yIdx = 0; yIdx < terrainBox.height; yIdx++) {
            for (int xIdx = 0; xIdx < terrainBox.width; xIdx++) {
                TerrainNode n = grid[xIdx][yIdx];
                if (n.getGoal() != null) {
                    tmpPt.setLocation(xIdx, yIdx);
                    tmpPt = terrainToGraphical(tmpPt);
                    tmpPt.translate(3, gridSize-2);
                    String arrow = "";
                    switch (n.getGoal()) {
                    case WEST: arrow = "\u2190"; break;
                    case NORTH: arrow = "\u2191"; break;
                    case EAST: arrow = "\u2192"; break;
                    case SOUTH: arrow = "\u2193"; break;
                    }
                    g2.drawString(arrow, tmpPt.x, tmpPt.y);
                }
            }
        }
    }
    
}
