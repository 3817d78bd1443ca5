package de.zalvitro.network;

import com.formdev.flatlaf.FlatLaf;

import de.zalvitro.network.actions.EditorCloseAction;
import de.zalvitro.network.actions.NetworkEditorCopyAction;
import de.zalvitro.network.actions.NetworkEditorDeleteAction;
import de.zalvitro.network.actions.NetworkEditorPasteAction;
import de.zalvitro.network.actions.NetworkEditorSelectAllAction;
import de.zalvitro.network.routing.AssociationPath;
import de.zalvitro.network.routing.Link;
import de.zalvitro.network.uiservice.UIUtilities;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.TransformerException;

/**
 * Ein <CODE>NetworkEditor</CODE> dient zur Visualisiung und zum Editieren eines {@link Network}es. Ein {@link NetworkEditorPanel} zeigt
 * einen <CODE>NetworkEditor</CODE> in der Regel innerhalb einer {@link JScrollPane} an.
 * <p>
 * Das Layout der Knoten wird über den übergebenen {@link NetworkLayout} gesteuert.
 * 
 * @see Entity
 * @see EntityNode
 * @see Link
 * @see Network
 * @see NetworkEditorPanel
 * @see NetworkLayout
 */
class NetworkEditor extends JPanel implements Scrollable, MouseListener, MouseMotionListener {

