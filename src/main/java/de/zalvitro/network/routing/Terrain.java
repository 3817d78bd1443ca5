package de.zalvitro.network.routing;

import de.zalvitro.network.Association;
import de.zalvitro.network.Entity;
import de.zalvitro.network.EntityClient;
import de.zalvitro.network.EntityLayout;
import de.zalvitro.network.routing.TerrainNode.Direction;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * Terrain represents a grid of certain dimensions. Each node contains
 * information about whether it collides with layouts of nodes.
 * Each node records the aggregation depth of the obstacles covering it
 * and of the spheres around them.
 * Nodes marked as obstacles cannot be used to route links
 * by the algorithm.<br>
 * The grid is devised for searching routes from link starts to link-
 * ends with the A*-algorithm.<br>
 * Recall: A* is the algorithm with greatest return on effort to find the
 * shortest path between two nodes of a graph. It uses g, the actual path,
 * as well as h, an estimate of the subsequent route. h does not need to be
 * accurate, in principle a 0 as h would work as well. A good h supports
 * the algorithm by keeping it from getting lost in irrelevant areas of
 * the problem space. It guides it nearer towards the optimal goal path.
 * If h is at most as expensive as the real cost, then A* is guaranteed
 * to find an optimal solution (admissible heuristic).
 * 
 * Here follows an A*-variant that allows for a set of start- and
 * end-points.
 */
class Terrain {
	/** The routing configuration */
	private final RoutingPolicyOrthogonal.Impl myPolicyImpl;
	
	/** The pixel size of the region contained by the terrain */
	private Rectangle graphicalBox;
	
	/**
	 * The size of the grid in terrain nodes. Its origin is always (0,0),
	 * which corresponds to the upper left corner of graphicalBox.
	 */
	private final Rectangle terrainBox;
	
	/** The grid containing all the nodes */
	private TerrainNode[][] grid;

	/** OpenNodes in the run of the A*-algorithm */
	private final PriorityQueue<OpenEntry> openNodes;
	
	/** Size of a terrain tile (quad) in pixels */
	private final int gridSize;
	
	/** Size of the outbound region where the A*-algorithm will search */
	private final int outboundSearchSize;

	/**
	 * Queue entry holding the f and g values of a TerrainNode at the time it
	 * was added, so that outdated entries can be recognised and skipped.
	 */
	private static final class OpenEntry implements Comparable<OpenEntry> {
			final TerrainNode node;
			final int f;
			final int g;
			OpenEntry(TerrainNode node) {this.node=node; f = node.getF(); g = node.getG();}
			public int compareTo(OpenEntry that) {
				// When f values are equal, the entry with the higher g is polled first. Among
				// equally promising nodes, this favours the one that has already travelled
				// further, which tends to reach a goal with fewer expansions.
				return f!=that.f? Integer.compare(this.f,that.f) : Integer.compare(that.g,this.g);//prefer high g for equal f's
			}
	}
	
	/** area around the current obstacle. */
	Rectangle sphereRect = new Rectangle();
	/** subgraph for current obstacle. */
	Rectangle obstRect = new Rectangle();
	/** subgraph for current start. */
	Rectangle startRect = new Rectangle();
	/** subgraph for goal. */
	Rectangle goalRect = new Rectangle();
	Rectangle localSearchSpace = new Rectangle();

	Point tmpPt = new Point();
	ArrayList<Point> pathPoints = new ArrayList<Point>();
	private final HashMap<Association<?>, Set<Association<?>>> crossings = new HashMap<>();
	
	Terrain(RoutingPolicyOrthogonal.Impl policy) {
		this.myPolicyImpl = policy;
		this.gridSize = policy.getGridSize();
		this.outboundSearchSize = policy.getOutboundSearchSize();
		graphicalBox = new Rectangle();
		terrainBox = new Rectangle();
		// The initial grid size lets initialize read grid[0].length and double from there.
		createTerrainNodes(80,80);
		openNodes = new PriorityQueue<OpenEntry>();
	}
	
