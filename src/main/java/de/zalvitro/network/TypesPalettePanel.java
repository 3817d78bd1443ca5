/*
 * Shows a tabbed side panel with a palette tree and a types tree that follow whichever network
 * editor panel the actions' global lookup currently holds, swapping tree models and saving and
 * restoring tree expansion state on each switch. Palette editing calls are passed straight through
 * to the palette tree. With Caps Lock on, rebuildPalette instead walks the palette model
 * recursively and writes each category and block type, with its BlockInfo limits and bp/sp
 * parameters, as XML to a file that is then copied into three folders, while warnings collect in a
 * sorted log. A shared transfer handler turns drops of palette entries, templates or external
 * files into insertions or file opens on a network editor.
 */
package de.zalvitro.network;

import de.zalvitro.network.actions.NetworkEditorIncompletenessToggleAction;

import eu.zalvino.block.BlockInfo;
import eu.zalvino.block.DEFCON;
import eu.zalvino.block.Makro;
import eu.zalvino.block.SLIDER;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.openide.util.Lookup;

public class TypesPalettePanel extends JTabbedPane {

    // -- Private Static Fields --------------------------------------------------------------------

    private static final DefaultTreeModel EMPTY_TYPES_TREE_MODEL = new DefaultTreeModel(new TypesTreeNode.Root(null));
    private static final DefaultTreeModel EMPTY_PALETTE_TREE_MODEL = new DefaultTreeModel(null);

    // -- Fields --------------------------------------------------------------- //

    private final NetworkApplication application;
    private final TypesTree typesTree;
    private final PaletteTree paletteTree;

    private final JToggleButton indicateIncompleteToggle;

    /**
     * Editor whose network data the trees currently show; null while the lookup holds no editor.
     * It decides which model pair is installed and where expansion state is saved.
     */
    private NetworkEditorPanel currentNetworkEditorPanel;

    /**
     * Held for the panel's lifetime together with the listener registered on it in the
     * constructor.
     */
    private final Lookup.Result<NetworkEditorPanel> editorLookupResult;

    // -- Constructor --------------------------------------------------------------------

