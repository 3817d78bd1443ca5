/*
 * Shows a palette as a tree that mirrors a directory on disk. Each category node is a directory
 * and each template node is a file; a type node is an entity client class, stored only as a
 * "<classname>.class" line in its category's index file. populatePalette walks the directories
 * recursively to build the nodes, taking the order from each index file. Every structural change
 * (insert, rename, delete, drag&drop) first updates the Swing model and then calls
 * refreshPaletteIndex on the affected category, so the index file follows the children's order.
 * The single selection decides which context menu actions are enabled and where new entries go.
 * Drag&drop clones the dragged node, inserts the copy at the target, moves or copies its files,
 * and on a move removes the dragged node itself in exportDone.
 */
package de.zalvitro.network;

import com.formdev.flatlaf.extras.FlatSVGIcon;

import de.zalvitro.network.actions.PaletteAddTypeAction;
import de.zalvitro.network.actions.PaletteCreateCategoryAction;
import de.zalvitro.network.actions.PaletteCreateTemplateAction;
import de.zalvitro.network.actions.PaletteRebuildAction;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DropMode;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A tree for showing the palette in the {@link TypesPalettePanel}.
 * <p>
 * The nodes of the tree are built from the content of a palette directory.
 * Each type of the palette is represented by a {@link PaletteNodeType}, each
 * category directory and template file by a {@link PaletteNodeFile}. The order
 * of the entries of a category is kept in an index file inside its directory,
 * icons of the entries are kept in a separate icons directory.
 * <p>
 * Outside the authoring mode, entries created by the user get a custom prefix,
 * so that they are kept when the palette is rebuilt from the original palette
 * in the resources folder.
 * <p>
 * The palette tree shows a context menu of various operations that can act on
 * individual palette nodes: creating entities of a selected type, creating
 * categories and templates, adding types, setting icons, renaming and deleting
 * entries. Entries can also be moved or copied via drag&drop.
 */
class PaletteTree extends JTree {
/* palette file names */
  static final String PALETTE_FILENAME         = "Palette";
  /**
   * Name of the file inside each category directory that lists the children's names, one per line,
   * in display order; refreshPaletteIndex writes it and populatePalette reads it.
   */
  private static final String PALETTE_INDEX_FILENAME = "paletteIndex";
  /**
   * Sub directory of a category that holds the icon files of its entries, each named exactly like
   * its entry; populatePalette deletes icon files that match no entry.
   */
  static final String ICONS_DIRECTORY_FILENAME = "paletteIcons";
  /**
   * Marks entries made by the user outside authoring mode. deleteNonCustomElements keeps such
   * entries when the palette is rebuilt. The prefix is stripped again for display and before class
   * loading.
   */
  private static final String CUSTOM_ELEM_PREFIX   = "_";
  /** name of the sub directory, in which saved Palette entries are stored */
  private static final String SAVED_ENTRIES_DIR_NAME = CUSTOM_ELEM_PREFIX + "SAVED ENTRIES";

/* ========================================== TRANSPORT DATA FLAVOURS ========================================= */
  static DataFlavor NODE_FLAVOR;
  static DataFlavor FILE_FLAVOR;
  static DataFlavor[] FLAVOURS;
  static {
    try {
      // The JVM-local object reference MIME type hands the Java object itself across a drag within
      // the same JVM, so the dropped PaletteNode is the clone built in createTransferable, not a
      // serialized form.
      String mimeType = "application/x-java-jvm-local-objectref;class=\"" + PaletteNode.class.getName()+ "\"";
      NODE_FLAVOR = new DataFlavor(mimeType);
      mimeType = "application/x-java-jvm-local-objectref;class=\"" + File.class.getName()+ "\"";
      FILE_FLAVOR = new DataFlavor(mimeType);
      FLAVOURS = new DataFlavor[]{ NODE_FLAVOR, FILE_FLAVOR  };
    } catch (ClassNotFoundException ex) {
      // Only logged; the flavor fields then stay null.
      NetworkApplication.getLogger().log(Level.SEVERE, null, ex);
    }
  }

/* ================================================ PRIVATE STATE ============================================== */
  private final TypesPalettePanel myPanel;

  /**
   * These four actions are built here and kept in fields so that updateEnablement can switch them
   * on every selection change. The category, template, type and rebuild actions come from the
   * application and are not touched by it.
   */
  private AbstractAction createEntitiesAction;
  private AbstractAction setIconAction;
  private AbstractAction renameAction;
  private AbstractAction deleteAction;

  /** do we work in the authoring mode? */
  private final boolean inAuthoringMode;

/* ============================================ CONSTRUCTOR METHODS ============================================ */
  PaletteTree(TypesPalettePanel tpp, TreeModel emptyModel) {
    super(emptyModel);
    
    myPanel = tpp;

    setDragEnabled(true);
    // ON_OR_INSERT lets a drop land on a category row (appended at its end) or between rows
    // (inserted at that index), the two cases that importData handles.
    setDropMode(DropMode.ON_OR_INSERT);
    setTransferHandler(new TreeTransferHandler());
    // Single selection is required, because selectedNode, the actions and the transfer handler all
    // read just one selection path.
    getSelectionModel().setSelectionMode(javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION);

    // Every selection change re-evaluates which context menu actions may run.
    getSelectionModel().addTreeSelectionListener((TreeSelectionEvent evt) -> {
      updateEnablement();
    });

    // Read once. It decides whether new entries get the custom prefix and whether the rebuild
    // action is offered.
    inAuthoringMode = application().isInAuthoringMode();
    if (inAuthoringMode) {
      setBorder(BorderFactory.createLineBorder(Color.red, 3));
    }
    // The root stands for the palette directory itself, so only its children are shown; root
    // handles still let top-level categories expand.
    setRootVisible(false);
    setShowsRootHandles(true);
    setCellRenderer(new Renderer());
    setRowHeight(18);
    // createContextMenu must run before updateEnablement, because it assigns the action fields
    // that updateEnablement dereferences.
    setComponentPopupMenu(createContextMenu());
    updateEnablement();
  }
/* =========================================== INHERITED METHODS ============================================== */
  @Override
  public void addNotify() {
    super.addNotify();
    // Paired with unregister in removeNotify, so the registration lasts only while the tree is
    // part of a displayable hierarchy.
    ContinuationTooltips.register(this);
  }

