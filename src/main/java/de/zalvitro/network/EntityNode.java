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
import java.awt.geom.AffineTransform;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;

/** Representation of an {@link Entity} within a {@link NetworkEditor}.
    Holds and maintains only such information which is specific to the
    editor, such as position, size, color, and the representation of
    its {@link Attribute}s.
**/
class EntityNode extends JComponent implements Entity.Listener, EntityLayout.Listener, EntityNodeManipulatable {
  static final int RESIZE_KNOB_SIZE = 13;
  static final Cursor HAND_CURSOR = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
  /**
   * Triangle anchored at the bottom-right corner, with vertices (0,0), (0,-13) and (-13,0).
   * paint() translates to (width, height) before filling it.
   */
  static private final Polygon RESIZE_KNOB = new Polygon(
      new int[] {0, 0, -RESIZE_KNOB_SIZE},
      new int[] {0, -RESIZE_KNOB_SIZE, 0},
      3);
  
  private final Entity<? extends EntityClient> model;
  private final EntityLayout entityLayout;
  /**
   * Components below this index are the icon label and the attribute components built in the
   * constructor. release() uninstalls only from this index on.
   */
  private final int firstCustomComponentIndex;
  private float offsetComponentOriginX;
  private float offsetComponentOriginY;

 /** Recursively uninstalls the component when a component representing a Slot is
    removed from an EntityNode component or when an EntityNode component is being released.
  */
  static void uninstallComponent(JComponent component) {
    // Recurses into every JPanel child. Each child must be a JComponent, or the cast fails.
    if (component instanceof JPanel) {
      JPanel panel = (JPanel) component;
      int count = panel.getComponentCount();
      for (int i = 0; i < count; ++i) {
        uninstallComponent((JComponent) panel.getComponent(i));
      }
    }
    if (component instanceof AbstractButton) {
    } else if (component instanceof JTable) {
    }
  }
  
  EntityNode(EntityLayout layout) {
    setCursor(HAND_CURSOR);
    setLayout(new NodeLayoutManager(this));
    setOpaque(false);
    setBorder(null);
    model = layout.getClient().e();
    model.addEntityListener(this);
    entityLayout = layout;
    entityLayout.addEntityLayoutListener(this);
    ToolTipManager.sharedInstance().registerComponent(this);
    Layout iconLayout = model.getType().getIconLayoutInfo();
    if (iconLayout != null) {
      add(new JLabel(model.nodeIcon(), SwingConstants.CENTER), iconLayout);
    }
    for (AttributeType<?> at: model.getType().attrTypes) {
      at.installIn(this);
    }
    // Captured after the icon label and the attribute components are added, but before the
    // customizer runs. Components the customizer adds therefore start at this index.
    firstCustomComponentIndex = getComponentCount();
    // Customization
    EntityClient ec = model.client();
    setComponentPopupMenu(model.application().getEntityNodeContextMenu());
    if (ec instanceof EntityNodeCustomizer) {
      ((EntityNodeCustomizer) ec).customizeEntityNode(this, layout);
    }
  }
  
  /**
   * Keeps the node out of keyboard focus traversal.
   */
  public boolean isFocusable() {
    return false;
  }
  
  /** Releases this EntityNode. */
  void release() {
    // Undoes the three registrations made in the constructor. A node that is never released stays
    // referenced by its model and its layout.
    model.removeEntityListener(this);
    entityLayout.removeEntityLayoutListener(this);
    ToolTipManager.sharedInstance().unregisterComponent(this);
    int count = getComponentCount();
    for (int i = firstCustomComponentIndex; i < count; ++i) {
      uninstallComponent((JComponent) getComponent(i));
    }
  }
  