	/**
	 * Initialize the routing information for the current state of the graph.
	 * @param nodes an iterable of only those nodes which should be
	 * taken into consideration for routing.
	 * @param sphereSize size in pixels of the sphere around each obstacle
	 * @param passAroundSpace typical pass-around space in TerrainNodes
	 */
	void initialize(Iterable<EntityLayout> nodes, int sphereSize, int passAroundSpace) {
		crossings.clear();
		Iterator<EntityLayout> elIter = nodes.iterator();
		// An empty input keeps the previous grid and boxes, but crossings are already cleared.
		if(!elIter.hasNext())
			return;
		graphicalBox = elIter.next().getBoundsWithBorder(graphicalBox);//use this once, it is a returned instance
		while(elIter.hasNext()) {
			obstRect = elIter.next().getBoundsWithBorder(obstRect);
			Rectangle.union(graphicalBox, obstRect, graphicalBox);
		}
		// The +1 covers the remainder dropped by division. Example: gridSize 10, box x 23, width
		// 95, passAroundSpace 2 gives 9+1+4 = 14 tiles, and the origin is (2-2)*10 = 0, so 0..140
		// covers 23..118.
		int terrainWidth = graphicalBox.width/gridSize+1+2*passAroundSpace;
		int terrainHeight = graphicalBox.height/gridSize+1+2*passAroundSpace;
		graphicalBox.setBounds((graphicalBox.x/gridSize-passAroundSpace)*gridSize, (graphicalBox.y/gridSize-passAroundSpace)*gridSize,
				terrainWidth*gridSize, terrainHeight*gridSize);
		terrainBox.setBounds(0, 0, terrainWidth, terrainHeight);//(0,0) coordinate; not graphical!
		
		// The grid only ever grows, doubling per axis until it fits. When the size is unchanged it
		// is reused, and only the cells inside terrainBox are reset; new nodes need no reset.
		int oldObstW = grid.length;
		int newObstW = oldObstW;
		int oldObstH = grid[0].length;
		int newObstH = oldObstH;
		while(terrainBox.width>newObstW) newObstW*=2;
		while(terrainBox.height>newObstH) newObstH*=2;
		if(newObstW==oldObstW && newObstH==oldObstH) {
			for(int yIdx=0; yIdx<terrainBox.height; yIdx++)
				for(int xIdx=0; xIdx<terrainBox.width; xIdx++) {
					grid[xIdx][yIdx].initializeTerrain();
				}
		} else { //need a new grid because of its size
			createTerrainNodes(newObstW, newObstH);
		}
		// The input is iterated a second time here, so it must be re-iterable.
		for(EntityLayout el : nodes)
		{
			if (el.getClient().isObstacleForRouting(el)) {
				// The +1 keeps top-level obstacles non-zero. A value of 0 means the tile is free.
				int aggrDepth = el.entity().aggregationDepth()+1;
				obstRect = terrainTouched(el.getBoundsWithBorder(obstRect));
				if (el.entity().portOf()!=null) {
					//allow wires to go touch a port.
					obstRect.grow(1, 0);
				}
				sphereRect.setBounds(obstRect);
				// The sphere is converted from pixels to tiles plus one. Example: sphereSize 25
				// and gridSize 10 grow it by 3 tiles.
				sphereRect.grow(1+sphereSize/gridSize,1+sphereSize/gridSize);
				// Clipping keeps the loop indices inside the grid.
				Rectangle.intersect(sphereRect, terrainBox, sphereRect);
				for(int y=sphereRect.y; y<sphereRect.y+sphereRect.height; y++)
				for(int x=sphereRect.x; x<sphereRect.x+sphereRect.width; x++)
				{
					// Each tile keeps the highest depth of all obstacles or spheres covering it.
					if(obstRect.contains(x,y)) {
						//set obstacles
						if(grid[x][y].getObstacle()<aggrDepth) grid[x][y].setObstacle(aggrDepth);
					} else {
						//set sphere
						if(grid[x][y].getSphere()<aggrDepth) grid[x][y].setSphere(aggrDepth);
					}
				}//end for each node in sphereRect
			}//end if obstacle
		}//end for nodes
	}

		
	/**
	 * Creates all the TerrainNodes in the grid.
	 * @param obstW column count of new grid
	 * @param obstH row count of new grid
	 */
	private void createTerrainNodes(int obstW, int obstH) {
		grid = new TerrainNode[obstW][obstH];
		for(int y=0; y<obstH; y++)
			for(int x=0; x<obstW; x++)
				grid[x][y] = new TerrainNode(x,y);
	}
	