  @Override
  public void removeNotify() {
    super.removeNotify();
    ContinuationTooltips.unregister(this);
  }
/* ===================================================================================================== */
  @Override
  public DefaultTreeModel getModel() {
    // The cast assumes the model passed to the constructor is a DefaultTreeModel. The covariant
    // override saves a cast at each insertNodeInto, removeNodeFromParent and nodeChanged.
    return (DefaultTreeModel)super.getModel();
  }

/* ============================================ CONTEXT MENU =========================================== */
  private JPopupMenu createContextMenu() {

    createEntitiesAction = new AbstractAction(i18n("ACTION-PaletteCreateEntities")) {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Only a type node can be turned into entities. The editor's dialog gets the network's
        // EntityType for the node's class, and the selection is cleared afterwards.
        PaletteNode selected = selectedNode();
        if (selected != null && selected instanceof PaletteNodeType) {
          myPanel.currentNetworkEditor().showCreateNewEntitiesDialog(entityTypeOfNode ((PaletteNodeType)selected));
          clearSelection();
        }
      }
    };
    createEntitiesAction.putValue(Action.SHORT_DESCRIPTION, i18n("ACTION-PaletteCreateEntities-TOOLTIP"));

    setIconAction = new AbstractAction(i18n("ACTION-PaletteSetIcon")) {
      @Override
      public void actionPerformed(ActionEvent ev) {
        setIcon();
      }
    };
    setIconAction.putValue(Action.SHORT_DESCRIPTION, i18n("ACTION-PaletteSetIcon-TOOLTIP"));

    renameAction = new AbstractAction(i18n("ACTION-PaletteRename")){
      @Override
      public void actionPerformed(ActionEvent ev) {
        rename();
      }
    };
    renameAction.putValue(Action.SHORT_DESCRIPTION, i18n("ACTION-PaletteRename-TOOLTIP"));

    deleteAction = new AbstractAction(i18n("ACTION-PaletteDelete")){
      @Override
      public void actionPerformed(ActionEvent ev) {
        PaletteNode selected = selectedNode();
        // Nothing is deleted unless the user confirms the decision dialog, which receives the
        // entry's display name for its text.
        if (selected != null
            && application().showDecisionDialog(PaletteTree.this,
                    "DIALOG-PaletteDelete", selected.getDisplayName())) {
            // Dispatches to the node's own delete. A file node also removes its file or directory
            // and its icon; every node is then taken out of the model, and its parent's index is
            // rewritten.
            selected.delete(getModel());
        }
      }
    };
    deleteAction.putValue(Action.SHORT_DESCRIPTION, i18n("ACTION-PaletteDelete-TOOLTIP"));

    JPopupMenu contextMenu = new JPopupMenu();
    contextMenu.add(createEntitiesAction);
    contextMenu.addSeparator();
    contextMenu.add(application().getAction(PaletteCreateCategoryAction.class));
    contextMenu.add(application().getAction(PaletteCreateTemplateAction.class));
    contextMenu.add(application().getAction(PaletteAddTypeAction.class));
    contextMenu.addSeparator();
    contextMenu.add(setIconAction);
    contextMenu.add(renameAction);
    contextMenu.addSeparator();
    contextMenu.add(deleteAction);
    // Rebuilding replaces the palette with the one from the resources, so it is offered only
    // outside authoring mode; rebuildPalette asserts the same.
    if (!inAuthoringMode) {
      contextMenu.addSeparator();
      contextMenu.add(application().getAction(PaletteRebuildAction.class));
    }
    return contextMenu;
  }
/* -------------------------------------------------------------------------------------------------- */
  private void updateEnablement() {
    PaletteNode selected = selectedNode();
    // Icon and rename apply only to file nodes. Type nodes take their display name and icon from
    // the class and have no file to rename.
    boolean selEdit = (selected != null && selected instanceof PaletteNodeFile);
    setIconAction.setEnabled(selEdit);
    renameAction.setEnabled(selEdit);
    // Only childless nodes may be deleted, so a category must be emptied first.
    // PaletteNodeFile.delete relies on this when it removes a category directory.
    deleteAction.setEnabled(selected != null && selected.getChildCount() == 0);
    if (selected != null &&  selected instanceof PaletteNodeType) {
      EntityType<?> type = entityTypeOfNode((PaletteNodeType)selected);
      // Creating entities needs a type that permits manual creation and is not hidden in the
      // current editor's network layout.
      createEntitiesAction.setEnabled(type.allowsManualCreation()
              && !myPanel.currentNetworkEditor().networkLayout().isHidden(type));
    } else {
      createEntitiesAction.setEnabled(false);
    }
  }
  
/* =================================================================================================== 
 *   Methods for creations, insertions, editing
 * =================================================================================================== */

  void createTemplate(Collection<EntityClient<?>> clients) {
    // The template content is the active editor's copy of these entities as bytes, so at least one
    // client is required.
    assert !clients.isEmpty();
    
    PaletteNode selected = selectedNode();
    // By default the new entry becomes a sibling placed before the selected node, or the last
    // child of the root when nothing is selected.
    PaletteNodeFile parent  = parentOrRoot(selected);
    // A selected category becomes the parent instead, and clearing selected makes
    // insertPaletteNode append the entry at the category's end.
    if (selected != null && selected.isCategory()) {
      parent = (PaletteNodeFile)selected;
      selected = null;
    }
    // The name is checked against the parent's children before the prefix is added.
    // nameAlreadyInUse matches both the plain and the prefixed form, so the name clashes with
    // neither kind of existing entry.
    String entryName = askForEntryName(parent, "DIALOG-PaletteNewTemplate", "");
    if (entryName == null) {
      return;
    }
    // The entities are copied only once a valid name exists, so cancelling the dialog copies
    // nothing.
    byte[] buffer = application().activeNetworkEditorPanel().copyEntities(clients);
    // at this point, we have a template to copy and a valid template name
    if (!inAuthoringMode) {   /* outside the authoring mode, entries of the user get the custom prefix */
      // For example "Pump" becomes the file name "_Pump", while setNames drops the prefix again
      // for the display name.
      entryName =  makeCustomNodeName(entryName);
    }
    // The template file goes directly into the parent category's directory. Its name is the node's
    // name, which also ties it to its icon file and its index line.
    File newEntry = new File(parent.getFile(), entryName);
    FileOutputStream templateStream = null;
    try {
      templateStream = new FileOutputStream(newEntry);
      templateStream.write(buffer);
      // The node is inserted only after the bytes are written, so a write failure leaves the tree
      // unchanged.
      insertPaletteNode(new PaletteNodeFile(myPanel.application(),entryName, false),
                        selected, parent);
    } catch (IOException ex) {
      displayException(ex);
    } finally {
      // The stream is closed on every path; a failure on close is ignored.
      if (templateStream != null) {
        try {
          templateStream.close();
        } catch (IOException ex) {
        }
      }
    }
  }
  