  //------------------------------- Option implementation -----------------------------------
  public void edit() {
    // Throws IllegalComponentStateException if the node is not showing on screen.
    Point screenPos = getLocationOnScreen();
    EntityLayout layout = getEntityLayout();
    // The editor opens 20 pixels right of the node's right edge, at the node's screen y.
    layout.entity().showEntityEditor(false, new Point(screenPos.x + layout.getWidth() + 20, screenPos.y));
  }
  
  //-------------------------------------- Client info --------------------------------------
  
  /** Returns the entity layout (location, size, color, etc. information). */
  public final EntityLayout getEntityLayout() {
    return entityLayout;
  }
  
  /** Returns the panel hosting the editor of this node. */
  public final NetworkEditorPanel getNetworkEditorPanel() {
    return editor().networkEditorPanel();
  }
  
  /** Returns the model of this EntityNode */
  Entity<? extends EntityClient> getModel() {
    return model;
  }

  /** Returns the client of this EntityNode */  
  EntityClient<? extends EntityClient> client() {
    return model.client();
  }
  
  /** Returns the network layout of this EntityNode */
  NetworkLayout networkLayout() {
    return entityLayout.getNetworkLayout();
  }
  
  /** For internal use only. Sets both {@link #offsetComponentOriginX} and {@link #offsetComponentOriginY}. */
  void setOffsetComponentOrigin(float dx, float dy) {
    offsetComponentOriginX = dx;
    offsetComponentOriginY = dy;
  }
  
  /** For internal use only. Returns X position of the insets origin, that is the 
    upper left corner of the form, without border and outline extend.
  */
  int componentOriginX() {
    // The int cast truncates the offset, e.g. x 100 with offset 2.5 gives 98.
    return entityLayout.getX() - (int) offsetComponentOriginX;
  }
  
 /** For internal use only. Returns Y position of the insets origin, that is the 
    upper left corner of the form, without border and outline extend.
  */
  int componentOriginY() {
    return entityLayout.getY() - (int) offsetComponentOriginY;
  }

  /** Explicitely sets the layer of the node.
  */
  void setLayer(int layer) throws IllegalArgumentException {
    assert client() == entityLayout.getClient();
    entityLayout.setLayer(layer);
  }
  
  //------------------------------ Location and size ---------------------------------------
  
 /** Stores the bounds of this node into r, located at the component origin. */
  final void logicalBounds(Rectangle r) {
    getBounds(r);
    r.setLocation(componentOriginX(), componentOriginY());
  }

  /** Link to editor */
  NetworkEditor editor() {
    // Unchecked cast. Yields null without a parent and fails for a parent that is not a
    // NetworkEditor. isSelected() uses the tolerant getNetworkEditor() instead.
    return (NetworkEditor) getParent();
  }
 
  boolean isResizableAndSelected() {
    return model.isResizable() && isSelected();
  }
  
  boolean isSelected() {
    NetworkEditor networkEditor = getNetworkEditor();
    return networkEditor != null && networkEditor.isSelected(this);
  }

  private NetworkEditor getNetworkEditor() {
    Container parent = getParent();
    return parent instanceof NetworkEditor? (NetworkEditor) parent : null;
  }

  //------------------------------- Tool tips ----------------------------------------------
  
 /** Returns the tool tip of the model.
  */
  public String getToolTipText() {
    return model.toolTipText();
  }
  
  //------------------------------- Node components -----------------------------------------

 /** Returns a list of Nodes for the direct components of the Entity which 
    are represented in the network, in arbitrary order.
 */
  List<EntityNode> componentNodes() {
    return collectNodes(getModel().components());
  }

 /** Returns a List of all transitive component nodes of an EntityNode 
    including the node itself.
 */
  List<EntityNode> allComponentNodesAndMe() {
    return collectNodes(getModel().meAndAllDescendants());
  }

 /** Returns EntityNodes for directly mandatory components.
  */
  List<EntityNode> componentNodesObligatory() {
    return collectNodes(getModel().componentsObligatory());
  }
  