	/**
	 * Search a route from EntityLayout to another. Nodes not located
	 * on the path between the start and end points are not inspected.
	 * The search path is found by fetching nodes from the openNodes
	 * list, and adding all potential successors to them. This continues
	 * until a node which is adjacent to the goal is found or until
	 * openList gets empty.
	 *
	 * @param link The link to be routed.
	 * @param startDirection a starting direction requested or null
	 * @param goalDirection a final direction requested or null
	 * @return the routed path, or null if no route was found
	 */
	AssociationPath searchRoute(Link link, Direction startDirection, Direction goalDirection) {
		EntityLayout start = link.from;
		EntityLayout goal = link.to;
		Rectangle searchArea = new Rectangle(graphicalBox);
		
		//detect common ancestor: if start and goal have a common ancestor node,
		//routing is restricted to contents of this node
		Entity startEntity = start.getClient().e();
		Entity goalEntity = goal.getClient().e();
		EntityClient startAggr = startEntity.portOf();
		if (startAggr != null) {
			EntityClient goalAggr = goalEntity.portOf();
			// Two ports of the same aggregate are routed as if from and to that aggregate, so the
			// search stays within its interior.
			if (goalAggr != null && startAggr == goalAggr) {
				startEntity = startAggr.e();
				goalEntity = startEntity;
			}
		}
		int obstacleThreshold = 0;
		EntityClient lca = startEntity.leastCommonAncestor(goalEntity);
		if (lca != null) {
			// The obstacle depth of the common ancestor's contents. It is handed on to the cost
			// function for each step.
			obstacleThreshold = lca.e().aggregationDepth()+1;
			EntityLayout lcaLayout = myPolicyImpl.getEntityLayout(lca);
			searchArea = lcaLayout.getBoundsWithoutBorder(searchArea);
		}

		startRect = start.getBoundsWithBorder(startRect);
		goalRect = goal.getBoundsWithBorder(goalRect);
		Rectangle.union(startRect, goalRect, localSearchSpace);
		localSearchSpace.grow(outboundSearchSize,outboundSearchSize);
		// The search is limited to the union of both ends grown by outboundSearchSize, clipped to
		// the ancestor's interior when there is one.
		Rectangle.intersect(searchArea, localSearchSpace, searchArea);
		
		searchArea = terrainFilled(searchArea);
		openNodes.clear();
		
		//initialize the search area
		for(int yIdx=searchArea.y; yIdx<searchArea.y+searchArea.height; yIdx++) {
			for(int xIdx=searchArea.x; xIdx<searchArea.x+searchArea.width; xIdx++) {
				grid[xIdx][yIdx].initializeSearch();
			}
		}
		
		//Initialize the goal nodes. The grid indices of the graphical
		//rectangle are spread to nodes which have the goal at the
		//correct side.
		goalRect = terrainTouched(goal.getBoundsWithBorder(goalRect)); //free pass for a neighboring wire
		// Growing by one gives the ring of tiles just outside the goal. Each side marked below is
		// a goal for wires moving towards the goal, so the west side wants EAST.
		goalRect.grow(1, 1); //range of distance 1 from the goal
		
		//Compute route by letting a ring of length 1 around the elbow's interior
		//constitute the set of goal nodes for the search.
		obstRect = terrainFilled(goal.getBoundsWithBorder(obstRect));
		// Only the span of fully covered tiles (obstRect) is marked, so the corners of the ring
		// never become goals.
		if(goalDirection==null || goalDirection==Direction.WEST)
		for(int yIdx=obstRect.y; yIdx<obstRect.y+obstRect.height; yIdx++) {
			grid[goalRect.x][yIdx].setGoal(Direction.EAST);		
		}
		if(goalDirection==null || goalDirection==Direction.NORTH)
		for(int xIdx=obstRect.x; xIdx<obstRect.x+obstRect.width; xIdx++) {
			grid[xIdx][goalRect.y].setGoal(Direction.SOUTH);		
		}
		if(goalDirection==null || goalDirection==Direction.EAST)
		for(int yIdx=obstRect.y; yIdx<obstRect.y+obstRect.height; yIdx++) {
			grid[goalRect.x+goalRect.width-1][yIdx].setGoal(Direction.WEST);		
		}
		if(goalDirection==null || goalDirection==Direction.SOUTH)
		for(int xIdx=obstRect.x; xIdx<obstRect.x+obstRect.width; xIdx++) {
			grid[xIdx][goalRect.y+goalRect.height-1].setGoal(Direction.NORTH);
		}
		
		//Compute route by letting a ring of length 1 around the elbow's interior
		//constitute the set of start nodes for the search.
		
		startRect = terrainTouched(start.getBoundsWithBorder(startRect)); //free pass for a neighboring wire
		// This is the same ring around the start. Its nodes become start nodes heading away from
		// the start.
		startRect.grow(1, 1); //range of distance 1 from the source
		
		obstRect = terrainFilled(start.getBoundsWithBorder(obstRect));
		if(startDirection==null || startDirection==Direction.WEST)
		for(int yIdx=obstRect.y; yIdx<obstRect.y+obstRect.height; yIdx++) {
			initializeStartNode(grid[startRect.x][yIdx], Direction.WEST,goalRect);
		}
		if(startDirection==null || startDirection==Direction.NORTH)
		for(int xIdx=obstRect.x; xIdx<obstRect.x+obstRect.width; xIdx++) {
			initializeStartNode(grid[xIdx][startRect.y], Direction.NORTH,goalRect);
		}
		if(startDirection==null || startDirection==Direction.EAST)
		for(int yIdx=obstRect.y; yIdx<obstRect.y+obstRect.height; yIdx++) {
			initializeStartNode(grid[startRect.x+startRect.width-1][yIdx], Direction.EAST,goalRect);
		}
		if(startDirection==null || startDirection==Direction.SOUTH)
		for(int xIdx=obstRect.x; xIdx<obstRect.x+obstRect.width; xIdx++) {
			initializeStartNode(grid[xIdx][startRect.y+startRect.height-1], Direction.SOUTH,goalRect);
		}
		
		//Look for a goal node
		while(!openNodes.isEmpty()) {
			final OpenEntry entry = openNodes.poll();
			TerrainNode n = entry.node;
			// A PriorityQueue cannot lower a queued key, so an improved node is queued again. The
			// older entries stay behind, and their g no longer matches the node's g, so they are
			// skipped here. A node that has already been expanded is skipped as well.
			if(n.isInClosedSet() || entry.g != n.getG()) continue;
			n.removeFromOpenSet();
			
			if(n.goalFound()) {
				return constructPath(link,n);
			}
			
			//Look for successors
			for(Direction drct : Direction.VALUES) {
				// Only start nodes may expand in every direction. Every other node never steps
				// straight back against the direction it arrived from.
				if(/* start point */ n.getStart()!=null
				|| !drct.isOpposite(n.getDirection())) {
					//Determine successor coordinates within terrain
					tmpPt.setLocation(n.x()+drct.xOffset, n.y()+drct.yOffset);
					if(searchArea.contains(tmpPt)) {
						//Try to update the n-successor: if there is none in
						//the closedSet or it's too expensive, then store new
						//calculations, add to openSet and remove from closedSet
						TerrainNode nNext = grid[tmpPt.x][tmpPt.y];
						boolean nNextInClosed = nNext.isInClosedSet();
						boolean nNextInOpen = nNext.isInOpenSet();
						int newG;
						Link nextLink = nNext.getLink();
						// Stepping onto a tile already used by a link of the same association
						// costs only the free-riding cost, so links of one association tend to
						// share a trunk.
						if(nextLink!=null && nextLink.assoc == link.assoc) { //not null and the same
							newG = n.getG()+myPolicyImpl.getCostFreeRiding();
						} else {
							newG = myPolicyImpl.calculateGComingFrom(nNext, n, drct,obstacleThreshold);
						}
						//Entering a goal node against its goal direction costs a turn
						if (nNext.goalFound()) {
							if (nNext.getGoal() != drct) {
								newG += myPolicyImpl.getCostTurn();
							}
						}
						
						// Because && binds tighter than ||, this reads as (never seen) or (cheaper
						// than before). An improvement reopens even a closed node, so the
						// heuristic does not need to be consistent.
						if(!nNextInClosed && !nNextInOpen || nNext.getG()>newG) {
							//If it's the fastest way here, assign new G/H markers and...
							nNext.setSearchState(newG, newG + myPolicyImpl.heuristic(nNext, drct, goalRect), drct);
							//...move to open set
							if(nNextInClosed) nNext.removeFromClosedSet();
							openNodes.add(new OpenEntry(nNext));
							nNext.addToOpenSet();
						}
					} //end if successor coordinates were legal
				} //else: would go backwards
			} //end look for successors
			n.addToClosedSet();
		} //end search through all open nodes
		
		return null;
	}
	