/* --------------------------------------------------------------------------------------------------- */
  void createCategory() {
    PaletteNode selected = selectedNode();
    PaletteNodeFile parent  = parentOrRoot(selected);
    if (selected != null && selected.isCategory()) {
      parent = (PaletteNodeFile)selected;
      selected = null;
    }
    String entryName = askForEntryName(parent, "DIALOG-PaletteNewCategory", "");
    if (entryName == null) {
      return;
    }
    if (!inAuthoringMode) {
      entryName =  makeCustomNodeName(entryName);
    }
    File newEntry = new File(parent.getFile(), entryName);
    try {
      // mkdir returns false for an existing name or a missing parent. Turning that into an
      // IOException sends it to the same error dialog as other failures.
      if (!newEntry.mkdir()) {
        throw new IOException("Directory for new category could not be created!");
      }
      PaletteNodeFile paletteNode = new PaletteNodeFile(myPanel.application(), entryName, true);
      insertPaletteNode(paletteNode, selected, parent);
    } catch(IOException ex) {
      displayException(ex);
    }
  }
/* -------------------------------------------------------------------------------------------------- */
  void addType() {
    PaletteNode selected = selectedNode();
    PaletteNodeFile parent  = parentOrRoot(selected);
    if (selected != null && selected.isCategory()) {
      parent = (PaletteNodeFile)selected;
      selected = null;
    }
    // Starts empty. After a failed attempt it holds the last name without prefix, so the dialog
    // shows it again for correction.
    String className = "";
    for(;;) {
      className = application().showStringInputDialog(this, "DIALOG-PaletteAddType", className);
      if (className == null) {
        return;
      }
      className = className.trim();
      // The prefix goes onto the class name here; createNodeForType strips it before loading and
      // keeps it only as the custom flag of the node.
      if (!inAuthoringMode) {
        className = makeCustomNodeName(className);
      }
      try {
        // Loading fails for an unknown class, and an abstract class or a non-EntityClient class
        // raises InstantiationException; both cases lead back to the input dialog.
        PaletteNode newNode = parent.createNodeForType(parent.application(),className);
        insertPaletteNode(newNode, selected, parent);
        return;
      } catch (ClassNotFoundException | InstantiationException ex) {
        // Removes the prefix again so the warning and the next dialog show the name as typed.
        className = customNodeNameToSimple(className);
        application().showWarningDialog(null, "DIALOG-PaletteFalseType", ex, className);
      }
    }
  }
  
/* --------------------------------------------------------------------------------------------------- */
  private void insertPaletteNode(PaletteNode newNode, PaletteNode selected, PaletteNodeFile parent) {
    // Example: with children A, B, C and B selected, selIndex is 1 and the new node lands between
    // A and B. With no selected sibling it is 3 and the node goes last.
    int selIndex = (selected == null)? parent.getChildCount() : parent.getIndex(selected);
    getModel().insertNodeInto (newNode, parent, selIndex);
    // Selecting the new node brings it into view and, through the selection listener, updates the
    // action enablement.
    getSelectionModel().setSelectionPath(pathOf(newNode));
    // Rewrites the index from the model's children, so the new position survives the next
    // populatePalette.
    parent.refreshPaletteIndex();
  }  

/* --------------------------------------------------------------------------------------------------- 
 * Methods for accessing the tree from outside
 * --------------------------------------------------------------------------------------------------- */
 
  boolean addType(String className, String[] pathToParent) {
    // pathToParent names the categories from the root down by their file names. A missing step or
    // a step that is not a file node yields false without a dialog.
    PaletteNodeFile parent = locateCategory(pathToParent);
    if (parent == null) {
      return false;
    }
    try {
      PaletteNode newNode = parent.createNodeForType(parent.application(),className);
      // Entries added from outside are always appended at the end of the category.
      insertPaletteNode(newNode, null, parent);
      return true;
    } catch (ClassNotFoundException | InstantiationException ex) {
      application().showWarningDialog(null, "DIALOG-PaletteFalseType", ex, className);
      return false;
    }
  }
/* --------------------------------------------------------------------------------------------------- */
  boolean removeType(String className, String[] pathToParent) {
    // A missing category counts as success, because there is then no type to remove; so does a
    // category without a child of that name.
    PaletteNodeFile parent = locateCategory(pathToParent);
    if (parent == null) {
      return true;
    }
    try {
      // Type nodes are named by class name plus ".class", so "a.B" is looked up as "a.B.class";
      // childNamed also finds the prefixed "_a.B.class".
      PaletteNode node = parent.childNamed(className + ".class");
      if (node != null && node instanceof PaletteNodeType ) {
        node.delete(getModel());
      }
      return true;
    } catch (Exception ex) {
      application().showWarningDialog(null, "DIALOG-PaletteCannotDeleteType", ex, className);
      return false;
    }
  }
/* --------------------------------------------------------------------------------------------------- */
  private PaletteNodeFile locateCategory(String[] path) {
    // An empty path returns the root. Each step is matched through childNamed, by file name or by
    // its prefixed form.
    PaletteNodeFile category = paletteRoot();
    for (String lookFor: path) {
      PaletteNode node = category.childNamed(lookFor);
      if(node == null || !(node instanceof PaletteNodeFile)) {
        return null;
      }
      category = (PaletteNodeFile)node;
    }
    return category;
  }
/* --------------------------------------------------------------------------------------------------- */
  private void rename() {
    // The cast holds because renameAction is enabled only for file nodes.
    PaletteNodeFile selected = (PaletteNodeFile)selectedNode();
    PaletteNodeFile parent = selected.getParent();
    // The current display name, without prefix, is offered as the default answer. The name check
    // covers every child of the parent, the entry itself included.
    String fn = askForEntryName(parent,"DIALOG-PaletteRename", selected.getDisplayName());
    if (fn == null) {
      return;
    }
    // The old icon file must be located before setNames changes the name, because iconFile derives
    // its path from the current name.
    File iconFile = selected.iconFile();
    boolean isCustom = selected.isCustomEntry();
    // A custom entry stays custom: the prefix that was stripped for the offered name is added
    // back.
    if (isCustom) {
      assert !inAuthoringMode;
      fn =  makeCustomNodeName(fn);
    }
    File newFile = new File(parent.getFile(),fn);
    // The file or directory on disk is renamed first; the node's file and display names are then
    // reset from the new name.
    selected.getFile().renameTo(newFile);
    selected.setNames(fn);
    if (iconFile.exists()) {
      // After setNames, selected.iconFile() resolves to the new name, so the icon follows the
      // entry.
      iconFile.renameTo(selected.iconFile());
    }
    // nodeChanged makes the tree repaint the row with the new display name.
    getModel().nodeChanged(selected);
    parent.refreshPaletteIndex();
  }