  List<EntityNode> collectNodes(List<EntityClient<?>> clients) {
    // The shared empty list is immutable, so callers must not add to the result. Clients without a
    // node in this editor are dropped, so the result may be shorter than the input.
    if (clients.isEmpty()) return Collections.emptyList();
    NetworkEditor editor = editor();
    ArrayList<EntityNode> nodes = new ArrayList<EntityNode>(clients.size());
    for (EntityClient<?> c : clients) {
      EntityNode compNode = editor.nodeOf(c);
      if (compNode != null) nodes.add(compNode);
    }
    return nodes;
  }
    
  EntityNode aggregateNode() {
    EntityClient aggr = model.aggregate();
    // Null either when there is no aggregate or when the aggregate has no node in the editor.
    if (aggr == null) return null;
    return editor().nodeOf(aggr);
  }

  /** Tests whether the entity graphically contains the point specified by the argument.
  
   @see #locationInResizeHandle
  */
  public boolean contains(int x, int y) {
    assert form() != null;
    if (!super.contains(x, y)) return false;
    // With extra insets, the whole component bounds count as the node.
    if (entityLayout.extraInsets() != null) {
      return true;
    } else {
      // Half the border width, rounded; a border of 3 gives 2. The point is shifted by it before
      // being tested against the form.
      int bwHalf = Math.round(getEntityLayout().borderWidth() / 2.0f);
      @SuppressWarnings("static-access")
      Shape shape = form();
      Point p = new Point(x - bwHalf, y - bwHalf);
      // && binds tighter than ||. An expanded node only counts an 18-pixel rim inside its form, so
      // its interior is excluded. The resize knob counts even outside the form.
      return shape.contains(p) && (!getEntityLayout().isExpanded() ||
                                   !FormAndSize.containsNarrowed(shape, 18, p)) ||
             isResizableAndSelected() && locationInResizeHandle(x, y);
    }
  }
  
  /** Tests only the component bounds, ignoring the form. */
  boolean containsSimple(int x, int y) {
    return super.contains(x, y);
  }

 /** Tests whether the Location lies in the resize knob of the node.
  */
  boolean locationInResizeHandle(int x, int y) {
    // Strict comparison. For width 100 the knob spans x 88 to 99.
    return x > getWidth() - RESIZE_KNOB_SIZE && y > getHeight() - RESIZE_KNOB_SIZE;
  }

  //---------------------- Keeping the view consistent with the model ----------------------

  public void attributeChanged(Attribute attr) {
    // Events arriving while the node is detached from an editor are ignored.
    if (editor() != null) {
      updateAttribute(attr);
      mayUpdateFormAndSize();
    }
  }
  
  public void associationChanged(Association assoc) {
    if (editor() != null) {
      editor().networkLayout().incrementDirtyRoutingCount();
    }
  }
  
  public void aspectChanged(Entity.Aspect aspect) {
    switch (aspect) {
      case LOOK:
        repaint();
        break;
      case ICON:
        updateIcon();
        break;
      case SPECIAL_PAINTING:
        Rectangle updateRect = getBounds();
        // Special painting is drawn through the editor's global graphics and can reach past the
        // node. A 70-pixel margin on each side is repainted to cover it.
        updateRect.grow(70, 70);
        editor().repaint(updateRect);
        break;
      case INCOMPLETENESS:
        // Redraw incompleteness marker
        repaint(0, 0, 20, 24);
        break;
    }
  }

  public void aspectChanged(EntityLayout.Aspect aspect) {
    switch (aspect) {
      case LOCATION:
        assert editor() != null;
        editor().revalidate();
        editor().repaint();
        break;
      case FORM_OR_SIZE:
        updateFormAndSize();
        break;
    }
  }
  
