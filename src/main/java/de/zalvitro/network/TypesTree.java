package de.zalvitro.network;

import de.zalvitro.network.uiservice.UIUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The tree view of the metamodel.
 */
class TypesTree extends JTree implements MouseListener {

	private static final Font
		TREE_ELEMENT_ITALIC = new Font("SansSerif", Font.ITALIC, 12),
		TREE_ELEMENT_PLAIN = new Font("SansSerif", Font.PLAIN, 12);

	private static final Color
		CREATABLE = Color.black,
		CREATABLE_MISSING = Color.red.darker(),
		NOT_CREATABLE = Color.gray,
		NOT_CREATABLE_MISSING = Color.red;

	private TreePath menuInvoker;

	private JPopupMenu
		abstractTypeMenu,
		concreteTypeMenu,
		slotMenu;

	private AbstractAction
		expandAllAction,
		collapseAllAction;

	private JMenuItem
		showAllMI,
		hideAllMI,
		indicateEntityTypesMI,
		indicateSlotTypesMI;

	private JCheckBoxMenuItem
		hiddenTypesCBMI,
		hiddenAssocsCBMI,
		notUpdatingCBMI;

	/**
	 * The types panel that owns this tree.
	 */
	private final TypesPalettePanel myPanel;

	/**
	 * Creates the tree view of the metamodel.
	 *
	 * @param panel
	 * 			The containing palette panel.
	 * @param emptyModel
	 * 			Needs to be an empty tree model.
	 */
	TypesTree(TypesPalettePanel panel, TreeModel emptyModel) {
		super(emptyModel);
		myPanel = panel;
		setCellRenderer(new Renderer());
		setRowHeight(18);
		setRootVisible(false);
		setShowsRootHandles(true);
		ToolTipManager.sharedInstance().registerComponent(this);
		addMouseListener(this);
		createContextMenu();
	}

	@Override
	public void addNotify() {
		super.addNotify();
		ContinuationTooltips.register(this);
	}

	@Override
	public void removeNotify() {
		super.removeNotify();
		ContinuationTooltips.unregister(this);
	}