/* --------------------------------------------------------------------------------------------------- */
  private String askForEntryName(PaletteNode parent, String questionSymbol, String initialAnswer) {
    // Loops until the user gives an acceptable name or cancels (null). Names are rejected if they
    // start with the custom prefix, are reserved meta names, or are already used in parent; for
    // example "_x", "paletteIcons", ".x" or an existing sibling's name.
    for(;;) {
      String entryName = application().showStringInputDialog(this, questionSymbol, initialAnswer);
      if (entryName == null) {
        return null;
      }
      entryName = entryName.trim();
      if (!isCustomNodeName(entryName)
           && !isReservedNameForMetaFile(entryName)
           && !parent.nameAlreadyInUse(entryName)) {
        return entryName;
      }
      application().showWarningDialog(null,"WARN-PaletteNameWrong",null);
    }
  }
/* --------------------------------------------------------------------------------------------------- */
  private void setIcon() {
    // The cast holds because setIconAction is enabled only for file nodes.
    PaletteNodeFile selected = (PaletteNodeFile)selectedNode();
    File f = application().getUIProvider().askForFile(false, false, false, 
      i18n("DIALOG-Choose"), application().getImageFileFilter(), null);
    if (f != null) {
      assert selected != null;
      File iconFile = selected.iconFile();
      try {
        // The chosen image is copied into the icons directory of the entry's parent, under the
        // entry's own name.
        NetworkApplication.copyFile(f, iconFile);
      } catch (IOException ex) {
        displayException(ex);
      }
      Image img;
      try {
        // Reading back the copy decides whether the file is a usable image; ImageIO.read returns
        // null for formats it has no reader for.
        img = ImageIO.read(iconFile);
      } catch (IOException ex) {
        img = null;
      }
      if (img == null) {
        // An unreadable icon file is removed and the node has no icon again, so the renderer keeps
        // its default icon.
        iconFile.delete();
        selected.setIcon(null);
      } else {
        selected.setIcon(EntityType.scaleToTypeIcon (new ImageIcon(img)));
      }
      getModel().nodeChanged(selected);
    }
  }

/* ========== method for resetting the palette directory to an original palette read from resources ========== */
  void rebuildPalette() {
    assert !inAuthoringMode;
    NetworkApplication appl = application();
    if (!appl.showDecisionDialog(this, "DIALOG-PaletteRebuild")) {
      return;
    }
    File userPaletteDir = paletteRoot().getFile();
    // Non-custom leaves are deleted from the tree and the disk depth-first, and a non-custom
    // category goes only once it is empty. What remains are custom entries and the categories that
    // still hold them.
    paletteRoot().deleteNonCustomElements(getModel());

    File savedDir = null;  // null means don't save anything
    // Only when something survived is there anything to keep; otherwise savedDir stays null and
    // the directory is simply overwritten.
    if(paletteRoot().getChildCount() > 0) {
      savedDir = new File(userPaletteDir.getParentFile(), SAVED_ENTRIES_DIR_NAME);
    }
    try {
      if (savedDir != null) {
        // Moves the remaining user palette directory aside, next to it under the saved-entries
        // name, which frees its path for the copy below.
        userPaletteDir.renameTo(savedDir);
      }
      File originalPalette = appl.getResourcesFile(PALETTE_FILENAME);
      // Copies the palette from the resources into the user palette directory.
      NetworkApplication.copyDirectory(originalPalette, userPaletteDir);
      if (savedDir != null) {
        // The saved tree is moved into the fresh palette as a sub directory, e.g. Palette/_SAVED
        // ENTRIES. Its leading prefix makes it a custom entry that a later rebuild keeps.
        savedDir.renameTo(new File(userPaletteDir, SAVED_ENTRIES_DIR_NAME));
      }
    } catch (IOException ex) {
      appl.showErrorDialog(null, "ERROR-PaletteReading", ex);
    }
    // Reached even after an IOException, handing the application the palette directory to
    // initialize the tree from.
    appl.initializePaletteTree(userPaletteDir);
  }

/* ==================================== PRIVATE HELPER METHODS ================================================*/

  /* ------------------------------------------------------------------------------------------------ */
  private PaletteNode selectedNode() {
    // Returns null when nothing is selected. With single selection, the last path component is the
    // one chosen node.
    if (getSelectionCount() == 0) {
      return null;
    }
    Object sel = getSelectionPath().getLastPathComponent();
    if (sel == null) {
      return null;
    }
    return (PaletteNode)sel;
  }
/* ----------------------------------------------------------------------------------------------------- */
  private EntityType<? extends EntityClient> entityTypeOfNode(PaletteNodeType<?> sel) {
    assert sel != null;
    // Looks up the type of the node's class in the current editor's network, not a type stored in
    // the node.
    return myPanel.currentNetworkEditor().network().typeOf(sel.getClientClass());
  }
  
/* ------------------------------------------------------------------------------------------------ */
  private PaletteNodeFile parentOrRoot(PaletteNode selected) {
    // For a top-level entry the parent is the root itself.
    return selected == null? paletteRoot() : selected.getParent();
  }

/* ------------------------------------------------------------------------------------------------ */
  private PaletteNodeFile paletteRoot() {
    return (PaletteNodeFile)getModel().getRoot();
  }

/* ------------------------------------------------------------------------------------------------- */
  private String i18n(String key) {
    return application().i18n(key);
  }

/* ------------------------------------------------------------------------------------------------- */
  private void displayException(Throwable ex) {
    application().showErrorDialog(null, "ERROR-PaletteException", ex);
  }

/* ------------------------------------------------------------------------------------------------- */
  private NetworkApplication application() {
    return myPanel.application();
  }