  /** Updates all attribute labels and the expanded or collapsed state. For internal use only.
  */
  @SuppressWarnings("unchecked")
  void updateAllAttributes() {
    // Labels are refreshed before the form is recomputed, because layout-defined sizes depend on
    // them.
    for (AttributeType at: model.getType().attrTypes) {
      updateAttribute(model.attributeFor(at));
    }
    mayUpdateFormAndSize();
    // Expand/collapse Node.
    if (entityLayout.isExpandable()) {
      boolean isExpanded = entityLayout.isExpanded();
      for (Component comp: getComponents()) {
        boolean isIcon = comp instanceof JLabel && ((JLabel) comp).getIcon() != null;
        // Icon labels are visible only when collapsed; all other components only when expanded.
        comp.setVisible(isIcon != isExpanded);
      }
    }
  }
        
  private void updateAttribute(Attribute attribute) {
    AttributeType at = attribute.getAttributeType();
    if (at.isDisplayedInIcons()) {
      ((JLabel) getComponent(at.labelIndex)).setText(at.asString(attribute));
    }
  }
      
  private void updateIcon() {
    JLabel iconLabel = iconLabel();
    if (iconLabel != null) {
      Icon newIcon = model.nodeIcon();
      // Identity comparison skips setIcon when the icon is unchanged.
      if (iconLabel.getIcon() != newIcon) {
        iconLabel.setIcon(newIcon);
      }
    }
  }
  
  private JLabel iconLabel() {
    // The first JLabel holding an icon is taken as the icon label. Returns null if there is none.
    for (Component comp: getComponents()) {
      if (comp instanceof JLabel && ((JLabel) comp).getIcon() != null) {
        return (JLabel) comp;
      }
    }
    return null;
  }
        
 /** Recomputes form and size if width or height is defined by the layout. */
  private void mayUpdateFormAndSize() {
    FormAndSize fns = entityLayout.formAndSize();
    if (fns.isWidthByLayout() || fns.isHeightByLayout()) {
      updateFormAndSize();
    }
  }
        
 /** Recomputes form and size and rearranges the NetworkEditor.
  */
  void updateFormAndSize() {
    revalidate();
    Component p = getParent();
    if (p instanceof NetworkEditor) {
      NetworkEditor editor = (NetworkEditor) p;
      editor.revalidate();
      editor.repaint();
    }
  }

 /** Allows validation of this node independently of its parent.
  */
  public boolean isValidateRoot() {
    // revalidate() stops at this node, which is why updateFormAndSize() revalidates the editor
    // explicitly.
    return true;
  }

  //------------------------------------- P A I N T I N G ------------------------------------

  /** Takes the hidden display mode of the editor into account. */
  public void paint(Graphics g) {
    boolean displayHidden = getNetworkEditorPanel().isDisplayHiddenEntities();
    boolean isHidden = getEntityLayout().getDisplayMode() == EntityLayout.DisplayMode.hidden;
    // Hidden nodes paint nothing unless the panel displays hidden entities; then they paint pale.
    if (isHidden && !displayHidden) return;
    Graphics2D g2 = (Graphics2D) g;
    g2.setComposite(isHidden && displayHidden? NetworkEditor.PALE_PAINT: AlphaComposite.SrcOver);
    super.paint(g2);
    if (isResizableAndSelected()) {
      int w = getWidth();
      int h = getHeight();
      g2.setColor(Color.darkGray);
      // The knob is drawn relative to the bottom-right corner, and the translation is undone
      // afterwards.
      g2.translate(w, h);
      g2.fillPolygon(RESIZE_KNOB);
      g2.setColor(Color.white);
      // With a knob of 13 the grip lines run from (-9,-2) to (-2,-9) and from (-6,-2) to (-2,-6).
      // 13 / 2 is 6 in integer division.
      g2.drawLine(-RESIZE_KNOB_SIZE + 4, -2, -2, -RESIZE_KNOB_SIZE + 4);
      g2.drawLine(-RESIZE_KNOB_SIZE / 2, -2, -2, -RESIZE_KNOB_SIZE / 2);
      g2.translate(-w, -h);
    }
    if (client() instanceof EntityNodePainter) {
      ((EntityNodePainter) client()).paint(editor().getGlobalGraphics(), entityLayout);
    }
    // Paint incompleteness marker
    if (getNetworkEditorPanel().isIndicateIncompleteness()) {
      // The half-transparent composite is reverted after the marker.
      Composite compositeToBeRestored = g2.getComposite();
      g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
      int offset = 0;
      int incplAttr = model.incompleteAttrTypesCount();
      int incplAssoc = model.incompleteAssocTypesCount();
      if (incplAttr > 0 || incplAssoc > 0) {
        g2.setColor(Color.RED);
        if (incplAttr > 0 && incplAssoc > 0) {
          // The red block is 24 high when both markers are shown, otherwise 13.
          g2.fillRect(0, 0, 13, 24);
        } else {
          g2.fillRect(0, 0, 13, 13);
        }
        if (incplAttr > 0) {
          g2.drawImage(TypesTreeNode.ATTRIBUTE_ICON.getImage(), -4, -3, null);
          // Moves the association icon 11 pixels below the attribute icon.
          offset = 11;
        }
        if (incplAssoc > 0) {
          g2.drawImage(TypesTreeNode.ASSOC_ICON.getImage(), -2, -3 + offset, null);
        }
      }
      g2.setComposite(compositeToBeRestored);
    }
  }
  