	final static int SEL_FRAME_OUTSET = 6;
	final static AlphaComposite PALE_PAINT = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.25f);

	/** Beachte, dass das Aussehen abhängig vom L&F ist. Siehe {@link #selectionColor(float)}. */
	private static final Color DEFAULT_SELECTION_COLOR = new Color(0.9f, 0.6f, 0.2f);
	private static final Stroke SOLID_1_PIXEL_STROKE = new BasicStroke(1f);
	private static final Stroke SOLID_2_PIXEL_STROKE = new BasicStroke(2.0f);

	/**
	 * Scratch rectangles reused during painting and hit tests to avoid allocations. They are only
	 * valid until the next use.
	 */
	private final Rectangle tmpRect = new Rectangle();
	private final Rectangle tmpRectSwing = new Rectangle();

	private final Insets myInsets;

	/**
	 * Entity client objects that have been put on screen (by {@link #addNodes(Iterable)}. Entity clients
	 * will be visualized using {@link EntityNode}s.
	 */
	private final HashMap<EntityClient, EntityNode> entityClients;

	/**
	 * The currently selected nodes.
	 */
	private HashSet<EntityNode> selectedNodes;
	/**
	 * The currently selected link, if any.
	 */
	private Link selectedLink;

	private final Rectangle logicalBounds;
	/**
	 * These three fields are static, so every editor instance shares one rubber band. Each
	 * constructor replaces RubberRect, and mouseDragged may replace it with an intersection.
	 */
	private static Rectangle RubberRect;
	private static final Point RubberStart = new Point();
	private static EntityNode RubberBandInNode;
	private final NetworkEditorPanel myPanel;
	private final NetworkLayout networkLayout;

	/**
	 * Each node has a <CODE>NodeInteractor</CODE> that allows for user interactions.
	 */
	private NodeInteractor currentNodeInteractor;

	/**
	 * OpenGL-like <em>global graphics</em> coordinate system, which is often easier to use than the Swing coordinate system.
	 */
	private Graphics2D globalGraphics;

	// Expanded node whose component associations are painted after the components.
	EntityNode lastExpandedPainted;

	/**
	 * Erzeugt einen neuen <CODE>NetworkEditor</CODE> für den angegebenen <CODE>NetworkLayout</CODE>.
	 * 
	 * @param netLayout
	 *            : <CODE>NetworkLayout</CODE>, für den ein <CODE>NetworkEditor</CODE> erzeugt werden soll.
	 */
	NetworkEditor(NetworkLayout netLayout, NetworkEditorPanel panel) {
		super();

		networkLayout = netLayout;
		myPanel = panel;
		entityClients = new HashMap<>(50);

		logicalBounds = new Rectangle();
		RubberRect = new Rectangle();

		setOpaque(true);
		setBackground(networkLayout.getBackgroundColor());
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY),
				BorderFactory.createEmptyBorder(12, 12, 12, 12)));
		// Read after setBorder: a 1-pixel line plus a 12-pixel empty border gives 13 on each side.
		// Coordinate conversion and layout all depend on these values.
		myInsets = getInsets();
		setLayout(new LayoutMgr());

		addMouseMotionListener(this);
		addMouseListener(this);
		setComponentPopupMenu(application().getNetworkEditorContextMenu());

		selectedNodes = new HashSet<>();
		selectedLink = null;

		Action selectAll = application().getAction(NetworkEditorSelectAllAction.class);
		Action copy = application().getAction(NetworkEditorCopyAction.class);
		Action paste = application().getAction(NetworkEditorPasteAction.class);
		Action delete = application().getAction(NetworkEditorDeleteAction.class);
		Action close = application().getAction(EditorCloseAction.class);

		InputMap inputMap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		inputMap.put((KeyStroke) selectAll.getValue(Action.ACCELERATOR_KEY), "SelectAll");
		inputMap.put((KeyStroke) copy.getValue(Action.ACCELERATOR_KEY), "Copy");
		inputMap.put((KeyStroke) paste.getValue(Action.ACCELERATOR_KEY), "Paste");
		inputMap.put((KeyStroke) delete.getValue(Action.ACCELERATOR_KEY), "Delete");
		inputMap.put((KeyStroke) close.getValue(Action.ACCELERATOR_KEY), "Close");

		getActionMap().put("SelectAll", selectAll);
		getActionMap().put("Copy", copy);
		getActionMap().put("Paste", paste);
		getActionMap().put("Delete", delete);
		getActionMap().put("Close", close);

		setTransferHandler(TypesPalettePanel.NODE_CREATION_TRANSFER_HANDLER);
	}

	final NetworkEditorPanel networkEditorPanel() {
		return myPanel;
	}

	final NetworkLayout networkLayout() {
		return networkLayout;
	}

	final Network network() {
		return networkLayout().network();
	}

	final NetworkApplication application() {
		return network().application();
	}

	/**
	 * Asks the user whether it is allowed to hide the specified entity and carries out saving if requested.
	 * 
	 * @param entity
	 *            the entity on which <CODE>hide</CODE> is about to be called
	 * @return <CODE>true</CODE> if the entity may be hidden, <CODE>false</CODE> if the user cancelled hiding
	 */
	boolean askForHiding(Entity<? extends EntityClient> entity) {
		// selectedEntities builds a new set, so removing the entity does not change the current
		// selection.
		Set<Entity<?>> selectedEntities = selectedEntities();
		selectedEntities.remove(entity);
		return myPanel.acceptAndProceed(selectedEntities);
	}

	/**
	 * Shows an <CODE>EntityCreationDialog</CODE> for creating new entities of the specified type.
	 * 
	 * @see NetworkApplication#getEntityCreationDialog()
	 */
	void showCreateNewEntitiesDialog(EntityType<? extends EntityClient> type) {
		application().getEntityCreationDialog().show(this, type);
	}

	/**
	 * Creates and inserts new entities of the specified type. The created entities are added to the internal data structures
	 * and the associated views are created and made visible in this NetworkEditor.
	 * 
	 * @param type
	 *            declared type of the entity clients
	 * @param number
	 *            number of entities to create, >= 1
	 * @param columns
	 *            number of columns in which to place the new nodes
	 * @param select
	 *            if <CODE>true</CODE>, the entities are selected
	 */
	<U extends EntityClient> void createEntities(EntityType<U> type, int number, int columns, boolean select) {
		ArrayList<EntityNode> nodes = new ArrayList<>();
		Point p = new Point(27, 90);
		// (27, 90) is given in the parent's coordinates. New nodes therefore start at the same
		// place in the parent (for a viewport, the visible area) however far the editor is
		// scrolled.
		p = SwingUtilities.convertPoint(getParent(), p, this);
		final int startPosX = p.x;
		int col = 1, maxHeight = 0;

		for (int i = 0; i < number; i++) {
			// A copy is passed because createEntity converts its point in place.
			U ec = createEntity(type, new Point(p));
			EntityNode node = nodeOf(ec);
			nodes.add(node);

			Dimension nodeSize = node.getPreferredSize();
			// With columns = 1 every node starts a new row.
			if (col == columns) {
				p.x = startPosX;
				// Row and column steps are rounded down to a multiple of the grid. With a grid
				// size of 8, a width of 100 gives (100 + 18) / 8 * 8 = 112. The row step uses the
				// tallest node of the row, including the one that ends it.
				p.y += (Math.max(maxHeight, nodeSize.height) + 18) / Network.GRID_SIZE * Network.GRID_SIZE;
				col = 1;
				maxHeight = 0;
			} else {
				p.x += (nodeSize.width + 18) / Network.GRID_SIZE * Network.GRID_SIZE;
				maxHeight = Math.max(maxHeight, nodeSize.height);
				col++;
			}
		}

		if (select) {
			changeSelection(nodes, false, false);
		}
	}

	private <U extends EntityClient> U createEntity(EntityType<U> type, Point p) {
		U ec = null;
		try {
			ec = type.clientClass().newInstance();
		} catch (IllegalAccessException | InstantiationException ex) {
			ex.printStackTrace();
		}
		// Converts p in place, so the caller's point is changed.
		p = convertEditorToLogicalCoords(p);
		network().insert(ec, p.x, p.y, 1, true, new NetworkLayout[0]);
		return ec;
	}

	@Override
	public void mousePressed(MouseEvent ev) {
		assert ev.getSource() == this;

		// If we click into the network editor, it makes sense to select its enclosing
		// network layout.
		application().getUIProvider().activateNetworkEditor(myPanel);

		if (SwingUtilities.isLeftMouseButton(ev)) {
			RubberStart.setLocation(ev.getPoint());
			RubberRect.setLocation(ev.getPoint());
			RubberRect.setSize(0, 0);
			RubberBandInNode = topAggregateNodeAt(ev.getX(), ev.getY(), null);
		}
	}

	@Override
	public void mouseDragged(MouseEvent ev) {
		assert ev.getSource() == this;

		if (SwingUtilities.isLeftMouseButton(ev)) {
			Point end = ev.getPoint();
			int sx = RubberRect.x, sy = RubberRect.y;
			int ex = sx + RubberRect.width, ey = sy + RubberRect.height;

			// The old extent (sx, sy, ex, ey) is read before the frame changes, so the repaint
			// below covers both the old and the new band. Otherwise a band that shrinks would
			// leave a trail.
			RubberRect.setFrameFromDiagonal(RubberStart, end);

			// Clip the selection rectangle to the volume of the current RubberBandInNode entity,
			// so that the picked entities only have to be searched within that entity.
			if (RubberBandInNode != null) {
				// intersection returns a new Rectangle, so RubberRect is a different object after
				// this line. Keep no other reference to the old one.
				RubberRect = RubberRect.intersection(RubberBandInNode.getBounds(tmpRect));
			}

			Rectangle updateRect = new Rectangle(RubberRect);
			updateRect.add(sx, sy);
			updateRect.add(ex, ey);
			repaint(updateRect);
		}
	}

	@Override
	public void mouseReleased(MouseEvent ev) {
		assert ev.getSource() == this;

		// A width above zero means a band was dragged. Resetting the size afterwards makes the
		// next click count as a plain click in mouseClicked.
		if (RubberRect.width > 0 && SwingUtilities.isLeftMouseButton(ev)) {
			selectEntitiesInRect(RubberRect, RubberBandInNode, ev.isShiftDown(), UIUtilities.isMetaOrCtrlKeyDown(ev));
			RubberRect.setSize(0, 0);
		}
	}

	@Override
	public void mouseClicked(MouseEvent ev) {
		assert ev.getSource() == this;

		if (RubberRect.width == 0 && SwingUtilities.isLeftMouseButton(ev)) {
			PaletteTree.PaletteNode paletteNode = application().getTypesPalettePanel().selectedPaletteEntry();
			boolean inCreationMode = false;
			if (paletteNode != null) {
				if (paletteNode instanceof PaletteTree.PaletteNodeFile) {
					File paletteFile = ((PaletteTree.PaletteNodeFile) paletteNode).getFile();
					if (!paletteFile.isDirectory()) {
						insertTemplate(paletteFile, ev.getPoint());
						inCreationMode = true;
					}
				} else {
					// Every palette entry that is not a file is taken to be a type entry. A
					// directory entry creates nothing and falls through to link selection.
					insertEntityByType((PaletteTree.PaletteNodeType) paletteNode, ev.getPoint());
					inCreationMode = true;
				}
			}

			if (inCreationMode) {
				// With Shift held, the palette entry stays selected so several entities can be
				// placed one after another.
				if (!ev.isShiftDown()) {
					application().getTypesPalettePanel().deselectPaletteEntry();
				}
			} else {
				// No palette entry selected: select link instead
				setSelectedLink(networkLayout.findLinkUnder(convertComponentToLogicalCoords(this, ev.getPoint())));
				// The empty list is never changed, because no node is removed from an empty
				// collection.
				changeSelection(Collections.<EntityNode> emptyList(), false, false);
			}
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		// Focus is needed so the key bindings registered under WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
		// take effect.
		requestFocusInWindow();
	}

	@Override
	public void mouseMoved(MouseEvent e) {}

	@Override
	public void mouseExited(MouseEvent e) {}

	void insertTemplate(File templateFile, Point loc) {
		BufferedInputStream underlyingStream = null;
		try {
			// The stream is closed in finally, and errors while closing are ignored.
			underlyingStream = new BufferedInputStream(new FileInputStream(templateFile), 512);
			List<EntityClient> newClients = network().loadIntoFrom(underlyingStream, convertEditorToLogicalCoords(loc), networkLayout());
			emulateShift(newClients, new Point(0, 0), true);
		} catch (IOException | ClassNotFoundException | IllegalAccessException | InstantiationException | XMLStreamException
				| TransformerException ex) {
			application().showErrorDialog(this, "ERROR-CreateFromTemplate", ex);
		} finally {
			if (underlyingStream != null) {
				try {
					underlyingStream.close();
				} catch (IOException e) {}
			}
		}
	}

	void insertEntityByType(PaletteTree.PaletteNodeType node, Point loc) {
		EntityType<?> type = node.entityType(network());
		if (type.globallyAllowedCreations().maxNumberOfNewEntities <= 0) {
			application().showInfoDialog(this, "INFO-NoEntityCreationMult", type.name());
		} else if (!type.creationAllowedByState()) {
			application().showInfoDialog(this, "INFO-NoEntityCreationState", type.name(), application().applicationName());
		} else {
			try {
				// The snapshot is taken before the entity exists, so undo returns to the state
				// without it.
				network().getUndoManager().saveSnapshot(network(), "Add " + type.name() + " block");
				EntityClient newClient = createEntity(type, loc);
				emulateShift(Collections.<EntityClient> singletonList(newClient), new Point(0, 0), false);
			} catch (Exception ex) {
				application().showErrorDialog(this, "ERROR-PaletteException", ex);
			}
		}
	}

	/**
	 * Selects all entities in the specified rectangle, removing other entities from the current selection, according
	 * to the specified flags. Note that only entities on the same hierarchy levels can be selected in parallel.
	 * <p>
	 * Uses and modifies {@link #tmpRect}.
	 * 
	 * @param rect
	 *            selection rectangle in logical coordinates
	 * @param parentNode
	 *            the parent aggregate node whose components are selected, if applicable, else <CODE>null</CODE>
	 * @param add
	 *            if <CODE>true</CODE>, currently selected entities are added to the selection, else they are deselected
	 * @param toggle
	 *            if <CODE>true</CODE>, currently selected entities are toggled
	 */
	private void selectEntitiesInRect(Rectangle rect, EntityNode parentNode, boolean add, boolean toggle) {
		ArrayList<EntityNode> choosen = new ArrayList<>();
		for (Component comp : getComponents()) {
			EntityNode v = (EntityNode) comp;
			v.getBounds(tmpRect);
			if (rect.contains(tmpRect)) {
				choosen.add(v);
			}
		}

		changeSelectionRestrictedTo(RubberBandInNode, choosen, add, toggle);
	}

	/**
	 * Ändert die aktuelle Selektion grundlegend. Der Parameter <CODE>aggr</CODE> dient dazu, zu anderen
	 * Aggregaten keine Selektion zuzulassen.
	 * 
	 * @param aggr
	 *            the parent aggregate node whose components are selected as long as a parent node is defined or previously held
	 *            selected components
	 *            otherwise, else <CODE>null</CODE>
	 * @param choosenClients
	 *            the chosen clients, which will restrict the current selection or be discarded
	 * @param add
	 *            if <CODE>true</CODE>, currently selected entities are added to the selection, else they are deselected
	 * @param toggle
	 *            if <CODE>true</CODE>, currently selected entities are toggled
	 */
	void changeSelectionRestrictedTo(EntityClient aggr, Collection<EntityClient> choosenClients, boolean add, boolean toggle) {
		changeSelectionRestrictedTo(nodeOf(aggr), collectNodesForClients(choosenClients), add, toggle);
	}

	/**
	 * Ändert die aktuelle Selektion grundlegend. Der Parameter <CODE>aggregateNode</CODE> dient dazu, zu anderen
	 * Aggregaten keine Selektion zuzulassen.
	 * 
	 * @param aggregateNode
	 *            the parent aggregate node whose components are selected as long as a parent node is defined or previously held
	 *            selected components otherwise, else <CODE>null</CODE>
	 * @param choosenNodes
	 *            the chosen nodes, which will restrict the current selection or be discarded
	 * @param add
	 *            if <CODE>true</CODE>, currently selected entities are added to the selection, else they are deselected
	 * @param toggle
	 *            if <CODE>true</CODE>, currently selected entities are toggled
	 */
	void changeSelectionRestrictedTo(EntityNode aggregateNode, Collection<EntityNode> choosenNodes, boolean add, boolean toggle) {
		EntityClient aggr = (aggregateNode == null) ? null : aggregateNode.client();
		// Entries are removed from selectedNodes and from choosenNodes in place, before
		// changeSelection asks acceptAndProceed. choosenNodes must therefore support
		// Iterator.remove. Nodes are compared with the aggregate by identity (!=), and a null aggr
		// keeps only top-level nodes.
		for (Iterator<EntityNode> iter = selectedNodes.iterator(); iter.hasNext();) {
			if (aggr != iter.next().getModel().aggregate()) {
				iter.remove();
			}
		}
		for (Iterator<EntityNode> iter = choosenNodes.iterator(); iter.hasNext();) {
			if (aggr != iter.next().getModel().aggregate()) {
				iter.remove();
			}
		}
		changeSelection(choosenNodes, add, toggle);
	}

	/**
	 * Changes the selection.
	 * 
	 * @param choosenNodes
	 *            the chosen nodes, which will restrict the current selection or be discarded
	 * @param add
	 *            if <CODE>true</CODE>, currently selected entities are added to the selection, else they are deselected
	 * @param toggle
	 *            if <CODE>true</CODE>, currently selected entities are toggled
	 */
	void changeSelection(Collection<EntityNode> choosenNodes, boolean add, boolean toggle) {
		for (Iterator<EntityNode> iter = choosenNodes.iterator(); iter.hasNext();) {
			EntityClient ec = iter.next().getModel().client();
			if ((ec instanceof EntityNodeCustomizer) && !((EntityNodeCustomizer) ec).isSelectable()) {
				iter.remove();
			}
		}

		// Compute new selection
		HashSet<EntityNode> selected = new HashSet<>(selectedNodes);
		HashSet<EntityNode> choosen = new HashSet<>(choosenNodes);
		// add takes precedence over toggle. Toggle gives the symmetric difference: selected {A,B}
		// with chosen {B,C} becomes {A,C}. Without either flag the chosen nodes replace the
		// selection.
		if (add) {
			selected.addAll(choosen);
		} else if (toggle) {
			HashSet<EntityNode> intersection = new HashSet<>(choosen);
			intersection.retainAll(selected);
			selected.addAll(choosen);
			selected.removeAll(intersection);
		} else {
			selected = choosen;
		}

		// Check selection
		if (!myPanel.acceptAndProceed(collectEntities(selected))) {
			return;
		}

		// Accept new selection
		selectedNodes = selected;
		// A non-empty node selection clears the selected link. An empty one leaves the link alone,
		// so mouseClicked can set a link and then clear the nodes.
		if (!selectedNodes.isEmpty()) {
			setSelectedLink(null);
		}
		repaint();

		myPanel.updateSelectionLookup();
	}

	boolean isSelected(EntityNode v) {
		return selectedNodes.contains(v);
	}

	private void addNodes(Iterable<EntityLayout> layouts) {
		for (EntityLayout layout : layouts) {
			final EntityClient ec = layout.getClient();
			// Clients already shown are skipped, so showing a layout twice adds no second node.
			if (!entityClients.containsKey(ec)) {
				assert networkLayout.contains(ec);
				final EntityNode node = new EntityNode(layout);

				entityClients.put(ec, node);
				if (ec.e().getType().isIndexed()) {
				}
				add(node);

				// Node Interactor registration:
				NodeInteractor nodeInteractor = application().fetchNodeInteractor(ec);
				node.addMouseListener(nodeInteractor);
				node.addMouseMotionListener(nodeInteractor);

				node.updateAllAttributes();
			}
		}

		// Runs even when no node was added, so that the stacking always matches the layout order.
		updateZOrder();
	}

	private void removeNodes(Iterable<EntityLayout> layouts) {
		final List<EntityNode> nodes = collectNodes(layouts);
		for (EntityNode node : nodes) {
			final Entity<? extends EntityClient> e = node.getModel();
			final EntityClient ec = e.client();
			entityClients.remove(ec);
			remove(node);
			node.release();

			NodeInteractor nodeInteractor = application().fetchNodeInteractor(ec);
			node.removeMouseListener(nodeInteractor);
			node.removeMouseMotionListener(nodeInteractor);
			if (e.getType().isIndexed()) {
			}
		}
		// The selection lookup is only refreshed when a removed node was actually selected.
		if (selectedNodes.removeAll(nodes)) {
			myPanel.updateSelectionLookup();
		}
	}

	EntityNode nodeOf(EntityClient ec) {
		return entityClients.get(ec);
	}

	void updateZOrder() {
		int order = 0;
		for (EntityLayout el : networkLayout.layoutsVisibleInZOrder()) {
			EntityNode node = nodeOf(el.getClient());
			// Index 0 is the front. Every layout visible in z-order must already have a node,
			// because a null node cannot be ordered.
			setComponentZOrder(node, order++);
		}
		repaint();
	}

	Set<EntityClient> clientsVisible() {
		// This is the live key set of the map, so it changes as nodes are added or removed.
		return entityClients.keySet();
	}

	Link getSelectedLink() {
		return selectedLink;
	}

	void setSelectedLink(Link link) {
		selectedLink = link;
		myPanel.updateSelectionLookup();
	}

	Set<Entity<?>> selectedEntities() {
		return collectEntities(selectedNodes);
	}

	// ==============================================================================================

	private Set<Entity<?>> collectEntities(Collection<EntityNode> nodes) {
		// LinkedHashSet keeps the iteration order of the nodes. The capacity of twice the size
		// avoids rehashing.
		HashSet<Entity<?>> result = new LinkedHashSet<>(2 * nodes.size());
		for (EntityNode node : nodes) {
			result.add(node.getModel());
		}
		return result;
	}

	private List<EntityNode> collectNodes(Iterable<EntityLayout> layouts) {
		List<EntityNode> result = new ArrayList<>();
		for (EntityLayout layout : layouts) {
			EntityNode node = nodeOf(layout.getClient());
			if (node != null) {
				result.add(node);
			}
		}
		return result;
	}

	private List<EntityNode> collectNodesForClients(Collection<EntityClient> clients) {
		List<EntityNode> result = new ArrayList<>(clients.size());
		for (EntityClient client : clients) {
			EntityNode node = nodeOf(client);
			if (node != null) {
				result.add(node);
			}
		}
		return result;
	}

	private List<EntityClient<?>> collectClients(Collection<EntityNode> nodes) {
		ArrayList<EntityClient<?>> result = new ArrayList<>(nodes.size());
		for (EntityNode node : nodes) {
			result.add(node.client());
		}
		return result;
	}

	// ==============================================================================================

	List<EntityClient<?>> selectedClients() {
		return collectClients(selectedNodes);
	}

	// ==============================================================================================
	HashSet<EntityNode> getSelectedNodes() {
		// This returns the internal set itself, not a copy.
		return selectedNodes;
	}

	// --------------------------------------
	//
	// Z-ORDER MANIPULATION
	//
	// --------------------------------------

	void nodesToLayer(Set<EntityNode> nodes, JRadioButtonMenuItem rb) {
		// The radio item's text must parse as an integer. Only top-level nodes change layer, so
		// components stay with their aggregate.
		int newLayer = Integer.parseInt(rb.getText());
		for (EntityNode node : nodes) {
			if (node.getModel().aggregate() == null) {
				node.setLayer(newLayer);
			}
		}
	}

	void selectAll() {
		Collection<EntityNode> allNodes = new ArrayList<EntityNode>(this.entityClients.values());
		Point pos = getMousePosition();
		// If the mouse is over an expanded aggregate, only its components are selected. If the
		// mouse is outside the editor, only top-level nodes are selected.
		EntityNode aggregateNode = pos == null ? null : topAggregateNodeAt(pos.x, pos.y, null);
		changeSelectionRestrictedTo(aggregateNode, allNodes, true, false);
	}

	void setVisible(boolean show, Iterable<EntityLayout> layouts) {
		if (show) {
			addNodes(layouts);
		} else {
			removeNodes(layouts);
		}
		doLayout();
		revalidate();
		repaint();
	}

	// ==============================================================================================
	// Internal transfer support

	/**
	 * Optionally selects the pasted entities and emulates a shift of one of their top-level nodes.
	 */
	void emulateShift(List<EntityClient> pastedEntities, Point point, boolean select) {
		if (select) {
			changeSelectionRestrictedTo((EntityClient) null, pastedEntities, false, false);
		}

		EntityNode someTopLevelNode = null;
		// Picks the first pasted client whose node has no aggregate. If there is none, the last
		// node looked up is used. At least one pasted client must have a node.
		for (EntityClient ec : pastedEntities) {
			someTopLevelNode = nodeOf(ec);
			if (someTopLevelNode != null && someTopLevelNode.aggregateNode() == null) {
				break;
			}
		}
		assert someTopLevelNode != null : "Each aggregation hierarchy must have a root!";

		NodeInteractor interactor = application().fetchNodeInteractor(someTopLevelNode.client());
		interactor.emulateShift(someTopLevelNode, new Point(0, 0));
	}

	// ==============================================================================================
	// Coordinates

	private void computeLogicalBounds() {
		// Starting from an empty rectangle at (0, 0) means the union always contains the logical
		// origin. Invisible nodes do not widen the bounds.
		logicalBounds.setBounds(0, 0, 0, 0);

		for (Component comp : getComponents()) {
			EntityNode node = (EntityNode) comp;
			node.logicalBounds(tmpRect);
			if (node.isVisible()) {
				Rectangle2D.union(logicalBounds, tmpRect, logicalBounds);
			}
		}
	}

	/**
	 * Both conversions change the given point in place and return that same point.
	 */
	Point convertLogicalToEditorCoords(Point p) {
		p.translate(myInsets.left - logicalBounds.x, myInsets.top - logicalBounds.y);
		return p;
	}

	Point convertEditorToLogicalCoords(Point p) {
		p.translate(logicalBounds.x - myInsets.left, logicalBounds.y - myInsets.top);
		return p;
	}

	Point convertComponentToLogicalCoords(Component source, Point p) {
		return convertEditorToLogicalCoords(SwingUtilities.convertPoint(source, p, this));
	}

	Rectangle visibleLogicalBounds() {
		return new Rectangle(convertEditorToLogicalCoords(new Point(0, 0)), getParent().getSize());
	}

	/**
	 * Finds a top-level aggregate node whose bounding rect contains the specified point.
	 * 
	 * @param x
	 *            logical x position
	 * @param y
	 *            logical y position
	 * @param exception
	 *            an entity that should be ignored in the search
	 * @return the top-most aggregate node with appropriate dimensions, if present, else null
	 */
	EntityNode topAggregateNodeAt(int x, int y, EntityNode exception) {
		// Components are searched from index 0, the front, so the first hit is the topmost
		// expanded node.
		for (Component comp : getComponents()) {
			if (comp instanceof EntityNode) {
				EntityNode node = (EntityNode) comp;

				if (node.containsSimple(x - comp.getX(), y - comp.getY()) && node.getEntityLayout().isExpanded() && node != exception) {
					return node;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the index of the specified node in the z-ordering, where 0 is in front.
	 * 
	 * @param node
	 *            the node to test
	 * @return index of this node, -1 if not part of this component
	 */
	public int zOrderOf(EntityNode node) {
		int count = getComponentCount();
		for (int i = 0; i < count; i++) {
			if (node == getComponent(i)) {
				return i;
			}
		}
		return -1;
	}

	// ==============================================================================================
	// Paint methods

	/**
	 * Sets the node interactor whose interaction state is painted on top of the editor.
	 * @param interactor current node interactor
	 */
	void setNodeInteractor(NodeInteractor interactor) {
		currentNodeInteractor = interactor;
	}
	
	/**
	 * Nodes may overlap, so Swing must not assume children don't overlap. Returning false makes a
	 * repaint of one node also repaint the siblings behind it.
	 */
	@Override
	public boolean isOptimizedDrawingEnabled() {
		return false;
	}

	/**
	 * Paintet die Komponenten sowie Verbindungen, Selektionen und das Gummiband auf dem übergebenen Graphics-<CODE>g</CODE>.
	 */
	@Override
	public void paint(Graphics g) {
		// Reset before super.paint so that only a node painted during this pass sets it. Its
		// component associations are then drawn after the children, on top of them.
		lastExpandedPainted = null;

		// Create OpenGL-like global graphics out of g:
		globalGraphics = (Graphics2D) g.create();
		globalGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		globalGraphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		// Same offset that layoutContainer adds to node positions. Logical coordinates can be
		// drawn directly on globalGraphics; for example logicalBounds.x = -40 with a 13-pixel
		// inset shifts x by 53.
		globalGraphics.translate(myInsets.left - logicalBounds.x, myInsets.top - logicalBounds.y);

		globalGraphics.setBackground(this.getBackground());
		super.paint(g);

		if (lastExpandedPainted != null) {
			paintAssocsFor(lastExpandedPainted.componentNodes());
		}

		if (currentNodeInteractor != null) {
			// Paint edited path
			currentNodeInteractor.paintInteractionState(globalGraphics);
		}

		// Paint currently selected link
		if (selectedLink != null) {
			AssociationPath assocPath = networkLayout.getPath(selectedLink);
			if (assocPath == null) {
				// A link without a path is dropped from the selection during painting, which also
				// refreshes the selection lookup.
				setSelectedLink(null);
			} else {
				globalGraphics.setColor(selectionColor(0.5f));
				AssociationType<?> assocType = selectedLink.getAssoc().getAssociationType();
				globalGraphics.setStroke(assocType.highlightingStroke());
				globalGraphics.draw(assocPath.path);
			}
		}

		// Paint the node frames.
		globalGraphics.setStroke(SOLID_2_PIXEL_STROKE);
		globalGraphics.setColor(selectionColor(1f));
		for (Iterator<EntityNode> iter = selectedNodes.iterator(); iter.hasNext();) {
			EntityNode node = iter.next();
			node.getEntityLayout().getBoundsWithBorder(tmpRectSwing);
			// Block cards get their frame in paintBlockSelectionFrames, which runs from
			// paintComponent and so lies beneath the nodes. All other frames here are drawn over
			// the children.
			if (isBlockCard(node)) {
				// Handled in paintBlockSelectionFrames().
				continue;
			}
			if (node.cardShapeInEditor() != null) {
				// Small cards get a rounded selection frame.
				tmpRectSwing.grow(7, 3);
				globalGraphics.draw(new RoundRectangle2D.Float(tmpRectSwing.x, tmpRectSwing.y, tmpRectSwing.width, tmpRectSwing.height, 16, 16));
			} else {
				tmpRectSwing.grow(SEL_FRAME_OUTSET, SEL_FRAME_OUTSET);
				globalGraphics.drawRect(tmpRectSwing.x, tmpRectSwing.y, tmpRectSwing.width, tmpRectSwing.height);
			}
		}

		// Paint rubber band:
		globalGraphics.translate(logicalBounds.x - myInsets.left, logicalBounds.y - myInsets.top);
		if (RubberRect.getWidth() > 0) {
			globalGraphics.setStroke(SOLID_1_PIXEL_STROKE);
			globalGraphics.setColor(selectionColor(0.1f));
			globalGraphics.fillRect(RubberRect.x, RubberRect.y, RubberRect.width, RubberRect.height);
			globalGraphics.setColor(selectionColor(1f));
			globalGraphics.drawRect(RubberRect.x, RubberRect.y, RubberRect.width - 1, RubberRect.height - 1);
		}
	}

	/**
	 * Paints all background objects: shadows, block selection frames, and association paths.
	 */
	@Override
	protected void paintComponent(Graphics g) {
		// Order matters: background, then shadows, then top-level associations, then block frames.
		// All of these come before Swing paints the children, so they lie underneath the nodes.
		super.paintComponent(g);
		paintCardShadows((Graphics2D) g);
		paintAssocsFor(topLevelNodes());
		paintBlockSelectionFrames((Graphics2D) g);
	}

	private boolean isBlockCard(EntityNode node) {
		// Cards at least 24 pixels high count as blocks.
		return node.cardShapeInEditor() != null && node.getHeight() >= 24;
	}

	private void paintBlockSelectionFrames(Graphics2D g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setStroke(SOLID_2_PIXEL_STROKE);
		g2.setColor(selectionColor(1f));
		g2.translate(myInsets.left - logicalBounds.x, myInsets.top - logicalBounds.y);
		final int outset = SEL_FRAME_OUTSET; // Frame distance from the component.
		for (EntityNode node : selectedNodes) {
			if (isBlockCard(node)) {
				node.getEntityLayout().getBoundsWithBorder(tmpRectSwing);
				tmpRectSwing.grow(outset, outset);
				// With an outset of 6, the corner arc is 10 + 2 * 6 = 22.
				g2.draw(new RoundRectangle2D.Float(tmpRectSwing.x, tmpRectSwing.y, tmpRectSwing.width, tmpRectSwing.height, 10 + 2 * outset,
						10 + 2 * outset));
			}
		}
		g2.dispose();
	}

	/** Selection color of the current L&F with the specified alpha. */
	private static Color selectionColor(float alpha) {
		Color c = UIManager.getColor("Component.accentColor");
		if (c == null) {
			c = UIManager.getColor("Component.focusColor");
		}
		if (c == null) {
			c = DEFAULT_SELECTION_COLOR;
		}
		// The alpha is scaled to 0..255: 0.5 gives round(127.5) = 128 and 0.1 gives 26.
		return new Color(c.getRed(), c.getGreen(), c.getBlue(), Math.round(alpha * 255f));
	}

	/**
	 * Paints a soft drop shadow behind each visible entity card.
	 */
	private void paintCardShadows(Graphics2D g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Integer division gives an outline alpha of 36 and a fill alpha of 55 on dark themes, and
		// 15 and 22 on light themes.
		final int alpha = FlatLaf.isLafDark() ? 110 : 45;
		final BasicStroke blur = new BasicStroke(2f);
		for (Component comp : getComponents()) {
			EntityNode node = (EntityNode) comp;
			Shape card = node.isVisible() ? node.cardShapeInEditor() : null;
			if (card != null) {
				// The shadow is the card shape moved 1.5 pixels down, so only a thin edge shows
				// below the card.
				Shape shadow = AffineTransform.getTranslateInstance(0, 1.5).createTransformedShape(card);
				g2.setColor(new Color(0, 0, 0, alpha / 3));
				g2.setStroke(blur);
				g2.draw(shadow);
				g2.setColor(new Color(0, 0, 0, alpha / 2));
				g2.fill(shadow);
			}
		}
		g2.dispose();
	}

	/**
	 * Returns the {@link Graphics2D} object supplied during the current paint operation.
	 */
	Graphics2D getGlobalGraphics() {
		return globalGraphics;
	}

	private List<EntityNode> topLevelNodes() {
		List<EntityNode> topLevelNodes = new ArrayList<>();
		for (Component comp : getComponents()) {
			EntityNode node = (EntityNode) comp;
			if (node.aggregateNode() == null) {
				topLevelNodes.add(node);
			}
		}
		return topLevelNodes;
	}

	/**
	 * Malt alle Paths für die unterhalb der übergebenen Knoten liegenden Verbindungen.
	 * 
	 * @param topLevelNodes
	 *            top-level nodes
	 */
	void paintAssocsFor(List<EntityNode> topLevelNodes) {
		for (EntityNode node : topLevelNodes) {
			paintAssocs(node);
			for (EntityNode obligatory : node.componentNodesObligatory()) {
				paintAssocs(obligatory);
			}
		}
	}

	// Internal methods
	// ================

	/**
	 * Paintet depending on the type of association the objects being pointed to (could be EntityNode or Link
	 * (or others))
	 * 
	 * @param fromNode
	 *            from-entity (Zugriff auf Position der from-Komponente)
	 */
	private void paintAssocs(EntityNode fromNode) {
		final Entity<? extends EntityClient> e = fromNode.getModel();
		final EntityType<? extends EntityClient> et = e.getType();
		final EntityLayout fromEL = fromNode.getEntityLayout();
		final boolean displayHidden = this.networkEditorPanel().isDisplayHiddenEntities();

		// Paint associations depending on their respective AssociationType
		for (AssociationType<? extends EntityClient> at : et.assocTypesImportantForLayout) {
			if (!networkLayout.isHidden(at)) {
				try {
					Association<? extends EntityClient> assoc = e.associationFor(at);

					if (at instanceof ASSymmetric) {
						for (EntityClient ec : assoc) {
							EntityNode toNode = nodeOf(ec);
							if (toNode != null) {
								// undirected links may have layouts with incorrect direction
								// (not possible to determine automatically)
								// display them only once:
								if (ec.e().getInternalID() > e.getInternalID()) {
									EntityLayout toEL = toNode.getEntityLayout();
									boolean linkHidden = fromEL.isLinkHiddenTo(toEL);
									if (linkHidden && !displayHidden) {
										continue;
									}
									final AssociationPath assocPath = networkLayout.getPath(fromEL, toEL, assoc);
									if (assocPath != null) {
										at.possiblyCustomizePathPaint(fromEL, assocPath);
										globalGraphics.setComposite(AlphaComposite.SrcOver);
										// Hidden links are only reached when hidden entities are
										// displayed, and then they are drawn with 25 percent
										// alpha.
										globalGraphics.setComposite(linkHidden ? PALE_PAINT : AlphaComposite.SrcOver);
										at.paintAssoc(globalGraphics, false, assocPath);
									}
								}
							}
						}
					} else if (!(at instanceof ASThatEnd)) {
						for (EntityClient ec : assoc) {
							EntityNode toNode = nodeOf(ec);
							if (toNode != null) {
								final EntityLayout toEL = toNode.getEntityLayout();
								final boolean linkHidden = fromEL.isLinkHiddenTo(toEL);
								if (linkHidden && !displayHidden) {
									continue;
								}
								final AssociationPath assocPath = networkLayout.getPath(fromEL, toEL, assoc);
								if (assocPath != null) {
									at.possiblyCustomizePathPaint(fromEL, assocPath);
									globalGraphics.setComposite(AlphaComposite.SrcOver);
									globalGraphics.setComposite(linkHidden ? PALE_PAINT : AlphaComposite.SrcOver);
									at.paintAssoc(globalGraphics, false, assocPath);
								}
							}
						}
					}
				} catch (ConcurrentModificationException ex) {
					// Netz mitten beim Aufbau gemalt.
				}
			}
		}
	}

	// ==============================================================================================
	// Intern genutzte Klassen
	// ==============================================================================================

	private class LayoutMgr implements LayoutManager {

		private final Dimension size = new Dimension();

		@Override
		public void addLayoutComponent(String s, Component comp) {}

		@Override
		public void removeLayoutComponent(Component comp) {}

		@Override
		public Dimension preferredLayoutSize(Container target) {
			computeLogicalBounds();
			size.setSize(logicalBounds.getSize());
			application().canvasSize(size);
			size.width += myInsets.left + myInsets.right;
			size.height += myInsets.top + myInsets.bottom;
			// The same Dimension instance is returned on every call. A caller that modifies it
			// changes the next result too.
			return size;
		}

		@Override
		public Dimension minimumLayoutSize(Container target) {
			return preferredLayoutSize(target);
		}

		@Override
		public void layoutContainer(Container target) {
			// Uses logicalBounds from the last preferredLayoutSize call. The leftmost or topmost
			// logical point therefore lands right inside the insets.
			int l = myInsets.left - logicalBounds.x;
			int t = myInsets.top - logicalBounds.y;
			for (Component comp : target.getComponents()) {
				EntityNode node = (EntityNode) comp;
				Dimension prefSize = node.getPreferredSize();
				node.setBounds(node.componentOriginX() + l, node.componentOriginY() + t, prefSize.width, prefSize.height);
			}
		}
	}

	@Override
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	@Override
	public boolean getScrollableTracksViewportHeight() {
		// Called for its side effect: the layout manager recomputes logicalBounds before the
		// comparison below.
		getPreferredSize(); // update bounds
		// Tracks the viewport only while the viewport is at least as tall as content plus insets.
		// Otherwise the editor keeps its own height and scrolls.
		return getParent() instanceof JViewport && getParent().getHeight() >= logicalBounds.height + myInsets.top + myInsets.bottom;
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		getPreferredSize(); // update bounds
		// Same rule as for the height, applied to the width.
		return getParent() instanceof JViewport && getParent().getWidth() >= logicalBounds.width + myInsets.left + myInsets.right;
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		return 150;
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		return 10;
	}
}
