/*
 * Draws one network vertex as a transparent Swing component whose children are laid out by
 * NodeLayoutManager: an optional icon label, then the components installed by the attribute types,
 * then anything an EntityNodeCustomizer client adds. The constructor registers the node as a
 * listener on its Entity and EntityLayout, and release undoes those registrations. The listener
 * callbacks turn model changes into label text updates, icon swaps, repaints and revalidation of
 * the parent NetworkEditor. Painting fills and strokes the layout's form shape, shifted by the
 * component-origin offset. It then draws a resize knob, any client painter output and
 * incompleteness markers on top.
 */
package de.zalvitro.network;

import de.zalvitro.network.actions.EntityNodeManipulatable;
import de.zalvitro.network.schema.Layout;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ToolTipManager;

/**
 * Visual Representation of a vertex in the network,
 * i.e. a swing widget whose boundaries equal that of an {@link EntityLayout}.
 */
@SuppressWarnings("serial")
class EntityNode extends JComponent
		implements Entity.Listener, EntityLayout.Listener, EntityNodeManipulatable {

	/**
	 * Side length of the triangular resize knob drawn at the bottom-right corner;
	 * locationInResizeHandle uses the same size for hit testing.
	 */
	static final int RESIZE_KNOB_SIZE = 13;
	static final Cursor HAND_CURSOR = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
	/**
	 * Vertices (0,0), (0,-13) and (-13,0) are relative to the bottom-right corner, so the triangle
	 * points into the component.
	 */
	private static final Polygon RESIZE_KNOB = new Polygon(
			new int[] { 0, 0, -RESIZE_KNOB_SIZE },
			new int[] { 0, -RESIZE_KNOB_SIZE, 0 }, 3);

	private final Entity<? extends EntityClient> model;
	private final EntityLayout entityLayout;
	/**
	 * Components at this index and above come from the customizer; release passes only those to
	 * uninstallComponent.
	 */
	private final int firstCustomComponentIndex;
	/**
	 * Offset between the layout position and the component origin: componentOriginX/Y subtract it,
	 * and paintComponent translates by it before drawing the form.
	 */
	private float offsetComponentOriginX, offsetComponentOriginY;
	
	/**
	 * Recursively walks a component and its nested panels for uninstalling.
	 */
	static void uninstallComponent(final JComponent c) {
		// Descends depth-first into JPanel children only; each child is cast to JComponent.
		if (c instanceof JPanel) {
			final JPanel p = (JPanel) c;
			final int n = p.getComponentCount();
			for (int i = 0; i < n; i++) {
				 uninstallComponent((JComponent) p.getComponent(i));
			}
		}
		if (c instanceof AbstractButton || c instanceof JTable) { 
		}
	}

	EntityNode(final EntityLayout el) {
		setCursor(HAND_CURSOR);
		setLayout(new NodeLayoutManager(this));
		setOpaque(false);
		setBorder(null);
		// init fields before adding any components:
		model = el.getClient().e();
		model.addEntityListener(this);
		entityLayout = el;
		entityLayout.addEntityLayoutListener(this);
		ToolTipManager.sharedInstance().registerComponent(this);
		// Icon-LayoutInfo can be null:
		final Layout iconLayout = model.getType().getIconLayoutInfo();
		if (iconLayout != null) {
			// The icon label is added first, and iconLabel later finds it again by its non-null
			// icon.
			add(new JLabel(model.nodeIcon(), JLabel.CENTER), iconLayout);
		}
		// updateAttribute later reads labels back by component index through labelIndex, so the
		// order of these installs matters.
		for (AttributeType at : model.getType().attrTypes) {
			at.installIn(this);
		}
		// Recorded after the built-in components and before customizeEntityNode runs, so this
		// marks where the customizer's components begin.
		firstCustomComponentIndex = getComponentCount();
		EntityClient ec = model.client();
		setComponentPopupMenu(model.application().getEntityNodeContextMenu());
		if (ec instanceof EntityNodeCustomizer) {
			((EntityNodeCustomizer) ec).customizeEntityNode(this, el);
		}
	}

	@Override
	public boolean isFocusable() {
		return false;
	}

	@SuppressWarnings("unchecked")
	void release() {
		model.removeEntityListener(this);
		entityLayout.removeEntityLayoutListener(this);
		ToolTipManager.sharedInstance().unregisterComponent(this);
		for (int i = firstCustomComponentIndex, n = getComponentCount(); i < n; i++) {
			uninstallComponent((JComponent) getComponent(i));
		}
	}
	
	@Override
	public void edit() {
		Point screenPos = getLocationOnScreen();
		EntityLayout layout = getEntityLayout();
		// Opens the editor 20 px to the right of the node's layout width, level with the node's
		// top edge on screen.
		layout.entity().showEntityEditor(false, new Point(
					screenPos.x + layout.getWidth() + 20 , screenPos.y));
	}
	
	// ********** GENERIC ACCESSORS ***********************************************/
	@Override
	public final EntityLayout getEntityLayout() {
		return entityLayout;
	}
	
	@Override
	public final NetworkEditorPanel getNetworkEditorPanel() {
		return editor().networkEditorPanel();
	}
	
	/** convenience use only! */
	Entity<? extends EntityClient> getModel() {
		return model;
	}
	
	/** convenience use only! */
	EntityClient<? extends EntityClient> client() {
		return model.client();
	}
	
	/** convenience use only! */
	NetworkLayout networkLayout() {
		return entityLayout.getNetworkLayout();
	}
	
	/**
	 * Sets the offset by which the component origin lies away from the layout position.
	 */
	void setOffsetComponentOrigin(float dx, float dy) {
		offsetComponentOriginX = dx;
		offsetComponentOriginY = dy;
	}
	int componentOriginX() {
		// For example, a layout x of 100 and an offset of 4.7 gives 96, because the float offset
		// is truncated.
		return entityLayout.getX() - (int) offsetComponentOriginX;
	}
	int componentOriginY() {
		return entityLayout.getY() - (int) offsetComponentOriginY;
	}

	void setLayer(final int layer) throws IllegalArgumentException {
		assert client() == entityLayout.getClient();
		entityLayout.setLayer(layer);
	}
	
	
	/**
	 * Keeps the component's size but replaces its location with the logical origin derived from
	 * the layout.
	 */
	final void logicalBounds(Rectangle r) {
		getBounds(r);
		r.setLocation(componentOriginX(), componentOriginY());
	}

	NetworkEditor editor() {
		// Returns null when there is no parent; unlike getNetworkEditor, it casts without checking
		// the parent's type.
		return (NetworkEditor) getParent();
	}

	
	boolean isResizableAndSelected() {
		return model.isResizable() && isSelected();
	}
	
	boolean isSelected() {
		final NetworkEditor networkEditor = getNetworkEditor();
		return networkEditor != null && networkEditor.isSelected(this);
	}

	private NetworkEditor getNetworkEditor() {
		final Container parent = getParent();
		return parent instanceof NetworkEditor ? (NetworkEditor) parent : null;
	}

	// *********** TOOL TIP ***********************************************************
	@Override
	public String getToolTipText() {
		return model.toolTipText();
	}

	// *********** CELLS FOR COMPONENTS *********************************************************
	List<EntityNode> componentNodes() {
		return collectNodes(getModel().components());
	}
	List<EntityNode> allComponentNodesAndMe() {
		return collectNodes(getModel().meAndAllDescendants());
	}
	List<EntityNode> componentNodesObligatory() {
		return collectNodes(getModel().componentsObligatory());
	}
	/**
	 * Clients with no node in the editor are skipped, so the result can be shorter than the input;
	 * empty input returns the immutable empty list without touching the editor.
	 */
	List<EntityNode> collectNodes(List<EntityClient<?>> clients) {
		if (clients.isEmpty()) {
			return Collections.emptyList();
		}
		final NetworkEditor editor = editor();
		final ArrayList<EntityNode> nodes = new ArrayList<>(clients.size());
		for (final EntityClient<?> c : clients) {
			final EntityNode compNode = editor.nodeOf(c);
			if (compNode != null) {
				nodes.add(compNode);
			}
		}
		return nodes;
	}

	EntityNode aggregateNode() {
		final EntityClient aggr = model.aggregate();
		if (aggr == null) {
			return null;
		}
		return editor().nodeOf(aggr);
	}

	// *********** PAINTING: SIZING *************************************************
	@Override
	public boolean contains(final int x, final int y) {
		assert form() != null;
		if (!super.contains(x, y)) {
			return false;
		} else {
			// Any extra insets make the whole bounding box hittable, and the shape test is
			// skipped.
			if(entityLayout.extraInsets() != null)
				return true;
			// The point is shifted up and left by half the border width before testing it against
			// the form; for example, a border of 3 gives round(1.5) = 2.
			final int bwHalf = Math.round(getEntityLayout().borderWidth() / 2f);
			final Shape shape = form();
			final Point p = new Point(x - bwHalf, y - bwHalf);
			// expanded nodes are only hit on their rim, not in the inner area
			return (shape.contains(p) &&
					(!getEntityLayout().isExpanded() ||
					 !FormAndSize.containsNarrowed(shape, 18, p)))
					|| (isResizableAndSelected() && locationInResizeHandle(x, y));
		}
	}

	boolean containsSimple(final int x, final int y) {
		return super.contains(x, y);
	}

	boolean locationInResizeHandle(final int x, final int y) {
		// Strict comparison: for a width of 100, only x from 88 to 99 counts, a 12 px band.
		return x > getWidth() - RESIZE_KNOB_SIZE && y > getHeight() - RESIZE_KNOB_SIZE;
	}

	// ********************* CALLBACKS *************************************************
	//@formatter:off
	
	/* (from EntityListener) */
	@Override
	public void attributeChanged(final Attribute attr) {
		// Changes that arrive before the node has a parent are ignored; updateAllAttributes
		// refreshes every label later.
		if (editor() != null) {
			updateAttribute(attr);
			mayUpdateFormAndSize();
		}
	}

	/* (from EntityListener) */
	@Override
	public void associationChanged(final Association assoc) {
		// Association changes only bump the routing dirty count here; this node triggers no
		// repaint.
		if (editor() != null) {
			// routing may be changed:
			editor().networkLayout().incrementDirtyRoutingCount();
		}
	}

	/* (from EntityListener) */
	@Override
	public void aspectChanged(final Entity.Aspect aspect) {
		switch (aspect) {
		case LOOK:
			repaint();
			break;
		case ICON:
			updateIcon();
			break;
		case SPECIAL_PAINTING:
			// Special painting can extend beyond the node, so the editor repaints the bounds grown
			// by 70 px on every side.
			final Rectangle updateRect = getBounds();
			updateRect.grow(70,70);
			editor().repaint(updateRect);
			break;
		case INCOMPLETENESS:
			// Covers the top-left area where paint draws the incompleteness markers, up to 13 x 24
			// plus icons.
			repaint(0, 0, 20, 24);
			break;
		default:
			break;
		}
	}

	/* (from EntityLayoutListener) */
	@Override
	public void aspectChanged(final EntityLayout.Aspect aspect) {
		switch (aspect) {
		case LOCATION:
			assert editor() != null;
			// A location change moves the node within the editor, so the editor is revalidated and
			// repainted rather than this node alone.
			editor().revalidate();
			editor().repaint();
			break;
		case FORM_OR_SIZE:
			updateFormAndSize();
			break;
		default:
			break;
		}
	}
	
	//@formatter:on

	
	// ********************* MATERIALIZING THE MODEL, UPDATES *************************************************
	
	void updateAllAttributes() {
		for (AttributeType at : model.getType().attrTypes) {
			updateAttribute(model.attributeFor(at));
		}
		mayUpdateFormAndSize();
		// For expandable layouts, icon labels show only while collapsed and all other components
		// only while expanded, because visibility is isIcon != isExpanded.
		if (entityLayout.isExpandable()) {
			final boolean isExpanded = entityLayout.isExpanded();
			for (final Component comp : getComponents()) {
				final boolean isIcon = comp instanceof JLabel && ((JLabel) comp).getIcon() != null;
				comp.setVisible(isIcon != isExpanded);
			}
		}
	}

	private void updateAttribute(Attribute val) {
		final AttributeType at = val.getAttributeType();
		if (at.isDisplayedInIcons()) {
			((JLabel) getComponent(at.labelIndex)).setText(at.asString(val));
		}
	}

	private void updateIcon() {
		final JLabel iconLabel = iconLabel();
		if (iconLabel != null) {
			final Icon newIcon = model.nodeIcon();
			// Compares references, so setIcon runs only when the model hands out a different icon
			// instance.
			if (iconLabel.getIcon() != newIcon) {
				iconLabel.setIcon(newIcon);
			}
		}
	}

	private JLabel iconLabel() {
		for (final Component comp : getComponents()) {
			if (comp instanceof JLabel && ((JLabel) comp).getIcon() != null) {
				return (JLabel) comp;
			}
		}
		return null;
	}

	private void mayUpdateFormAndSize() {
		final FormAndSize fns = entityLayout.formAndSize();
		// Only a size that follows the layout can change with an attribute, so nodes sized by
		// value or form skip revalidation.
		if (fns.isWidthByLayout() || fns.isHeightByLayout()) {
			updateFormAndSize();
		}
	}

	void updateFormAndSize() {
		revalidate();
		final Component p = getParent();
		if (p instanceof NetworkEditor) {
			NetworkEditor editor = (NetworkEditor) p;
			editor.revalidate();
			editor.repaint();
		}
	}

	// *********** PAINT! *************************************************
	
	@Override
	public boolean isValidateRoot() {
		// Because this node is a validate root, revalidate stops here, which is why
		// updateFormAndSize revalidates the editor explicitly.
		return true;
	}
	
	@Override
	public void paint(Graphics g) {
	    	// Hidden nodes are not painted at all unless the panel displays hidden entities, in
	    	// which case they use the PALE_PAINT composite.
	    	boolean displayHidden = getNetworkEditorPanel().isDisplayHiddenEntities();
	    	boolean isHidden = getEntityLayout().getDisplayMode() == EntityLayout.DisplayMode.hidden;
	    	if (isHidden && !displayHidden) {
	    	    	return;
	    	}
		Graphics2D g2 = (Graphics2D) g;
	    	g2.setComposite(isHidden && displayHidden ? NetworkEditor.PALE_PAINT : AlphaComposite.SrcOver);
		super.paint(g2);
		if (isResizableAndSelected()) {
			final int w = getWidth();
			final int h = getHeight();
			g2.setColor(Color.darkGray);
			// Translates to the bottom-right corner so the knob's corner-relative coordinates
			// apply, then draws two white grip lines and translates back.
			g2.translate(w, h);
			g2.fillPolygon(RESIZE_KNOB);
			g2.setColor(Color.white);
			g2.drawLine(-RESIZE_KNOB_SIZE + 4, -2, -2, -RESIZE_KNOB_SIZE + 4);
			g2.drawLine(-6, -2, -2, -6);
			g2.translate(-w, -h);
		}
		// The client painter draws on the editor's global graphics, not on this node's graphics.
		if(client() instanceof EntityNodePainter) {
			((EntityNodePainter)client()).paint(editor().getGlobalGraphics(), entityLayout);
		}
		if (getNetworkEditorPanel().isIndicateIncompleteness()) {
			Composite compositeToBeRestored = g2.getComposite();
			// Markers are drawn at half opacity and the previous composite is restored afterwards.
			// The red box is 13 px tall for one kind of incompleteness and 24 px for both. The
			// association icon moves down 11 px when the attribute icon is also drawn.
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .5f));
			int offset = 0;
			int incplAttr = model.incompleteAttrTypesCount();
			int incplAssoc = model.incompleteAssocTypesCount();
			if (incplAttr > 0 || incplAssoc > 0) {
				g2.setColor(Color.RED);
				if (incplAttr > 0 && incplAssoc > 0) {
					g2.fillRect(0, 0, 13, 24);				
				} else {
					g2.fillRect(0, 0, 13, 13);					
				}
				if (incplAttr > 0) {
					g2.drawImage(TypesTreeNode.ATTRIBUTE_ICON.getImage(), -4, -3, null);
					offset = 11;
				}
				if (incplAssoc > 0) {
					g2.drawImage(TypesTreeNode.ASSOC_ICON.getImage(), -2, -3 + offset, null);				
				}
			}
			g2.setComposite(compositeToBeRestored);
		}
	}
	
	@Override
	public void paintComponent(final Graphics g) {
		final NetworkEditor editor = editor();
		// Before an expanded node paints, the associations of the previously painted expanded
		// node's components are drawn. This node then becomes lastExpandedPainted, a field shared
		// across paints on the editor.
		if (entityLayout.isExpanded()) {
			final EntityNode lastExpanded = editor.lastExpandedPainted;
			if (lastExpanded != null) {
				editor.paintAssocsFor(lastExpanded.componentNodes());
			}
			editor.lastExpandedPainted = this;
		}
		final Graphics2D g2 = (Graphics2D) g;
		super.paintComponent(g2);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		// Antialiasing is enabled only for drawing the form and is switched off again at the end.
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		final NodeStyle style = model.nodeStyle();
		final float bw = getEntityLayout().borderWidth();
		g2.translate(offsetComponentOriginX, offsetComponentOriginY);
		Color col = style.getInnerColor();
		// A null inner color falls back to the graphics background.
		g2.setColor(col == null ? g2.getBackground() : col);
		g2.fill(form());
		col = style.getBorderColor();
		// A border is drawn only for a positive width and a non-null color, and the previous
		// stroke is restored afterwards.
		if (bw > 0 && col != null) {
			final Stroke currentStroke = g2.getStroke();
			g2.setStroke(style.getBorderStroke());
			g2.setColor(col);
			g2.draw(form());
			g2.setStroke(currentStroke);
		}
		g2.translate(-offsetComponentOriginX, -offsetComponentOriginY);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}
	
	private Shape form() {
		return entityLayout.formAndSize().getForm();
	} 
}
