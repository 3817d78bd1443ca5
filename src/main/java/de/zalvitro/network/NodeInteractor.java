/*
 * Turns left-button gestures on entity nodes into selection changes, double-click actions, moves,
 * changes of aggregate, new links and resizes, all driven by one MouseState machine. A press
 * records the event and the touched node and starts a one-shot timer. The timer firing, a drag or
 * a release then decides whether the gesture becomes a shift, a link, a single click or a double
 * click. While linking, the interactor also listens to keys on the editor so Meta/Ctrl cycles the
 * association type, and paintInteractionState draws the pending link and the highlighted targets.
 * Each gesture ends in enterStateIdle, which clears the per-gesture references and unregisters the
 * interactor from its editor.
 */
package de.zalvitro.network;

import de.zalvitro.network.actions.EntityNodeDoubleClickAction;
import de.zalvitro.network.actions.EntityNodeManipulatable;
import de.zalvitro.network.routing.AssociationPath;
import de.zalvitro.network.uiservice.UIUtilities;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.event.MouseInputListener;

/**
 * An {@code NodeInteractor} hosts several <i>InputListeners</i>
 * to modularize mouse input handling on {@code EntityNode}s.
 * All nodes are hosted by one editor at a time,
 * so only one <i>NodeInteractor</i> has to be in place.
 * <p>
 * The <i>InputListeners</i> of the <i>NodeInteractor</i> are used
 * to register themselves on the editor hosting those nodes,
 * thus providing some mouse navigation on the various nodes,
 * such as linking two nodes,
 * resizing some node,
 * or moving a selection of nodes.
 *
 */
public class NodeInteractor implements MouseInputListener, KeyListener {

	/**
	 * Several phases of mouse operations are collected.
	 * Double click must be supplanted by the enhanced double click,
	 * which means waiting if there maybe another click (shift move), or waiting for
	 * such another click's release (resizing).
	 *
	 */
	public enum MouseState {
		/**
		 * The only state in which mousePressed starts a new chain.
		 */
		IDLE,
		/**
		 * The left button is down and the timer runs: timer expiry starts shifting, a drag starts
		 * shifting or linking, and a release moves on to WAITING_FOR_DOUBLE_CLICK.
		 */
		WAITING_FOR_SHIFT,
		/**
		 * Released before the timer expired; a second release in this state is a double click,
		 * while timer expiry or leaving the node resolves it as a single click.
		 */
		WAITING_FOR_DOUBLE_CLICK,
		SHIFTING,
		LINKING,
		/**
		 * Entered from IDLE by mouseMoved when the pointer is over the resize handle of a selected
		 * resizable node; a drag then switches to RESIZING.
		 */
		WAITING_FOR_RESIZE,
		RESIZING
	}

