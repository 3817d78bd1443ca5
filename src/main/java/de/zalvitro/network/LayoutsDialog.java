package de.zalvitro.network;

import de.zalvitro.network.routing.RoutingPolicy;
import de.zalvitro.network.uiservice.UIUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Modal dialog managing the layouts of a network: it lists them and lets the
 * user create, copy, rename and delete layouts, open a layout in an editor and
 * change the settings of the selected layout (showing its name in the editor
 * title, background colour, automatic display of new objects, routing policy).
 */
public class LayoutsDialog extends JDialog {

	private final Network network;
	private final NetworkApplication application;

	private final DefaultListModel<NetworkLayout> layoutsModel = new DefaultListModel<>();
	private final JList<NetworkLayout> layoutsList = new JList<>(layoutsModel);

	private final JButton copyButton;
	private final JButton renameButton;
	private final JButton deleteButton;
	private final JButton openButton;
	private final JCheckBox showNameCheckBox;
	private final JButton colorButton;
	private final JButton defaultColorButton;
	private final JCheckBox autoDisplayCheckBox;
	private final JComboBox<RoutingPolicy> routingPolicyCombo;

	/** true while the controls are filled from the selected layout */
	private boolean updating = false;

	public LayoutsDialog(JFrame owner, Network network) {
		super(owner, true);
		this.network = network;
		this.application = network.application();
		setTitle(application.i18n("LayoutsDialog.Title", network.title()));

		// List of layouts
		layoutsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		layoutsList.setVisibleRowCount(8);
		// The controls are updated once, after the selection has settled.
		layoutsList.addListSelectionListener((e) -> {
			if (!e.getValueIsAdjusting()) {
				updateControls();
			}
		});
		JScrollPane listScroller = new JScrollPane(layoutsList);

		// Buttons acting on the list
		JButton newButton = new JButton(application.i18n("LayoutsDialog.New"));
		newButton.addActionListener((e) -> newLayout());
		copyButton = new JButton(application.i18n("LayoutsDialog.Copy"));
		copyButton.addActionListener((e) -> copyLayout());
		renameButton = new JButton(application.i18n("LayoutsDialog.Rename"));
		renameButton.addActionListener((e) -> renameLayout());
		deleteButton = new JButton(application.i18n("LayoutsDialog.Delete"));
		deleteButton.addActionListener((e) -> deleteLayout());
		openButton = new JButton(application.i18n("LayoutsDialog.Open"));
		openButton.addActionListener((e) -> openLayout());
		JPanel listButtons = new JPanel(new GridLayout(0, 1, 0, 6));
		listButtons.add(newButton);
		listButtons.add(copyButton);
		listButtons.add(renameButton);
		listButtons.add(deleteButton);
		listButtons.add(openButton);
		JPanel listButtonsTop = new JPanel(new BorderLayout());
		listButtonsTop.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));
		listButtonsTop.add(listButtons, BorderLayout.NORTH);

		JPanel listPanel = new JPanel(new BorderLayout());
		listPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
		listPanel.add(new JLabel(application.i18n("LayoutsDialog.Layouts")), BorderLayout.NORTH);
		listPanel.add(listScroller, BorderLayout.CENTER);
		listPanel.add(listButtonsTop, BorderLayout.EAST);

		// Settings of the selected layout
		showNameCheckBox = new JCheckBox(application.i18n("LayoutsDialog.ShowName"));
		showNameCheckBox.addActionListener((e) -> {
			if (!updating) {
				selectedLayout().setNameShowing(showNameCheckBox.isSelected());
			}
		});
		colorButton = new JButton(application.i18n("LayoutsDialog.ChooseColor"));
		colorButton.addActionListener((e) -> chooseBackgroundColor());
		defaultColorButton = new JButton(application.i18n("LayoutsDialog.DefaultColor"));
		defaultColorButton.addActionListener((e) -> {
			selectedLayout().setBackgroundColor(null);
			// updateControls refreshes the swatch and disables this button now that no colour is
			// set.
			updateControls();
		});
		autoDisplayCheckBox = new JCheckBox(application.i18n("LayoutsDialog.AutoDisplayNew"));
		autoDisplayCheckBox.addActionListener((e) -> {
			if (!updating) {
				selectedLayout().setAllowAutomaticDisplayOfNewObjects(autoDisplayCheckBox.isSelected());
			}
		});
		routingPolicyCombo = new JComboBox<>(NetworkApplication.getRoutingPolicies().toArray(new RoutingPolicy[0]));
		routingPolicyCombo.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (value instanceof RoutingPolicy) {
					setToolTipText(((RoutingPolicy) value).getDescription());
				}
				return this;
			}
		});
		// setSelectedItem in updateControls fires action events too, so the updating check keeps
		// refills from writing back to the layout.
		routingPolicyCombo.addActionListener((e) -> {
			RoutingPolicy policy = (RoutingPolicy) routingPolicyCombo.getSelectedItem();
			if (!updating && policy != null) {
				selectedLayout().setRoutingPolicy(policy);
				routingPolicyCombo.setToolTipText(policy.getDescription());
			}
		});

		JPanel settingsPanel = new JPanel(new GridBagLayout());
		settingsPanel.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createEmptyBorder(6, 12, 6, 12),
			BorderFactory.createTitledBorder(application.i18n("LayoutsDialog.Settings"))));
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridwidth = 3;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(3, 6, 3, 6);
		gbc.gridy = 0;
		settingsPanel.add(showNameCheckBox, gbc);
		gbc.gridy = 1;
		settingsPanel.add(autoDisplayCheckBox, gbc);
		gbc.gridwidth = 1;
		gbc.gridy = 2;
		settingsPanel.add(new JLabel(application.i18n("LayoutsDialog.BackgroundColor")), gbc);
		gbc.gridx = 1;
		settingsPanel.add(colorButton, gbc);
		gbc.gridx = 2;
		settingsPanel.add(defaultColorButton, gbc);
		gbc.gridy = 3;
		gbc.gridx = 0;
		settingsPanel.add(new JLabel(application.i18n("LayoutsDialog.RoutingPolicy")), gbc);
		gbc.gridx = 1;
		gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		settingsPanel.add(routingPolicyCombo, gbc);

		// Close button
		JButton closeButton = new JButton(application.i18n("LayoutsDialog.Close"));
		closeButton.addActionListener((e) -> dispose());
		getRootPane().setDefaultButton(closeButton);

		add(listPanel, BorderLayout.NORTH);
		add(settingsPanel, BorderLayout.CENTER);
		add(UIUtilities.getCommandRow(new JButton[] { closeButton }, 1), BorderLayout.SOUTH);

		// This must come last, because updateControls touches every control built above.
		fillList(network.defaultLayout());
		pack();
		setLocationRelativeTo(owner);
	}

	private NetworkLayout selectedLayout() {
		return layoutsList.getSelectedValue();
	}

	/** Refills the list with the network's layouts and selects the given one. */
	private void fillList(NetworkLayout toSelect) {
		layoutsModel.clear();
		for (NetworkLayout layout : network.networkLayouts()) {
			layoutsModel.addElement(layout);
		}
		// If toSelect is null or not in the list, the selection stays empty, and the first layout
		// is selected instead.
		layoutsList.setSelectedValue(toSelect, true);
		if (layoutsList.isSelectionEmpty() && !layoutsModel.isEmpty()) {
			layoutsList.setSelectedIndex(0);
		}
		updateControls();
	}

	/** Shows the settings of the selected layout. */
	private void updateControls() {
		NetworkLayout layout = selectedLayout();
		boolean selected = layout != null;
		copyButton.setEnabled(selected);
		renameButton.setEnabled(selected);
		// The last layout cannot be deleted, so a network always keeps one layout.
		deleteButton.setEnabled(selected && layoutsModel.size() > 1);
		openButton.setEnabled(selected);
		showNameCheckBox.setEnabled(selected);
		colorButton.setEnabled(selected);
		// The short circuit avoids calling into a null layout when nothing is selected.
		defaultColorButton.setEnabled(selected && layout.getBackgroundColor() != null);
		autoDisplayCheckBox.setEnabled(selected);
		routingPolicyCombo.setEnabled(selected);
		if (!selected) {
			return;
		}
		updating = true;
		showNameCheckBox.setSelected(layout.isNameShowing());
		autoDisplayCheckBox.setSelected(layout.isAllowAutomaticDisplayOfNewObjects());
		colorButton.setIcon(new ColorIcon(layout.getBackgroundColor()));
		RoutingPolicy policy = layout.routingPolicyImpl().getMyPolicy();
		routingPolicyCombo.setSelectedItem(policy);
		// The layout's policy must not be null here.
		routingPolicyCombo.setToolTipText(policy.getDescription());
		updating = false;
	}

	/**
	 * Asks for a layout name.
	 * @param proposal name initially shown
	 * @param current the layout being renamed (may keep its name), or null
	 * @return the trimmed new name, or null if cancelled
	 */
	private String askName(String proposal, NetworkLayout current) {
		String name = proposal;
		// The loop asks again on an empty or duplicate name, and only cancelling ends it without a
		// name.
		while (true) {
			name = (String) JOptionPane.showInputDialog(this, application.i18n("LayoutsDialog.EnterName"),
				getTitle(), JOptionPane.QUESTION_MESSAGE, null, null, name);
			if (name == null) {
				return null;
			}
			name = name.trim();
			if (name.isEmpty()) {
				continue;
			}
			NetworkLayout other = layoutNamed(name);
			// Allowing current lets a rename keep its own name. Names are compared after trimming
			// and are case-sensitive.
			if (other == null || other == current) {
				return name;
			}
			JOptionPane.showMessageDialog(this, application.i18n("LayoutsDialog.NameExists", name),
				getTitle(), JOptionPane.WARNING_MESSAGE);
		}
	}

	private NetworkLayout layoutNamed(String name) {
		for (NetworkLayout layout : network.networkLayouts()) {
			if (layout.getName().equals(name)) {
				return layout;
			}
		}
		return null;
	}

	/** Returns "Layout n" with the smallest free n, counting up from the number of layouts plus one. */
	private String unusedNewName() {
		// Counting starts past the layout count. For example, with 3 layouts "n = 4" is tried
		// first, then 5 and so on while a name is taken.
		int n = layoutsModel.size() + 1;
		while (layoutNamed(application.i18n("LayoutsDialog.NewName", n)) != null) {
			n++;
		}
		return application.i18n("LayoutsDialog.NewName", n);
	}

	/** Returns "Copy of name", numbered if that name is taken already. */
	private String unusedCopyName(String originalName) {
		String name = application.i18n("LayoutsDialog.CopyName", originalName);
		String candidate = name;
		// For example, if "Copy of A" is taken, "Copy of A 2", then "Copy of A 3" and so on are
		// tried.
		for (int i = 2; layoutNamed(candidate) != null; i++) {
			candidate = name + " " + i;
		}
		return candidate;
	}

	/**
	 * Creates a new layout in which all objects are hidden (at the places they
	 * have in the default layout), and opens it in an editor.
	 */
	private void newLayout() {
		String name = askName(unusedNewName(), null);
		if (name == null) {
			return;
		}
		NetworkLayout newNL = network.createNetworkLayout(name, false, application.defaultRoutingPolicy(), null, true);
		// every layout holds a geometry for every client of the network
		newNL.addEntityLayoutsFrom(network.defaultLayout());
		newNL.setLayoutsVisible(false, newNL.layoutsInZOrder());
		newNL.incrementDirtyRoutingCount();
		network.setNetworkChanged(true);
		network.createNetworkEditor(newNL);
		fillList(newNL);
	}

	/** Copies the selected layout with all its settings and opens the copy in an editor. */
	private void copyLayout() {
		NetworkLayout original = selectedLayout();
		String name = askName(unusedCopyName(original.getName()), null);
		if (name == null) {
			return;
		}
		NetworkLayout copy = network.newNetworkLayoutAsCopy(name, original);
		network.setNetworkChanged(true);
		fillList(copy);
	}

	private void renameLayout() {
		NetworkLayout layout = selectedLayout();
		String name = askName(layout.getName(), layout);
		if (name != null) {
			layout.setName(name);
			// The model itself is unchanged, so the list is repainted to show the new name.
			layoutsList.repaint();
		}
	}

	/** Deletes the selected layout after confirmation; its editors are closed. */
	private void deleteLayout() {
		NetworkLayout layout = selectedLayout();
		// This repeats the button's enabling rule, so a lone layout is never deleted.
		if (layoutsModel.size() <= 1
			|| JOptionPane.showConfirmDialog(this, application.i18n("LayoutsDialog.ConfirmDelete", layout.getName()),
				getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return;
		}
		// Closing the last editor of a network closes the network: keep one open on another layout
		boolean otherEditorOpen = false;
		for (NetworkEditorPanel nep : application.openPanelsOn(network)) {
			// Any editor on a layout other than the one being deleted counts.
			otherEditorOpen |= nep.networkLayout() != layout;
		}
		// There is more than one layout here. The remaining layout is the first one, or the second
		// one if the first is being deleted.
		NetworkLayout remaining = layoutsModel.get(layoutsModel.get(0) == layout ? 1 : 0);
		// The new editor is opened before the deletion, so the network always keeps at least one
		// editor and is not closed.
		if (!otherEditorOpen) {
			network.createNetworkEditor(remaining);
		}
		network.deleteNetworkLayout(layout);
		fillList(remaining);
	}

	/** Brings the selected layout's editor to front, opening one if there is none. */
	private void openLayout() {
		NetworkLayout layout = selectedLayout();
		for (NetworkEditorPanel nep : application.openPanelsOn(network)) {
			if (nep.networkLayout() == layout) {
				application.getUIProvider().activateNetworkEditor(nep);
				return;
			}
		}
		network.createNetworkEditor(layout);
	}

	private void chooseBackgroundColor() {
		NetworkLayout layout = selectedLayout();
		Color color = JColorChooser.showDialog(this, application.i18n("LayoutsDialog.BackgroundColor"),
			layout.getBackgroundColor());
		// null means the colour dialog was cancelled.
		if (color != null) {
			layout.setBackgroundColor(color);
			updateControls();
		}
	}

	/** Small swatch showing a colour on the colour button; null shows an empty frame. */
	private static class ColorIcon implements Icon {

		private final Color color;

		ColorIcon(Color color) {
			this.color = color;
		}

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			if (color != null) {
				g.setColor(color);
				g.fillRect(x, y, getIconWidth(), getIconHeight());
			}
			g.setColor(c.getForeground());
			// Subtracting 1 keeps the frame inside the 24x12 icon area.
			g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
		}

		@Override
		public int getIconWidth() {
			return 24;
		}

		@Override
		public int getIconHeight() {
			return 12;
		}
	}
}