	/**
	 * Compute the path by walking back from the goal node to a start node,
	 * marking the passed nodes as occupied by the link. If there is a node
	 * where directions do not match, two points are added.
	 * @param link the routed link
	 * @param n goal node
	 * @return computed path
	 */
	private AssociationPath constructPath(Link link, TerrainNode n) {
		pathPoints.clear();
		addGridCenterToPathPoints(n);
		if(n.getDirection()!=n.getGoal())
			addGridCenterToPathPoints(n); //put double grid center for proper crossing
		n.occupyAlong(n.getGoal());
		Direction drctPred=n.getDirection();
		
		// The walk goes back from the goal to the start node. A point is recorded only where the
		// direction changes, that is, at corners.
		while(n.getStart()==null) {
			occupy(n,link);
			n = parentNodeOf(n);
			// The parent is marked along the direction of the step that left it.
			n.occupyAlong(drctPred);
			Direction drct = n.getDirection();
			if(drct!=drctPred) addGridCenterToPathPoints(n);
			drctPred = drct;
		}
		occupy(n, link);
		addGridCenterToPathPoints(n);
		// A path of only two points gets their midpoint inserted twice, so the curve code and
		// computeAngles see at least four points. Example: (10,10) and (30,50) gain (20,30) twice.
		if(pathPoints.size()==2) {
			//This can occur if the target coordinates are in an EntityLayout
			//or if source and target are adjacent but with free passage on the
			//outbound grid.
			Point p = new Point(pathPoints.get(0));
			p.translate(pathPoints.get(1).x, pathPoints.get(1).y);
			p.x/=2;
			p.y/=2;
			pathPoints.add(1,p);
			pathPoints.add(2,new Point(p));
		}
		// Points were collected from the goal back to the start.
		Collections.reverse(pathPoints);
		Point startPoint = pathPoints.get(0);
		// For a rectangular end, the first point is moved onto the outline. For other shapes, the
		// outline intersection is added as an extra point.
		if (link.from.isRectangular()) {
			startPoint = link.from.orthogonalProjection(startPoint);
		} else {
			startPoint = link.from.intersectionOfOutlineWithLineTo(new Point(), startPoint,null);
			pathPoints.add(0,startPoint);
		}
		Point goalPoint = pathPoints.get(pathPoints.size()-1);
		if (link.to.isRectangular()) {
			goalPoint = link.to.orthogonalProjection(goalPoint);
		}  else {
			goalPoint = link.to.intersectionOfOutlineWithLineTo(new Point(), goalPoint,null);
			pathPoints.add(goalPoint);
		}
		Path2D path = new Path2D.Float();
		Point pred = startPoint;
		Point turn = pathPoints.get(0);
		Point succ = null;
		path.moveTo(startPoint.x, startPoint.y);
		for (int i=0; i<pathPoints.size()-1; ++i) {
			succ = pathPoints.get(i+1);
			int tpx = turn.x-pred.x;
			int tpy = turn.y-pred.y;
			int stx = succ.x-turn.x;
			int sty = succ.y-turn.y;
			int ix = Integer.signum(tpx);
			int iy = Integer.signum(tpy);
			int ox = Integer.signum(stx);
			int oy = Integer.signum(sty);
			// Segments are orthogonal, so tpx+tpy is the signed segment length. The radius is half
			// the shorter neighbouring segment, at most gridSize/2. Example: gridSize 10 with
			// segments of 30 and 8 gives r=4.
			int r = Math.min(gridSize/2,Math.min(Math.abs(tpx+tpy),Math.abs(stx+sty))/2);
			boolean turning = r > 0 && ((tpx==0&&sty==0)||(tpy==0&&stx==0));
			Point next = i+2<pathPoints.size() ? pathPoints.get(i+2) : null;
			int r2 = next ==null ? 0 : Math.min(gridSize/2,Math.abs((next.x-succ.x)+(next.y-succ.y))/2);
			// A short middle leg (at most one tile) that resumes the incoming direction forms an
			// S. It is drawn as one cubic curve, and the next point is consumed.
			boolean jog = turning && r2 > 0 && Math.abs(stx+sty)<=gridSize && Integer.signum(next.x-succ.x)==ix && Integer.signum(next.y-succ.y)==iy; 
			if (jog) {
				path.lineTo(turn.x-r*ix, turn.y-r*iy);
				path.curveTo(turn.x, turn.y, succ.x, succ.y, succ.x+r2*ix, succ.y+r2*iy);
				pred = succ;
				turn = next;
				succ = next;
				i++;
			} else {
				if (turning) {
					path.lineTo(turn.x-r*ix, turn.y-r*iy);
					path.quadTo(turn.x, turn.y, turn.x+r*ox, turn.y+r*oy);
				} else {
					path.lineTo(turn.x, turn.y);
				}
				pred = turn;
				turn = succ;
			}
		}
		// The path always has at least three points here, so the loop has run and succ is set.
		path.lineTo(succ.x, succ.y);
		AssociationPath assocPath = new AssociationPath(path, startPoint, goalPoint);
		assocPath.computeAngles(pathPoints.get(1), pathPoints.get(pathPoints.size()-2));
		return assocPath;
	}
	