/* ================================ PRIVATE INNER CLASSES for node management ======================== */
  /** 
   * Base class for the different kinds of nodes in the type palette.
   */
  static abstract class PaletteNode extends DefaultMutableTreeNode {
  
    /**
     * Text shown by the renderer. PaletteNodeFile sets it from the translated file name;
     * PaletteNodeType sets it from the type name the application determines.
     */
    String displayName;
    /**
     * null means the renderer keeps its default icon.
     */
    ImageIcon icon;

    /**
     * The name used on disk and in the index file, custom prefix included.
     */
    abstract String getName();
    abstract boolean isCategory();
    abstract boolean isCustomEntry();

    PaletteNode(boolean allowsChildren) {
      // No user object is set; a node's data lives in the subclass fields.
      super(null, allowsChildren);
    }
/* ---------------------------------------------------------------------------------------------- */
    ImageIcon getIcon() {
      return icon;
    }
/* ---------------------------------------------------------------------------------------------- */
    void setIcon(ImageIcon ic) {
      this.icon = ic;
    }
/* ---------------------------------------------------------------------------------------------- */
    @Override
    public PaletteNodeFile getParent() {
      // The cast relies on every parent being a PaletteNodeFile; only nodes built as categories
      // accept children.
      return (PaletteNodeFile)parent;
    }
/* ---------------------------------------------------------------------------------------------- */
    String getDisplayName() {
      return displayName;
    }
/* ---------------------------------------------------------------------------------------------- */
    boolean nameAlreadyInUse(String name) {
      return childNamed(name) != null;
    }
/* ---------------------------------------------------------------------------------------------- */
    PaletteNode childNamed(String name) {
      // Linear scan that matches the exact name or its prefixed form, so asking for "Pump" also
      // finds "_Pump", while "_Pump" finds "_Pump" or "__Pump".
      for (int i = 0; i < getChildCount(); ++i) {
        PaletteNode child = (PaletteNode)getChildAt(i);
        if (child.getName().equals(name) ||
             child.getName().equals(makeCustomNodeName(name))) {
          return child;
        }
      }
      return null;
    }
/* ---------------------------------------------------------------------------------------------- */
    void delete(DefaultTreeModel treeModel) {
      // The parent must be read before removal, because removeNodeFromParent clears it.
      PaletteNodeFile par = getParent();
      treeModel.removeNodeFromParent(this);
      // The parent's index file is rewritten from its remaining children.
      par.refreshPaletteIndex();
    }
/* ---------------------------------------------------------------------------------------------- *
     * Deep copy of the node including copies of all its children
     */
    @Override
    public Object clone() {
      // DefaultMutableTreeNode.clone returns a copy without parent or children (subclass fields
      // are copied shallowly), so the loops attach a recursive clone of each child.
      DefaultMutableTreeNode newNode = (DefaultMutableTreeNode) super.clone();
      DefaultMutableTreeNode[] childrenCopy = new DefaultMutableTreeNode[getChildCount()];
      for (int i = 0; i < getChildCount(); ++i) {
        DefaultMutableTreeNode child = (DefaultMutableTreeNode) getChildAt(i);
        childrenCopy[i] = (DefaultMutableTreeNode) child.clone();
      }
      for (DefaultMutableTreeNode child : childrenCopy) {
        newNode.add(child);
      }
      return newNode;
    }
  }
/* ================================ NODE FOR DIRECTORY OR FILE ON DISK =========================================== */

  static class PaletteNodeFile extends PaletteNode {
  
/* ----------------------------------------------------------------------------------------------- */
    private String fileName;
    private final boolean isCategory;
    private final NetworkApplication application;

/* ================== constructor =============== */
    PaletteNodeFile(NetworkApplication netApp, String fileName, boolean isCategory) {
      // Only a category may have children.
      super(isCategory);
      this.isCategory = isCategory;
      this.application = netApp;
      this.icon = null;
      // setNames derives the display name from the file name.
      setNames(fileName);
    }
/* ================== access methods ============= */
    @Override
    protected String getName() {
      return fileName;
    }
/* -------------------------------------------------------------------------------------------------- */
    NetworkApplication application() {
      return application;
    }
    
/* --------------------------------------------------------------------------------------------------- */
    File getFile() {
      // The path is rebuilt from the chain of parents on every call, so a move or rename changes
      // it at once; the root's name alone is its path. Example: root "Palette" with child "Pumps"
      // gives Palette/Pumps.
      assert fileName != null;
      PaletteNodeFile par = getParent();
      return par == null? new File(fileName) : new File(par.getFile(),fileName);
    }
/* --------------------------------------------------------------------------------------------------- */
    
    private File indexFile() throws IOException {
      assert isCategory;
      // Creates an empty index file if none exists, so a new category directory reads without
      // special cases.
      File indexFile = new File(getFile(), PALETTE_INDEX_FILENAME);
      indexFile.createNewFile();
      return indexFile;
    }

/* --------------------------------------------------------------------------------------------------- */
    private File iconFile() {
      assert getParent() != null;
      // Icons live in the parent's icons directory, not in the entry's own. The directory is
      // created on demand; mkdir's false result for an existing directory is ignored.
      File iconsDir = new File(getParent().getFile(), ICONS_DIRECTORY_FILENAME);
      iconsDir.mkdir();
      // Example: entry "_Pump" in Palette/Pumps uses Palette/Pumps/paletteIcons/_Pump.
      return new File(iconsDir, getName());
    }

/* --------------------------------------------------------------------------------------------------- */
    private void setNames(String fn) {
      // Example: "_Pumps" gets translatePaletteFileName("Pumps") as its display name, or "Pumps"
      // itself when the translation returns null.
      fileName = fn;
      String name = customNodeNameToSimple(this.fileName);
      String dn = application.translatePaletteFileName(name);
      displayName = (dn == null? name : dn);
    }

/* --------------------------------------------------------------------------------------------------- */
    @Override
    protected boolean isCategory() {
      return isCategory;
    }
/* --------------------------------------------------------------------------------------------------- */
    @Override
    protected boolean isCustomEntry() {
      return isCustomNodeName(fileName);
    }
/* =================================== node management methods ====================================== */

    /** 
     * Loads the entries of this category from its directory and populates the subtree.
     * The entries listed in the index file come first in their given order, then all
     * remaining files and directories follow. Afterwards, the icons of the entries are
     * loaded and the index file is rewritten.
     */
    void populatePalette() throws IOException {
      File file = getFile();
      assert file.isDirectory();
      // The listing is wrapped in a fixed-size list, and each slot an index line claims is set to
      // null, so the second loop sees only files the index did not list.
      List<File> fileList = Arrays.asList(file.listFiles());
      try (BufferedReader indexReader= new BufferedReader(new InputStreamReader(new FileInputStream(indexFile()),"UTF-8"))) {
        while (indexReader.ready()) {
          String entry = indexReader.readLine().trim();
          // Lines ending in ".class" are types, which have no file of their own. For example
          // "_a.B.class" becomes "_a.B" and is loaded as a custom type.
          if (entry.endsWith(".class")) {
            entry = entry.substring(0, entry.length()-6);
            try {
              PaletteNode newNode = createNodeForType(application, entry);
              add(newNode);
            } catch (ClassNotFoundException | InstantiationException ex) {
              // Unloadable types get no node. Because the index is rewritten from the children at
              // the end, their lines drop out of the file.
              logFalsePaletteEntry(entry);
            }
          } else {
            File f = new File(file,entry);
            // Only lines whose file exists in the directory listing produce a node; other lines
            // are logged and vanish when the index is rewritten.
            int idx = fileList.indexOf(f);
            if (idx >= 0) {
              if (f.isDirectory()) {
                PaletteNodeFile child = new PaletteNodeFile(application, entry, true);
                add(child);
                // A sub category is populated right after it is added, so its getFile resolves
                // through the new parent.
                child.populatePalette();
              } else {
                PaletteNodeFile child = new PaletteNodeFile(application, entry, false);
                add(child);
              }
              fileList.set(idx, null);
            } else {
              logFalsePaletteEntry(entry);
            }
          }
        }
      }
      // read all remaining entries
      for (File f: fileList) {
        // Files the index did not list are appended in listing order, skipping the index file, the
        // icons directory and dot files.
        if (f != null && !isReservedNameForMetaFile(f.getName())) {
          if (f.isDirectory()) {
            PaletteNodeFile child = new PaletteNodeFile(application, f.getName(), true);
            add(child);
            child.populatePalette();
          } else {
            PaletteNodeFile child = new PaletteNodeFile(application, f.getName(), false);
            add(child);
          }
        }
      }
      // listFiles returns null when there is no icons directory, which the next check covers.
      File[] iconFiles = new File(file,ICONS_DIRECTORY_FILENAME).listFiles();
      if (iconFiles != null && iconFiles.length > 0) {
        // Maps each child's name to its index, so every icon file, which is named like its entry,
        // is matched with a single lookup.
        HashMap<String,Integer> nodesByNames = new HashMap<>();
        for (int i = 0; i < getChildCount(); ++i) {
          nodesByNames.put(((PaletteNode)getChildAt(i)).getName(), i);
        }
        for (File iconFile: iconFiles) {
          Integer childIdx = nodesByNames.get(iconFile.getName());
          if(childIdx == null) {
            iconFile.delete();   // delete garbage
          } else {
            ((PaletteNodeFile)getChildAt(childIdx)).setIcon(
                     EntityType.scaleToTypeIcon(isSvg(iconFile)? 
                                 new FlatSVGIcon(iconFile) 
                               : new ImageIcon(iconFile.getPath())));
          }
        }
      }
      // Writing the index back records the merged order: newly found files are included and
      // invalid lines are left out.
      refreshPaletteIndex();
    }
/* ----------------------------------------------------------------------------------------------------- */
    private boolean isSvg(File iconFile) {
      try (InputStream in = new FileInputStream(iconFile)) {
        // Treats a file whose first byte is '<', as in SVG text, as SVG; anything else, or a read
        // error, counts as a raster image.
        return in.read() == '<';
      } catch (IOException ex) {
        return false;
      }
    }

/* --------------------------------------------------------------------------------------------------- */
    private void logFalsePaletteEntry(String entry) {
      // Logged at CONFIG level only, so ignored entries do not interrupt loading.
      NetworkApplication.getLogger().config(String.format(
              "Palette entry \"%s\" was ignored, since the referred template file, directory, "
                      + "or entity client class cannot be found or the class found is abstract.", 
              entry));
    }

/* --------------------------------------------------------------------------------------------------- */
    private void refreshPaletteIndex() {
      // Writes the children's names in model order, one per line, as UTF-8 with prefixes included.
      // For example children "_Pumps" and "a.B.class" give exactly those two lines. Called after
      // each change to this category's children.
      File indexFile = new File(getFile(), PALETTE_INDEX_FILENAME);
      BufferedWriter writer = null;
      try {
        indexFile.delete();
        indexFile.createNewFile();
        writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(indexFile),"UTF-8"));
        for (int i = 0; i < getChildCount(); ++i) {
          writer.write(((PaletteNode)getChildAt(i)).getName());
          writer.write('\n');
        }
      } catch (IOException ex) {
        // Failures are only logged; the caller's change to the tree stands.
        NetworkApplication.getLogger().log(Level.WARNING, null, ex);
      } finally {
        if (writer != null) {
          try {
            writer.close();
          } catch (IOException ex) {
            NetworkApplication.getLogger().log(Level.WARNING, null, ex);
          }
        }
      }
    }
