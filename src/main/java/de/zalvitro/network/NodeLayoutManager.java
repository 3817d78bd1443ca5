package de.zalvitro.network;

import de.zalvitro.network.schema.Layout;

import java.awt.AWTError;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

import javax.swing.JComponent;

/** Layout manager for the {@link EntityNode}.
 *  <p>
 *  This layout manager offers extended positioning capabilities dependent on the layout settings.<br>
 *  It also manages the size of the node.  Additionally to the node size
 *  <code>NodeLayoutManager</code> calculates an component origin offset representing the
 *  upper left corner of the component area relative to the node border.<br>
 *  The size and component origin offset are only updated when the layout is invalidated.
 *  <p>
 *  For layout design the following settings are used per component:
 *  <ul>
 *    <li><code>distX</code>:&nbsp; if not <code>0</code>, the x position relative to a border of
 *                            the node;<br>
 *                            if positive, x position of the component as distance from the left border;<br>
 *                            if negative, x position of the component as distance from the right border
 *    <li><code>distY</code>:&nbsp; if not <code>0</code>, the y position relative to a border of
 *                            the node;<br>
 *                            if positive, y position of the component as distance from the top border;<br>
 *                            if negative, y position of the component as distance from the bottom border
 *    <li><code>marginX</code>:&nbsp; horizontal margin kept free beside the component;
 *                            on both sides if <code>distX</code> is <code>0</code>,
 *                            otherwise opposite to the fixed distance
 *    <li><code>marginY</code>:&nbsp; vertical margin kept free beside the component;
 *                            on both sides if <code>distY</code> is <code>0</code>,
 *                            otherwise opposite to the fixed distance
 *    <li><code>alignX</code>:&nbsp; stored as the component's x alignment; if <code>distX</code> is
 *                            <code>0</code>, defines the alignment of
 *                            the component regarding to the horizontal axis;<br>
 *                            0.0&nbsp; = left edge<br>
 *                            0.5&nbsp; = centered<br>
 *                            1.0&nbsp; = right edge
 *    <li><code>alignY</code>:&nbsp; stored as the component's y alignment; if <code>distY</code> is
 *                            <code>0</code>, defines the alignment of
 *                            the component regarding to the vertical axis;<br>
 *                            0.0&nbsp; = upper edge<br>
 *                            0.5&nbsp; = centered<br>
 *                            1.0&nbsp; = lower edge
 *  </ul>
 */
class NodeLayoutManager implements LayoutManager2 {

    /** Key for client properties */
    private enum Key { distX, marginX, alignX, distY, marginY, alignY }
    private final EntityNode node;
    private final Dimension size;


    /** Creates layout manager for the specified node */
    NodeLayoutManager(EntityNode target) {
        node = target;
        size = new Dimension();
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
        // Client properties are used to store the constraints, so only JComponents can be added.
        if (!(comp instanceof JComponent)) throw new IllegalArgumentException("cannot add to layout: component must inherit from JComponent");
        JComponent jComp = (JComponent) comp;
        if (constraints instanceof Layout) {
            Layout constr = (Layout) constraints;
            // Zero values are not stored, because get() reads a missing property as 0. Negative
            // margins are clamped to 0.
            if (constr.distX() != 0) jComp.putClientProperty(Key.distX, constr.distX());
            if (constr.marginX() != 0) jComp.putClientProperty(Key.marginX, Math.max(0, constr.marginX()));
            jComp.setAlignmentX(constr.alignX());
            if (constr.distY() != 0) jComp.putClientProperty(Key.distY, constr.distY());
            if (constr.marginY() != 0) jComp.putClientProperty(Key.marginY, Math.max(0, constr.marginY()));
            jComp.setAlignmentY(constr.alignY());
        } else if (constraints instanceof NodeLayoutConstraints) {
            NodeLayoutConstraints constr = (NodeLayoutConstraints) constraints;
            if (constr.distX != 0) jComp.putClientProperty(Key.distX, constr.distX);
            if (constr.marginX != 0) jComp.putClientProperty(Key.marginX, Math.max(0, constr.marginX));
            jComp.setAlignmentX(constr.alignX);
            if (constr.distY != 0) jComp.putClientProperty(Key.distY, constr.distY);
            if (constr.marginY != 0) jComp.putClientProperty(Key.marginY, Math.max(0, constr.marginY));
            jComp.setAlignmentY(constr.alignY);
        } else throw new IllegalArgumentException("Cannot add to layout: constraints must be instance of de.zalvitro.network.schema.Layout or de.zalvitro.network.NodeLayoutConstraints");
    }

