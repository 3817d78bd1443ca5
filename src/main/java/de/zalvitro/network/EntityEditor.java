/*
 * Builds a Swing panel that edits one entity of a given type, with one input field per attribute
 * type grouped into tabs by attribute group, plus reflectively created custom tabs and custom
 * action buttons. showEntityInDialog wraps the panel in a dialog and binds the entity through
 * setModel, which registers the editor as entity and network listener and loads the field values.
 * Edits go back through acceptValues: an undo snapshot, a syntax check, the client's acceptEntity
 * with the UserInputs delegate, a semantic check, then acceptance of each field and custom tab,
 * and finally an ACCEPTED aspect event. Closing runs acceptAndProceed, and removing the panel from
 * its parent disposes the dialog, while release deregisters every listener. The listener callbacks
 * keep fields, title and window icon in step with later model and network changes.
 */
package de.zalvitro.network;

import de.zalvitro.network.schema.CustomTab;
import de.zalvitro.network.schema.EditorConfiguration;
import de.zalvitro.network.uiservice.UIUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * This class provides the entity editor GUI for a single entity, which can be
 * shown in a dialog.
 *
 * @param <T>
 *            The erased client class, which must be derived from
 *            EntityClient.
 */
@SuppressWarnings("serial")
public class EntityEditor<T extends EntityClient> extends JPanel
		implements Network.Listener, Entity.Listener, SlotOwner {

	/**
	 * Holds one AttributesPane per attribute group plus the custom tabs; setModel swaps it with
	 * placeHolder in the CENTER slot.
	 */
	private final JTabbedPane tabbedPane;
	private final JToggleButton infoButton;
	private final JButton okButton;
	/**
	 * Shown in the CENTER slot instead of the tabs when setModel gets zero or several entities.
	 */
	private final JLabel placeHolder;
	private final ArrayList<CustomEditorTab<T>> cetList;
	/**
	 * Position i holds the field for attrTypes[i]; inputFieldOf and updateUIFor index this array
	 * by an attribute's index.
	 */
	private final InputField<?>[] inputFields;
	/**
	 * Handed to the client's acceptEntity so the client reads the values the user entered.
	 */
	private final UserInputs<T> userInputsDelegate;
	private final EntityType<T> entityType;
	/**
	 * Null until setModel binds an entity and set back to null by release.
	 */
	private Entity<T> model;

	@SuppressWarnings("unchecked")
	EntityEditor(EntityType<T> type) {
		super(new BorderLayout(4, 0));
		setFocusCycleRoot(true);
		entityType = type;
		model = null;
		userInputsDelegate = new UserInputs<>(this);
		tabbedPane = new JTabbedPane();
		// Initial visibility of the info texts comes from the user preference, false when no
		// preference is stored.
		boolean showInfo = application().userPrefs().showInfoAsDefault.get(false);
		String defaultAttributesGroup = type.defaultAttributesGroup();
		AttributeType<?>[] attrTypes = type.attrTypes;
		inputFields = new InputField[attrTypes.length];
		Map<String, AttributesPane> groupsAlreadyInstalled = new HashMap<>();
		for (int i = 0; i < attrTypes.length; i++) {
			String group = attrTypes[i].group();
			// Attributes with an empty group name go into the type's default group.
			if (group.length() == 0) {
				group = defaultAttributesGroup;
			}
			AttributesPane pane;
			// Attributes with the same group share one pane, so each group produces exactly one
			// tab.
			if (groupsAlreadyInstalled.containsKey(group)) {
				pane = groupsAlreadyInstalled.get(group);
			} else {
				pane = new AttributesPane();
				groupsAlreadyInstalled.put(group, pane);
				String groupTitle = application().i18nEntityTypeInherited(type.clientClass(),
						group + "-GROUP", group);
				// The default group tab is inserted at index 0 even if other groups were created
				// earlier, e.g. groups "A" then "" give the tab order default, A.
				if (group.equals(defaultAttributesGroup)) {
					tabbedPane.insertTab(groupTitle, null, pane, null, 0);
				} else {
					tabbedPane.addTab(groupTitle, pane);
				}
			}

			@SuppressWarnings("rawtypes") InputField inpField = attrTypes[i].constructInputField();

			// Each field is initialized with this editor as its owner before it is stored and laid
			// out.
			inpField.initializeActualValue(this);
			inputFields[i] = inpField;
			pane.addInputField(inpField);
			inpField.setInfoTextVisible(showInfo);
		}
		// Only AttributesPanes are in the tabbed pane here, because custom tabs are inserted
		// afterwards; the cast depends on this order.
		for (Component comp : tabbedPane.getComponents()) {
			((AttributesPane) comp).addFiller();
		}
		cetList = new ArrayList<>();
		for (CustomTab tabInfo : type.getCustomEditorTabInfos()) {
			try {
				// Needs an accessible no-argument constructor; a failure is logged and that tab is
				// left out while the others are still installed.
				CustomEditorTab<T> cet = tabInfo.customClass().newInstance();
				cet.initializeCustomComponent(this);
				cetList.add(cet);
				// Clamps the requested index into 0..tabCount, e.g. tabIndex 7 with 3 tabs appends
				// at 3 and a negative index inserts first.
				tabbedPane.insertTab(tabInfo.title(), null, cet.customComponent(), tabInfo.tooltip(),
						Math.max(0, Math.min(tabInfo.tabIndex(), tabbedPane.getTabCount())));
			} catch (IllegalAccessException | InstantiationException ex) {
				NetworkApplication.getLogger().log(Level.SEVERE,
						"Exception while installing " + "custom entity editor tabs", ex);
			}
		}
		placeHolder = new JLabel();
		placeHolder.setHorizontalAlignment(SwingConstants.CENTER);
		// Gray with low alpha, so the placeholder text is faint.
		placeHolder.setForeground(new Color(128, 128, 128, 64));
		placeHolder.setFont(placeHolder.getFont().deriveFont(Font.ITALIC, 24f));
		// A zero minimum size keeps the large italic text from forcing a minimum dialog size.
		placeHolder.setMinimumSize(new Dimension(0, 0));
		add(placeHolder, BorderLayout.CENTER);
		Insets smallIconInsets = new Insets(1, 1, 0, 0);
		JPanel buttonPanel = new JPanel(new BorderLayout());
		JPanel applyOkPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 6, 2));
		JPanel customPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 6, 2));
		JPanel helpInfoPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 6, 2));
		EditorConfiguration conf = type.clientClass().getAnnotation(EditorConfiguration.class);
		// Without the annotation every optional button is shown; each hide flag removes only its
		// own button.
		if (conf == null || !conf.hideHelpButton()) {
			JButton helpButton = new JButton();
			helpButton.setToolTipText(application().i18n("DIALOG-EEHelp-TOOLTIP"));
			if (UIUtilities.isMacLookAndFeel()) {
				helpButton.putClientProperty("JButton.buttonType", "help");
			} else {
				helpButton.setIcon(Network.getIcon("help.png"));
				helpButton.setMargin(smallIconInsets);
			}
			// The lambda reads model and the selected tab at click time, so help follows the
			// current entity and tab.
			helpButton.addActionListener(e -> application().displayHelp(model.client(), tabbedPane.getSelectedIndex(),
					/* parentFrame = */EntityEditor.this));
			helpInfoPanel.add(helpButton);
		}
		infoButton = new JToggleButton(Network.getIcon("info.png"), showInfo);
		infoButton.setToolTipText(application().i18n("DIALOG-EEInfo-TOOLTIP"));
		infoButton.setMargin(smallIconInsets);
		// Toggling shows or hides the info text of all fields, then repacks the dialog so its size
		// fits the new content.
		infoButton.addItemListener(e -> {
			boolean selected = infoButton.isSelected();
			for (int i = 0; i < inputFields.length; i++) {
				inputFields[i].setInfoTextVisible(selected);
			}
			Dialog d = myDialog();
			if (d != null) {
				d.pack();
			}
		});
		if (conf == null || !conf.hideCloneButton()) {
			JButton cloneButton = new JButton(Network.getIcon("copy.png"));
			cloneButton.setToolTipText(application().i18n("DIALOG-EEClone-TOOLTIP"));
			cloneButton.setMargin(smallIconInsets);
			cloneButton.addActionListener(e -> {
				// Opens another editor window offset 12 px right and 24 px down from this editor's
				// window.
				Point loc = getTopLevelAncestor().getLocation();
				loc.translate(12, 24);
				model.showEntityEditor(false, loc);
			});
			helpInfoPanel.add(cloneButton);
		}
		JButton resetButton = new JButton(Network.getIcon("undo.png"));
		resetButton.setToolTipText(application().i18n("DIALOG-EEReset-TOOLTIP"));
		resetButton.setMargin(smallIconInsets);
		// Reset discards unaccepted edits by reloading every field and custom tab from the model.
		resetButton.addActionListener(e -> setDataFromModel());
		if (conf == null || !conf.hideApplyButton()) {
			JButton applyButton = new JButton(application().i18n("DIALOG-Apply"));
			applyButton.setToolTipText(application().i18n("DIALOG-EEApply-TOOLTIP"));
			applyButton.addActionListener(e -> acceptValues());
			applyOkPanel.add(applyButton);
		}
		okButton = new JButton("OK");
		okButton.setToolTipText(application().i18n("DIALOG-EEOk-TOOLTIP"));
		okButton.addActionListener(e -> {
			// The field that has focus may hold an edit that has not been checked yet, so it is
			// checked before acceptance is tried.
			for (InputField inpField : inputFields) {
				if (inpField.getFocusComponent().isFocusOwner()) {
					inpField.checkValue();
				}
			}
			// The editor closes only when every value was accepted; otherwise it stays open with
			// the warning shown.
			if (acceptValues()) {
				removeFromGUI();
			}
		});
		applyOkPanel.add(okButton);
		helpInfoPanel.add(infoButton);
		helpInfoPanel.add(resetButton);
		for (Class<? extends CustomAction> actionClass : type.getCustomActionClasses()) {
			try {
				// Each action class needs a public constructor taking an EntityEditor; failures
				// are logged and that button is skipped.
				CustomAction action = actionClass.getConstructor(EntityEditor.class).newInstance(this);
				customPanel.add(new JButton(action));
			} catch (IllegalAccessException | IllegalArgumentException | InstantiationException
					| NoSuchMethodException | SecurityException | InvocationTargetException ex) {
				NetworkApplication.getLogger().log(Level.SEVERE,
						"Error while inserting custom actions into entity editor", ex);
			}
		}
		// Apply and OK on the right, custom actions in the middle, help, clone, info and reset on
		// the left.
		buttonPanel.add(applyOkPanel, BorderLayout.EAST);
		buttonPanel.add(customPanel, BorderLayout.CENTER);
		buttonPanel.add(helpInfoPanel, BorderLayout.WEST);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	public NetworkApplication application() {
		return entityType.application();
	}

	/**
	 * Set a new model Entity for this editor.
	 * 
	 * @param entities
	 *            Set of currently acceptable entities to edit.
	 */
	private void setModel(Set<Entity<T>> entities) {
		// Only exactly one entity gets the tab view; 0 shows "No Selection" and 2 or more show
		// "Multiple Selection".
		int n = entities.size();
		Entity<T> newModel;
		if (n == 1) {
			newModel = entities.iterator().next();
			remove(placeHolder);
			add(tabbedPane, BorderLayout.CENTER);
		} else {
			// no model for zero or several entities
			newModel = null;
			placeHolder.setText((n == 0 ? "No" : "Multiple") + " Selection");
			remove(tabbedPane);
			add(placeHolder, BorderLayout.CENTER);
			resetWindowIcon();
		}
		// Work is done only when the model really changes; the old model is released first so its
		// listeners and custom tabs are detached.
		if (newModel != model) {
			if (model != null) {
				release();
			}
			model = newModel;
			for (CustomEditorTab<T> cet : cetList) {
				cet.setModel(model);
			}
			model.addEntityListener(this);
			model.network().addNetworkListener(this);
			updateTitleBorder();
			setWindowIcon(model.windowIcon());
			setDataFromModel();
			// Selects the first tab, which is the default group tab when that group exists.
			if (tabbedPane.getTabCount() > 0) {
				tabbedPane.setSelectedIndex(0);
			}
		}
	}

	/*
	 * Displays the Entity in a Dialog.
	 */
	void showEntityInDialog(Entity<T> entity, Point location) {
		NetworkEditorPanel activeNEP = application().activeNetworkEditorPanel();
		// The dialog's owner is the window of the active network editor panel, or the main frame
		// when there is none.
		Window par = activeNEP == null ? application().getUIProvider().mainFrame()
				: SwingUtilities.windowForComponent(activeNEP);
		JDialog dialog = new JDialog(par);
		// Closing the window goes through acceptAndProceed() instead of closing
		// directly.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent ev) {
				if (acceptAndProceed()) {
					removeFromGUI();
				}
			}
		});
		EditorConfiguration conf = entityType.clientClass().getAnnotation(EditorConfiguration.class);
		// On macOS a small title bar is used unless the annotation sets smallTitleBar to false.
		if ((conf == null || conf.smallTitleBar()) && UIUtilities.IS_MAC_OSX) {
			dialog.getRootPane().putClientProperty("Window.style", "small");
		}
		dialog.getContentPane().add(this);
		// Removing this panel from the content pane disposes the dialog, so removeFromGUI also
		// closes the window.
		dialog.getContentPane().addContainerListener(new ContainerAdapter() {
			@Override
			public void componentRemoved(ContainerEvent ev) {
				if (ev.getChild() == EntityEditor.this) {
					dialog.dispose();
				}
			}
		});
		// The model is set only after the panel sits in the dialog, so myDialog finds it for title
		// and icon, and resetControls finds a root pane.
		setModel(Collections.singleton(entity));
		resetControls();
		dialog.pack();
		if (location == null) {
			dialog.setLocationRelativeTo(dialog.getOwner()); // center dialog
		} else {
			dialog.setLocation(location);
		}
		// Moves the window so it lies fully on the screen device that currently holds the mouse
		// pointer.
		UIUtilities.showWindowCompletelyOnScreen(SwingUtilities.getWindowAncestor(this),
				MouseInfo.getPointerInfo().getDevice().getDefaultConfiguration(), 3);
		dialog.setVisible(true);

	}

	boolean isInfoButtonSelected() {
		return infoButton.isSelected();
	}

	/*
	 * Makes OK the default button, resets the info toggle to the user
	 * preference and focuses the first editable, visible input field.
	 */
	void resetControls() {
		getRootPane().setDefaultButton(okButton);
		infoButton.setSelected(application().userPrefs().showInfoAsDefault.get(false));
		for (InputField field : inputFields) {
			// Focuses the first editable field that is currently showing, normally one on the
			// selected tab.
			if (field.attributeType.isEditable() && field.getFocusComponent().isShowing()) {
				field.getFocusComponent().requestFocusInWindow();
				break;
			}
		}
	}

	public Entity<T> getModel() {
		return model;
	}

	Set<Entity<T>> getModels() {
		return Collections.singleton(model);
	}

	/**
	 * Release comes first; removal from the parent then fires the container listener that disposes
	 * the dialog.
	 */
	public void removeFromGUI() {
		release();
		if (getParent() != null) {
			getParent().remove(this);
		}
	}

	public UserInputs<T> getUserInputs() {
		return userInputsDelegate;
	}

	/**
	 * Deregister from all listeners, then remove the model Entity.
	 */
	void release() {
		// Needs a bound model; model is cleared last because each earlier step reads it.
		model.getType().releaseEntityEditor(this);
		model.network().removeNetworkListener(this);
		model.removeEntityListener(this);
		for (CustomEditorTab cet : cetList) {
			cet.release();
		}
		model = null;
	}

	private void updateTitleBorder() {
		Dialog d = myDialog();
		if (d != null) {
			d.setTitle(model.editorTitle());
		}
	}

	private void resetWindowIcon() {
		Dialog d = myDialog();
		if (d != null) {
			// Falls back to the owner window's icons.
			d.setIconImages(d.getOwner().getIconImages());
		}
	}

	/**
	 * A null icon or a missing dialog leads to the reset, which itself does nothing without a
	 * dialog.
	 */
	private void setWindowIcon(ImageIcon img) {
		Dialog d = myDialog();
		if (img != null && d != null) {
			d.setIconImage(img.getImage());
		} else {
			resetWindowIcon();
		}
	}

	/**
	 * Null while the panel is not inside a dialog; title and icon updates are then skipped.
	 */
	Dialog myDialog() {
		Component comp = getTopLevelAncestor();
		if (comp != null && comp instanceof Dialog) {
			return (Dialog) comp;
		} else {
			return null;
		}
	}

	/**
	 * Called before the editor is closed: if not all values are accepted, asks
	 * whether to save or discard them, or to cancel closing.
	 */
	public boolean acceptAndProceed() {
		// With no tabs there is nothing to edit, so closing goes ahead.
		if (tabbedPane.getComponentCount() == 0) {
			return true;
		}
		// Moving focus out of the selected tab makes its focused field lose focus before the
		// accepted state is read.
		tabbedPane.getSelectedComponent().transferFocus();
		if (isAllValuesAccepted()) {
			return true;
		}
		boolean proceed = false;
		String yesOption = application().i18n("DIALOG-Save");
		int opt = application().showOptionDialog(EntityEditor.this, "DIALOG-EEDiscardOrSave", JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				new String[] {yesOption, application().i18n("DIALOG-Discard"), application().i18n("DIALOG-CancelClose")},
				yesOption);
		// Save closes only if acceptValues succeeds, Discard closes without saving, and Cancel or
		// closing the prompt keeps the editor open.
		switch (opt) {
			case JOptionPane.CLOSED_OPTION:
			case JOptionPane.CANCEL_OPTION:
				proceed = false;
				break;
			case JOptionPane.YES_OPTION:
				proceed = acceptValues();
				break;
			case JOptionPane.NO_OPTION:
				proceed = true;
				break;
			default:
				break;
		}
		return proceed;
	}

	/*
	 * Accepts changes only if all attributes contain valid values.
	 */
	private boolean acceptValues() {
		// The undo snapshot is taken before any value is applied, and also when acceptance fails
		// further on.
		model.network().getUndoManager().saveSnapshot(model.network(), "Change " + model);
		for (InputField<?> inpField : inputFields) {
			// The first syntax error aborts before the client sees any value.
			if (inpField.isSyntaxError()) {
				application().showWarningDialog(EntityEditor.this, "WARN-SyntaxProblems", null);
				return false;
			}
			if (inpField.isSemanticalError()) { // revoked here, re-created
												// below if still present,
												// e.g. Double Key
				inpField.resetSemanticalError();
			}
		}
		try {
			// The client checks and applies the inputs; any exception it throws becomes a semantic
			// warning.
			model.client().acceptEntity(userInputsDelegate);
		} catch (Exception ex) {
			application().showWarningDialog(EntityEditor.this, "WARN-SemanticProblems", ex);
			return false;
		}
		// The client may have set semantic errors on fields while accepting; any such error
		// aborts.
		if (hasSemanticErrors()) {
			application().showWarningDialog(EntityEditor.this, "WARN-SemanticProblems", null);
			return false;
		} else {
			for (InputField<?> inpField : inputFields) {
				try {
					// A duplicate key marks that field and stops; fields earlier in the array have
					// already been accepted.
					inpField.accept();
				} catch (DoubleKeyException ex) {
					inpField.setSemanticalError("Double Key");
					inpField.setAccepted(false);
					JOptionPane.showMessageDialog(EntityEditor.this, ex.getMessage(), null,
							JOptionPane.WARNING_MESSAGE);
					return false;
				}
			}
			// Custom tabs are checked in list order; the first failing one is marked and aborts,
			// passing ones get their mark cleared.
			for (CustomEditorTab cet : cetList) {
				if (!cet.accept()) {
					cet.markError(true);
					return false;
				} else {
					cet.markError(false);
				}
			}
			// This editor also receives the event, and aspectChanged then refreshes the custom
			// tabs.
			getModel().fireAspectChanged(Entity.Aspect.ACCEPTED);
			return true;
		}
	}

	public void checkValues() {
		for (InputField<?> field : inputFields) {
			field.checkValue();
		}
	}

	/**
	 *
	 * @return true if all input fields of this Entity editor are accepted
	 */
	public boolean isAllValuesAccepted() {
		for (InputField<?> inpField : inputFields) {
			if (!inpField.isAccepted()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Overwrites all field values with the model's values and clears the error marks of the custom
	 * tabs.
	 */
	private void setDataFromModel() {
		for (InputField<?> inpField : inputFields) {
			inpField.setDataFromModel(model);
		}
		for (CustomEditorTab cet : cetList) {
			cet.updateUI();
			cet.markError(false);
		}
	}

	final InputField[] inputFields() {
		return inputFields;
	}

	final <E> InputField<E> inputFieldOf(Attribute<E> attr) {
		// Unchecked cast; the element type is taken on trust from the attribute's type parameter.
		return (InputField<E>) inputFields[attr.getAttributeIndex()];
	}

	final void updateUIFor(Attribute<?> attr) {
		inputFields[attr.getAttributeIndex()].updateUI();
	}

	final boolean hasSemanticErrors() {
		for (InputField<?> inpField : inputFields) {
			if (inpField.isSemanticalError()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void attributeChanged(Attribute<?> attr) {
		inputFieldOf(attr).setDataFromModel(model);
		// A change to a key attribute also refreshes the dialog title from model.editorTitle().
		if (attr.getAttributeType().isKey()) {
			updateTitleBorder();
		}
	}

	@Override
	public void associationChanged(Association assoc) {
	}

	@Override
	public void aspectChanged(Entity.Aspect aspect) {
		switch (aspect) {
			case ACCEPTED:
				for (CustomEditorTab cet : cetList) {
					cet.updateUI();
					cet.markError(false);
				}
				break;
			case EDITORTITLE:
				updateTitleBorder();
				break;
			case ICON:
				setWindowIcon(model.windowIcon());
				break;
			// A deleted entity closes its editor.
			case DELETED:
				removeFromGUI();
			default:
		}
	}

	@Override
	public void aspectChanged(Network.Aspect aspect) {
		switch (aspect) {
			// A client state change reloads every field from the model.
			case CLIENT_STATE:
				for (InputField<?> inpField : inputFields) {
					inpField.setDataFromModel(model);
				}
			default:
		}
	}

	@Override
	public void changedSlot(AttributeOrAssociation slot) {
		// Only attributes are expected as slots here; the cast fails for any other kind.
		updateUIFor((Attribute) slot);
	}

	@Override
	public void changedSlotConditionally(AttributeOrAssociation slot) {
	}

	/*
	 * Incomplete counts do not apply to entity editor input fields.
	 */
	@Override
	final public void decrIncompleteCount(SlotType<?> slotType) {
	}

	@Override
	final public void incrIncompleteCount(SlotType<?> slotType) {
	}

	/**
	 * Subclasses are created reflectively with the editor as the only argument, so each needs a
	 * public one-argument constructor that supplies the button label to this constructor.
	 */
	public abstract static class CustomAction<U extends EntityClient> extends AbstractAction {

		protected final EntityEditor<U> myEditor;

		public CustomAction(EntityEditor<U> editor, String buttonLabel) {
			super(buttonLabel);
			myEditor = editor;
		}

	}

}