/* --------------------------------------------------------------------------------------------------- */
    @Override
    protected void delete(DefaultTreeModel treeModel) {
      // The icon is removed first, while getParent still points to the old parent, because
      // iconFile resolves through it.
      iconFile().delete();
      if (isCategory()) {
        File catDir = getFile();
        assert(catDir.isDirectory());
        // Only childless nodes are deleted through the action, so the loop clears the directory's
        // remaining files, which the assertion expects to be meta files, before the directory
        // itself is deleted.
        for (File f: catDir.listFiles()) {
          assert(isReservedNameForMetaFile(f.getName()));
          f.delete();
        }
        catDir.delete();
      } else {
        getFile().delete();
      }
      // super.delete then removes the node from the model and rewrites the parent's index.
      super.delete(treeModel);
    }

/* --------------------------------------------------------------------------------------------------- */
    /**  Generates the correct node for the chosen type        */
    @SuppressWarnings ("unchecked")
    private PaletteNode createNodeForType(NetworkApplication netApp, String className) 
                   throws ClassNotFoundException, InstantiationException {
      // The prefix is stripped before loading and kept only as the custom flag. For example "_a.B"
      // loads "a.B" and yields a custom type node named "_a.B.class".
      boolean isCustom = isCustomNodeName(className);
      if (isCustom) {
        className = className.substring(CUSTOM_ELEM_PREFIX.length());
      }
      // Classes come from the application's entity types loader.
      Class<?> cc = netApp.getEntityTypesLoader().loadClass(className);
      // Only concrete EntityClient subclasses qualify; an abstract class and an unrelated class
      // both end in InstantiationException.
      if (!Modifier.isAbstract(cc.getModifiers()) && EntityClient.class.isAssignableFrom(cc)) {
        return new PaletteNodeType(netApp, (Class<? extends EntityClient>)cc, isCustom);
      }
      throw new InstantiationException();
    }

/* --------------------------------------------------------------------------------------------------- */
    private void deleteNonCustomElements(DefaultTreeModel treeModel) {
      // The count check guards against children being null before any child was added. The loop
      // runs over a snapshot array because delete removes entries from children. Cleaning is
      // depth-first, so a non-custom category is deleted only once it has become empty.
      if(getChildCount() > 0) {
        for (Object child: children.toArray()) {
          PaletteNode childNode = (PaletteNode)child;
          if (childNode.isCategory()) {
            ((PaletteNodeFile)childNode).deleteNonCustomElements(treeModel);
          }
          if (childNode.isLeaf() && !childNode.isCustomEntry()) {
            childNode.delete(treeModel);
          }
        }
      }
    }