	private static final Cursor MOVE_CURSOR = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);


	/**
	 * Offset from the pointer to the node's lower-right corner at the start of a resize, added to
	 * every later pointer position so the corner keeps that distance to the pointer.
	 */
	private final Point resizeOffset = new Point();
	private final Dimension newSize = new Dimension();
	private final Point shiftStart = new Point();
	/**
	 * Shared scratch point: mouseDragged passes it to performShifting, which copies its argument
	 * into it before use, and stopShifting reuses it for the total displacement.
	 */
	private final Point tmpPt = new Point(); // temporary variable
	private Rectangle tmpRect = new Rectangle();

	/**
	 * The {@code MouseState} controls and is controlled
	 * by those different listeners.
	 *
	 */
	private MouseState mouseState;
	/**
	 * Provides information about the chain of actions
	 * started by a press.
	 * Must be remembered because some later mouse actions require
	 * this information, i.e. the position and the event source
	 * (for multiselection and resizing).
	 * Will get reset when the chain comes to its end (mouse is released).
	 *
	 */
	private MouseEvent recentMousePressedEvent;
	/**
	 * The node that was pressed to start the mouse chain.
	 * Meta and popup events occur while a node is pressed, so it serves as an indication
	 * whether any reaction is somehow useful at all.
	 *
	 */
	private EntityNode touchedNode;
	/**
	 * <i>NodeInteractor</i> appears to be shared among several editors.
	 * <p>
	 * The editor is set during mousePressed(),
	 * and will be cleared with mouseRelease().
	 *
	 */
	private NetworkEditor currentEditor;

	/**
	 * List of all shifted nodes (including component nodes).
	 *
	 */
	private final List<EntityNode> allShiftedNodes = new ArrayList<>();
	/**
	 * Other selected nodes in the touched node's aggregate that move along; their component nodes
	 * are in allShiftedNodes but not in this list.
	 */
	private final List<EntityNode> coMovers = new ArrayList<>();
	/**
	 * Takes the layouts of the shifted nodes.
	 *
	 */
	private final List<EntityLayout> shiftedLayouts = new ArrayList<>();

	/**
	 * One-shot timer (repeats are disabled in the constructor) that resolves a pending press once
	 * the multi-click interval has passed without a further release or drag.
	 */
	private Timer clickWait = new Timer(1, ev -> {
		if (mouseState == MouseState.WAITING_FOR_SHIFT) {
			startShifting();
		} else if (mouseState == MouseState.WAITING_FOR_DOUBLE_CLICK) {
			performSingleClick();
			enterStateIdle();
		}
	});

	protected NodeInteractor() {
		mouseState = MouseState.IDLE;
		int interval;
		try {
			// If the desktop property is absent, unboxing the null Integer throws the
			// NullPointerException handled below.
			interval = (Integer) (Toolkit.getDefaultToolkit().getDesktopProperty("awt.multiClickInterval"));
		} catch (@SuppressWarnings("unused") NullPointerException ex) {
			interval = 400; // fallback value
		}
		// enforce a minimum waiting interval
		interval = Math.max(interval, 400);
		clickWait.setInitialDelay(interval);
		clickWait.setRepeats(false);

		// Starting with no association types lets the first startLinking take its list as it is.
		assocTypes = new ArrayList<>();
		assocTypeIndex = 0;
		sourceNodeLayout = null;
		targetNodeLayout = null;
		targetAggregateNode = null;
		targetPoint = null;
		repaintRect = new Rectangle();
	}

	@SuppressWarnings("rawtypes")
	protected EntityNodeManipulatable touchedNode() {
		return touchedNode;
	}

	/**
	 * Runs a complete shift by delta as if the node had been pressed, dragged and released. The
	 * target aggregate is restored after the reset so it stays highlighted, and a 500 ms one-shot
	 * timer clears it unless another gesture has started by then.
	 */
	void emulateShift(final EntityNode someNode, final Point delta) {
		assert SwingUtilities.isEventDispatchThread();

		configure(someNode);
		startShifting();
		performShifting(delta);
		// stopShifting and enterStateIdle clear targetAggregateNode, so it is saved first.
		EntityNode tmp = targetAggregateNode;
		stopShifting();
		enterStateIdle();

		if (tmp != null) {
			configure(someNode);
			targetAggregateNode = tmp;
			currentEditor.repaint();
		} // FIXME: cleanup code dup
		Timer aggregateFlasher = new Timer(500, ae -> {
			// A real gesture that started meanwhile owns the state, so the flasher leaves it
			// alone.
			if (mouseState != MouseState.IDLE) {
				return;
			}
			targetAggregateNode = null;
			if (currentEditor != null) {
				currentEditor.repaint();
			}
			enterStateIdle();
		});
		aggregateFlasher.setRepeats(false);
		aggregateFlasher.start();
	}

	// ===========================================
	// Methods of MouseListener
	@Override
	public void mouseClicked(MouseEvent ev) {}
	@Override
	public void mouseEntered(MouseEvent ev) {}
	@Override
	public void mouseExited(MouseEvent ev) {
		// Leaving the node cancels a pending resize hover and resolves a pending double click as a
		// single click right away.
		switch (mouseState) {
		case WAITING_FOR_RESIZE:
			enterStateIdle();
			break;
		case WAITING_FOR_DOUBLE_CLICK:
			performSingleClick();
			enterStateIdle();
			break;
		default:
			break;
		}
	}
	@Override
	public void mouseMoved(MouseEvent ev) {
		// The cast requires that this listener is registered only on EntityNode components.
		EntityNode node = (EntityNode) ev.getSource();
		if (node.isResizableAndSelected()) {
			if (node.locationInResizeHandle(ev.getX(), ev.getY())) {
				// Only IDLE may become WAITING_FOR_RESIZE; moving off the handle returns to IDLE.
				if (mouseState == MouseState.IDLE) {
					mouseState = MouseState.WAITING_FOR_RESIZE;
				}
			} else if (mouseState == MouseState.WAITING_FOR_RESIZE) {
				enterStateIdle();
			}
		}
	}
	// Mouse Motion Listener
	// ===========================================


	// ===========================================
	// The implementation of the functionality
	@Override
	public void mousePressed(MouseEvent ev) {
		// Only left presses in IDLE start a chain, so the second press of a double click is
		// ignored and its release decides.
		if (SwingUtilities.isLeftMouseButton(ev)) {
			if (mouseState == MouseState.IDLE) {
				clickWait.start();
				recentMousePressedEvent = ev;
				mouseState = MouseState.WAITING_FOR_SHIFT;
				configure((EntityNode) (recentMousePressedEvent.getSource()));
			}
		}

	}

	@Override
	public void mouseReleased(MouseEvent ev) {
		// Press and release within the interval give WAITING_FOR_DOUBLE_CLICK; a second release
		// before the timer fires performs the double click, otherwise the timer performs the
		// single click.
		switch (mouseState) {
		case WAITING_FOR_DOUBLE_CLICK:
			performDoubleClick();
			enterStateIdle();
			break;
		case WAITING_FOR_SHIFT:
			// The timer keeps running here; if it fires first, it performs the single click.
			mouseState = MouseState.WAITING_FOR_DOUBLE_CLICK;
			break;
		case SHIFTING:
			stopShifting();
			enterStateIdle();
			break;
		case LINKING: {
			stopLinking();
			enterStateIdle();
			break;
		}
		case RESIZING:
			enterStateIdle();
			break;
		default:
			break;
		}
	}

	@Override
	public void mouseDragged(MouseEvent ev) {
		EntityNode node = (EntityNode) ev.getSource();
		switch (mouseState) {
		case WAITING_FOR_RESIZE:
			// For example, a node 100 wide pressed at x=95 gives an offset of 5, so dragging to
			// x=145 requests width 150.
			resizeOffset.setLocation(node.getWidth() - ev.getX(), node.getHeight() - ev.getY());
			mouseState = MouseState.RESIZING;
			break;
		case WAITING_FOR_SHIFT: {
			// Links start when the type's preference and the Meta/Ctrl state differ: a
			// link-favouring type links without a modifier and shifts with it, and other types do
			// the reverse.
			boolean favorsLinking = node.getModel().getType().favorsLinking();
			if (favorsLinking != UIUtilities.isMetaOrCtrlKeyDown(ev)) {
				// startLinking fails when no association type is available; it has already beeped,
				// and the gesture ends.
				if (startLinking(node.getModel())) {
					sourceNodeLayout = node.getEntityLayout();
					mouseState = MouseState.LINKING;
				} else {
					enterStateIdle();
				}
			} else {
				startShifting();
			}
			break;
		}
		case SHIFTING: {
			// The delta is the pointer's offset from the press position, both taken in the event
			// source's coordinates.
			int recX = recentMousePressedEvent.getX();
			int recY = recentMousePressedEvent.getY();
			tmpPt.setLocation(ev.getX() - recX ,
				ev.getY() - recY);
			performShifting(tmpPt);
			break;
		}
		case LINKING:
			linkByDragging();
			break;
		case RESIZING:
			int x = ev.getX();
			int y = ev.getY();
			// Each dimension is kept at least 13 before the client is asked; the client decides
			// the final size.
			x = Math.max(x + resizeOffset.x, 13);
			y = Math.max(y + resizeOffset.y, 13);
			newSize.setSize(x, y);
			((EntityClientResizable) node.client()).askForResize(node.getEntityLayout(), newSize);
			break;
		default:
			break;
		}
	}
	// Mouse Listener
	// ===========================================


	private void configure(final EntityNode node) {
		assert node != null;

		// Registers this interactor with the node's editor for the gesture; enterStateIdle
		// unregisters it.
		touchedNode = node;
		currentEditor = node.editor();
		currentEditor.setNodeInteractor(this);
	}

	/**
	 * Removes the references and resets the interactor.
	 *
	 */
	private void enterStateIdle() {
		// Stopping the timer keeps a pending single click from firing after the gesture has ended.
		clickWait.stop();
		mouseState = MouseState.IDLE;
		recentMousePressedEvent = null;
		touchedNode = null;
		targetAggregateNode = null;
		if (currentEditor != null) {
			currentEditor.setNodeInteractor(null);
			currentEditor = null;
		}
	}

	protected void startShifting() {
		// The target starts equal to the source aggregate, so no change of aggregate begins until
		// the pointer reaches another one. The assertions below require that the previous
		// stopShifting cleared the lists.
		sourceAggregateNode = touchedNode.aggregateNode();
		targetAggregateNode = sourceAggregateNode;
		isEditingAggregation = false;
		shiftStart.setLocation(touchedNode.getEntityLayout().location());
		assert allShiftedNodes.isEmpty();
		assert shiftedLayouts.isEmpty();
		assert coMovers.isEmpty();
		// The touched node's component nodes move with it.
		allShiftedNodes.addAll(touchedNode.allComponentNodesAndMe());
		shiftedLayouts.add(touchedNode.getEntityLayout());
		// then consider the other selected nodes as co-movers
		if (touchedNode.isSelected()) {
			// Other nodes join only when the touched node is itself selected, and only those
			// sharing its aggregate.
			EntityNode aggrNode = touchedNode.aggregateNode();
			for (EntityNode n : currentEditor.getSelectedNodes()) {
				if (n != touchedNode && n.aggregateNode() == aggrNode) {
					allShiftedNodes.addAll(n.allComponentNodesAndMe());
					coMovers.add(n);
					shiftedLayouts.add(n.getEntityLayout());
				}
			}
		}
		// sort all moved comps so that their z-order is respected
		Collections.sort(allShiftedNodes, (node1, node2) ->
			currentEditor.zOrderOf(node2) - currentEditor.zOrderOf(node1)
		);
		mouseState = MouseState.SHIFTING;
		// The network is given a read-only view of the shifted layouts.
		currentEditor.network().shiftingStarted(getShiftedLayouts());
		currentEditor.repaint();
		touchedNode.setCursor(MOVE_CURSOR);
	}

	protected void performShifting(Point p) {
		tmpPt.setLocation(p.x, p.y);
		// Aggregate changes are detected only until editing starts; after that,
		// performAggregationEditing tracks the target after each move.
		if (!isEditingAggregation) {
			targetAggregateNode = currentEditor.topAggregateNodeAt(touchedNode.getX() + tmpPt.x, touchedNode.getY() + tmpPt.y, touchedNode);
			Optional<Entity.Aggregation> aggregation = touchedNode.client().e().aggregation();
			// auto-start aggregation if the client has no fixed association to parent
			if (sourceAggregateNode != targetAggregateNode && (!aggregation.isPresent() || aggregation.get().getComponentTie() == Byte.MIN_VALUE)) {
				// Detaches the shifted clients from their current aggregate, so they are not in
				// any aggregate until stopAggregationEditing.
				startAggregationEditing();
			}
		}
		touchedNode.getEntityLayout().shift(tmpPt);
		for (EntityNode n : coMovers) {
			n.getEntityLayout().shiftUnconstrained(tmpPt);
		}
		// Scrolls the editor so the dragged node stays visible.
		currentEditor.scrollRectToVisible(touchedNode.getBounds());
		if (isEditingAggregation) {
			performAggregationEditing(touchedNode.getX(), touchedNode.getY());
		}
	}

	/**
	 * Aggregation editing is finished first so components are assigned before the network hears
	 * that shifting stopped. The displacement is the current location minus shiftStart: from
	 * (10,20) to (40,25) gives (30,5), and each co-mover is moved back by (30,5), then shifted by
	 * (30,5) in one step.
	 */
	protected void stopShifting() {
		if (isEditingAggregation) {
			stopAggregationEditing();
		}
		tmpPt.setLocation(touchedNode.getEntityLayout().location());
		tmpPt.translate(-shiftStart.x, -shiftStart.y);
		// A separate point is loaded from tmpPt for each co-mover, so tmpPt itself is never handed
		// to shift.
		Point tmp = new Point();
		for (EntityNode n : coMovers) {
			// shift back co-movers in order to make their shift undoable
			if (n != touchedNode) {
				n.getEntityLayout().shiftUnconstrained(-tmpPt.x, -tmpPt.y);
				// shift again
				tmp.setLocation(tmpPt);
				n.getEntityLayout().shift(tmp);
			}
		}
		currentEditor.network().shiftingStopped(getShiftedLayouts());
		// Clearing the lists keeps startShifting's emptiness assertions true for the next gesture.
		allShiftedNodes.clear();
		shiftedLayouts.clear();
		coMovers.clear();
		currentEditor.repaint();
		touchedNode.setCursor(EntityNode.HAND_CURSOR);
	}

	/**
	 * Modifiers come from the original press, so Shift or Meta/Ctrl held at press time decide how
	 * the selection changes; the change is restricted to the touched node's aggregate.
	 */
	protected void performSingleClick() {
		ArrayList<EntityNode> choosen = new ArrayList<>(1);
		choosen.add(touchedNode);
		currentEditor.changeSelectionRestrictedTo(touchedNode.aggregateNode(), choosen, recentMousePressedEvent.isShiftDown(), UIUtilities.isMetaOrCtrlKeyDown(recentMousePressedEvent));
	}

	protected void performDoubleClick() {
		// The action is looked up from the application on each double click and aimed at the
		// touched node.
		EntityNodeDoubleClickAction action = currentEditor.application().getAction(EntityNodeDoubleClickAction.class);
		action.setFocalItem(touchedNode);
		action.actionPerformed(null);
	}

	private List<EntityLayout> getShiftedLayouts() {
		return Collections.unmodifiableList(shiftedLayouts);
	}

	List<EntityNode> getShifted() {
		return Collections.unmodifiableList(allShiftedNodes);
	}

	/**
	 * targetPoint is non-null only while linking, so the preview path runs from the source to the
	 * pointer in logical coordinates; the targets are then outlined on top.
	 */
	protected void paintInteractionState(Graphics2D g2) {
		if (targetPoint != null) {
			Point p = new Point(targetPoint);
			p = currentEditor.convertEditorToLogicalCoords(p);
			AssociationPath path = currentEditor.networkLayout().getPath(sourceNodeLayout, p);
			AssociationType<?> assocType = currentAssocType();
			assocType.possiblyCustomizePathPaint(sourceNodeLayout, path);
			assocType.paintAssoc(g2, true, path);
			if (targetNodeLayout != null) {
				g2.setColor(LINKING_TARGET_COLOR);
				highlightTargetNode(targetNodeLayout, g2);
			}
		}
		if (targetAggregateNode != null) {
			g2.setColor(AGGREGATION_TARGET_COLOR);
			highlightTargetNode(targetAggregateNode.getEntityLayout(), g2);
		}
	}

	private void highlightTargetNode(EntityLayout targetLayout, Graphics2D g2) {
		g2.setStroke(LINKING_TARGET_STROKE);
		AffineTransform transform = g2.getTransform();
		// The outline is widened by the border: width 100 with border 4 is translated by -2 and
		// scaled by 104/100, so it covers the border. The transform is restored afterwards.
		float borderWidth = targetLayout.borderWidth();
		float offset = borderWidth / 2;
		float w = targetLayout.getWidth();
		float h = targetLayout.getHeight();
		g2.translate(targetLayout.getX() - offset, targetLayout.getY() - offset);
		g2.scale((w + borderWidth)/w, (h + borderWidth)/h);
		g2.draw(targetLayout.formAndSize().getForm());
		g2.setTransform(transform);
	}

	// ==================================================
	// Aggregation editing funktionality
	private boolean isEditingAggregation;
	/**
	 * Aggregate of the touched node when shifting started; null when the node has no aggregate.
	 */
	private EntityNode sourceAggregateNode;
	/**
	 * Candidate new aggregate; whenever it is non-null, paintInteractionState outlines it.
	 */
	private EntityNode targetAggregateNode;

	@SuppressWarnings("rawtypes")
	protected void startAggregationEditing() {
		isEditingAggregation = true;
		List<EntityClient<?>> shifted = NetworkLayout.collectClients(getShiftedLayouts());
		if (sourceAggregateNode != null) {
			assert !shifted.isEmpty();
			EntityClient<?> aggr = shifted.iterator().next().e().aggregate();
			if (aggr != null) {
				aggr.e().removeComponents(shifted);
			}
		}
		currentEditor.network().changeOfAggregateStarted(shifted);
	}

	protected void performAggregationEditing(int x, int y) {
		// The target is kept only if it is not one of the shifted layouts and at least one shifted
		// entity has an aggregation type for it; otherwise it becomes null.
		targetAggregateNode = currentEditor.topAggregateNodeAt(x, y, touchedNode);
		if (targetAggregateNode != null && !shiftedLayouts.contains(targetAggregateNode.getEntityLayout())) {
			for (EntityLayout potentialComp : shiftedLayouts) {
				if (!potentialComp.entity().aggregationTypesFor(targetAggregateNode.getModel()).isEmpty()) {
					return;
				}
			}
		}
		targetAggregateNode = null;
	}

	protected void stopAggregationEditing() {
		List<EntityClient<?>> shiftedComps = NetworkLayout.collectClients(shiftedLayouts);
		if (targetAggregateNode != null && allShiftedNodes != null && !allShiftedNodes.contains(targetAggregateNode)) {
			// tryAddingComponents returns the clients it rejected; they become the selection and
			// are left out of the finished notification.
			List<EntityClient> notAdded = targetAggregateNode.getModel().tryAddingComponents(shiftedComps);
			currentEditor.changeSelectionRestrictedTo(sourceAggregateNode == null ? null : sourceAggregateNode.client(), notAdded, false, false);
			shiftedComps.removeAll(notAdded);
		}
		// Without a target, the network receives all shifted clients, which stay detached from any
		// aggregate.
		currentEditor.network().changeOfAggregateFinished(shiftedComps);
		currentEditor.repaint();
		isEditingAggregation = false;
	}
	// Aggregation editing funktionality
	// ==================================================

	// ==================================================
	// Linking editing funktionality
	private static final Color LINKING_TARGET_COLOR = new Color(0x383e42);
	private static final Color AGGREGATION_TARGET_COLOR = Color.RED.darker();

	private static final BasicStroke LINKING_TARGET_STROKE = new BasicStroke(2.0f);

	/**
	 * Candidate association types for the current link, with assocTypeIndex choosing one; both
	 * outlive a gesture, so the type used last is preferred next time.
	 */
	private ArrayList<AssociationType<? extends EntityClient>> assocTypes;
	private int assocTypeIndex;
	/**
	 * Set in mouseDragged only after startLinking succeeds, so during startLinking it still refers
	 * to the previous link's source.
	 */
	private EntityLayout sourceNodeLayout;
	private EntityLayout targetNodeLayout;
	private Point targetPoint;
	/**
	 * Region repainted while the link preview moves.
	 */
	private final Rectangle repaintRect;

	@SuppressWarnings("unchecked")
	protected boolean startLinking(Entity<? extends EntityClient> entity) {
		targetNodeLayout = null;
		ArrayList<AssociationType<? extends EntityClient>> newAssocTypesForLinking = entity.assocTypesForNewLink();
		if (!newAssocTypesForLinking.isEmpty() && entity.client() instanceof EntityNodeCustomizer) {
			final Association[] assocs = ((EntityNodeCustomizer) entity.client()).forbiddenAssocsForLinkingStart();
			// A customizer returning null fails at once with this message.
			Objects.requireNonNull(assocs, "Do not return null from method forbiddenAssocsForLinkingStart()!");
			for (Association assoc : assocs) {
				newAssocTypesForLinking.remove(assoc.getAssociationType());
			}
		}

		if (newAssocTypesForLinking.isEmpty()) {
			Toolkit.getDefaultToolkit().beep();
			targetPoint = null;
			return false;
		} else {
			if (assocTypes.isEmpty()) {
				assocTypeIndex = 0;
				assocTypes = newAssocTypesForLinking;
			} else {
				int idx = newAssocTypesForLinking.indexOf(currentAssocType());
				if (idx >= 0) {
					assocTypeIndex = idx;
					assocTypes = newAssocTypesForLinking;
				} else {
					if (sourceNodeLayout != null && sourceNodeLayout.entity() != null && entity.getType() == sourceNodeLayout.entity().getType()) {
						assocTypes = newAssocTypesForLinking;
						advanceToNextAssocType();
					} else {
						assocTypeIndex = 0;
						assocTypes = newAssocTypesForLinking;
					}
				}
			}
			// Registered so Meta/Ctrl presses cycle the type; stopLinking removes it in its
			// finally block.
			currentEditor.addKeyListener(this);
			targetPoint = currentEditor.getMousePosition();
		}
		return true;
	}

	/**
	 * Finishes the linking process.
	 *
	 * @return The target node's layout (if there was a valid target), or null if no link
	 * was made
	 */
	protected EntityLayout stopLinking() {
		try {
			if (targetNodeLayout != null) {
				// The snapshot is taken before the association is added, so undo returns to the
				// state without the link.
				currentEditor.network().getUndoManager().saveSnapshot(currentEditor.network(), "Add Link");
				final Entity<?> source = sourceNodeLayout.entity();
				EntityClient<?> target = targetNodeLayout.getClient();
				@SuppressWarnings("unchecked")
				AssociationType selectedAT = currentAssocType();
				source.associationFor(selectedAT).add(target);
			}
			return targetNodeLayout;
		} catch (Exception ex) {
			Toolkit.getDefaultToolkit().beep();
			currentEditor.application().setMessageText(ex.getMessage());
			return null;
		} finally {
			targetPoint = null;
			currentEditor.removeKeyListener(this);
			currentEditor.repaint();
		}
	}

	/**
	 * Margin added on each side of the repainted area while linking.
	 */
	private static final int LINK_REPAINT_OUTSET = 120;

	/**
	 * The repaint region joins the source bounds with the old and new pointer positions, grown by
	 * the margin. A synthetic move event lets the tooltip manager show the tooltip of the node
	 * under the pointer during the drag.
	 */
	private void linkByDragging() {
		sourceNodeLayout.getBoundsWithBorder(repaintRect);
		if (targetPoint != null) {
			repaintRect.add(targetPoint);
		}
		Point newTP = currentEditor.getMousePosition();
		if (newTP != null) {
			Component c = currentEditor.getComponentAt(newTP);
			if (c instanceof EntityNode) {
				ToolTipManager.sharedInstance().mouseMoved(new MouseEvent(c, 0, 0, 0, 0, 0, 0, false));
			}
			determineLinkingTargetNode();
			targetPoint = newTP;
			repaintRect.add(targetPoint);
			repaintRect.grow(LINK_REPAINT_OUTSET, LINK_REPAINT_OUTSET);
			// A 100x100 square centered on the pointer is scrolled into view.
			tmpRect.setBounds(newTP.x - 50, newTP.y - 50, 100, 100);
			currentEditor.scrollRectToVisible(tmpRect);
			currentEditor.repaint(repaintRect);
		}
	}
	// Methods of KeyListener
	// ===========================================
	@Override
	public void keyTyped(KeyEvent ev) {}
	@Override
	public void keyReleased(KeyEvent ev) {}
	@Override
	public void keyPressed(KeyEvent ev) {
		// Each Meta/Ctrl press advances the type, then re-checks the target, which may advance
		// further to a type the hovered node accepts.
		if (UIUtilities.isMetaOrCtrlKeyDown(ev)) {
			advanceToNextAssocType();
			determineLinkingTargetNode();
			currentEditor.repaint(repaintRect);
		}
	}
	// KeyListener
	// ===========================================

	private void determineLinkingTargetNode() {
		// The target is cleared first and set again only when the pointer is over an EntityNode
		// that accepts some type.
		Point newTP = currentEditor.getMousePosition();
		targetNodeLayout = null;
		if (newTP != null) {
			Component c = currentEditor.getComponentAt(newTP);
			if (c instanceof EntityNode) {
				advanceToNextAssocTypeMatching(((EntityNode) c).getEntityLayout());
			}
		}

	}

	private AssociationType<?> currentAssocType() {
		// Requires a non-empty list and an index inside it.
		return assocTypes.get(assocTypeIndex);
	}

	private void advanceToNextAssocType() {
		// Wraps around: with 3 types, index 2 goes to 0.
		assocTypeIndex = (assocTypeIndex + 1) % assocTypes.size();
	}

	/**
	 * Tries each type at most once, starting at the current one, and stops on the first type whose
	 * target class matches and, for a customizer, is accepted. With types [A,B,C] at index 1 and
	 * only A matching, it checks B, C, then A and ends at index 0. If none matches, the index is
	 * back at its start.
	 */
	private void advanceToNextAssocTypeMatching(EntityLayout targetLayout) {
		assert !assocTypes.isEmpty();
		int startingIndex = assocTypeIndex;
		do {
			AssociationType<?> currentAT = currentAssocType();
			EntityClient<?> target = targetLayout.getClient();
			if (currentAT.isInstanceOfTargetClass(target)) {
				if (target instanceof EntityNodeCustomizer) {
					EntityNodeCustomizer targetCust = (EntityNodeCustomizer) target;
					Association<?> sourceAssoc = sourceNodeLayout.entity().associationFor(currentAT);
					if (targetCust.acceptAssocStartingAt(sourceAssoc)) {
						targetNodeLayout = targetLayout;
						return;
					}
				} else {
					targetNodeLayout = targetLayout;
					return;
				}
			}
			advanceToNextAssocType();
		} while (startingIndex != assocTypeIndex);
		targetNodeLayout = null;
	}

	// Linking editing funktionality
	// ==================================================

}