	private void occupy(TerrainNode n, Link link) {
		Link other = n.getLink();
		if (other != null && other.assoc != link.assoc) {
			// Crossings are recorded in both directions.
			crossings.computeIfAbsent(link.assoc, (key) -> new HashSet<>()).add(other.assoc);
			crossings.computeIfAbsent(other.assoc, (key) -> new HashSet<>()).add(link.assoc);
		}
		n.incrementOccupation(link, n.getDirection());
	}

	Set<Association<?>> crossingsOf(Association<?> assoc) {
		// An association without crossings gets an empty, immutable set.
		return crossings.getOrDefault(assoc, Set.of());
	}
	
	/**
	 * @return the TerrainNode from which the search reached <code>n</code>,
	 * or null if <code>n</code> has no direction.
	 */
	private TerrainNode parentNodeOf(TerrainNode n) {
		Direction drct = n.getDirection();
		// The parent lies one step against the arrival direction.
		return drct==null ? null : grid[n.x()-drct.xOffset][n.y()-drct.yOffset];
	}
	
	/**
	 * Translates the center coordinates from terrain indices to graphical coordinates,
	 * and adds them to pathPoints.
	 */
	private void addGridCenterToPathPoints(TerrainNode n) {
		Point p = new Point(n.getLocation());
		p = terrainToGraphical(p);
		p.translate(gridSize/2,gridSize/2);
		pathPoints.add(p);
	}
	