  public void paintComponent(Graphics g) {
    NetworkEditor editor = editor();
    if (entityLayout.isExpanded()) {
      // Associations of the previously painted expanded node's components are painted before this
      // node, so this node paints over them. This node then becomes the reference for the next
      // one.
      EntityNode lastExpanded = editor.lastExpandedPainted;
      if (lastExpanded != null) {
        editor.paintAssocsFor(lastExpanded.componentNodes());
      }
      editor.lastExpandedPainted = this;
    }
    Graphics2D g2 = (Graphics2D) g;
    super.paintComponent(g2);
    g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, 
                        RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    // Antialiasing is on only for the form and switched off at the end.
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
                        RenderingHints.VALUE_ANTIALIAS_ON);
    NodeStyle style = model.nodeStyle();
    float bw = getEntityLayout().borderWidth();
    // The form lies at the component origin. The offset is applied for filling and drawing and
    // reverted afterwards.
    g2.translate(offsetComponentOriginX, offsetComponentOriginY);
    Color col = style.getInnerColor();
    // A null inner color falls back to the graphics background.
    g2.setColor(col == null? g2.getBackground(): col);
    g2.fill(form());
    col = style.getBorderColor();
    // The border is drawn only with a positive width and a color, and the previous stroke is
    // restored.
    if (bw > 0.0f && col != null) {
      Stroke currentStroke = g2.getStroke();
      g2.setStroke(style.getBorderStroke());
      g2.setColor(col);
      g2.draw(form());
      g2.setStroke(currentStroke);
    }
    g2.translate(-offsetComponentOriginX, -offsetComponentOriginY);
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
                        RenderingHints.VALUE_ANTIALIAS_OFF);
  }

 /** Returns the form translated into editor coordinates if it is a filled rounded
     rectangle with an arc width of at least 10 and a node width of at least 12,
     otherwise null.
  */
  Shape cardShapeInEditor() {
    Shape form = form();
    if (!(form instanceof RoundRectangle2D) ||
        ((RoundRectangle2D) form).getArcWidth() < 10.0 ||
        model.nodeStyle().getInnerColor() == null ||
        getWidth() < 12) {
      return null;
    }
    // Editor coordinates are the node position plus the component origin offset.
    return AffineTransform.getTranslateInstance(getX() + offsetComponentOriginX,
                                                getY() + offsetComponentOriginY).createTransformedShape(form);
  }
  
  private Shape form() {
    return entityLayout.formAndSize().getForm();
  }
}