    /**
     * Recomputes the node's size and component origin. This is the only place the cached size
     * changes.
     */
    @Override
    public synchronized void invalidateLayout(Container target) {
        checkContainer(target);
        EntityLayout el = node.getEntityLayout();
        FormAndSize fns = el.formAndSize();
        if (fns.isWidthByLayout()) {
            // The form takes its width and/or height from the components only where it is sized by
            // layout.
            if (fns.isHeightByLayout()) el.setSizeNotUpdating(layoutWidth(), layoutHeight());
            else el.setWidthNotUpdating(layoutWidth());
        } else if (fns.isHeightByLayout()) el.setHeightNotUpdating(layoutHeight());
        // Example: border 2.6 rounds to 3, plus 1 gives 4. A form width of 100 becomes 104 and the
        // origin offset is 2.0.
        int bw = StrictMath.round(el.borderWidth())+1;
        int sizeWidth = fns.width + bw;
        int sizeHeight = fns.height + bw;
        float offsetX = bw / 2f;
        float offsetY = offsetX;
        Insets insets = el.extraInsets();
        if (insets != null) {
            sizeWidth += insets.left + insets.right;
            sizeHeight += insets.top + insets.bottom;
            offsetX += insets.left;
            offsetY += insets.top;
        }
        size.setSize(sizeWidth, sizeHeight);
        node.setOffsetComponentOrigin(offsetX, offsetY);
    }

    private int layoutHeight() {
        int h = 0;
        for (int i=0; i<node.getComponentCount(); i++) {
            JComponent jComp = (JComponent) node.getComponent(i);
            int distY = get(jComp, Key.distY);
            int marginY = get(jComp, Key.marginY);
            // Margins on both sides when not fixed. Otherwise the fixed distance plus one margin.
            // Example: height 20, distY −5, marginY 3 gives 28.
            h = StrictMath.max(h, jComp.getPreferredSize().height + (distY == 0 ? 2*marginY : StrictMath.abs(distY)+marginY));
        }
        return h;
    }

    private int layoutWidth() {
        int w = 0;
        for (int i=0; i<node.getComponentCount(); i++) {
            JComponent jComp = (JComponent) node.getComponent(i);
            int distX = get(jComp, Key.distX);
            int marginX = get(jComp, Key.marginX);
            w = StrictMath.max(w, jComp.getPreferredSize().width + (distX == 0 ? 2*marginX : StrictMath.abs(distX)+marginX));
        }
        return w;
    }

    @Override
    public Dimension preferredLayoutSize(Container target) {
        checkContainer(target);
        // Preferred, minimum and maximum all return the same cached instance, so the node has one
        // fixed size.
        return size;
    }

    @Override
    public Dimension minimumLayoutSize(Container target) {
        checkContainer(target);
        return size;
    }

    @Override
    public Dimension maximumLayoutSize(Container target) {
        checkContainer(target);
        return size;
    }

    @Override
    public synchronized float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    @Override
    public synchronized float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    @Override
    public void layoutContainer(Container target) {
        checkContainer(target);
        for (int i=0; i<node.getComponentCount(); i++) {
            JComponent jComp = (JComponent) node.getComponent(i);
            int distX = get(jComp, Key.distX);
            int marginX = get(jComp, Key.marginX);
            int distY = get(jComp, Key.distY);
            int marginY = get(jComp, Key.marginY);
            int nodeW = node.getWidth();
            int nodeH = node.getHeight();
            Dimension dim = jComp.getPreferredSize();
            int w = dim.width;
            int h = dim.height;
            int x, y;
            // Space is taken from the preferred width, before the width is clamped to the margins.
            int space = nodeW - w;
            if (distX == 0) {  // position based on alignment and margins
                if (w > nodeW-2*marginX) w = nodeW-2*marginX;
                // Example: nodeW 100, w 40, align 0.5, margin 10 gives space 60 and x 30. The
                // result is then clamped to [margin, space − margin].
                x = StrictMath.round(space *jComp.getAlignmentX());
                if (x < marginX) x = marginX; else if (x+marginX > space) x = space-marginX;
            } else {  // fixed position relative to borders
                w = StrictMath.min(w, nodeW-StrictMath.abs(distX)-marginX);
                // A negative distance counts from the right edge. Example: nodeW 100, w 40, distX
                // −5 gives x 55, so the right edge is at 95.
                x = distX<0 ? nodeW-w+distX : distX;
            }
            space = nodeH-h;
            if (distY == 0) {  // position based on alignment and margins
                if (h > nodeH-2*marginY) h = nodeH-2*marginY;
                y = StrictMath.round(space *jComp.getAlignmentY());
                if (y < marginY) y = marginY; else if (y+marginY > space) y = space-marginY;
            } else {  // fixed position relative to borders
                h = StrictMath.min(h, nodeH-StrictMath.abs(distY)-marginY);
                y = distY<0 ? nodeH-h+distY : distY;
            }
            jComp.setBounds(x, y, w, h);
        }
    }

    private int get(JComponent c, Key k) {
        Integer result = (Integer) c.getClientProperty(k);
        return result == null ? 0 : result;
    }

    private void checkContainer(Container target) {
        // Sizes and positions are computed from this one node, so each node needs its own manager.
        if (target != node) throw new AWTError("NodeLayout can't be shared");
    }
}