	/**
	 * Moves endPoint and nextPoint onto the center line of a layout that is
	 * not larger than one grid tile, to prevent a jagged wire line.
	 */
	private void correctForSmall(EntityLayout start, Point endPoint, Point nextPoint) {
		if(endPoint.y==nextPoint.y) {
			if(start.getHeight()<=gridSize) {
				int newY = start.getY()+start.getHeight()/2;
				endPoint.y = newY;
				nextPoint.y = newY;
			}
		} else {
			if(start.getWidth()<=gridSize) {
				int newX = start.getX()+start.getWidth()/2;
				endPoint.x = newX;
				nextPoint.x = newX;
			}
		}
	}
	
	/**
	 * @return a grid-aligned rectangle covered fully by tle
	 */
	private Rectangle terrainFilled(Rectangle rect) {
		// Only tiles lying wholly inside rect are kept. Example: origin 0, gridSize 10, x 23,
		// width 40 gives tiles 3..5 (30..60). If rect is narrower than that, the single tile at
		// its centre is used instead. The rect is changed in place and returned.
		int tlx = (rect.x-graphicalBox.x)/gridSize+1;
		int tly = (rect.y-graphicalBox.y)/gridSize+1;
		int brx = (rect.x+rect.width-graphicalBox.x)/gridSize;
		int bry = (rect.y+rect.height-graphicalBox.y)/gridSize;
		int w = brx-tlx;
		if(w<1) {tlx = (rect.x+rect.width/2-graphicalBox.x)/gridSize; w=1;}
		int h = bry-tly;
		if(h<1) {tly = (rect.y+rect.height/2-graphicalBox.y)/gridSize; h=1;}
		rect.setBounds(tlx, tly, w, h);
		return rect;
	}
	