/* --------------------------------------------------------------------------------------------------- */
    private void deleteAllElements(DefaultTreeModel treeModel) {
      // Each category is emptied depth-first before it is deleted, so its directory holds no entry
      // files when PaletteNodeFile.delete removes it.
      if(getChildCount() > 0) {
        for (Object child: children.toArray()) {
          PaletteNode childNode = (PaletteNode)child;
          if (childNode.isCategory()) {
            ((PaletteNodeFile)childNode).deleteAllElements(treeModel);
          }
          childNode.delete(treeModel);
        }
      }
    }
  }
/* ============================================ NODE FOR TYPES ========================================================= */
  static class PaletteNodeType<T extends EntityClient> extends PaletteNode {
  
/* --------------------------------------------------------------------------------------------------- */
    private final Class <T> clientClass;
    /**
     * Name used in the index file: the full class name plus ".class", with the prefix for custom
     * types.
     */
    private final String simpleName;
    private final boolean isCustomClass;

/* --------------------------------------------------------------------------------------------------- */
    private PaletteNodeType(NetworkApplication netApp, Class <T> cc, boolean isCustom) {
       // Type nodes never have children.
       super(false);
       clientClass = cc;
       isCustomClass = isCustom;
       String name = clientClass.getName();
       if (isCustomClass) {
         name = makeCustomNodeName(name);
       }
       simpleName = name + ".class";
       // Display name and icon come from the application's view of the class rather than from any
       // file.
       displayName = netApp.determineTypeName(clientClass);
       this.icon = EntityType.scaleToTypeIcon (netApp.retrieveTypeImage(clientClass));
   }

/* --------------------------------------------------------------------------------------------------- */
    @Override
    protected String getName() {
      return simpleName;
    }

/* --------------------------------------------------------------------------------------------------- */
    @Override
    protected boolean isCategory() {
      return false;
    }
/* --------------------------------------------------------------------------------------------------- */
    @Override
    protected boolean isCustomEntry() {
      return isCustomClass;
    }
/* --------------------------------------------------------------------------------------------------- */
    Class <T> getClientClass() {
      return clientClass;
    }
/* --------------------------------------------------------------------------------------------------- */
    EntityType<T> entityType(Network network) {
      // Resolves the type in the given network each time; nothing is cached in the node.
      return network.typeOf(clientClass);
    }

  }
  
/* --------------------------------------------------------------------------------------------------- *
   * @return is the name a custom node's name?
   * --------------------------------------------------------------------------------------------------- */
  private static boolean isCustomNodeName(String name) {
    return name.startsWith(CUSTOM_ELEM_PREFIX);
  }
/* --------------------------------------------------------------------------------------------------- *
   * @return is the name a name that is reserved for meta files in the palette 
              directory? The names of the file that contains the index of the
             directory and of the directory that contains the icons are reserved names,
             as well as names starting with a dot.
   * --------------------------------------------------------------------------------------------------- */
  private static boolean isReservedNameForMetaFile(String name) {
    // Example: "paletteIndex", "paletteIcons" and ".hidden" are reserved; "Pumps" is not.
    return name.equals(PALETTE_INDEX_FILENAME) || name.equals(ICONS_DIRECTORY_FILENAME)
        || name.startsWith(".");
  }

/* --------------------------------------------------------------------------------------------------- *
   * @return the name with the custom prefix in front, as used for entries of the user
   * --------------------------------------------------------------------------------------------------- */
  private static String makeCustomNodeName(String name) {
    return CUSTOM_ELEM_PREFIX + name;
  }

/* --------------------------------------------------------------------------------------------------- *
   * @return a custom node's name without the custom prefix, for creating its name for the GUI
   * --------------------------------------------------------------------------------------------------- */
  private static String customNodeNameToSimple(String name) {
    // Example: "_Pump" gives "Pump", and "Pump" stays "Pump".
    return isCustomNodeName(name)? name.substring(CUSTOM_ELEM_PREFIX.length()) : name;
  }

/* ---------------------------------------------------------------------------------------------------- *
   * @return a TreePath consisting of all direct parents of the node in the model
   * --------------------------------------------------------------------------------------------------- */
  private static TreePath pathOf(TreeNode node) {
    // Climbs from the node to the root collecting each ancestor, then reverses, e.g. to [root,
    // Pumps, _Pump], the root-first order that setSelectionPath needs.
    ArrayList<TreeNode> list = new ArrayList<>();
    while (node != null) {
      list.add(node);
      node = node.getParent();
    }
    Collections.reverse(list);
    return new TreePath(list.toArray());
  }

