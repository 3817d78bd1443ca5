package de.zalvitro.network;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Completes tree rows that the visible area of their tree cuts off on the right:
 * while the mouse is over such a row, a popup just beside the visible area shows
 * the rest of the row, painted by the tree's cell renderer. The popup lies outside
 * the visible part of the tree, so it does not hide anything the mouse works on,
 * and the tree's own tooltips stay as they are.
 */
final class ContinuationTooltips {

	private ContinuationTooltips() {
	}

	/**
	 * Starts showing continuations for the rows of the given tree (again registering
	 * an already registered tree does nothing).
	 */
	static void register(JTree tree) {
		// The handler stored under the class key marks the tree as registered.
		if (tree.getClientProperty(ContinuationTooltips.class) != null)
			return;
		Handler handler = new Handler(tree);
		tree.addMouseListener(handler);
		tree.addMouseMotionListener(handler);
		tree.addComponentListener(handler);
		tree.addTreeExpansionListener(handler);
		tree.addTreeSelectionListener(handler);
		tree.putClientProperty(ContinuationTooltips.class, handler);
	}

	/**
	 * Hides a shown continuation of the given tree and stops showing them.
	 */
	static void unregister(JTree tree) {
		Object property = tree.getClientProperty(ContinuationTooltips.class);
		// The instanceof test also covers trees that were never registered, whose property is
		// null.
		if (!(property instanceof Handler))
			return;
		Handler handler = (Handler) property;
		handler.hide();
		tree.removeMouseListener(handler);
		tree.removeMouseMotionListener(handler);
		tree.removeComponentListener(handler);
		tree.removeTreeExpansionListener(handler);
		tree.removeTreeSelectionListener(handler);
		tree.putClientProperty(ContinuationTooltips.class, null);
	}

	/**
	 * Follows the mouse over one tree and shows or hides the continuation popup.
	 */
	private static final class Handler extends MouseAdapter
			implements ComponentListener, TreeExpansionListener, TreeSelectionListener {
		private final JTree tree;
		private Popup popup;
		/** The row whose continuation is shown, -1 for none. */
		private int shownRow = -1;
		/** The latest mouse position over the tree, null when the mouse is outside. */
		private Point mouse;

		Handler(JTree tree) {
			this.tree = tree;
		}

		/** Shows the continuation of the row under the mouse if it is cut off, else hides it. */
		private void update() {
			int row = -1;
			if (mouse != null && tree.isShowing()) {
				// getClosestRowForLocation also returns a row when the mouse is below the last
				// row. The y test keeps only a row that really lies under the mouse.
				int closest = tree.getClosestRowForLocation(mouse.x, mouse.y);
				Rectangle bounds = tree.getRowBounds(closest);
				if (bounds != null && mouse.y >= bounds.y && mouse.y < bounds.y + bounds.height)
					row = closest;
			}
			// The popup is not rebuilt while the mouse stays on the row it already shows.
			if (row == shownRow && popup != null)
				return;
			hide();
			if (row < 0)
				return;
			Rectangle bounds = tree.getRowBounds(row);
			Rectangle visible = tree.getVisibleRect();
			int visibleEnd = visible.x + visible.width;
			// Only a row that starts inside the visible area and runs past its right edge gets a
			// popup. A row lying wholly to the right gets none.
			if (bounds.x + bounds.width <= visibleEnd || bounds.x >= visibleEnd)
				return;
			TreePath path = tree.getPathForRow(row);
			Object value = path.getLastPathComponent();
			// The renderer gets the same state the tree paints with, so the continuation looks
			// like the row.
			Component renderer = tree.getCellRenderer().getTreeCellRendererComponent(tree, value,
				tree.isRowSelected(row), tree.isExpanded(row), tree.getModel().isLeaf(value), row,
				tree.hasFocus() && row == tree.getLeadSelectionRow());
			// The offset is the visible width of the row. A row at x 20 with width 300 and a
			// visible end of 200 gives 180, and a popup width of 300 - 180 + 1 = 121.
			Continuation continuation = new Continuation(renderer, visibleEnd - bounds.x, bounds,
				tree.getBackground(), tree.getForeground());
			Point onScreen = tree.getLocationOnScreen();
			popup = PopupFactory.getSharedInstance().getPopup(tree, continuation,
				onScreen.x + visibleEnd, onScreen.y + bounds.y - 1);
			popup.show();
			shownRow = row;
		}

		void hide() {
			if (popup != null)
				popup.hide();
			popup = null;
			shownRow = -1;
		}

		@Override
		public void mouseMoved(MouseEvent ev) {
			mouse = ev.getPoint();
			update();
		}

		@Override
		public void mouseDragged(MouseEvent ev) {
			// The popup comes back only with the next mouse move.
			mouse = null;
			hide();
		}

		@Override
		public void mouseExited(MouseEvent ev) {
			mouse = null;
			hide();
		}

		/** The selection changes the look of the row: paint it anew. */
		@Override
		public void valueChanged(TreeSelectionEvent ev) {
			if (popup != null) {
				hide();
				update();
			}
		}

		@Override
		public void treeExpanded(TreeExpansionEvent ev) {
			hide();
		}

		@Override
		public void treeCollapsed(TreeExpansionEvent ev) {
			hide();
		}

		/* Scrolling moves the tree in its viewport. */
		@Override
		public void componentMoved(ComponentEvent ev) {
			hide();
		}

		@Override
		public void componentResized(ComponentEvent ev) {
			hide();
		}

		@Override
		public void componentShown(ComponentEvent ev) {
			hide();
		}

		@Override
		public void componentHidden(ComponentEvent ev) {
			hide();
		}
	}

	/**
	 * The part of a row right of the visible area, framed on three sides.
	 */
	private static final class Continuation extends JComponent {
		private static final long serialVersionUID = 1L;
		private final CellRendererPane rendererPane = new CellRendererPane();
		private final Component renderer;
		/** How much of the row lies inside the visible area. */
		private final int hiddenOffset;
		private final Rectangle rowBounds;
		private final Color background;

		Continuation(Component renderer, int hiddenOffset, Rectangle rowBounds, Color background, Color frame) {
			this.renderer = renderer;
			this.hiddenOffset = hiddenOffset;
			this.rowBounds = rowBounds;
			this.background = background;
			add(rendererPane);
			// There is no left edge, so the popup joins the visible part of the row. The extra
			// width and height make room for the border lines.
			setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, frame));
			setPreferredSize(new Dimension(rowBounds.width - hiddenOffset + 1, rowBounds.height + 2));
		}

		@Override
		protected void paintComponent(Graphics g) {
			g.setColor(background);
			g.fillRect(0, 0, getWidth(), getHeight());
			// Shifting left by the visible width puts only the cut-off part of the row inside the
			// popup, one pixel below the top border.
			rendererPane.paintComponent(g, renderer, this, -hiddenOffset, 1, rowBounds.width, rowBounds.height, true);
		}
	}
}