	/**
	 * @return a grid-aligned rectangle touching tle
	 */
	private Rectangle terrainTouched(Rectangle rect) {
		// Two pixels at each edge are ignored, so a tile grazed by only that much is not counted.
		// Example: x 18, width 25 gives tiles 2..4 instead of 1..4.
		final int slack = 2;
		int rx = (rect.x+slack-graphicalBox.x)/gridSize;
		int ry = (rect.y+slack-graphicalBox.y)/gridSize;
		int lx = Math.max(rx, (rect.x+rect.width-1-slack-graphicalBox.x)/gridSize);
		int ly = Math.max(ry, (rect.y+rect.height-1-slack-graphicalBox.y)/gridSize);
		rect.setBounds(rx, ry, lx-rx+1, ly-ry+1);
		return rect;
	}
	
	/**
	 * Returns the TerrainNode the <code>logicalCoord</code> is in.
	 * May return <code>null</code> if the
	 * specified grapical coordinate if off the grid.
	 */
	TerrainNode nodeAtGraphicalPosition(Point logicalCoord) {
		// The argument is converted in place. Negative indices throw and yield null.
		Point coords = graphicalToTerrain(logicalCoord);
		try {
			return grid[coords.x][coords.y];
		} catch (ArrayIndexOutOfBoundsException ex) {
			return null;
		}
	}
	
	/**
	 * set the parameters of the TerrainNode to the initial value
	 * of a start, then add it to the open set.
	 */
	private void initializeStartNode(TerrainNode startCandidate, Direction drct, Rectangle goalRect) {
		// The start mark lets this node expand in any direction and ends the walk back in
		// constructPath.
		startCandidate.setStart(drct);
		startCandidate.setSearchState(0, myPolicyImpl.heuristic(startCandidate,drct,goalRect),drct);//G,F,D
		openNodes.add(new OpenEntry(startCandidate));
		startCandidate.addToOpenSet();
	}
	
	/**
	 * Translate to terrain coordinates.
	 */
	private Point graphicalToTerrain(Point p) {
		p.x = (p.x-graphicalBox.x)/gridSize;
		p.y = (p.y-graphicalBox.y)/gridSize;
		return p;
	}
	