/* =================================================================================================== 
 *   Transfer handler for drag&drop functionality of the palette
 * =================================================================================================== */

  private static class TreeTransferHandler extends TransferHandler {

    /**
     * The dragged node itself, stored by createTransferable and read by importData and exportDone.
     * Each new drag overwrites it.
     */
    private PaletteNode nodeToRemove;

    @Override
    public int getSourceActions(JComponent c) {
      PaletteNode sel = ((PaletteTree)c).selectedNode();
      // Categories can only be moved. importData's copy branch handles only non-category entries,
      // while other entries allow both actions.
      return (sel != null && sel.isCategory()? MOVE : COPY | MOVE);
    }

/* ----------------------------------------------------------------------------------------------------- */
    @Override 
    public boolean canImport(TransferSupport support) {
      // Accepts only drops carrying a palette node, and only onto a category that is neither the
      // dragged node nor below it.
      if (support.isDrop()) {
        if (support.isDataFlavorSupported(NODE_FLAVOR)) {
          JTree.DropLocation dl = (JTree.DropLocation)support.getDropLocation();
          PaletteTree palette =  (PaletteTree)support.getComponent();             
          TreePath selPath = palette.getSelectionPath();
          // isDescendant is also true for an equal path, so this one check covers dropping a node
          // onto itself and into its own subtree.
          if (selPath != null && selPath.isDescendant(dl.getPath())) {
            // disallow dragging element onto itself or onto one of its descendants
            support.setShowDropLocation(false); 
            return false;
          }
          // For an insert drop the path is the parent row that receives the node, so the category
          // check works for both drop kinds.
          PaletteNode dest = (PaletteNode)dl.getPath().getLastPathComponent();    
          if (!dest.isCategory()) {  // disallow dropping in nodes, which are not directories
            support.setShowDropLocation(false); 
            return false;
          }
          support.setShowDropLocation(true); 
          return true;
        }
      }
      return false;
    }

/* ---------------------------------------------------------------------------------------------------- */
    @Override
    protected Transferable createTransferable(JComponent c) {
      PaletteNode node = ((PaletteTree)c).selectedNode();  
      if (node != null) {
        nodeToRemove = node;
        // Type nodes carry no file, so the file flavor then yields null.
        File f = (node instanceof PaletteNodeFile? ((PaletteNodeFile)node).getFile() : null);
        // 1. make a deep copy of the node, but don't copy its parent
        PaletteNode copy = (PaletteNode)node.clone();
        copy.setParent(null);
        // 2. return an instance of Transferable
        return new PaletteNodeTransferable(copy, f);
      }
      return null;
    }
/* ------------------------------------------------------------------------------------------------------- */
    @Override
    public boolean importData(TransferHandler.TransferSupport support) {
      if (!canImport(support)) {
        return false;
      }
      // Within the same JVM this is the clone made in createTransferable.
      PaletteNode newNode = (PaletteNode)extractData(support.getTransferable(),NODE_FLAVOR);
      JTree.DropLocation dl = (JTree.DropLocation)support.getDropLocation();
      // canImport has already ensured that the target is a category.
      PaletteNodeFile destParent = (PaletteNodeFile)dl.getPath().getLastPathComponent(); 

      // if we don't move within one category, we have to avoid equal name conflicts
      PaletteNode sourceParent = nodeToRemove.getParent();
      int action = support.getDropAction();

      // Only a move inside the same category skips the name check, because the node's own name is
      // already there.
      boolean moveWithinOneCategory = (destParent == sourceParent && (action & MOVE) == MOVE);

      // Example: copying or moving "_Pump" into another category that already holds "_Pump" is
      // refused.
      if (destParent.nameAlreadyInUse(newNode.getName()) && !moveWithinOneCategory) {
        destParent.application().showWarningDialog(null,"WARN-PaletteNameInUse",null);
        return false;
      }
      int childIndex = dl.getChildIndex();
      // -1 means the drop landed on the category row itself, so the node is appended.
      if (childIndex == -1) { //DropMode.ON
        childIndex = destParent.getChildCount();
      }
      // add data to model
      JTree tree = (JTree)support.getComponent();
      DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
      // The clone is inserted first; on a move the dragged node is removed only later in
      // exportDone. Within one category both therefore exist briefly, and the drop index counts
      // the dragged node too.
      model.insertNodeInto(newNode, destParent, childIndex++);
      if ((action & MOVE) == MOVE) {
        // Across categories, a file node's file and icon are moved on disk into the new parent's
        // directory. Within one category only the order changes; type nodes have no file.
        if (destParent != sourceParent && nodeToRemove instanceof PaletteNodeFile) {
          PaletteNodeFile ntr = (PaletteNodeFile)nodeToRemove;
          File destFile = new File(destParent.getFile(), ntr.getName());
          ntr.getFile().renameTo(destFile);
          File oldIconFile = ntr.iconFile();
          if (oldIconFile.exists()) {
            // newNode already sits under destParent, so its iconFile resolves into, and creates,
            // the destination's icons directory.
            oldIconFile.renameTo(((PaletteNodeFile)newNode).iconFile());
          }
        } // else: no renaming needed within one category
      } else {
        // Copies are offered only for non-categories, and a copy into the same category was
        // already refused by the name check.
        assert (destParent != sourceParent);
        assert (!nodeToRemove.isCategory());
        if (nodeToRemove instanceof PaletteNodeFile) {
          PaletteNodeFile ntr = (PaletteNodeFile)nodeToRemove;
          try {
            File destFile = new File(destParent.getFile(), ntr.getName());
            NetworkApplication.copyFile(ntr.getFile(), destFile);
            File oldIconFile = ntr.iconFile();
            if (oldIconFile.exists()) {
              NetworkApplication.copyFile(oldIconFile, ((PaletteNodeFile)newNode).iconFile());
            }
          } catch (IOException ex) {
            assert(false);
          }
        }
      }
      // The destination's index is rewritten now; on a move the source's index follows in
      // exportDone.
      destParent.refreshPaletteIndex();
      // Selecting the inserted copy shows where the drop went.
      tree.setSelectionPath(pathOf(newNode));
      return true;
  }
    
/*-------------------------------------------------------------------------------------------- */
    @Override
    protected void exportDone(JComponent source, Transferable data, int action) {
      // Runs after importData. On a move it removes the dragged node from its old parent and
      // rewrites that parent's index; the files were already moved in importData, so only the
      // model changes here.
      if ((action & MOVE) == MOVE) {
        JTree tree = (JTree)source;
        DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
        // Remove the node saved in nodeToRemove in createTransferable.
        PaletteNodeFile sourceParent = nodeToRemove.getParent();
        model.removeNodeFromParent(nodeToRemove);
        sourceParent.refreshPaletteIndex();
      }
    }
  }
/* ----------------------------------------------------------------------------------------------- */
  static Object extractData(Transferable data, DataFlavor flavor) {
    try {
      return data.getTransferData(flavor);
    } catch (UnsupportedFlavorException ex) {
      assert(false);
    } catch (IOException ex) {
      // I/O failures are logged, and null is returned.
      NetworkApplication.getLogger().log(Level.SEVERE, null, ex);
    }
    return null;
  }
/* =================================================================================================== *
    Transferable class for drag&drop functionality of the palette
 * =================================================================================================== */ 

  private static class PaletteNodeTransferable implements Transferable {

    private final PaletteNode node;
    private final File file;

    PaletteNodeTransferable (PaletteNode n, File f) {
      this.node = n;
      this.file = f;
    }
 
/* --------------------------------------------------------------------------------------------------- */
    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
      // The node flavor yields the cloned node, and the file flavor yields its file, or null for a
      // type node.
      if (NODE_FLAVOR.equals(flavor)) {
        return node;
      }
      if (FILE_FLAVOR.equals(flavor)) {
        return file;
      }
      throw new UnsupportedFlavorException(flavor);
    }
/* --------------------------------------------------------------------------------------------------- */
    @Override
    public DataFlavor[] getTransferDataFlavors() {
       // Returns the shared static array: node flavor first, then file flavor.
       return FLAVOURS;
    }
/* --------------------------------------------------------------------------------------------------- */
    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
      return(NODE_FLAVOR.equals(flavor) || FILE_FLAVOR.equals(flavor));
    }
  }
/* =================================================================================================== 
  * Own renderer for showing entry's display name and icon
  * =================================================================================================== */ 
  private static class Renderer extends DefaultTreeCellRenderer {

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {

      // The default renderer sets colors, selection state and the default leaf or folder icon;
      // only the text and, when present, the icon are replaced.
      super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

      PaletteNode node = (PaletteNode)value;
      // Uses getDisplayName because nodes carry no user object for the default text.
      setText(node.getDisplayName());
      if (node.getIcon() != null) {
        setIcon(node.getIcon());
      }
      return this;
    }
  }

}