	private void createContextMenu() {
		// Create top level tree action menu.
		expandAllAction = new AbstractAction("Expand all subtypes") {
			@Override
			public void actionPerformed(ActionEvent ev) {
				expandOrCollapseTypes(true);
			}
		};
		collapseAllAction = new AbstractAction("Collapse all subtypes") {
			@Override
			public void actionPerformed(ActionEvent ev) {
				expandOrCollapseTypes(false);
			}
		};
		abstractTypeMenu = new JPopupMenu();
		abstractTypeMenu.add(expandAllAction);
		abstractTypeMenu.add(collapseAllAction);
		// Create entity type menu.
		concreteTypeMenu = new JPopupMenu();
		showAllMI = new JMenuItem("Show all");
		showAllMI.addActionListener(ev -> {
				ArrayList<EntityClient> clientList = new ArrayList<>();
				for (TreePath tp
						: commandTargetsOfClass(EntityType.class)) {
					EntityType<? extends EntityClient> type =
							(EntityType<?>) tp.getLastPathComponent();
					if (!type.isAbstract() && !currentNetworkLayout().isHidden(type))
						clientList.addAll(type.clients());
				}
				currentNetworkLayout()
						.setVisibleRecursively(true, clientList);
		});
		concreteTypeMenu.add(showAllMI);
		hiddenTypesCBMI = new JCheckBoxMenuItem("Hidden");
		hiddenTypesCBMI.addActionListener(ev -> {
				boolean hidden = hiddenTypesCBMI.getState();
				for (TreePath tp
						: commandTargetsOfClass(EntityType.class)) {
					EntityType <?> type =
							(EntityType <?>) tp.getLastPathComponent();
					currentNetworkLayout().setHidden(type, hidden);
				}
		});
		concreteTypeMenu.add(hiddenTypesCBMI);
		hideAllMI = new JMenuItem("Hide all");
		hideAllMI.addActionListener(ev -> {
				ArrayList<EntityClient> clientList = new ArrayList<>();
				for (TreePath tp
						: commandTargetsOfClass(EntityType.class)) {
					EntityType<? extends EntityClient> type =
							(EntityType<?>) tp.getLastPathComponent();
					if (!type.isAbstract())
						clientList.addAll(type.clients());
				}
				currentNetworkLayout()
						.setVisibleRecursively(false, clientList);
		});
		concreteTypeMenu.add(hideAllMI);
		concreteTypeMenu.addSeparator();
		indicateEntityTypesMI = new JMenuItem("Indicate incomplete");
		indicateEntityTypesMI.addActionListener(ev -> {
				HashSet<EntityClient> incomplete = new HashSet<>();
				for (TreePath tp
						: commandTargetsOfClass(EntityType.class)) {
					EntityType<? extends EntityClient> type =
							(EntityType<?>) tp.getLastPathComponent();
					if (type.isDirectlyIncomplete()
							&& !currentNetworkLayout().isHidden(type)) {
						type.incompleteEntityClients()
								.forEach(client -> incomplete.add(client));
					}
				}
				currentNetworkEditor().changeSelectionRestrictedTo(null, incomplete, false, false);
		});
		concreteTypeMenu.add(indicateEntityTypesMI);
		concreteTypeMenu.addSeparator();
		concreteTypeMenu.add(expandAllAction);
		concreteTypeMenu.add(collapseAllAction);
		// Create options menu for slot types.
		slotMenu = new JPopupMenu();
		hiddenAssocsCBMI = new JCheckBoxMenuItem("Links hidden");
		hiddenAssocsCBMI.addActionListener(ev -> {
				boolean hidden = hiddenAssocsCBMI.getState();
				for (TreePath tp
						: commandTargetsOfClass(AssociationType.class)) {
					currentNetworkLayout().setHidden(
					  (AssociationType<?>) tp.getLastPathComponent(), hidden);
				}
		});
		slotMenu.add(hiddenAssocsCBMI);
		indicateSlotTypesMI = new JMenuItem("Indicate incomplete");
		indicateSlotTypesMI.addActionListener(ev -> {
				HashSet<EntityClient> incomplete = new HashSet<>();
				for (TreePath tp
						: commandTargetsOfClass(SlotType.class)) {
					SlotType<?> st = (SlotType<?>) tp.getLastPathComponent();
					if (st.isDirectlyIncomplete()) {
						st.incompleteEntityClients()
								.forEach(client -> incomplete.add(client));
					}
				}
				currentNetworkEditor().changeSelectionRestrictedTo(null, incomplete, false, false);
		});
		slotMenu.add(indicateSlotTypesMI);
		notUpdatingCBMI = new JCheckBoxMenuItem("No updating");
		notUpdatingCBMI.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ev) {
				for (TreePath tp
						: commandTargetsOfClass(SlotType.class))
					((SlotType <?>) tp.getLastPathComponent())
							.setNotUpdating(notUpdatingCBMI.getState());
			}
		});
		slotMenu.add(notUpdatingCBMI);
	}

	/**
	 * If the menu invoker is selected, then go through the selection
	 * and return the selected nodes of the given class. The node where the
	 * context menu was invoked is always added to the returned list.
	 *
	 * Terminology:
	 * <ul>
	 * <li>The <strong>menu invoker</strong> is set when invoking a context menu</li>
	 * <li>The <strong>menu command</strong> is the action to be performed
	 * by selecting a menu item. The menu provides a specific set of commands
	 * for each subclass of {@code TypesTreeNode}.</li>
	 * <li>A <strong>command target</strong> of a command of some class {@code aClass}
	 * is either only the menu invoker or a set of selected nodes of class
	 * {@code aClass}. The idea is that if a command is applied to a selected
	 * node the command is applied to all nodes of the same class.</li>
	 * </ul>
	 *
	 * @param aClass The class of the selected nodes to find.
	 * @return The command targets of class {@code aClass}.
	 */
	private ArrayList<TreePath> commandTargetsOfClass(
									Class<? extends TypesTreeNode> aClass) {
		assert aClass.isInstance(menuInvoker.getLastPathComponent());
		ArrayList<TreePath> paths;
		TreeSelectionModel treeSelModel = getSelectionModel(); 
		if (treeSelModel
				.isPathSelected(menuInvoker)) {
			paths = new ArrayList<>(
						treeSelModel.getSelectionCount() + 1);
			for(TreePath tp : getSelectionPaths())
				if (aClass.isInstance(tp.getLastPathComponent()))
					paths.add(tp);
		} else 
			paths = new ArrayList<>(1);
		paths.add(menuInvoker);
		return paths;
	}

	/**
	 * Expands or collapses the subtypes of the command targets.
	 *
	 * @param expand
	 * 			{@code true} if the node and all its subtypes are to be expanded,
	 * 			{@code false} if the node and all its subtypes are to be collapsed.
	 */
	private void expandOrCollapseTypes(boolean expand) {
		if (getSelectionModel().isPathSelected(menuInvoker)) {
			for (TreePath tp : commandTargetsOfClass(EntityType.class))
				if (!isAncestorSelected(tp))
					expandOrCollapseTypes(tp, expand);
		} else
			expandOrCollapseTypes(menuInvoker, expand);
	}

	/**
	 * Returns {@code true} if some proper ancestor of the path is selected.
	 *
	 * @param path
	 * 			The path whose ancestors are checked.
	 * @return
	 * 			{@code true} if an ancestor path is selected.
	 */
	private boolean isAncestorSelected(TreePath path) {
		path = path.getParentPath();
		if (path == null)
			return false;
		else if (getSelectionModel().isPathSelected(path))
			return true;
		else
			return isAncestorSelected(path);
	}

	/**
	 * Expands or collapses the subtypes of the path.
	 *
	 * @param path
	 * 			The path to be expanded or collapsed. The last path component must be
	 * 			an instance of EntityType or the root.
	 * @param expand
	 * 			{@code true} if the node and all its subtypes are to be expanded,
	 * 			{@code false} if the node and all its subtypes are to be collapsed.
	 */
	void expandOrCollapseTypes(TreePath path, boolean expand) {
		TreeNode node = (TreeNode) path.getLastPathComponent();
		// Expand or collapse the subtrees
		if (!node.isLeaf()) {
			// Go through the children
			@SuppressWarnings("unchecked")
			Enumeration<TreeNode> e = (Enumeration<TreeNode>) node.children();
			while (e.hasMoreElements()) {
				TreeNode n = e.nextElement();
				if (n instanceof EntityType)
					expandOrCollapseTypes(path.pathByAddingChild(n), expand);
			}
		}
		// Expand the node or collapse the node
		if (expand) {
			if (node == path.getPathComponent(0) ||
					node instanceof EntityType) {
				expandPath(path.getParentPath());
			}
		} else
			collapsePath(path);
	}

	/**
	 * Returns {@code true} if an entity type is hidden in the current layout.
	 *
	 * @param type
	 * 			An {@code EntityType}.
	 * @return
	 * 			{@code true} if the type is hidden in the current network layout.
	 */
	private boolean isHidden(EntityType<? extends EntityClient> type) {
		return currentNetworkLayout().isHidden(type);
	}

	/**
	 * Returns {@code true} if an association type is hidden in the current layout.
	 *
	 * @param assoc
	 * 			An {@code AssociationType}.
	 * @return
	 * 			{@code true} if the type is hidden in the current network layout.
	 */
	private boolean isHidden(AssociationType<? extends EntityClient> assoc) {
		return currentNetworkLayout().isHidden(assoc);
	}

	/**
	 * @return  {@code true} if the {\em indicate incomplete nodes} option
	 * 			is selected, {@code false} otherwise
	 */
	private boolean isIndicateIncompleteness() {
		return myPanel.isIndicateIncompleteness();
	}

	@Override
	public String convertValueToText(Object value, boolean selected,
					boolean expanded, boolean leaf, int row, boolean hasFocus) {
		String str = "";
		if (value instanceof EntityType) {
			@SuppressWarnings("unchecked")
			EntityType <? extends EntityClient> type =
					(EntityType <? extends EntityClient>) value;
			str = type.name();
			if (isHidden(type))
				str = "(" + str + ")";
		} else if (value instanceof SlotType)
			str = ((SlotType <?>) value).label();
		if (((TypesTreeNode) value).isNotUpdating())
			str = "| " + str;
		return str;
	}

	/**
	 * @return
	 * 		The current network editor or {@code null} if unknown.
	 */
	private NetworkEditor currentNetworkEditor() {
		return myPanel.currentNetworkEditor();
	}

	/**
	 * @return
	 * 		The network layout of the current network editor or {@code null}
	 * 		if the editor is unknown.
	 */
	private NetworkLayout currentNetworkLayout() {
		return currentNetworkEditor() == null ? null :
			currentNetworkEditor().networkLayout();
	}

	@Override
	public String getToolTipText(MouseEvent ev) {
		TreePath path = getPathForLocation(ev.getX(), ev.getY());
		return path == null ? null :
			((TypesTreeNode) path.getLastPathComponent()).toolTipText();
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger())
			showTreeContextMenu(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger())
			showTreeContextMenu(e);
	}

	@Override
	public void mouseExited(MouseEvent e) { }

	@Override
	public void mouseEntered(MouseEvent e) { }

	@Override
	public void mouseClicked(MouseEvent e) { }

	/**
	 * Shows the context menu at the current mouse position.
	 *
	 * <p>This method is called by the mouse listener methods to show the
	 * context menu associated with a Types Tree node when a popup trigger
	 * is received.</p>
	 *
	 * <p>The menu invoker is the path corresponding to
	 * the current mouse position or {@code null} if there is none.
	 * The menu to be shown has been set up in
	 * {@link #createContextMenu} and the actions related to the
	 * menu items are bound to the current menu invoker when performed.</p>
	 *
	 * @param e
	 * 			The event indicating the mouse position
	 */
	private void showTreeContextMenu(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();
		menuInvoker = getPathForLocation(x, y);
		if (menuInvoker != null) {
			TypesTreeNode node =
					(TypesTreeNode) menuInvoker.getLastPathComponent();
			if (node instanceof EntityType) {
				@SuppressWarnings("unchecked")
				EntityType <? extends EntityClient> type =
						(EntityType <? extends EntityClient>) node;
				if (type.isAbstract()) {
					abstractTypeMenu.show(this, x, y);
				} else {
					boolean visible = !isHidden(type);
					hiddenTypesCBMI.setSelected(!visible);
					showAllMI.setEnabled(visible);
					hideAllMI.setEnabled(visible);
					indicateEntityTypesMI.setEnabled(visible &&
							node.incompleteness().enableIndicateIncomplete());
					concreteTypeMenu.show(this, x, y);
				}
			} else if (node instanceof SlotType) {
				if (node instanceof AssociationType) {
					hiddenAssocsCBMI.setVisible(true);
					hiddenAssocsCBMI.setSelected(isHidden((AssociationType<?>) node));
				} else 
					hiddenAssocsCBMI.setVisible(false);
				indicateSlotTypesMI.setEnabled(node.incompleteness().enableIndicateIncomplete());
				notUpdatingCBMI.setSelected(((SlotType <?>) node).isNotUpdating());
				slotMenu.show(this, x, y);
			}
		}
	}

	/**
	 * The cell renderer for tree nodes of the Types Tree. The default
	 * {@code foreground} color is replaced by more specific colors,
	 * but selection colors are as inherited.
	 */
	private static class Renderer extends DefaultTreeCellRenderer {

		private Image incompleteBadge;

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean selected, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(
					tree, value, selected, expanded, leaf, row, hasFocus);
			TypesTreeNode node = (TypesTreeNode) value;
			setIcon(node.icon());
			incompleteBadge = ((TypesTree) tree).isIndicateIncompleteness() ?
								node.incompleteness().badge() : null;
			setFont(UIUtilities.uiFont(TREE_ELEMENT_PLAIN));
			setForeground(Color.black);
			if (value instanceof EntityType) {
				@SuppressWarnings("unchecked")
				EntityType <? extends EntityClient> type =
						(EntityType <? extends EntityClient>) value;
				if (type.isAbstract() || type.allowsManualCreation())
					setForeground(type.isMissingEntities() ?
							CREATABLE_MISSING : CREATABLE);
				else 
					setForeground(type.isMissingEntities() ?
							NOT_CREATABLE_MISSING : NOT_CREATABLE);
			    setFont(UIUtilities.uiFont(type.isAbstract() ? TREE_ELEMENT_ITALIC : TREE_ELEMENT_PLAIN));
			} else if (value instanceof SlotType && value instanceof AssociationType) {
				if (((TypesTree) tree).isHidden((AssociationType <?>) value))
					setForeground(Color.gray);
			}
			return this;
		}

		@Override
		public void paint(Graphics graphics) {
			super.paint(graphics);
			if (incompleteBadge != null)
				graphics.drawImage(incompleteBadge, 0, 11, null);
		}
	}
}