	/**
	 * Translate to graphical coordinates.
	 */
	private Point terrainToGraphical(Point p) {
		p.x = graphicalBox.x+p.x*gridSize;
		p.y = graphicalBox.y+p.y*gridSize;
		return p;
	}	
	
	// ===========================================================================
	//
	// Drawing Operations (for instrumentation only)
	//
	// ===========================================================================
	
	private static final Color ENTITY_COLOR = new Color(255,0,0,64);
	private static final Color SPHERE_COLOR = new Color(255,200,0,48);
	private static final Color PATH_COLOR = new Color(0,160,255,64);
	private static final Font SMALL_FONT = new Font(Font.DIALOG,Font.PLAIN,7);
	
	void drawTest(Graphics2D g2) {
		Rectangle tmpRect = new Rectangle();
		g2.setFont(SMALL_FONT);
		tmpRect.setSize(gridSize, gridSize);
		for(int y=0; y<terrainBox.height; y++) {
			for(int x=0; x<terrainBox.width; x++) {
				TerrainNode n = grid[x][y];
				
				tmpPt.setLocation(x,y);
				// tmpPt is converted in place, so the labels below use graphical coordinates.
				tmpRect.setLocation(terrainToGraphical(tmpPt));
				
				g2.setColor(Color.LIGHT_GRAY);
				g2.draw(tmpRect);
				
				//Draw infiltrated by entities or spheres
				int aggrDepth = n.getObstacle();
				if(aggrDepth>0) {
					g2.setColor(ENTITY_COLOR);
					g2.fill(tmpRect);
					g2.drawString(String.valueOf(aggrDepth),tmpPt.x+2,tmpPt.y+gridSize-1);
				} else {
					aggrDepth = n.getSphere();
					if(aggrDepth>0) {
						g2.setColor(SPHERE_COLOR);
						g2.fill(tmpRect);
						g2.drawString(String.valueOf(aggrDepth),tmpPt.x+2,tmpPt.y+gridSize-1);
					}
				}
				//Draw infiltrated by path
				g2.setColor(PATH_COLOR);
				// Each occupying link paints the translucent colour once more, so shared tiles
				// appear darker.
				for(int i = 0; i<n.getOccupation(); i++) {
					g2.fill(tmpRect);
				}
			}
		}
		
		g2.setColor(Color.GREEN);
		for(int yIdx=0; yIdx<terrainBox.height; yIdx++) {
			for(int xIdx=0; xIdx<terrainBox.width; xIdx++) {
				TerrainNode n = grid[xIdx][yIdx];
				if(n.getStart()!=null) {
					tmpPt.setLocation(xIdx,yIdx);
					tmpPt = terrainToGraphical(tmpPt);
					tmpPt.translate(3,gridSize-2);
					String arrow = "";
					switch(n.getStart()) {
						case WEST: arrow="\u2190";break;
						case NORTH: arrow="\u2191";break;
						case EAST: arrow="\u2192";break;
						case SOUTH: arrow="\u2193";break;
					}
					g2.drawString(arrow,tmpPt.x,tmpPt.y);
				}
			}
		}
		g2.setColor(Color.RED);
		for(int yIdx=0; yIdx<terrainBox.height; yIdx++) {
			for(int xIdx=0; xIdx<terrainBox.width; xIdx++) {
				TerrainNode n = grid[xIdx][yIdx];
				if(n.getGoal()!=null) {
					tmpPt.setLocation(xIdx,yIdx);
					tmpPt = terrainToGraphical(tmpPt);
					tmpPt.translate(3,gridSize-2);
					String arrow = "";
					switch(n.getGoal()) {
						case WEST: arrow="\u2190";break;
						case NORTH: arrow="\u2191";break;
						case EAST: arrow="\u2192";break;
						case SOUTH: arrow="\u2193";break;
					}
					g2.drawString(arrow,tmpPt.x,tmpPt.y);
				}
			}
		}
	}
}