    TypesPalettePanel(NetworkApplication netApp) {

        // Initialize fields
        this.application = netApp;

        // Initialize reference to current network editor panel from actions' global context
        Lookup.Result<NetworkEditorPanel> result = application.getUIProvider().actionsGlobalContext().lookupResult(
                NetworkEditorPanel.class);
        // On each change the first instance is taken, or null when the lookup is empty; with
        // several editors present, only the iteration order decides which one is shown.
        result.addLookupListener(le -> setCurrentNetworkEditor(
                result.allInstances().isEmpty() ? null : result.allInstances().iterator().next()));
        this.editorLookupResult = result;

        // Construct components
        indicateIncompleteToggle = new JToggleButton(application.getAction(NetworkEditorIncompletenessToggleAction.class));
        // Text is cleared so the toggle shows only an icon: the pale badge when unselected and the
        // full badge when selected.
        indicateIncompleteToggle.setText(null);
        indicateIncompleteToggle.setIcon(TypesTreeNode.ERROR_BADGE_PALE);
        indicateIncompleteToggle.setSelectedIcon(TypesTreeNode.ERROR_BADGE);
        indicateIncompleteToggle.setMargin(new Insets(0, 0, 1, 1));

        // Both trees start on the placeholder models; real models are installed only once
        // setCurrentNetworkEditor receives an editor.
        typesTree = new TypesTree(this, EMPTY_TYPES_TREE_MODEL);
        paletteTree = new PaletteTree(this, EMPTY_PALETTE_TREE_MODEL);

        // Create aggregate components
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
        buttonPanel.add(indicateIncompleteToggle);

        JPanel typesPane = new JPanel(new BorderLayout());
        typesPane.add(new JScrollPane(typesTree, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);
        typesPane.add(buttonPanel, BorderLayout.SOUTH);

        JScrollPane palettePane = new JScrollPane(paletteTree, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        // Add contents
        add(application.i18n("LABEL-Palette"), palettePane);
        add(application.i18n("LABEL-Types"), typesPane);
        // Palette is the first tab and is selected at start; Types is the second.
        setSelectedComponent(palettePane);
    }

    /**
     * Saves the old editor's types tree expansion and selection into that editor, installs the new
     * network's types model and the application-wide palette model, then restores the new editor's
     * saved state. Restoring must follow setModel because the saved paths belong to the new model.
     * The assert requires a different editor than the current one; null installs both placeholders
     * and restores nothing.
     */
    void setCurrentNetworkEditor(NetworkEditorPanel newEditorPanel) {

        assert (newEditorPanel != currentNetworkEditorPanel);

        // Memorize expansions/selections in tree if we are currently showing a network
        if (currentNetworkEditorPanel != null) currentNetworkEditorPanel.rememberExpansionsAndSelections(typesTree);

        // Update reference
        this.currentNetworkEditorPanel = newEditorPanel;

        // Display selected network's data in types and palette tree or display empty models if no
        // network selected, e.g. no network open
        if (currentNetworkEditorPanel == null) {
            typesTree.setModel(EMPTY_TYPES_TREE_MODEL);
            paletteTree.setModel(EMPTY_PALETTE_TREE_MODEL);
        } else {
            typesTree.setModel(newEditorPanel.network().typesTreeModel());
            // The palette model comes from the application, so every editor shares the same
            // palette data; only the types tree differs per network.
            paletteTree.setModel(application.paletteTreeModel());

            newEditorPanel.restoreExpansionsAndSelections(typesTree);
            updateConsistency();
        }

    }

    /**
     * Takes the toggle out of the shared blinker, which also resets its icon to the pale badge;
     * network() is called on the current panel directly, so a current editor is required.
     */
    private void release() {
        Network currNet = currentNetworkEditorPanel.network();
        if (currNet != null) BUTTON_BLINKER.removeButton(indicateIncompleteToggle);
    }

    // -- Other Methods ------------------------------------------------------------------

    NetworkApplication application() {
        return application;
    }

    NetworkEditor currentNetworkEditor() {
        // Null when no editor is current, so callers must check before use.
        return currentNetworkEditorPanel == null ? null : currentNetworkEditorPanel.networkEditor();
    }

    PaletteTree.PaletteNode selectedPaletteEntry() {
        // Gives a node only when exactly one row is selected; with zero or two selected entries
        // the result is null.
        return paletteTree.getSelectionCount() != 1 ? null : (PaletteTree.PaletteNode) paletteTree.getSelectionPath().getLastPathComponent();
    }

    void deselectPaletteEntry() {
        paletteTree.clearSelection();
    }

    public boolean isIndicateIncompleteness() {
        return indicateIncompleteToggle.isSelected();
    }

    /**
     * Hides the new type in the current layout when the type asks for that, then expands its path
     * in the types tree; the layout is read from the current panel, so one must be set.
     */
    void entityTypeAdded(EntityType<?> type) {
        if (type.isHiddenByDefault())
            currentNetworkEditorPanel.networkLayout().setHidden(type, true);
        typesTree.expandOrCollapseTypes(new TreePath(type.getPath()), true);
    }

    private void updateConsistency() {

    }

    // -- Change notification ----------------------------------------------------------------

    public void aspectChanged(Network.Aspect aspect) {
        // Client-state changes only repaint and consistency changes run updateConsistency; every
        // other aspect is ignored.
        switch (aspect) {
            case CLIENT_STATE:
                repaint();
                break;
            case CONSISTENCY:
                updateConsistency();
                break;
            default:
                break;
        }
    }

    // -- Service to Network Editor and Palette Tree -----------------------------------------------

    public boolean addType(String className, String[] pathToParent) {
        return paletteTree.addType(className, pathToParent);
    }

    public boolean removeType(String className, String[] pathToParent) {
        return paletteTree.removeType(className, pathToParent);
    }

    public void createTemplate(Collection<EntityClient<?>> clients) {
        paletteTree.createTemplate(clients);
    }

    public void createCategory() {
        paletteTree.createCategory();
    }

    public void addType() {
        paletteTree.addType();
    }

    /**
     * Caps Lock is read at call time and selects the XML export; otherwise the palette is rebuilt
     * only outside authoring mode, so in authoring mode with Caps Lock off nothing happens.
     */
    public void rebuildPalette() {
        final boolean convertToSirius = Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK);
        if (convertToSirius) {
            convertToSirius();
        } else {
            if (!application().isInAuthoringMode()) paletteTree.rebuildPalette();
        }
    }

    /**
     * Writes the XML header with two fixed type entries, walks the categories from the palette
     * root, then closes the root element. Log lines are buffered and printed sorted to standard
     * output, so messages of one kind end up next to each other. The finished file is then copied
     * into three folders, replacing older copies.
     */
    private void convertToSirius() {
        String fileName = "Insel.blocktypes";
        Path path = Path.of("/Users/developer/Desktop", fileName);
        PrintWriter ecoreWriter;
        try {
            // If the file cannot be opened the export stops before anything is written or copied.
            ecoreWriter = new PrintWriter(path.toFile());
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            return;
        }

        StringWriter logStringWriter = new StringWriter(1024);
        PrintWriter logWriter = new PrintWriter(logStringWriter);

        ecoreWriter.println( //
                """
                <?xml version="1.0" encoding="UTF-8"?>
                <blocktypes:PaletteCategory xmi:version="2.0" xmlns:xmi="http://www.omg.org/XMI" xmlns:blocktypes="http://www.zalvino.eu/blocktypes" label="Palette">
                <types id="Makro" function="xx0000" group="99" inMin="0" inMax="99" inIni="0" outMin="0" outMax="99" outIni="0" bpMin="0" spMin="0"/>
                <types id="CHARTXY" function="xx0000" group="99" inMin="0" inMax="99" inIni="0" outMin="0" outMax="99" outIni="0" bpMin="0" spMin="0"/>
                """);

        DefaultTreeModel ptm = paletteTree.getModel();
        Object root = ptm.getRoot();
        // The root must be a PaletteNodeFile, since the cast throws otherwise.
        processPaletteCategory((PaletteTree.PaletteNodeFile) root, null, ptm, ecoreWriter, logWriter);
        ecoreWriter.println("</blocktypes:PaletteCategory>");

        // Closing the writer first puts all buffered XML into the file before Files.copy reads it.
        ecoreWriter.close();
        logWriter.flush();
        String allMessages = logStringWriter.getBuffer().toString();
        allMessages.lines().sorted().forEach(System.out::println);
        logWriter.close();

        Path sirius = Path.of("/Users/developer/git/inselSirius");
        try {
            // The three copies share one try, so the first failing copy skips the remaining ones.
            Files.copy(path, sirius.resolve("eu.zalvino.e4.inselmodel/model").resolve(fileName), StandardCopyOption.REPLACE_EXISTING);
            Files.copy(path, sirius.resolve("eu.zalvino.model.test").resolve(fileName), StandardCopyOption.REPLACE_EXISTING);
            Files.copy(path, sirius.resolve("eu.zalvino.blocktypes").resolve(fileName), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Visits children in model order: category file nodes become nested subcategories elements and
     * are recursed into, non-category file nodes are skipped, and anything else is cast to a type
     * node. Icon ids come from the label at top level and append "_subcat" deeper down, e.g. "Math
     * Tools" gives "Math_Tools", its child "Math_Tools_subcat" and its grandchild
     * "Math_Tools_subcat_subcat".
     */
    private void processPaletteCategory(PaletteTree.PaletteNodeFile category, String categoryIconId, DefaultTreeModel ptm, PrintWriter ecoreWriter,
            PrintWriter logWriter) {
        for (int i = 0; i < ptm.getChildCount(category); i++) {
            Object node = ptm.getChild(category, i);
            if (node instanceof PaletteTree.PaletteNodeFile fileNode) {
                if (fileNode.isCategory()) {
                    String fileName = fileNode.getName();
                    String label = application.translatePaletteFileName(fileName);
                    // Without a translation the raw file name serves as label.
                    if (label == null) label = fileName;
                    String iconId = category == ptm.getRoot() ? label.replace(' ', '_') : categoryIconId + "_subcat";
                    ecoreWriter.printf("<subcategories label=\"%s\" iconId=\"%s\">\n", label, iconId);
                    processPaletteCategory(fileNode, iconId, ptm, ecoreWriter, logWriter);
                    ecoreWriter.println("</subcategories>");
                }
            } else {
                PaletteTree.PaletteNodeType<?> typeNode = (PaletteTree.PaletteNodeType<?>) node;
                Class<?> cc = typeNode.getClientClass();
                // These three client classes are only logged, never exported from the tree; Makro
                // appears as a fixed entry in the header instead.
                if (cc == Makro.class || cc == DEFCON.class || cc == SLIDER.class) {
                    logWriter.printf("Removed %s from Palette!%n", cc);
                } else {
                    processClientClass(typeNode, ecoreWriter, logWriter);
                }
            }
        }
    }

    /**
     * Writes one types element from the class's BlockInfo annotation and translated labels;
     * classes lacking the annotation are logged and skipped. Attribute types come from the
     * application's current network, which must be non-null.
     */
    private void processClientClass(PaletteTree.PaletteNodeType<?> typeNode, PrintWriter ecoreWriter, PrintWriter logWriter) {
        Network network = application().currentNetwork();
        Class clientClass = typeNode.getClientClass();
        String typeId = clientClass.getSimpleName();
        BlockInfo bi = (BlockInfo) clientClass.getAnnotation(BlockInfo.class);
        if (bi == null) {
            logWriter.println("No BlockInfo: " + typeId);
            return;
        }
        EntityType<? extends EntityClient<?>> et = network.typeOf(clientClass);
        // clean escapes the label so it fits inside a double-quoted attribute value.
        String typeName = clean(application().i18nEntityType(clientClass, null, typeId));
        ecoreWriter.printf("<types label=\"%s\" id=\"%s\" inMin=\"%s\" inMax=\"%s\" inIni=\"%s\" outMin=\"%s\" outMax=\"%s\" outIni=\"%s\" bpMin=\"%s\" spMin=\"%s\"", //
                typeName, typeId, bi.inMin(), bi.inMax(), bi.inIni(),  //
                bi.outMin(), bi.outMax(), bi.outIni(), //
                bi.bpMin(), bi.spMin());
        String optInputsLabel = application().i18nEntityTypeInherited(clientClass, "inOpt", null);
        if (optInputsLabel != null) {
            ecoreWriter.printf(" optInputsLabel=\"%s\"", clean(optInputsLabel));
        }
        String optOutputsLabel = application().i18nEntityTypeInherited(clientClass, "outOpt", null);
        if (optOutputsLabel != null) {
            ecoreWriter.printf(" optOutputsLabel=\"%s\"", clean(optOutputsLabel));
        }
        // Ends the start tag; bps, sps, inputs and outputs children follow in that order.
        ecoreWriter.println(">");
        // et.attrTypes = sp from inputFields and bp from inputFields
        int bpI = 0;
        int spI = 0;
        // The loop starts at index 7, so the first seven attribute types are never exported; the
        // rest are classified by the prefix of their slot field name, bp or sp, and anything else
        // is only logged.
        for (int i = 7; i < et.attrTypes.length; i++) {
            AttributeType<?> at = et.attrTypes[i];
            String parameterName = at.slotFieldName();
            String label = clean(application().i18nEntityType(et.clientClass(), parameterName, parameterName));
            String tooltip = clean(application().i18nEntityType(et.clientClass(), parameterName + "-DESCR", at.getDefaultInfo()));
            if (parameterName.startsWith("bp")) {
                ecoreWriter.print("<bps");
                bpI++;
                ATEnum enumType = null;
                String initialValue;
                try {
                    // Any exception while reading the first initial value, such as an empty array
                    // or a null value, leaves initialValue empty.
                    Object val = at.initialValues[0];
                    initialValue = val.toString();
                } catch (Exception ex) {
                    initialValue = "";
                }
                ecoreWriter.printf(" label=\"%s\" initialValue=\"%s\" tooltip=\"%s\"", label, initialValue, tooltip);
                // More than one input line marks the parameter as multi-line.
                if (at.inputFieldLook.lines() > 1) {
                    ecoreWriter.printf(" multi=\"true\"");
                }
                // Enum parameters need child elements, so the tag is opened and closed explicitly;
                // each symbol gets its label by position, e.g. the second symbol uses getLabel(1).
                // Other parameters end in a self-closing tag.
                if (at instanceof ATEnum) {
                    enumType = (ATEnum) at;
                    ecoreWriter.print(">");
                    int enumIdx = 0;
                    for (Enum<?> symbol : enumType.getSymbols()) {
                        String sym = symbol.name();
                        ecoreWriter.printf("\n<enumValues value=\"%s\" label=\"%s\"/>", sym, enumType.getLabel(enumIdx));
                        enumIdx++;
                    }
                    ecoreWriter.println("\n</bps>");
                } else {
                    ecoreWriter.println("/>");
                }
            } else if (parameterName.startsWith("sp")) {
                ecoreWriter.print("<sps");
                spI++;
                String initialValue;
                try {
                    Object val = at.initialValues[0];
                    // A non-string initial value makes this cast throw, which the catch turns into
                    // an empty string.
                    initialValue = (String) val;
                } catch (Exception ex) {
                    initialValue = "";
                }
                ecoreWriter.printf(" label=\"%s\" initialValue=\"%s\" tooltip=\"%s\"", label,initialValue, tooltip);
                if (at instanceof ATFile) {
                    ecoreWriter.printf(" handleAsFilePath=\"true\"");
                }
                ecoreWriter.println("/>");
            } else {
                logWriter.printf("Attribute not bp/sp: %s -> %s\n", typeId, parameterName);
            }

            // Parameter groups are not exported, only reported in the log.
            String paramGroup = at.group();
            if (paramGroup != null && !paramGroup.isEmpty()) {
                logWriter.printf("Special parameter group '%s' for %s -> %s ignored\n", paramGroup, typeId, parameterName);
            }
        }
        // Counted bp/sp parameters are checked against the annotation's max and min only after the
        // XML is written, so mismatches are logged but never change the output.
        if (bpI != bi.bpMax()) logWriter.printf("Mismatch %s: bpMax = %d vs. bp count = %d\n", typeId, bi.bpMax(), bpI);
        if (spI != bi.spMax()) logWriter.printf("Mismatch %s: spMax = %d vs. sp count = %d\n", typeId, bi.spMax(), spI);
        if (bi.bpMin() > bpI) logWriter.printf("bpMin to big %s: bpMin = %d > bp count = %d\n", typeId, bi.bpMin(), bpI);
        if (bi.spMin() > spI) logWriter.printf("spMin to big %s: spMin = %d > sp count = %d\n", typeId, bi.spMin(), spI);

        // Input labels are looked up as "in1", "in2" and so on up to inMax, stopping at the first
        // missing one; inMax 3 with only in1 and in2 defined yields two inputs elements. Outputs
        // below follow the same rule.
        for (int i = 1; i <= bi.inMax(); i++) {
            String label = application().i18nEntityTypeInherited(clientClass, "in" + i, null);
            if (label == null)
                break;
            ecoreWriter.printf("<inputs label=\"%s\"/>%n", clean(label));
        }
        for (int i = 1; i <= bi.outMax(); i++) {
            String label = application().i18nEntityTypeInherited(clientClass, "out" + i, null);
            if (label == null)
                break;
            ecoreWriter.printf("<outputs label=\"%s\"/>%n", clean(label));
        }
        ecoreWriter.println("</types>");
    }

    /**
     * Only < and double quotes are escaped: a<b "x" becomes a&lt;b &#34;x&#34;, while any other
     * character passes unchanged.
     */
    private String clean(String str) {
        return str.replace("<", "&lt;").replace("\"", "&#34;");
    }
    // -- Utility Classes --------------------------------------------------------------------

    private static final ButtonBlinker BUTTON_BLINKER = new ButtonBlinker();

    /**
     * Alternates each listed button between the full and pale error badge every 800 ms on its own
     * thread; runner doubles as the running flag, and stop clears it so the loop ends after its
     * current sleep.
     */
    private static class ButtonBlinker implements Runnable {

        private Thread runner;
        /**
         * Wrapped with Collections.synchronizedList so single add, remove and contains calls are
         * synchronized.
         */
        private final List<AbstractButton> buttons = Collections.synchronizedList(new ArrayList<>());

        private void addButton(AbstractButton button) {
            if (!buttons.contains(button)) {
                buttons.add(button);
                if (buttons.size() == 1) {
                }
            }
        }

        /**
         * Stops the thread when the last button is removed, and leaves the removed button showing
         * the pale badge.
         */
        private void removeButton(AbstractButton button) {
            if (buttons.size() == 1) stop();
            buttons.remove(button);
            button.setIcon(TypesTreeNode.ERROR_BADGE_PALE);
        }

        /**
         * Creates a thread only while none is recorded, so repeated calls start at most one
         * thread.
         */
        private void start() {
            if (runner == null) {
                runner = new Thread(this);
                runner.start();
            }
        }

        private void stop() {
            runner = null;
        }

        @Override
        public void run() {
            // Loop ends once runner no longer refers to this thread, whether stop cleared it or a
            // later start replaced it.
            while (runner == Thread.currentThread()) {
                for (AbstractButton button : buttons)
                    button.setIcon(TypesTreeNode.ERROR_BADGE);
                wait(800);
                for (AbstractButton button : buttons)
                    button.setIcon(TypesTreeNode.ERROR_BADGE_PALE);
                wait(800);
            }
        }

        /**
         * An interrupt is swallowed, so the pause just ends early and the loop carries on.
         */
        private void wait(int millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                // ignore
            }
        }
    }

    // -- Network Creation Transfer Handler --------------------------------------------------------

    static final NodeCreationTransferHandler NODE_CREATION_TRANSFER_HANDLER = new NodeCreationTransferHandler();

    /**
     * Accepts drops of external file lists or of non-category palette nodes; importData opens the
     * files, or inserts an entity or template at the drop point.
     */
    static class NodeCreationTransferHandler extends TransferHandler {

        @Override
        public boolean canImport(TransferSupport support) {

            // Check for proper drop action
            if (!support.isDrop()) return false;

            // Check for dropped external file(s); always true for files
            if (support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) return true;

            // Check for data flavor of palette entry
            if (!support.isDataFlavorSupported(PaletteTree.NODE_FLAVOR)) return false;

            // Check for allowed datum (leaf as in Java trees)
            PaletteTree.PaletteNode node = (PaletteTree.PaletteNode) PaletteTree.extractData(support.getTransferable(), PaletteTree.NODE_FLAVOR);
            // Categories are refused; only type entries and template files can be dropped.
            if (node.isCategory()) return false;

            // Set drop action and return true for accepted flavors and actions
            support.setDropAction(COPY);
            return true;

        }

        @Override
        public boolean importData(TransferSupport support) {
            // The drop target must be a NetworkEditor, as the cast throws for any other component.
            NetworkEditor netEditor = (NetworkEditor) support.getComponent();

            // TODO factor out? clean up?
            if (support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {

                // Open dropped external files later on the event dispatch thread
                try {

                    // Files are opened later through invokeLater so the drop returns first; any
                    // failure reading the transfer data returns false.
                    List<File> files = (List<File>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
                    NetworkApplication app = netEditor.application();

                    SwingUtilities.invokeLater(() -> {
                        for (File file : files) app.openDroppedFile(file);
                    });

                    return true;

                } catch (Exception e) {
                    // TODO log exception
                    // TODO improve cursor feedback
                    return false;
                }

            }

            // ---- internal stuff ---- //

            // Get drop point relative to editor's top/left corner
            Point loc = support.getDropLocation().getDropPoint();

            // A type node inserts one entity; any other palette node is treated as a template
            // whose file is read through FILE_FLAVOR.
            PaletteTree.PaletteNode paletteNode = (PaletteTree.PaletteNode) PaletteTree.extractData(support.getTransferable(), PaletteTree.NODE_FLAVOR);

            if (paletteNode instanceof PaletteTree.PaletteNodeType) {
                netEditor.insertEntityByType((PaletteTree.PaletteNodeType) paletteNode, loc);
            } else {
                File f = (File) PaletteTree.extractData(support.getTransferable(), PaletteTree.FILE_FLAVOR);
                netEditor.insertTemplate(f, loc);
            }

            // Deselect palette entry to refresh UI feedback
            netEditor.application().getTypesPalettePanel().deselectPaletteEntry();

            // Signal success
            return true;
        }

    }

}
