/*
 * Extends the network editor application with the simulator's own GUI. At startup it locates the
 * installation, configures logging and loads the native bridge library, then either hands the
 * command-line files to an already running instance or builds the application window.
 * modifyMainFrame creates the toolbar and the Edit, Simulation, Userblocks, Tools and Help menus,
 * and their actions drive the rest of the class. Simulation runs go through the one InselBridge
 * held in the inselBridge field, and setSimState and simDone keep the run, debug, pause and stop
 * actions in step with that run. The user block actions compile Java sources with the system
 * compiler, build a native library with make, copy properties and icons into the custom types
 * directory, and add or remove palette entries. External programs such as the text editor,
 * calculator and help viewer are started through callCommand, mostly on background threads.
 */
package eu.zalvino.zalvitro;

import com.formdev.flatlaf.FlatLaf;
import com.formdev.flatlaf.extras.FlatSVGIcon;

import de.zalvitro.network.EntityClient;
import de.zalvitro.network.EntityLayout;
import de.zalvitro.network.Network;
import de.zalvitro.network.NetworkApplication;
import de.zalvitro.network.NetworkEditorPanel;
import de.zalvitro.network.actions.AboutAction;
import de.zalvitro.network.actions.ActionCustomizer;
import de.zalvitro.network.actions.CallbackAction;
import de.zalvitro.network.actions.CustomizableAction;
import de.zalvitro.network.actions.EntityNodeCollapseAction;
import de.zalvitro.network.actions.EntityNodeDoubleClickAction;
import de.zalvitro.network.actions.EntityNodeExpandAction;
import de.zalvitro.network.actions.EntityNodeManipulatable;
import de.zalvitro.network.actions.FileCloseAction;
import de.zalvitro.network.actions.FileNewAction;
import de.zalvitro.network.actions.FileOpenAction;
import de.zalvitro.network.actions.FileSaveAction;
import de.zalvitro.network.actions.FileSaveAsAction;
import de.zalvitro.network.actions.NetworkEditorCopyAction;
import de.zalvitro.network.actions.NetworkEditorDeleteAction;
import de.zalvitro.network.actions.NetworkEditorPasteAction;
import de.zalvitro.network.actions.NetworkEditorPrintAction;
import de.zalvitro.network.actions.NetworkEditorSelectAllAction;
import de.zalvitro.network.routing.ColorAndStroke;
import de.zalvitro.network.uiservice.SwingMultiFrameUI;
import de.zalvitro.network.uiservice.UIUtilities;

import eu.zalvino.block.Makro;
import eu.zalvino.block.Port;
import eu.zalvino.blockwizard.InselBlockWizard;
import eu.zalvino.blockwizard.UserBlockSources;
import eu.zalvino.graphics.GraphicElement;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableColumn;
import javax.tools.Diagnostic;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;

/**
 * This class contains all Insel specific additions to the network editor.
 * This only concerns GUI interaction. The actual non-GUI data handling is
 * governed by the InselNetwork class. Information exchange with the non-Java
 * INSEL simulation binaries is done by the InselBridge class.
 */
public class InselZalvitro extends NetworkApplication {
    
    /** Used to switch behavior depending on the simulation state. */
    private enum SimState {
        /**
         * startSimulation moves a run from READY to RUNNING, and the pause action toggles it
         * between RUNNING and PAUSING. A confirmed stop makes it STOP_REQUESTED, and simDone
         * returns it to READY. setSimState maps each state to the simulation actions it enables.
         */
        READY, RUNNING, PAUSING, STOP_REQUESTED
    }
    
    static {
        // Runs once when the class is loaded, so the color remapping is registered before any SVG
        // icon of the application is painted.
        installIconColorFilter();
    }
    
    /**
     * The platform file separator as a string, used to build paths by concatenation: a single
     * backslash on Windows and a forward slash elsewhere.
     */
    private static final String SLASH =
        UIUtilities.IS_WINDOWS ? "\\" : "/";
    
    /**
     * The palette category under which user block types are added and removed. createNewBlock and
     * deleteUserBlockConfirmation pass this same array, so both address one category.
     */
    private static final String[] USER_BLOCKS_CATEGORY
        = new String[] {"User_blocks"};

    /**
     * Set at the end of the constructor and read on the event thread by the single-instance
     * callback, which ignores files handed over before it is set. It is volatile so that the write
     * from the constructing thread is visible there.
     */
    private static volatile InselZalvitro runningInstance;

    /** Absolute paths.  */
    private final Path docDir, // Directory of PDF documentation files.
                       inselCoreDir,
                       userBlocksDir, userBlocksSrcDir, userBlocksResourcesDir;

    /**
     * examplesDir is the examples folder inside the core installation. zalvitroResourcesDir is the
     * directory that holds this class's code source, and showAbout reads the splash image from it.
     */
    private final File examplesDir, // Directory for example files.
                zalvitroResourcesDir; // Directory for resource files like icons.

    /**
     * Non-null while a simulation run or a one-shot bridge call is in progress. The syntax check
     * and listing actions start only when it is null, and simDone resets it so that the next run
     * can start.
     */
    private InselBridge inselBridge;
    // An assigned .insel file is not loaded, but passed to the simulator.
    private String assignedInselModel;
    /**
     * Either null or ".insel". The assign action sets it together with assignedInselModel, and
     * cleanInselMode clears both together.
     */
    private String assignedExtension;

    /**
     * Created in modifyMainFrame. setSimState and updateUndoRedoState read these actions, so
     * neither method may run before the main frame has been set up.
     */
    private AbstractAction runAction, pauseAction, stopAction, debugAction,
            undoAction, redoAction;
    /**
     * Kept in a field because a Lookup.Result that is no longer referenced can be garbage
     * collected. That would silently end the listener that updates the undo and redo actions.
     */
    private Lookup.Result<NetworkEditorPanel> editorLookupResult;

    /**
     * Holds four entries, indexed 0 to 3.
     * setCustomColorAndStrokeForLinksBetweenPortsFromUserPreferences rebuilds the array and
     * getCustomColorAndStrokeForLinksBetweenPorts hands out its entries.
     */
    private ColorAndStroke[] customColorAndStrokeForLinksBetweenPorts;

    /**
     * Set by startSimulation and cleared by reportSimulationTime, so a null value means that no
     * run is being timed.
     */
    private Instant simulationStart; // Start time of the current simulation run.

    /** Inscribes an icon resource with @path into an ImageIcon.
     @param path Path relative to the resources directory */
    public static ImageIcon readIconFromResources(String path) {
        // Prefixes the path with "resources/", resolves it relative to this class and lets
        // UIUtilities load the icon. For example, "run.png" becomes "resources/run.png".
        return UIUtilities.loadIcon(InselZalvitro.class, "resources/" + path);
    }

    /**
     * Remap colors in the SVG icons. The color filter only matches when using the exact same color.
     * 
     * It is recommended to test all icons in all look and feels.
     */
    @SuppressWarnings("unused")
    private static void installIconColorFilter() {
        // Each add registers the first color as a source and the third as its replacement in a
        // dark look and feel. Matching is exact, so only icons drawn with exactly these colors
        // change.
        FlatSVGIcon.ColorFilter.getInstance()
            .add(Color.decode("#1f5a99"), null, Color.decode("#5ea3d8"))           //Blue
            .add(Color.decode("#097770"), null, Color.decode("#2bb3a6"))           //Turquoise (simple graphic blocks)
            .add(Color.decode("#d9661a"), null, Color.decode("#f6a524"))           //Light Orange (post processing)
            .add(Color.decode("#f40f02"), null, Color.decode("#ff5b4f"))           //Red (icon for coupling points with manual drawing).
            .add(Color.decode("#333333"), null, Color.decode("#d8d8d8"))           //Dark-ish icons in Light look and feel.
            .add(Color.decode("#dddddd"), null, Color.decode("#6a6a6a"))           //Light-ish icons in Light look and feel
            .add(Color.decode("#3d8b37"), null, Color.decode("#5fb257"))           // Green - primary marker (source blocks: IN/VAR/PP)
            .add(Color.decode("#5fb257"), null, Color.decode("#7cc474"))           // Green - primary marker variant (IN/VAR/PP)
            .add(Color.decode("#2c6927"), null, Color.decode("#4c9a45"))           // Green - primary marker variant (IN/VAR/PP)
            .add(Color.decode("#4b7bad"), null, Color.decode("#86b8e8"))           // Sky Blue (maths blocks)
            .add(Color.decode("#16406e"), null, Color.decode("#4a7fb8"))           // Navy Blue (variables, parameters)
            .add(Color.decode("#c62828"), null, Color.decode("#ef5350"))           // Crimson Red (conditionals)
            .add(Color.decode("#4a6278"), null, Color.decode("#9fb3c8"))           // Slate Blue (delay blocks)
            .add(Color.decode("#2e7d6b"), null, Color.decode("#5fb3a0"))           // Teal Green (integration)
            .add(Color.decode("#c48a00"), null, Color.decode("#e8b84a"))           // Gold (outputs, printers)
            .add(Color.decode("#858992"), null, Color.decode("#b0b5bd"))           // Silver (counters, generics, statistics)
            .add(Color.decode("#4a4d55"), null, Color.decode("#7d828b"))           // Graphite (metaphysics)
            .add(Color.decode("#d15353"), null, Color.decode("#f58a8a"))           // Rose (bidirectional stuff)
            .add(Color.decode("#8e1c1c"), null, Color.decode("#d65050"))           // Muted Crimson (event stuff)
            .add(Color.decode("#579788"), null, Color.decode("#86c4b5"))           // Sage (tri-state stuff)
            .add(Color.decode("#215a4d"), null, Color.decode("#4f9a88"))           // Pine (primary marker variant)
            .add(Color.decode("#7b5aa6"), null, Color.decode("#b39ddb"))           // Light Gray Purple (userblocks)
            .add(Color.decode("#00838f"), null, Color.decode("#4fb3bf"))           // accent marker - cyan (filters/transfer functions) 
            .add(Color.decode("#ad1457"), null, Color.decode("#e2709a"))           // secondary accent - magenta/frame (coupling points) 
            .add(Color.decode("#4a4f57"), null, Color.decode("#c0c6cf"));          // Metaphysics Variant
        // The mapper applies on top of the mappings above. In a dark look and feel, pure white is
        // replaced by the current text field background, and every other color passes through
        // unchanged. The dark check is evaluated each time a color is mapped, not once here.
        FlatSVGIcon.ColorFilter.getInstance().setMapper(
            color -> FlatLaf.isLafDark() && Color.WHITE.equals(color)
                ? UIManager.getColor("TextField.background")
                : color);
    }

    /**
     * Passes the command-line arguments straight through as the files to open at startup.
     */
    public static void main(String[] args) {
        createInselZalvitro(args);
    }

    /**
     * Starts the application in this order: find the installation and the logging configuration,
     * load the native bridge, ask it for platform directories, then either hand the files to a
     * running instance or construct the single InselZalvitro. The order matters. The library must
     * be loaded before new InselBridge() is called, and the application data directory must be
     * known before the single-instance check.
     */
    @SuppressWarnings("deprecation")
    public static void createInselZalvitro(String[] filenames) {
        // First find the actual installation directory so we can then initialize everything else from there.
        Path resourcesDir = null;
        try {
            // The code source location is the jar or class directory of this class. Its parent
            // becomes the resources directory, which holds the logging properties and the
            // application resources.
            URI location = InselZalvitro.class.getProtectionDomain().getCodeSource().getLocation().toURI();
            resourcesDir = Paths.get(location).getParent();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, "INSEL cannot locate installation directory. Exception: " + ex.getMessage(), "INSEL Error", JOptionPane.ERROR_MESSAGE);
        }
        Path logProps = resourcesDir.resolve("loggingInsel.properties");
        Path userHomeDir = Path.of(System.getProperty("user.home"));
        // Holding Caps Lock at startup shows a scrollable dialog with platform, Java and
        // environment details. The commas in the environment map are replaced by line breaks, so
        // each variable gets its own line.
        if (Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK)) {
            String libPath = System.getProperty("java.library.path").replace(File.pathSeparator, "\n   ");
            String classPath = System.getProperty("java.class.path").replace(File.pathSeparator, "\n   ");
            String msg = "Operating system: %s / %s / %s\nuser.home: %s\nuser.dir: %s\nnew File(\".\").getAbsolutePath(): %s\njava.home: %s\"" + "\n" + "java.version (vendor): %s (%s)\"" + "\n" +
               "java.library.path:\n%s\nFind INSEL logs in %s\nLogging properties are defined in: %s.\nDefault Charset: %s\nJava classpath:\n%s\nSystem environment:\n%s\n";

            msg = msg.formatted(System.getProperty("os.name"), System.getProperty("os.version"), System.getProperty("os.arch"), userHomeDir, System.getProperty("user.dir"), new File(".").getAbsolutePath(),
                    System.getProperty("java.home"), System.getProperty("java.version"), System.getProperty("java.vendor"), libPath, System.getProperty("java.io.tmpdir"), logProps, Charset.defaultCharset(),
                    classPath, System.getenv().toString().replace(",", "\n   "));
            JTextArea textArea = new JTextArea(msg);
            textArea.setEditable(false);
            JScrollPane scrollPane = new JScrollPane(textArea);
            scrollPane.setPreferredSize(new Dimension(800, 800));
            JOptionPane.showMessageDialog(null, scrollPane, "INSEL Debug-Info", JOptionPane.INFORMATION_MESSAGE);
        }

        // Installed before logging is configured, so uncaught exceptions on any thread, including
        // those raised during startup, reach the logger as warnings.
        Thread.setDefaultUncaughtExceptionHandler((Thread t, Throwable e)
                -> getLogger().log(Level.WARNING, "Uncaught Exception on thread " + t, e));

        // Reading the file replaces the LogManager configuration. If the file is missing or
        // unreadable, only a warning is logged and startup continues with the default
        // configuration.
        try (FileInputStream inStream = new FileInputStream(logProps.toFile())) {
            LogManager manager = LogManager.getLogManager();
            manager.readConfiguration(inStream);
            getLogger().log(Level.CONFIG, "Successfully applied logging properties from " + logProps);
        } catch (IOException e) {
            getLogger().warning(e.getMessage());
        }

        // re-layout components continuously while resizing
        Toolkit.getDefaultToolkit().setDynamicLayout(true);

        // load the native bridge library and its dependencies
        try {
            // On Windows each DLL is loaded by absolute path from the INSEL_HOME environment
            // variable, in list order. The runtime libraries are therefore already loaded when the
            // bridge library, which is last in the list, is loaded.
            if (UIUtilities.IS_WINDOWS) {
                for (String dll : List.of("libgcc_s_seh-1", "libwinpthread-1", "libquadmath-0", "libgfortran-5", "libstdc++-6", "libInselBridge")) {
                    System.load(System.getenv("INSEL_HOME") + "\\" + dll + ".dll");
                }
            }
            else {
                // On other platforms the name is mapped to the platform's library file name and
                // searched for on java.library.path.
                System.loadLibrary("InselBridge");
            }
        } catch (UnsatisfiedLinkError ex) {
            JOptionPane.showMessageDialog(null,
                "The InselBridge library could not be loaded.\n" +
                "INSEL_HOME : " + System.getenv().getOrDefault("INSEL_HOME", "undefined") + "\n" +
                ex.getMessage(), "Fatal INSEL Error", JOptionPane.ERROR_MESSAGE);
            // The error is rethrown after the dialog, so startup ends here if the bridge cannot be
            // loaded.
            throw ex;
        }

        // Used here only to query directories before any network exists. The constructor later
        // sets its own inselBridge field to null.
        InselBridge bridge = new InselBridge();
        Path inselCoreDir = null;
        // The Documents folder under the home directory is only a default. The next statement
        // replaces it with the directory the bridge reports.
        Path myDocumentsDir = userHomeDir.resolve("Documents");
        Path applicationDataDir = null;
        // Special directories as reported by the native bridge.
        myDocumentsDir = Path.of(bridge.getPath(1));
        // This path may be empty. In that case the constructor falls back to the user document
        // directory.
        Path inselWorkDir = Path.of(bridge.getPath(7));

        try {
            // Picks the hidden application data directory and the core installation directory for
            // each platform. toRealPath resolves symbolic links and throws IOException when the
            // target does not exist, which leads to the error dialog below. On macOS and Linux,
            // the core directory is the directory of the real bridge library file.
            if (UIUtilities.IS_WINDOWS) {
                applicationDataDir = Paths.get(bridge.getPath(3), "INSEL_8_3");
                inselCoreDir = Path.of(System.getenv("INSEL_HOME")).toRealPath();
            } else if (UIUtilities.IS_MAC_OSX) {
                applicationDataDir = Paths.get(bridge.getPath(0), ".insel_8_3");
                inselCoreDir = Path.of("/usr/local/insel/libInselBridge.dylib").toRealPath().getParent();
            } else if (UIUtilities.IS_LINUX) {
                applicationDataDir = Paths.get(bridge.getPath(0), ".insel_8_3");
                inselCoreDir = Path.of("/usr/local/insel/libInselBridge.so").toRealPath().getParent();
            } else {
                throw new RuntimeException("Current Platform not recognized as Windows, macOS, or Linux!");
            }
        }
        catch (IOException ex) {
           JOptionPane.showMessageDialog(null, "Insel Core installation not found!", "Fatal INSEL Error", JOptionPane.ERROR_MESSAGE); 
        }
        // A second Caps Lock diagnostic that shows the directories chosen above.
        if (Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK)) {
           String msg = "Insel Core Dir: %s\nJava Resources Dir: %s\nUser Documents Dir: %s\nHidden Application Data Dir: %s\n";
           msg = msg.formatted(inselCoreDir, resourcesDir, myDocumentsDir, applicationDataDir);
            JOptionPane.showMessageDialog(null, msg, "INSEL Debug-Info", JOptionPane.INFORMATION_MESSAGE);
        }

        // A true result means another instance is already running and has received the file names,
        // so this process exits. Files handed to this process later are opened on the event thread
        // through openStartupFile.
        if (SingleInstance.handOver(applicationDataDir, filenames, (File f) ->
                EventQueue.invokeLater(() -> {
                    // Files can arrive before the constructor has set runningInstance. In that
                    // case they are dropped.
                    if(null != runningInstance) {
                        runningInstance.openStartupFile(f.getPath());
                    }
                })))
            System.exit(0); // the other instance will continue.

        // create the INSEL application instance
        new InselZalvitro(inselCoreDir, resourcesDir.toFile(), applicationDataDir.toFile(), myDocumentsDir.toFile(), inselWorkDir, filenames);
    }
    
    /**
     * Files ending in .insel, in any letter case, are imported and converted into a network, and
     * all other files are opened as network documents. Failures are logged rather than thrown, so
     * one bad startup file does not stop the others.
     */
    private void openStartupFile(String filename) {
        File file = new File(filename);
        if (filename.toLowerCase().endsWith(".insel")) {
            try {
                InselFileImporter.importInselFile(this, file);
            } catch (Exception ex) {
                getLogger().log(Level.SEVERE, i18n("ERROR-in-ins-import", file), ex);
            }
        }
        else {
            try {
                openFile(file);
            } catch (Exception ex) {
                getLogger().log(Level.SEVERE, i18n("ERROR-on-reading-file"), ex);
            }
        }
        // Runs even when opening failed, so the next file chooser starts in the folder of the last
        // requested file.
        setRecentDocDir(file.getParentFile());
    }

    /**
     * Called once, from createInselZalvitro. It sets up the link colors and interactors, clears
     * the bridge's temporary directory, and derives the example, documentation and user block
     * directories. It then opens the startup files and makes sure that a network editor exists.
     */
    InselZalvitro(Path inselCoreDir, 
        File zalvitroResourcesDir, File applicationDataDir, File myDocumentsDir,
        Path inselWorkDir, String... filenames) {
        super(new SwingMultiFrameUI(),    
            zalvitroResourcesDir, applicationDataDir, myDocumentsDir);
        // Runs first in the constructor so that the link colors exist before any network is opened
        // or created below.
        setCustomColorAndStrokeForLinksBetweenPortsFromUserPreferences();
        this.inselCoreDir = inselCoreDir;
        this.zalvitroResourcesDir = zalvitroResourcesDir;
        // Register the interactors for ports and graphic elements.
        registerNodeInteractor(Port.class, PortInteractor.class);
        // Maps the Port and GraphicElement node classes to the interactor classes that handle them
        // in the editor.
        registerNodeInteractor(GraphicElement.class, 
            GraphicElementInteractor.class);

        // Tmp dir for InselBridge.
        final File[] files = getTmpDir().listFiles();
        // listFiles returns null when the directory is missing or unreadable, and then nothing is
        // deleted. File.delete fails on subdirectories that are not empty, so only files and empty
        // folders are removed.
        if (files != null)
            for (File f : files)
                f.delete();

        getLogger().info("INSEL version: " + getApplicationVersion());
        getLogger().info("Insel core installation directory: " + inselCoreDir);
        getLogger().info("Directory for temporary files: " + getTmpDir());

        // Checked only when assertions are enabled. The resolve calls below expect an absolute
        // core directory.
        assert inselCoreDir.isAbsolute() && Files.isDirectory(inselCoreDir);
        examplesDir = inselCoreDir.resolve("examples").toFile();
        docDir = inselCoreDir.resolve("doc");


        Path defaultUserInselModelsDir = userDocumentDir().toPath();
        // If the bridge reports an empty work directory, the user document directory is used
        // instead, and the user blocks end up in its inselUB folder.
        if (inselWorkDir.toString().isEmpty()) {
            inselWorkDir = defaultUserInselModelsDir;
        }
        // Layout under the work directory: inselUB/src holds block sources and
        // i18nUserBlock.properties, inselUB/resources receives the built native library, and
        // inselUB/doc holds block pictures and descriptions.
        userBlocksDir = inselWorkDir.resolve("inselUB");
        userBlocksSrcDir = userBlocksDir.resolve("src");
        userBlocksResourcesDir = userBlocksDir.resolve("resources");

        // Create userBlocksDirs if needed.
        for (Path dir : List.of(userBlocksSrcDir, userBlocksResourcesDir)) {
            try {
                // createDirectories also creates missing parents and succeeds when the directory
                // already exists. After the first failure the loop warns and stops, so if src
                // cannot be created, resources is not attempted.
                Files.createDirectories(dir);
            } catch (IOException ex) {
                showWarningDialog(null, "WARNING-CreateUserBlocksDir", ex, dir);
                break;
            }
        }
        setRecentDocDir(defaultUserInselModelsDir.toFile());

        // Each argument goes through openStartupFile, which logs failures instead of throwing, so
        // the remaining files are still opened.
        for (String filename : filenames)
            openStartupFile(filename);

        runningInstance = this; // set before creating first network
        // Creates an empty network and editor when no startup file produced one.
        if (null == currentNetwork()) {
            createNewNetworkAndEditor();
        }
        // Enables run and debug only when an editor or an assigned model is active. This call
        // reads the four simulation actions, so they must already exist at this point.
        setSimState(SimState.READY);
        inselBridge = null;
    }

    /**
     * Resolves the path against the core installation directory. As with Path.resolve, an absolute
     * argument is returned unchanged.
     */
    public Path getInselResourcesFile(String relativePath) {
        return inselCoreDir.resolve(relativePath);
    }

    /**
     * Dispatches like openStartupFile: .insel files are imported and all others are opened. Only
     * exceptions from the import are caught here.
     */
    @Override
    public void openDroppedFile(final File f) {
        if (f.getName().toLowerCase().endsWith(".insel")) {
            try {
                InselFileImporter.importInselFile(this, f);
            } catch (Exception ex) {
                getLogger().log(Level.SEVERE, i18n("ERROR-in-ins-import", f), ex);
            }
        } else {
            openFile(f);
        }
        setRecentDocDir(f.getParentFile());
    }
    
    /**
     * Builds the four link styles. If the preferences hold a user-defined color, all four use it.
     * Otherwise index 0 uses the palette's foreground color at alpha 130, and indices 1 to 3 use
     * the crossing colors for the current light or dark look and feel. All four use a 1-pixel
     * stroke.
     */
    void setCustomColorAndStrokeForLinksBetweenPortsFromUserPreferences() {
        final Color userDefinedColor = ((CustomPreferences) userPrefs()).linkColor.get();
        final Color themeColor = getTypesPalettePanel().getForeground();
        final Color lighterThemeColor = new Color(themeColor.getRed(), 
            themeColor.getGreen(), themeColor.getBlue(), 130);
        final Color[] crossingColors = FlatLaf.isLafDark() 
            ? DARK_CROSSING_LINK_COLORS : LIGHT_CROSSING_LINK_COLORS;
        final BasicStroke stroke = new BasicStroke(1);
        customColorAndStrokeForLinksBetweenPorts = new ColorAndStroke[4];
        // Example in a dark look and feel with no user color: i = 0 gives the translucent theme
        // color, and i = 2 gives crossingColors[1], the green entry of DARK_CROSSING_LINK_COLORS.
        for (int i = 0;  i < 4;  i++) {
            Color color = (userDefinedColor != null)
                ? userDefinedColor
                : (i == 0)
                    ? lighterThemeColor
                    : crossingColors[i - 1];
            customColorAndStrokeForLinksBetweenPorts[i] = new ColorAndStroke(color, stroke);
        }
    } private static final Color[] DARK_CROSSING_LINK_COLORS = new Color[] {
        new Color( 135, 166, 217, 130), // Blue
        new Color( 139, 193, 153, 130), // Green
        new Color( 217, 166, 135, 130)  // Orange
    }, LIGHT_CROSSING_LINK_COLORS = new Color[] {
        new Color(49, 98, 179, 130), // darker blue
        new Color(56, 140, 77, 130), // darker green
        new Color(179, 98, 49, 130)  // darker orange
    };

    /**
     * Valid indices are 0 to 3. Any other value throws ArrayIndexOutOfBoundsException.
     */
    public ColorAndStroke getCustomColorAndStrokeForLinksBetweenPorts(int colorIndex) {
        return customColorAndStrokeForLinksBetweenPorts[colorIndex];
    }
    
    /**
     * Looks up a localized text for an entity type. It tries the i18nEntityType bundle in the
     * client class's package first, then the i18nUserBlock bundle of the same package. It returns
     * fallback when both lookups fail on either the bundle or the key.
     */
    @Override
    public String i18nEntityType(
        Class<? extends EntityClient> clientClass, String key, String fallback) {
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(
                clientClass.getPackage().getName() + ".i18nEntityType", 
                Locale.getDefault(), 
                clientClass.getClassLoader());
            // The key is the simple class name, with ".key" appended when a key is given. For
            // example, class Sum with key "name" looks up "Sum.name", and with a null key just
            // "Sum".
            String name = clientClass.getSimpleName();
            if (null != key) {
                name += "." + key;
            }
            return bundle.getString(name);
        }
        catch (MissingResourceException bundleException) {
            try {
                //Workaround to get up and running quickly:
                //The code above should work for user blocks as well
                //but for unknown reasons it doesn't.
                ResourceBundle.clearCache(clientClass.getClassLoader());
                // clearCache drops the bundles cached for this class loader, so this lookup reads
                // the user block bundle from the loader again instead of reusing a cached result.
                ResourceBundle bundle = ResourceBundle.getBundle(
                    clientClass.getPackage().getName() + ".i18nUserBlock", 
                    Locale.getDefault(), 
                    clientClass.getClassLoader());
                String name = clientClass.getSimpleName();
                if (null != key) {
                    name += "." + key;
                }
                return bundle.getString(name);
            }
            catch (MissingResourceException userBlockException) {
                // Also reached when the bundle exists but has no entry for the key, because
                // getString throws MissingResourceException in that case too.
                return fallback;
            }
        }
    }
    
    /**
     * Clean the assignedInselModel variable.
     * If the current window is not an Insel File, it will be set to null.
     *
     * @param frame MainFrame
     */
    public void cleanInselMode(JFrame frame) {
        // Check file extension.
        StringBuffer titleBuffer = new StringBuffer(frame.getTitle());
        int iTitleLen = titleBuffer.length();
        // Keeps only the last six characters of the title, so it expects a title of at least six
        // characters. For example, "Editor :: /home/u/run.insel" leaves ".insel" and the
        // assignment survives. Any other ending clears both assignment fields.
        String lastExtension = titleBuffer.delete(0, iTitleLen - 6).toString();

        if (!lastExtension.equals(".insel")) {
            assignedInselModel = null;
            assignedExtension  = null;
        }
    }

    @Override
    protected JPopupMenu createNetworkEditorContextMenu() {
        // Adds the makro creation and dissolving actions below the base editor menu, reusing the
        // shared action instances.
        JPopupMenu contextMenu = super.createNetworkEditorContextMenu();
        contextMenu.addSeparator();
        contextMenu.add(getAction(CreateMakroAction.class));
        contextMenu.add(getAction(DissolveMakrosAction.class));
        return contextMenu;
    }
    
    @Override
    protected JPopupMenu createEntityNodeContextMenu() {
        final JPopupMenu contextMenu = super.createEntityNodeContextMenu();
        contextMenu.addSeparator();
        // This dissolve action belongs to this menu only. Its focal item is set each time the menu
        // opens.
        final CallbackAction<EntityLayout> dissolveAction
            = new EntityNodeDissolveMakroAction(this);
        final JMenuItem dissolveMI = contextMenu.add(dissolveAction);
        contextMenu.add(getAction(CreateMakroAction.class));
        contextMenu.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                // The invoker is the node the menu was opened on. The dissolve item is shown only
                // for expandable layouts and enabled only for expanded ones. For any other node
                // its focal item is set to null, so no earlier node stays selected.
                final EntityLayout el = ((EntityNodeManipulatable)contextMenu.getInvoker()).getEntityLayout();
                final boolean isMakro = el.isExpandable();
                dissolveMI.setVisible(isMakro);
                dissolveAction.setFocalItem(isMakro ? el : null);
                dissolveMI.setEnabled(el.isExpanded());
            }
            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}
            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {}
        });
        return contextMenu;
    }

    @Override
    public InselNetwork currentNetwork() {
        // Networks are built by createNetwork, which returns InselNetwork instances, so the cast
        // holds for the networks created there.
        return (InselNetwork) super.currentNetwork();
    }

    /**
     * Installs the action customizers for makros and ports, then the toolbar and the extra menus.
     * Menus and items are placed by index into the base menu bar and the file menu, so changing
     * the base menu layout shifts these positions.
     */
    @Override
    public void modifyMainFrame(Frame mainFrame) {
        //Clean diagram when collapsing makro
        getAction(EntityNodeCollapseAction.class).setActionCustomizer(new ActionCustomizer<EntityLayout>() {
            @Override
            public void customizeAction(
                CustomizableAction<EntityLayout> action) {
                // After collapsing, the makro's layout is looked up again from the network layout
                // instead of reusing the focal item, and the ports are repositioned on that
                // layout.
                EntityLayout el = action.getFocalItem();
                Makro makro = (Makro) el.getClient();
                action.performAction(el);
                el = el.getNetworkLayout().layoutOf(makro);
                makro.updatePortPositions(el);
            }
        });

        //Clean diagram when expanding makro
        getAction(EntityNodeExpandAction.class).setActionCustomizer(new ActionCustomizer<EntityLayout>() {
            @Override
            public void customizeAction(
                    CustomizableAction<EntityLayout> action) {
                // Expanding follows the same pattern: perform the action, look the layout up
                // again, then tidy the ports and the surrounding makros.
                EntityLayout el = action.getFocalItem();
                final Makro makro = (Makro)el.getClient();                
                action.performAction(el);
                el = el.getNetworkLayout().layoutOf(makro);
                Makro.cleanUpPortsAndSurroundingMakros(el);
            }
        });

        // On a double-click, makros toggle between expanded and collapsed through the shared
        // collapse and expand actions, so the customizers above apply as well. Ports open a dialog
        // for a custom tooltip, and every other node gets the base double-click behavior.
        getAction(EntityNodeDoubleClickAction.class).setActionCustomizer(new ActionCustomizer<EntityNodeManipulatable>() {
            @Override
            public void customizeAction(CustomizableAction<EntityNodeManipulatable> action) {
                EntityNodeManipulatable node = action.getFocalItem();
                EntityLayout el = node.getEntityLayout();
                if (el.getClient() instanceof Makro) {
                    if (el.isExpanded()) {
                        // collapse makro
                        final EntityNodeCollapseAction collapseAction
                                = getAction(EntityNodeCollapseAction.class);
                        collapseAction.setFocalItem(el);
                        collapseAction.actionPerformed(null);
                    } else {
                        final EntityNodeExpandAction expandAction
                                = getAction(EntityNodeExpandAction.class);
                        expandAction.setFocalItem(el);
                        expandAction.actionPerformed(null);
                    }
                } else if (el.getClient() instanceof Port) {
                    EntityClient<?> client = el.getClient();
                    if (client instanceof Port) {
                        Port<?> port = (Port<?>) client;
                        String tooltip = port.customTooltip.asString();
                        // customize the tooltip
                        tooltip = showStringInputDialogMaybeEmpty(
                                null, "DIALOG-CustomTooltip", tooltip);
                        // A null result leaves the tooltip unchanged. Input that is blank after
                        // trimming clears the tooltip, and any other input is stored trimmed.
                        if (null != tooltip) {
                            tooltip = tooltip.trim();
                            if (tooltip.isEmpty()) {
                                port.customTooltip.clear();
                            } else {
                                port.customTooltip.set(tooltip);
                            }
                        }
                    }
                } else {
                    action.performAction(node);
                }

            }
        });
        
        // The cast assumes the main frame is a JFrame and fails for any other Frame.
        JFrame frame = (JFrame) mainFrame;

        ImageIcon mainImage = readIconFromResources("INSEL_83.png");
        frame.setIconImage(mainImage.getImage());

        //Margin for the Toolbar Buttons
        final Border emptyBorder = BorderFactory.createEmptyBorder(2, 4, 2, 4);

        // A single toolbar at the top of the content pane. Buttons appear in the order they are
        // added below, with separators between groups.
        final JToolBar toolBar = new JToolBar();
        frame.getContentPane().add(toolBar, BorderLayout.NORTH);

        // JMenuBar
        final JMenuBar menuBar = frame.getJMenuBar();

        // Of the existing base menus, index 0 is used as the file menu and index 1 as the window
        // menu.
        JMenu zalvitroFileMenu = menuBar.getMenu(0);
        JMenu zalvitroWindowMenu = menuBar.getMenu(1);

        final JMenu editMenu = new JMenu(i18n("MENU-Edit"));
        menuBar.add(editMenu);

        final JMenu simulationMenu
                = new JMenu(i18n("MENU-Simulation"));
        menuBar.add(simulationMenu);

        final JMenu userblocksMenu
                = new JMenu(i18n("MENU-Userblocks"));
        menuBar.add(userblocksMenu);

        final JMenu toolsMenu
                = new JMenu(i18n("MENU-Tools"));
        menuBar.add(toolsMenu);
        // Adding the window menu again moves it behind Tools, because a Swing component can have
        // only one parent.
        menuBar.add(zalvitroWindowMenu);

        final JMenu helpMenu = new JMenu(i18n("MENU-Help"));
        menuBar.add(helpMenu);

        // FileNewAction. (Icon)
        attachIcon(getAction(FileNewAction.class), "new.png");
        toolBar.add(getAction(FileNewAction.class)).setBorder(emptyBorder);
        
        // FileOpenAction. (Icon)
        attachIcon(getAction(FileOpenAction.class), "open.png");
        toolBar.add(getAction(FileOpenAction.class)).setBorder(emptyBorder);

        // Open example. (Menu only)
        AbstractAction openExampleAction = new AbstractAction(i18n("ACTION-OpenExample")) {

            private static final long serialVersionUID = -3473463512066320945L;

            @Override
            public void actionPerformed(ActionEvent e) {

                // The chooser starts in the examples directory and filters for network documents.
                // Cancelling returns null, and nothing is opened.
                final File f = getUIProvider().askForFile(
                        false, false, false, null, getNetworkDocFilter(), examplesDir);

                if (null != f)
                    openFile(f);
            }
        };
        // Positions 4, 5, 6 and 10 are fixed indices among the file menu's items, used for opening
        // examples, assign, import and export.
        zalvitroFileMenu.insert(openExampleAction, 4);

        // AssignAction. (Icon)
        AbstractAction assignAction = new AbstractAction(
                i18n("ACTION-Assign"),
                InselZalvitro.readIconFromResources("notepad.png")) {

            private static final long serialVersionUID = -3513191827623019537L;
            
            @Override
            public void actionPerformed(ActionEvent e) {

                // Open FileChooser at the recentDocDir
                JFileChooser fc = new JFileChooser(getRecentDocDir());
                fc.setDialogTitle(i18n("DIALOG-Open-external"));

                // Add FileFilter (Only .insel models and directories can be selected)
                FileFilter filter = new FileFilter(){
                    @Override public boolean accept(File f) {
                        return f.isDirectory() || f.getName().toLowerCase().endsWith(".insel");
                    }
                    @Override public String getDescription() {return i18n("DIALOG-INSEL-models");}
                };
                fc.setFileFilter(filter);

                // Show FileChooser and read rc value
                int rc = fc.showOpenDialog(mainFrame);
                // Runs only on approval. cleanInselMode runs first, so an earlier assignment is
                // dropped unless the window title still ends in .insel.
                if (rc == JFileChooser.APPROVE_OPTION) {
                    // Return to default mode
                    cleanInselMode(frame);

                    // Get selectedFile
                    File selectedFile = fc.getSelectedFile();
                    String inselFilePath = selectedFile.getAbsolutePath();

                    // Get selectedDirectory
                    File selectedDirectory = fc.getCurrentDirectory();

                    // Save selected file name and associated extension.
                    if (inselFilePath.toLowerCase().endsWith(".insel")) {
                        // A chosen .insel file is not converted into a network. Instead it is
                        // remembered for startSimulation and shown in the title, which lets
                        // cleanInselMode keep it. It is opened in the external text editor, and
                        // the active editor panel is detached.
                        assignedInselModel = inselFilePath;
                        assignedExtension  = ".insel";
                        setRecentDocDir(selectedDirectory);
                        frame.setTitle(i18n("NAME-Application")
                                + " :: " + assignedInselModel);
                        activeNetworkEditorPanel().detach();
                        
                        // Open file in text editor.
                        String executable = getTextEditorExecutable();
                        openTextEditor(executable, null);
                    }
                }
            }
        };
        assignAction.putValue(Action.SHORT_DESCRIPTION,
                i18n("ACTION-Assign-TOOLTIP"));
        zalvitroFileMenu.insert(assignAction, 5);

        // Import action (From INSEL to ZalviTro). (Icon)
        AbstractAction importAction = new AbstractAction(
                i18n("ACTION-Import"), InselZalvitro.readIconFromResources("import.png")) {

            private static final long serialVersionUID = 1961552406405339139L;
            
            @Override
            public void actionPerformed(ActionEvent e) {
                // Open FileChooser at the recentDocDir
                JFileChooser fc = new JFileChooser(getRecentDocDir());
                fc.setDialogTitle(i18n("DIALOG-Import"));

                // Add FileFilter (Only .insel models and directories can be selected)
                FileFilter filter = new FileFilter(){
                    @Override public boolean accept(File f) {
                        return f.isDirectory() || f.getName().toLowerCase().endsWith(".insel");
                    }
                    @Override public String getDescription() {return i18n("DIALOG-INSEL-models");}
                };
                fc.setFileFilter(filter);
                // Show FileChooser and read rc value
                int rc = fc.showOpenDialog(mainFrame);
                if (rc == JFileChooser.APPROVE_OPTION) {
                    // Return to default mode
                    cleanInselMode(frame);

                    File selectedFile = fc.getSelectedFile();

                    String selectedPath;                                        
                    // On macOS only the file name is taken here, and the full path is rebuilt
                    // below from the chooser's directory. Elsewhere the absolute path is used.
                    if (UIUtilities.IS_MAC_OSX) {
                        selectedPath = selectedFile.getName();
                    }
                    else {
                        selectedPath = selectedFile.getAbsolutePath();
                    }
                    setRecentDocDir(fc.getCurrentDirectory());
                    String selectedDirectory = getRecentDocDir().toString();

                    if (selectedPath.toLowerCase().endsWith(".insel")) {
                        if (UIUtilities.IS_MAC_OSX) {
                            assignedInselModel = selectedDirectory + SLASH + selectedPath;
                        }
                        else {
                            assignedInselModel = selectedPath;
                        }
                        try {
                            // Unlike the assign action, import converts the file into a network.
                            // Import errors are logged but not shown.
                            InselFileImporter.importInselFile(InselZalvitro.this, selectedFile);
                        }
                        catch (Exception ex) {
                            getLogger().log(Level.SEVERE, i18n("ERROR-in-ins-import", selectedFile), ex);
                        }
                    }
                }
            }
        };
        importAction.putValue(Action.SHORT_DESCRIPTION,
                i18n("ACTION-Import-TOOLTIP"));
        zalvitroFileMenu.insert(importAction, 6);
        toolBar.add(importAction).setBorder(emptyBorder);

        // FileSaveAction. (Icon)
        attachIcon(getAction(FileSaveAction.class), "save.png");
        JButton toolBarSaveButton = toolBar.add(getAction(FileSaveAction.class));
        toolBarSaveButton.setBorder(emptyBorder);

        // FileSaveAsAction. (Menu only)
        attachIcon(getAction(FileSaveAsAction.class), "saveAs.png");

        // Export action (From ZalviTro to INSEL). (Icon)
        AbstractAction exportAction = new AbstractAction(
                i18n("ACTION-Export"), InselZalvitro.readIconFromResources("export.png")) {
            private static final long serialVersionUID = 768524349308720382L;

            @Override
            public void actionPerformed(ActionEvent e) {
                assert currentNetwork() != null;
                String fileName = InselZalvitro.this.currentNetwork().fileName();
                // Replace the network extension with ".insel".
                String extension = "." + getNetworkDocExtension();
                extension = extension.toLowerCase();
                // Builds the default export name. With network extension "net", both "plant.net"
                // and "plant.NET" become "plant.insel". Without a match the suffix is simply
                // appended, so "plant" becomes "plant.insel" and "plant.txt" becomes
                // "plant.txt.insel".
                if (fileName.toLowerCase().endsWith(extension)) {
                    fileName = fileName.substring(0, fileName.length() - extension.length());
                }
                fileName += ".insel";
                // Initialize the file name.
                File exportFile = InselZalvitro.this.currentNetwork().resolveRelativeFile(new File(fileName));
                // Select the file and retrieve it.
                exportFile = getUIProvider().askForFile(true, false, false, null, null, exportFile);
                // Cancelling ends the action. An existing file is overwritten only after the user
                // confirms.
                if (exportFile == null) {
                    return;
                } else if (!exportFile.exists() || showDecisionDialog(null, "DIALOG-FileAlreadyExists", exportFile.toString())) {
                    InselZalvitro.this.currentNetwork().writeInselFile(exportFile, false);
                    setMessageText(i18n("TEXT-INSEL-exported") + " " + exportFile.getAbsolutePath());
                }
            }
        };
        exportAction.putValue(Action.SHORT_DESCRIPTION,
                i18n("ACTION-Export-TOOLTIP"));
        zalvitroFileMenu.insert(exportAction, 10);
        JButton toolBarExportButton = toolBar.add(exportAction);
        toolBarExportButton.setBorder(emptyBorder);

        // FileCloseAction. (Icon)
        attachIcon(getAction(FileCloseAction.class), "close.png");
        JButton toolBarCloseButton = toolBar.add(getAction(FileCloseAction.class));
        toolBarCloseButton.setBorder(emptyBorder);

        // PrintAction. (Icon)
        attachIcon(getAction(NetworkEditorPrintAction.class), "print.png");
        JButton toolBarPrintButton = toolBar.add(getAction(NetworkEditorPrintAction.class));
        toolBarPrintButton.setBorder(emptyBorder);

        // Edit menu.
        // Undo. (Icon)
        undoAction = new AbstractAction(
            i18n("ACTION-Undo"), InselZalvitro.readIconFromResources("undo.png")) {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                // Measure time for a snapshot restore
                long startTime = System.currentTimeMillis();
                // Restores the network from the snapshot the undo manager returns, then refreshes
                // both buttons. The elapsed time is printed to standard output with one decimal,
                // for example 1240 ms as "1.2 s". Redo below works the same way.
                final Network net = currentNetwork();
                if (null != net  &&  net.getUndoManager().canUndo()) {
                    byte[] snapshot = net.getUndoManager().undo(net);
                    if (null != snapshot) {
                        net.restoreFromSnapshot(snapshot);
                    }
                }
                updateUndoRedoState();
                
                // End measurement
                long endTime = System.currentTimeMillis();
                float seconds = (endTime - startTime)/1000f;
                System.out.println(String.format("Restore snapshot in %.1f s.", seconds));
            }
        };
        // UIUtilities.getAccelerator builds the platform shortcut for Z. Redo uses Y the same way.
        undoAction.putValue(Action.ACCELERATOR_KEY, UIUtilities.getAccelerator(KeyEvent.VK_Z));
        undoAction.putValue(Action.SHORT_DESCRIPTION,
                        i18n("ACTION-Undo-TOOLTIP"));
        // Starts disabled. updateUndoRedoState enables it once the current network's undo manager
        // can undo.
        undoAction.setEnabled(false);
        editMenu.add(undoAction);
        JButton undoButton = toolBar.add(undoAction);
        undoButton.setBorder(emptyBorder);
        // Redo. (Icon)
        redoAction = new AbstractAction(
            i18n("ACTION-Redo"), InselZalvitro.readIconFromResources("redo.png")) {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                // Measure time for a snapshot restore
                long startTime = System.currentTimeMillis();
                final Network net = currentNetwork();
                if (null != net  &&  net.getUndoManager().canRedo()) {
                    byte[] snapshot = net.getUndoManager().redo(net);
                    if (null != snapshot) {
                        net.restoreFromSnapshot(snapshot);
                    }
                }
                updateUndoRedoState();
                
                // End measurement
                long endTime = System.currentTimeMillis();
                float seconds = (endTime - startTime)/1000f;
                System.out.println(String.format("Restore snapshot in %.1f s.", seconds));
            }
        };
        redoAction.putValue(Action.ACCELERATOR_KEY, UIUtilities.getAccelerator(KeyEvent.VK_Y));
        redoAction.putValue(Action.SHORT_DESCRIPTION,
                        i18n("ACTION-Redo-TOOLTIP"));
        redoAction.setEnabled(false);
        editMenu.add(redoAction);
        JButton redoButton = toolBar.add(redoAction);
        redoButton.setBorder(emptyBorder);
        
        // Enable/disable the undo/redo actions via the selected NetworkEditor.
        editorLookupResult = actionsGlobalContext().lookupResult(NetworkEditorPanel.class);
        // Re-evaluates both actions for the network now current whenever the selected network
        // editor in the global context changes.
        editorLookupResult.addLookupListener((LookupEvent ev) -> updateUndoRedoState());
        editMenu.addSeparator();

        // NetworkEditorSelectAllAction. (No icon).
        editMenu.add(getAction(NetworkEditorSelectAllAction.class));
        // NetworkEditorCopyAction. (Icon)
        attachIcon(getAction(NetworkEditorCopyAction.class), "copy.png");
        editMenu.add(getAction(NetworkEditorCopyAction.class));
        JButton toolBarCopyButton = toolBar.add(getAction(NetworkEditorCopyAction.class));
        toolBarCopyButton.setBorder(emptyBorder);
        // NetworkEditorPasteAction. (Icon)
        attachIcon(getAction(NetworkEditorPasteAction.class), "paste.png");
        editMenu.add(getAction(NetworkEditorPasteAction.class));
        JButton toolBarPasteButton = toolBar.add(getAction(NetworkEditorPasteAction.class));
        toolBarPasteButton.setBorder(emptyBorder);
        // NetworkEditorDeleteAction. (Icon)
        attachIcon(getAction(NetworkEditorDeleteAction.class), "delete.png");
        editMenu.add(getAction(NetworkEditorDeleteAction.class));
        JButton toolBarDeleteButton = toolBar.add(getAction(NetworkEditorDeleteAction.class));
        toolBarDeleteButton.setBorder(emptyBorder);
        // Clear output window. (Icon)
        AbstractAction clearOutputAction = new AbstractAction(
                i18n("ACTION-ClearOutput"), InselZalvitro.readIconFromResources("clear.png")) {
            private static final long serialVersionUID = -5473945347390730269L;
            
            @Override
            public void actionPerformed(ActionEvent e) {
                clearOutput();
            }
        };
        clearOutputAction.putValue(Action.SHORT_DESCRIPTION, i18n("ACTION-ClearOutput-TOOLTIP"));
        editMenu.add(clearOutputAction);
        JButton clearOutputButton = toolBar.add(clearOutputAction);
        clearOutputButton.setBorder(emptyBorder);
        editMenu.addSeparator();

        // CreateMakroAction. (No icon)
        editMenu.add(getAction(CreateMakroAction.class));
        // DissolveMakroAction. (No icon)
        editMenu.add(getAction(DissolveMakrosAction.class));
        editMenu.addSeparator();

        // Move an entry of the file menu into the edit menu.
        editMenu.add(zalvitroFileMenu.getMenuComponent(16));
        toolBar.addSeparator();

        // Simulation menu.
        // RunAction. (Icon)
        runAction = new AbstractAction(
                i18n("ACTION-Run"), InselZalvitro.readIconFromResources("run.png")) {
            private static final long serialVersionUID = -8919031897760259956L;

            @Override
            public void actionPerformed(ActionEvent e) {
                // An empty option string starts a normal run. The debug action passes "-d"
                // instead.
                startSimulation("", frame);
            }
        };
        runAction.putValue(Action.SHORT_DESCRIPTION, i18n("ACTION-Run-TOOLTIP"));
        runAction.putValue(Action.ACCELERATOR_KEY, UIUtilities.getAccelerator(KeyEvent.VK_R));
        simulationMenu.add(runAction);
        JButton toolBarRunButton = toolBar.add(runAction);
        toolBarRunButton.setBorder(emptyBorder);
        // ToggleFullscreenAction. (No icon)
        AbstractAction fullscreenAction = new AbstractAction("Toggle Fullscreen") {
            private static final long serialVersionUID = -1917975928404762925L;
            // Toggle state for this action, starting in windowed mode. Each call flips it and
            // shows the frame either maximized and undecorated, or normal and decorated.
            private boolean isFullscreen = false;
            @Override
            public void actionPerformed(ActionEvent e) {
                isFullscreen = !isFullscreen;
                // Changing the decoration requires a non-displayable frame.
                frame.dispose();
                frame.setExtendedState(isFullscreen ? JFrame.MAXIMIZED_BOTH : JFrame.NORMAL);
                frame.setUndecorated(isFullscreen);
                frame.setVisible(true);
            }
        };
        fullscreenAction.putValue(Action.ACCELERATOR_KEY, UIUtilities.getAccelerator(KeyEvent.VK_F));
        zalvitroWindowMenu.add(fullscreenAction);
        // PauseAction. (Icon)
        pauseAction = new AbstractAction(
                i18n("ACTION-Pause"), InselZalvitro.readIconFromResources("pause.png")) {
            private static final long serialVersionUID = 5654527492614138204L;

            @Override
            public void actionPerformed(ActionEvent e) {
                // Toggle run bit.
                int toggleRunBit = inselBridge.getRunBit();
                // Negates the run bit: 1 becomes -1 and the state turns to PAUSING, and -1 becomes
                // 1 and the state returns to RUNNING. The action is enabled only while a run
                // exists, which matters because inselBridge is dereferenced here.
                toggleRunBit *= -1;
                inselBridge.setRunBit(toggleRunBit);
                // Update message.
                if (toggleRunBit == -1) {
                    setSimState(SimState.PAUSING);
                    setMessageText(i18n("TEXT-INSEL-model") + " " + i18n("TEXT-paused"));
                }
                else {
                    setSimState(SimState.RUNNING);
                    setMessageText(i18n("TEXT-INSEL-model") + " " + i18n("TEXT-unpaused"));
                }
            }
        };
        pauseAction.putValue(Action.SHORT_DESCRIPTION, i18n("ACTION-Pause-TOOLTIP"));
        pauseAction.putValue(Action.ACCELERATOR_KEY, UIUtilities.getAccelerator(KeyEvent.VK_P));
        simulationMenu.add(pauseAction);
        JButton toolBarPauseButton = toolBar.add(pauseAction);
        toolBarPauseButton.setBorder(emptyBorder);
        // StopAction. (Icon)
        stopAction = new AbstractAction(
               i18n("ACTION-Stop"), InselZalvitro.readIconFromResources("stop.png")) {
            private static final long serialVersionUID = 5949061150612535640L;
            
            @Override
            public void actionPerformed(ActionEvent e) {
                // Pause the process while asking.
                inselBridge.setRunBit(-1);
                // Show a dialog for optional Yes/No decision
                if (showDecisionDialog(null, "DIALOG-StopInselRun")) {
                    // Continue with stop.
                    setSimState(SimState.STOP_REQUESTED);
                    // On confirmation the state becomes STOP_REQUESTED, which disables all four
                    // simulation actions until simDone, and run bit 0 is sent. Declining sends 1
                    // and the run continues.
                    inselBridge.setRunBit(0);
                }
                else {
                    // Cancel the stop and unpause.
                    inselBridge.setRunBit(1);
                }
            }
        };
        stopAction.putValue(Action.SHORT_DESCRIPTION, i18n("ACTION-Stop-TOOLTIP"));
        stopAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("ESCAPE"));
        simulationMenu.add(stopAction);
        JButton toolBarStopButton = toolBar.add(stopAction);
        toolBarStopButton.setBorder(emptyBorder);
        // DebugAction. (Icon)
        debugAction = new AbstractAction(
                i18n("ACTION-Debug"), InselZalvitro.readIconFromResources("debug.png")) {
            private static final long serialVersionUID = -6619627405422799449L;
            
            @Override
            public void actionPerformed(ActionEvent e) {
                startSimulation("-d", frame);
            }
        };
        debugAction.putValue(Action.SHORT_DESCRIPTION, i18n("ACTION-Debug-TOOLTIP"));
        simulationMenu.add(debugAction);
        JButton toolBarDebugButton = toolBar.add(debugAction);
        toolBarDebugButton.setBorder(emptyBorder);
        simulationMenu.addSeparator();
        // SyntaxCheckAction. (No icon)
        AbstractAction syntaxCheckAction = new AbstractAction(i18n("ACTION-SyntaxCheck")) {
            private static final long serialVersionUID = 8060841310930326848L;
            
            @Override
            public void actionPerformed(ActionEvent e) {
                // Runs only for a complete network and only when no bridge is active, so an active
                // bridge is not replaced. The field is reset right after execute, so isRunning
                // does not report this call as a simulation.
                if (InselZalvitro.this.currentNetwork().isComplete()) {
                    if (inselBridge == null) {
                        final String options = "-s";
                        inselBridge = new InselBridge(InselZalvitro.this.currentNetwork(), options);
                        inselBridge.execute();
                        inselBridge = null;
                    }
                }
                else {
                    showInfoDialog(frame, "DIALOG-NetworkError");
                }
            }
        };
        syntaxCheckAction.putValue(Action.SHORT_DESCRIPTION,
                i18n("ACTION-SyntaxCheck-TOOLTIP"));
        simulationMenu.add(syntaxCheckAction);
        // ShowInsFileAction. (No icon)
        AbstractAction showInsFileAction = new AbstractAction(i18n("ACTION-ShowInsFile")) {
            private static final long serialVersionUID = -4160633672811131395L;
            
            @Override
            public void actionPerformed(ActionEvent e) {
                // Uses the same guard and reset as the syntax check, with the option string "-m".
                if (InselZalvitro.this.currentNetwork().isComplete()) {
                    if (inselBridge == null) {
                        final String options = "-m";
                        inselBridge = new InselBridge(InselZalvitro.this.currentNetwork(), options);
                        inselBridge.execute();
                        inselBridge = null;
                    }
                }
                else {
                    showInfoDialog(frame, "DIALOG-NetworkError");
                }
            }
        };
        showInsFileAction.putValue(Action.SHORT_DESCRIPTION,
                i18n("ACTION-ShowInsFile-TOOLTIP"));
        simulationMenu.add(showInsFileAction);
        // ShowCalculationListAction. (No icon)
        AbstractAction showCalculationListAction = new AbstractAction(i18n("ACTION-ShowCalculationList")) {
            private static final long serialVersionUID = 8902939293979514682L;
            
            @Override
            public void actionPerformed(ActionEvent e) {
                // Uses the same guard and reset as the syntax check, with the option string "-l".
                if (InselZalvitro.this.currentNetwork().isComplete()) {
                    if (inselBridge == null) {
                        final String options = "-l";
                        inselBridge = new InselBridge(InselZalvitro.this.currentNetwork(), options);
                        inselBridge.execute();
                        inselBridge = null;
                    }
                }
                else {
                    showInfoDialog(frame, "DIALOG-NetworkError");
                }
            }
        };
        showCalculationListAction.putValue(Action.SHORT_DESCRIPTION,
                i18n("ACTION-ShowCalculationList-TOOLTIP"));
        simulationMenu.add(showCalculationListAction);
        toolBar.addSeparator();

        // Userblocks menu.
        // BlockWizardAction. (Icon)
        AbstractAction blockWizardAction = new AbstractAction(
                i18n("ACTION-BlockWizard"),
                InselZalvitro.readIconFromResources("wizard.png")) {
            private static final long serialVersionUID = 5305409262722736709L;
            
            @Override
            public void actionPerformed(ActionEvent e) {
                // Creates the picture folder first, then shows the wizard. On OK it writes the
                // sources, compiles and registers the block through createNewBlock, and opens the
                // function file in the text editor. Each step reports its own failure, and the
                // next step still runs.
                assert Files.exists(userBlocksSrcDir);
                // Directory for block pictures.
                new File(userBlocksDir + "/doc/pic/").mkdirs();

                InselBlockWizard wizard
                    = new InselBlockWizard(mainFrame, userBlocksSrcDir.toFile());
                wizard.setVisible(true);
                if (wizard.getReturnCode() == InselBlockWizard.RET_OK) {
                    // write source files into inselUB directory
                    String fileExtension = wizard.extensionOfSelectedLanguage();
                    try {
                        wizard.writeSources(userBlocksDir.toFile(), userBlocksSrcDir.toFile());
                    } catch (IOException writeException) {
                        writeException.printStackTrace();
                        JOptionPane.showMessageDialog(null, i18n("ERROR-WriteSources-IO"));
                    }

                    // add block to block palette
                    try {
                        createNewBlock(wizard.upperCaseBlockName());
                    } catch (IOException createException) {
                        createException.printStackTrace();
                        JOptionPane.showMessageDialog(null, i18n("ERROR-CreateNewBlock-IO"));
                    }

                    // open editor window for function code
                    File fileToOpen = new File(userBlocksSrcDir + "/" + wizard.functionName() + "." + fileExtension);
                    // The file name is the wizard's function name and the selected language's
                    // extension, joined with a dot, inside inselUB/src.
                    openTextEditor(getTextEditorExecutable(), fileToOpen);
                }
                // Runs on every path, including cancel.
                wizard.dispose();
            }
        };
        blockWizardAction.putValue(Action.SHORT_DESCRIPTION,
                i18n("ACTION-BlockWizard-TOOLTIP"));
        userblocksMenu.add(blockWizardAction);
        toolBar.add(blockWizardAction).setBorder(emptyBorder);
        // BlockEditAction. (Icon)
        AbstractAction blockEditAction = new AbstractAction(
               i18n("ACTION-BlockEdit"), InselZalvitro.readIconFromResources("openUB.png")) {
            private static final long serialVersionUID = 9184663452363725928L;
            
            @Override
            public void actionPerformed(ActionEvent e) {
                JFileChooser fc = new JFileChooser(userBlocksSrcDir.toFile());
                fc.setDialogTitle(i18n("DIALOG-Open-userBlock"));
                FileFilter filter = new FileFilter() {
                    @Override
                    public boolean accept (File f) {
                        // Accepts folders plus .cpp, .f90, .f, .java and .properties files,
                        // comparing names in lower case.
                        String fn = f.getName().toLowerCase();
                        return f.isDirectory()
                            || fn.endsWith(".cpp")
                            || fn.endsWith(".f90")
                            || fn.endsWith(".f")
                            || fn.endsWith(".java")
                            || fn.endsWith(".properties");
                    }
                    @Override
                    public String getDescription() {return i18n("DIALOG-INSEL-userBlockFiles");}
                };
                fc.setFileFilter(filter);
                
                int rc = fc.showOpenDialog(mainFrame);
                if (rc==JFileChooser.APPROVE_OPTION) {
                    // get selectedFile
                    File selectedFile = fc.getSelectedFile();
                    // open file in text editor
                    String executable = getTextEditorExecutable();
                    openTextEditor(executable, selectedFile);
                }
            }
        };
        blockEditAction.putValue(Action.SHORT_DESCRIPTION,
                i18n("ACTION-BlockEdit-TOOLTIP"));
        userblocksMenu.add(blockEditAction);
        // BuildUserBlockLibraryAction. (Icon)
        AbstractAction buildUserBlockLibraryAction = new AbstractAction(
                i18n("ACTION-BuildUserBlockLibrary"),
                InselZalvitro.readIconFromResources("buildDLL.png")) {
            private static final long serialVersionUID = -5552462006266721581L;
            
            @Override
            public void actionPerformed(ActionEvent e) {
                println(i18n("ACTION-BuildUserBlockLibraryThread"));
                // Runs the build on its own thread so the make run does not block the event
                // thread. Progress and results are printed through println.
                Thread tBuildUserBlockLibrary
                        = new Thread(new BuildUserBlockLibrary());
                tBuildUserBlockLibrary.start();
            }
        };
        buildUserBlockLibraryAction.putValue(Action.SHORT_DESCRIPTION,
                i18n("ACTION-BuildUserBlockLibrary-TOOLTIP"));
        userblocksMenu.add(buildUserBlockLibraryAction);
        toolBar.add(buildUserBlockLibraryAction).setBorder(emptyBorder);
        // BuildJavaClassAction. (Icon)
        AbstractAction blockBuildClassAction = new AbstractAction(
                i18n("ACTION-BuildJavaClass"),
                InselZalvitro.readIconFromResources("javaClass.png")) {
            private static final long serialVersionUID = -1178911159177825307L;
            
            @Override
            public void actionPerformed(ActionEvent e) {
                JFileChooser fc = new JFileChooser(userBlocksSrcDir.toFile());
                fc.setDialogTitle(i18n("DIALOG-CompileJava"));
                FileFilter filter = new FileFilter() {
                    @Override
                    public boolean accept (File f) {
                        return f.isDirectory() || f.getName().toLowerCase().endsWith(".java");
                    }
                    @Override
                    public String getDescription() {return i18n("DIALOG-INSEL-javaFiles");}
                };
                fc.setFileFilter(filter);
                int rc = fc.showOpenDialog(mainFrame);
                if (rc==JFileChooser.APPROVE_OPTION) {
                    // Select the file and retrieve it.
                    Path javaFilePath = fc.getSelectedFile().toPath().toAbsolutePath();
                    // Compiles the single chosen Java file on a background thread.
                    println(i18n("ACTION-BuildJavaClassThread"));
                    Thread tBuildJavaClass
                            = new Thread(new BuildJavaClass(javaFilePath));
                    tBuildJavaClass.start();
                }
            }
        };
        blockBuildClassAction.putValue(Action.SHORT_DESCRIPTION,
                i18n("ACTION-BuildJavaClass-TOOLTIP"));
        userblocksMenu.add(blockBuildClassAction);
        toolBar.add(blockBuildClassAction).setBorder(emptyBorder);
        // BuildAllAction. (Icon)
        AbstractAction blockBuildAction = new AbstractAction(
                i18n("ACTION-BuildAll"),
                InselZalvitro.readIconFromResources("buildAll.png")) {
            private static final long serialVersionUID = -2120269425232255561L;
            
            @Override
            public void actionPerformed(ActionEvent e) {
                // Ensures that a network and the class output directory exist, on the event
                // thread, before the work moves to a background thread.
                if (null == currentNetwork()) {
                    createNewNetworkAndEditor();
                }
                assert null != currentNetwork();
                ensureExistenceOfDirCustomTypesEuInselUserblock();
                println(i18n("ACTION-BuildAllThread"));
                Thread tBuildAll = new Thread(() -> buildAll());
                tBuildAll.start();
            }
        };
        blockBuildAction.putValue(Action.SHORT_DESCRIPTION,
                i18n("ACTION-BuildAll-TOOLTIP"));
        userblocksMenu.add(blockBuildAction);
        toolBar.add(blockBuildAction).setBorder(emptyBorder);
        userblocksMenu.addSeparator();
        // RefreshAction. (Icon)
        AbstractAction refreshAction = new AbstractAction(
                i18n("ACTION-Refresh"),
                InselZalvitro.readIconFromResources("refresh.png")) {
            private static final long serialVersionUID = -5900116963468067415L;
            
            @Override
            public void actionPerformed(ActionEvent e) {
                if (null == currentNetwork()) {
                    createNewNetworkAndEditor();
                }
                assert null != currentNetwork();
                ensureExistenceOfDirCustomTypesEuInselUserblock();          
                // Same preparation as Build All. The thread then copies properties and icons and
                // recompiles every Java source.
                Thread tRefresh = new Thread(new Refresh());
                tRefresh.start();
            }
        };
        refreshAction.putValue(Action.SHORT_DESCRIPTION,
                i18n("ACTION-Refresh-TOOLTIP"));
        userblocksMenu.add(refreshAction);
        toolBar.add(refreshAction).setBorder(emptyBorder);
        toolBar.addSeparator();
        // BlockDeleteAction. (Icon)
        AbstractAction blockDeleteAction = new AbstractAction(
                i18n("ACTION-BlockDelete"),
                InselZalvitro.readIconFromResources("deleteUB.png")) {
            private static final long serialVersionUID = 5985093415370523599L;
            
            @Override
            public void actionPerformed(ActionEvent e) {
                // Builds the delete dialog's table, with one row per .java file in inselUB/src.
                // Each row holds the block name, the source file UserBlockSources finds for that
                // name (or an empty string), and the short description from
                // i18nUserBlock.properties.
                ArrayList<String> fileList = new ArrayList<String>();
                ArrayList<String> classList = new ArrayList<String>();
                ArrayList<String> sourceList = new ArrayList<String>();
                ArrayList<String> descriptionList = new ArrayList<String>();
                List<Path> list = Collections.emptyList();
                try {
                    // A listing error leaves the list empty, so the table shows no rows.
                    list = Files.list(userBlocksSrcDir).collect(Collectors.toList());
                }
                catch (IOException listException) {
                    listException.printStackTrace();
                }
                // find all user block classes
                int tableEntries = 0;
                for (Path path : list) {
                    String filename = path.getFileName().toString();
                    // The block name is the upper-cased file name without ".java", so
                    // "Heater.java" gives "HEATER".
                    if (filename.toLowerCase().endsWith(".java")) {
                        // Get block class name as capital letters
                        String classNameElement = filename.toUpperCase().substring(0, filename.length() - 5);
                        // Find block source file.
                        final String sourceName = findUserBlockSource(classNameElement)
                                .map((Path source) -> source.getFileName().toString())
                                .orElse("");
                        // Find short description in properties file
                        String shortDescription = null;
                        BufferedReader propertiesReader = null;
                        String propFileName = userBlocksSrcDir + SLASH + "i18nUserBlock.properties";
                        try {
                            propertiesReader = new BufferedReader(new InputStreamReader(
                                new FileInputStream(propFileName), "UTF-8"));
                            // The whole properties file is scanned for each Java file. The last
                            // line starting with NAME= wins, and the description stays null when
                            // no line matches.
                            while (propertiesReader.ready()) {
                                String record = propertiesReader.readLine();
                                if (record.startsWith(classNameElement + "=")) {
                                    int from = record.indexOf("=");
                                    shortDescription = record.substring(from + 1);
                                }
                            }
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            JOptionPane.showMessageDialog(null, i18n("ERROR-on-reading-file") + " " + propFileName);
                        } finally {
                            if (propertiesReader != null) {
                                try {
                                    propertiesReader.close();
                                }
                                catch (IOException closeException) {
                                    closeException.printStackTrace();
                                    JOptionPane.showMessageDialog(null, i18n("ERROR-on-closing-file") + " " + propFileName);
                                }
                            }
                        }
                        // Insert data into table
                        fileList.add(classNameElement + sourceName + shortDescription);
                        // The table rows are built from these three parallel lists, which share
                        // one index per row, in directory listing order.
                        classList.add(classNameElement);
                        sourceList.add(sourceName);
                        descriptionList.add(shortDescription);
                        tableEntries++;
                    }
                }
                // Sort table by file name
                Collections.sort(fileList);
                // Load values in three different arrays
                Object[] blockClasses = classList.toArray();
                Object[] ubSources = sourceList.toArray();
                Object[] ubDescriptions = descriptionList.toArray();
                // Allocate data in a 2D array for table use
                String[] columnNames = {i18n("TEXT-Block"), i18n("TEXT-File"), i18n("TEXT-Description")};
                // tableEntries equals the size of each list, so row i combines blockClasses[i],
                // ubSources[i] and ubDescriptions[i].
                Object[][] tableList = new Object[tableEntries][3];
                for (int i=0; i<tableEntries; i++) {
                    tableList[i][0]=blockClasses[i];
                    tableList[i][1]=ubSources[i];
                    tableList[i][2]=ubDescriptions[i];
                }
                // Initialize the table and set properties
                JTable table = new JTable(tableList, columnNames) {
                    private static final long serialVersionUID = 5462670961759654032L;
                    @Override
                    public boolean isCellEditable(int row, int col) {
                        //Allow only selectability
                        return false;
                    }
                };
                // Adjust column sizes
                TableColumn column = null;
                // Columns 0 and 1 get a preferred width of 50 and the description column 200.
                for (int i=0; i<3; i++) {
                    column = table.getColumnModel().getColumn(i);
                    if (i < 2)
                        column.setPreferredWidth(50);
                    else
                        column.setPreferredWidth(200);
                }
                // Only one line can be selected at the time
                table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                ListSelectionModel rowSM = table.getSelectionModel();
                rowSM.addListSelectionListener(new ListSelectionListener() {
                    @Override
                    public void valueChanged(ListSelectionEvent e) {
                        if (e.getValueIsAdjusting())
                            return;
                    }
                });
                // Launch dialog, keep return code
                DeleteBlockDialog dlg = new DeleteBlockDialog(new JFrame(),table);
                // If Ok was pressed, get selected class value
                if(dlg.getReturnCode()==1) {
                    int selectedRow = -1;
                    // With no row sorter, the view row equals the model row, so the selected index
                    // picks the block from blockClasses. An index of -1 means nothing was
                    // selected, and nothing is deleted.
                    selectedRow = rowSM.getMinSelectionIndex();
                    if(selectedRow>=0) {
                        String blockClass=blockClasses[selectedRow].toString();
                        // ask for confirmation and delete the selected block
                        deleteUserBlockConfirmation(blockClass);
                    }
                }
            }
        };
        blockDeleteAction.putValue(Action.SHORT_DESCRIPTION,
                i18n("ACTION-BlockDelete-TOOLTIP"));
        userblocksMenu.add(blockDeleteAction);
        userblocksMenu.addSeparator();

        // Tools menu
        // CalculatorAction. (Icon)
        AbstractAction calculatorAction = new AbstractAction(
                i18n("ACTION-Calculator"), InselZalvitro.readIconFromResources("calc.png")) {
            private static final long serialVersionUID = 2426298715322020962L;
            
            @Override
            public void actionPerformed(ActionEvent e) {
                // Starts on its own thread because callCommand waits until the calculator's output
                // ends. On macOS the name is passed to open -a, and on Windows and Linux it is run
                // directly. A start failure shows an info dialog.
                Thread t = new Thread(() -> {
                    // Choose the command according to the OS.
                    String[] command;
                    // Run Mac OS X calculator.
                    if (UIUtilities.IS_MAC_OSX) {
                        command = new String[] {"open", "-a", getCalculatorExecutable()};
                    } else if (UIUtilities.IS_WINDOWS) {
                        command = new String[] {getCalculatorExecutable()};
                    } else {
                        assert UIUtilities.IS_LINUX;
                        command = new String[] {getCalculatorExecutable()};
                    }
                    try {
                        callCommand(null, command);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        showInfoDialog(frame, "ACTION-CalculatorFailure");
                    }
                });
                t.start();
            }
        };
        calculatorAction.putValue(Action.SHORT_DESCRIPTION,
                i18n("ACTION-Calculator-TOOLTIP"));
        toolsMenu.add(calculatorAction);
        toolBar.add(calculatorAction).setBorder(emptyBorder);
        // TextEditorAction. (Icon)
        AbstractAction textEditorAction = new AbstractAction(
                i18n("ACTION-TextEditor"),
                InselZalvitro.readIconFromResources("notepad.png")) {
            private static final long serialVersionUID = -3564990836739420503L;
            
            @Override
            public void actionPerformed(ActionEvent e) {
                String executable = getTextEditorExecutable();
                openTextEditor(executable, null);
            }
        };
        textEditorAction.putValue(Action.SHORT_DESCRIPTION,
                i18n("ACTION-TextEditor-TOOLTIP"));
        toolsMenu.add(textEditorAction);
        toolBar.add(textEditorAction).setBorder(emptyBorder);
        // SunOrbAction. (Icon)
        AbstractAction sunorbAction = new AbstractAction(
                i18n("ACTION-SunOrb"),
                InselZalvitro.readIconFromResources("sunorb_org_t.png")) {
            private static final long serialVersionUID = -8427924703463817966L;
            
            @Override
            public void actionPerformed(ActionEvent e) {
                Thread t = new Thread(() -> {
                    // Runs the executable in the core directory's sunorb folder, with that folder
                    // as the working directory. On Windows it runs directly, elsewhere through the
                    // launcher command given first. The action is offered only outside macOS.
                    final Path sunOrbFolder = inselCoreDir.resolve("sunorb");
                    try {
                        if (UIUtilities.IS_WINDOWS) {
                            callCommand(sunOrbFolder, sunOrbFolder.resolve("sunorb.exe").toString());
                        }
                        else {
                            callCommand(sunOrbFolder, "wine", "sunorb.exe");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        showErrorDialog(null, "ERROR-SunorbStart", ex);
                    }
                });
                t.start();
            }
        };
        sunorbAction.putValue(Action.SHORT_DESCRIPTION,
                i18n("ACTION-SunOrb-TOOLTIP"));
        // Windows or Linux menu
        if(!UIUtilities.IS_MAC_OSX) {
            toolsMenu.add(sunorbAction);
            toolBar.add(sunorbAction).setBorder(emptyBorder);
        }

        // Help menu.
        // gettingStartedAction. (Icon)
        AbstractAction gettingStartedAction = new AbstractAction(i18n("ACTION-GettingStarted")) {
            private static final long serialVersionUID = 7486723140854720571L;
            
            @Override
            public void actionPerformed(ActionEvent e) {
                // Opens the English PDF with this base name; see assemblePathToPdf.
                openPDFInDocDir("inselGettingStarted_");
            }
        };
        attachIcon(gettingStartedAction, "reader.png");
        gettingStartedAction.putValue(Action.SHORT_DESCRIPTION,
                i18n("ACTION-GettingStarted-TOOLTIP"));
        helpMenu.add(gettingStartedAction);
        // TutorialAction. (Icon)
        AbstractAction tutorialAction = new AbstractAction(i18n("ACTION-Tutorial")) {
            private static final long serialVersionUID = -3736034896537511118L;
            
            @Override
            public void actionPerformed(ActionEvent e) {
                openPDFInDocDir("inselTutorial_");
            }
        };
        attachIcon(tutorialAction, "reader.png");
        tutorialAction.putValue(Action.SHORT_DESCRIPTION,
                i18n("ACTION-Tutorial-TOOLTIP"));
        helpMenu.add(tutorialAction);
        toolBar.add(tutorialAction).setBorder(emptyBorder);
        // BlockReferenceAction. (Icon)
        AbstractAction blockReferenceAction = new AbstractAction(i18n("ACTION-BlockReference")) {
            private static final long serialVersionUID = -5968964518541199869L;
            
            @Override
            public void actionPerformed(ActionEvent e) {
                openPDFInDocDir("inselBlockReference_");
            }
        };
        attachIcon(blockReferenceAction, "reader.png");
        blockReferenceAction.putValue(Action.SHORT_DESCRIPTION,
                i18n("ACTION-BlockReference-TOOLTIP"));
        helpMenu.add(blockReferenceAction);
        // UserBlockReferenceAction. (Icon)
        AbstractAction userBlockReferenceAction = new AbstractAction(i18n("ACTION-UserBlockReference")) {
            private static final long serialVersionUID = -8110114802651416410L;
            
            @Override
            public void actionPerformed(ActionEvent e) {
                openPDFInDocDir("inselUserBlockReference_");
            }
        };
        attachIcon(userBlockReferenceAction, "reader.png");
        userBlockReferenceAction.putValue(Action.SHORT_DESCRIPTION,
                i18n("ACTION-UserBlockReference-TOOLTIP"));
        helpMenu.add(userBlockReferenceAction);
        // The same action instance appears in both the Help and Userblocks menus, so enabling or
        // renaming it affects both.
        userblocksMenu.add(userBlockReferenceAction);
        helpMenu.addSeparator();

        // AboutAction. (Icon)
        attachIcon(getAction(AboutAction.class), "about.png");
        helpMenu.add(getAction(AboutAction.class));
    }

    /**
     * Methods for insel-usermakes.
     * Builds all user block elements. Uses a thread from buildAll Action
     *
     */
    class BuildAll implements Runnable {
        @Override
        public void run() {
            // Runs the same sequence that the Build All action starts on its own thread.
            buildAll();
        }
    }

    /**
     * Builds the native user block library first, then recompiles every Java user block, then
     * prints a completion message. Each step reports its own errors, and the next step still runs
     * even if library building returned early.
     */
    private void buildAll() {
        buildUserBlockLibrary();
        refreshClassFiles();
        println(i18n("ACTION-BuildAllThreadFini"));
    }

    /**
     * Returns a directory for Java Class files of user blocks.
     * Create directories if needed.
     *
     * @return directory for Java class files
     */
    private File ensureExistenceOfDirCustomTypesEuInselUserblock() {
        // Returns customTypes/eu/zalvino/userblock, creating it and any missing parents. mkdirs
        // just returns false when the directory already exists.
        File dir = getCustomTypesDir().toPath()
                .resolve("eu")
                .resolve("zalvino")
                .resolve("userblock")
                .toFile();
        // Create directories if needed.
        dir.mkdirs();
        return dir;
    }

    /**
     * Builds class files from Java sources.
     *
     */
    class BuildJavaClass implements Runnable {
        /**
         * The path of the Java source to compile, fixed at construction.
         */
        private Path javaFilePath;

        BuildJavaClass(Path javaFilePath) {
            this.javaFilePath = javaFilePath;
        }

        @Override
        public void run() {
            buildJavaClass(javaFilePath);
        }
    }

    /**
     * Compiles one user block source into the custom types directory. The expected class file is
     * derived from the source name and deleted first, so if it exists afterwards, this run
     * produced it. Compiler diagnostics are printed through println.
     */
    private void buildJavaClass(Path javaFilePath) {

        assert Files.exists(userBlocksResourcesDir);
        String fileName = javaFilePath.getFileName().toString();
        // Get java file name in capital letters
        fileName = fileName.toUpperCase();
        int iLength = fileName.length();
        // The name is upper-cased before the ".java" suffix is cut, so "heater.java" gives HEATER
        // and the expected file is HEATER.class.
        String upperCaseBlockName = fileName.substring(0, iLength - 5);
        // Define class file to be compiled
        String classFileName = upperCaseBlockName + ".class";
        File classFile = new File(ensureExistenceOfDirCustomTypesEuInselUserblock(), classFileName);

        // Delete class files if existing (before running javac).
        if (classFile.exists()) {
            classFile.delete();
        }
        // Run javac
        try {
            // getSystemJavaCompiler returns null on a runtime without a compiler. The resulting
            // exception lands in the catch below and shows a compile error dialog.
            JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
            String USER_BLOCK_JAVA_VERSION = "17";

            // prepare compile call
            StandardJavaFileManager fileManager = compiler.getStandardFileManager(null, null, null);
            Iterable<? extends JavaFileObject> compilationUnit
                    = fileManager.getJavaFileObjectsFromPaths(Collections.singletonList(javaFilePath));
            // Options: no annotation processing, language and API level 17 via --release, and the
            // custom types directory as the output root. javac therefore places the class under
            // the folders of its package declaration.
            JavaCompiler.CompilationTask compilation
                    = compiler.getTask(
                        null, fileManager,
                        (Diagnostic<? extends JavaFileObject> diagnostic) -> println(diagnostic.toString()),
                        Arrays.asList("-proc:none", "--release", USER_BLOCK_JAVA_VERSION, "-d", getCustomTypesDir().toString()),
                    null,compilationUnit);

            // Compile class file
            boolean success = compilation.call();
            fileManager.close();
            // The success message needs both a true result and the expected class file. A class
            // whose name differs from the upper-cased file name compiles but prints no message.
            if (success && classFile.exists()) {
                String message = i18n("TEXT-class")
                    + " " + upperCaseBlockName
                    + " " + i18n("TEXT-classSuccess");
                println(message);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(null, i18n("ERROR-Compiling") + " " + javaFilePath);
        }
        // Printed on every path, including after a failure.
        println(i18n("ACTION-BuildJavaClassThreadFini"));
    }

    /**
     * Builds a new userBlock library.
     *
     */
    class BuildUserBlockLibrary implements Runnable {
        @Override
        public void run() {
            buildUserBlockLibrary();
        }
    }

    /**
     * Builds the native user block library by running make in inselUB/resources with the core
     * installation's makefile; Windows may fall back to an alternative make command. The library
     * file name depends on the platform. The old library is deleted first, so finding the file
     * afterwards means this build produced it.
     */
    private void buildUserBlockLibrary() {
        String cmd = "make";
        String missing = cmd;
        boolean makeFound = isInPath(cmd);
        // Example on Windows when neither command is found: missing becomes "make | " followed by
        // the alternative name, and that combined text appears in the dialog.
        if (!makeFound && UIUtilities.IS_WINDOWS) {
            cmd = "mingw32-make";
            missing += " | " + cmd;
            makeFound = isInPath(cmd);
        }
        if (!makeFound) {
            this.showIsNotInPath(missing, i18n("TEXT-make-required"));
            println(i18n("ACTION-BuildUserBlockLibraryThreadFini"));
            return;
        }
        String libraryName;
        // Windows uses .dll, Linux .so, and any other platform .dylib.
        if (UIUtilities.IS_WINDOWS) {
            libraryName = "libInselUB.dll";
        } else {
            if (UIUtilities.IS_LINUX) {
                libraryName = "libInselUB.so";
            } else {
                libraryName = "libInselUB.dylib";
            }
        }

        String inselUBDirName = userBlocksDir + SLASH + "resources";
        File inselUBDir = new File(inselUBDirName);

        // Create user block subDirs if needed.
        inselUBDir.mkdirs();

        // Without the makefile nothing is built, but the finish message is still printed.
        Path makefile = inselCoreDir.resolve("makefile");
        if (!Files.exists(makefile)) {
            println("ERROR: Could not find " + makefile); // Core dir is broken.
            println(i18n("ACTION-BuildUserBlockLibraryThreadFini"));
            return;
        }
        File libraryFile = new File(inselUBDirName + SLASH + libraryName);
        if (libraryFile.exists()) {
            // Delete existing library if present.
            libraryFile.delete();
        }
        // Compile new library.
        try {
            // Runs make -f with the makefile path, using inselUB/resources as the working
            // directory. The combined output is printed after make has finished.
            String output = callCommand(inselUBDir.toPath(), cmd, "-f", makefile.toString());
            println(output);
            if (libraryFile.exists()) {
                println(i18n("TEXT-libraryCreated"));
            } else {
                println("ERROR: Could not compile library."); // This may happen if makefile is wrong.
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(null, ex.getMessage());
        }
        println(i18n("ACTION-BuildUserBlockLibraryThreadFini"));
    }

    /**
     * Copies properties and icons and runs javac for all userBlock Java files.
     *
     */
    class Refresh implements Runnable {
        @Override
        public void run() {
           refresh();
        }
    }

    /**
     * Compiles each .java file directly in inselUB/src, one after another, on the calling thread.
     * An error on one file shows a dialog and continues with the next, while a listing error stops
     * the whole pass.
     */
    private void refreshClassFiles() {
        assert Files.exists(userBlocksSrcDir);
        // Get list of class names from java files
        try {
            Files.list(userBlocksSrcDir).forEach(javaFilePath -> {
                String fileName = javaFilePath.getFileName().toString();
                if (fileName.toLowerCase().endsWith(".java")) {
                    try {
                        buildJavaClass(javaFilePath.toAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                        JOptionPane.showMessageDialog(null, i18n("ERROR-Compiling") + " " + javaFilePath);
                    }
                }
            });
        } catch (IOException ex) {
            showErrorDialog(null, "ERROR-Compiling", ex, "");
            ex.printStackTrace();
        }
    }

    /**
     * Copies image icons to prescribed directories
     */
    private void refreshIcons() {
        // Copies every entry of inselUB/src/icons into customTypes/eu/zalvino/userblock/icons
        // under the same name, creating both folders when missing. A failed copy shows a dialog,
        // and the loop continues.
        String inselUBDir = userBlocksDir + SLASH + "src" + SLASH;
        File iconsSourceDir = new File(inselUBDir + SLASH + "icons");
        iconsSourceDir.mkdirs();
        // Icon directory for user Blocks
        File customTypesDir = getCustomTypesDir();
        String iconsTarget = customTypesDir + SLASH + "eu"
            + SLASH + "zalvino" + SLASH + "userblock" + SLASH + "icons";
        File iconsTargetDir = new File(iconsTarget);
        iconsTargetDir.mkdirs();
        // Get list of icons in default icons sources directory
        File[] iconFiles = iconsSourceDir.listFiles();
        if(iconFiles!=null) {
            for (File f : iconFiles) {
                // copy icon to target directory, replacing files with same name
                println("Copy " + f.getAbsolutePath());
                File source = new File(f.getAbsolutePath()); // source file

                File target = new File(customTypesDir + SLASH + "eu"
                    + SLASH + "zalvino" + SLASH + "userblock" + SLASH + "icons"
                    + SLASH + f.getName());                    // target file

                println("  to " + target);
                try {
                    target.mkdirs();
                    copyFile(source, target);
                } catch (IOException e) {
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(null, e.getMessage());
                }
            }
        }
    }

    /**
     * Copies property files to prescribed directories.
     *
     */
    private void refreshProperties() {
        // Source i18nUserBlock properties file
        String propertiesPath
                = userBlocksSrcDir + SLASH + "i18nUserBlock.properties";
        // Copies inselUB/src/i18nUserBlock.properties into customTypes/eu/zalvino/userblock. That
        // matches the package path of the bundle name i18nEntityType builds for user block
        // classes.
        File source = new File(propertiesPath);

        // Target in the custom types directory
        final File customTypesDir = getCustomTypesDir();
        propertiesPath = customTypesDir + SLASH + "eu"
                + SLASH + "zalvino" + SLASH + "userblock"
                + SLASH + "i18nUserBlock.properties";
        
        try {
            File target = new File(propertiesPath);
            target.mkdirs();
            copyFile(source, target);
        } catch (IOException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.getMessage());
        }
    }

    /**
     * Add a new block to the block palette.
     * Compile userBlock java file if present in user blocks directory.
     *
     * @param upperCaseBlockName block name in capital letters
     * @throws java.io.IOException
     */
    private void createNewBlock(String upperCaseBlockName) throws IOException {
        // Compiles the new block's Java file, copies properties and icons, and ensures that a
        // network exists. It then adds eu.zalvino.userblock plus the block name to the user block
        // palette category.
        Path javaFilePath = userBlocksSrcDir
                .resolve(upperCaseBlockName + ".java");
        buildJavaClass(javaFilePath);
        refreshProperties();
        refreshIcons();


        if (currentNetwork() == null) {
            createNewNetworkAndEditor();
        }
        assert currentNetwork() != null;

        // Add type to the user blocks category of the palette
        String className = "eu.zalvino.userblock." + upperCaseBlockName;
        // addType reports success through its return value. On failure an error dialog is shown
        // instead of an exception being thrown.
        boolean succeeded
                = getTypesPalettePanel().addType(className, USER_BLOCKS_CATEGORY);

        if (succeeded) {
            println(i18n("TEXT-Block")  + " "+ upperCaseBlockName + " " + i18n("TEXT-AddType-success"));
        } else {
            JOptionPane.showMessageDialog(null, i18n("ERROR-addType"));
        }
    }

    /**
     * Copies properties and icons, then recompiles every Java user block.
     */
    private void refresh() {
        refreshProperties();
        refreshIcons();
        refreshClassFiles();
    }

    /**
     * Called from each network's undo manager hook, from the editor lookup listener and after each
     * undo or redo. With no current network, both actions are disabled.
     */
    public void updateUndoRedoState() {
        // Enable the undo/redo actions.
        final Network net = currentNetwork();
        undoAction.setEnabled((null != net) && net.getUndoManager().canUndo());
        redoAction.setEnabled((null != net) && net.getUndoManager().canRedo());
    }

    /**
     * Sets the small icon that menu items and toolbar buttons built from the action display.
     */
    private void attachIcon(Action action, String path) {
        action.putValue(Action.SMALL_ICON, InselZalvitro.readIconFromResources(path));
    }

    private void openPDFInDocDir(String pdfBaseName) {
        String pdfPath = assemblePathToPdf(pdfBaseName);
        openInselHelp(pdfPath);
    }

    /** Find PDF files in docDir. */
    private String assemblePathToPdf(String pdfBaseName) {
        // Appends the English suffix, so "inselTutorial_" becomes docDir/inselTutorial_en.pdf. The
        // path is printed but not checked for existence before it is passed to the help program.
        pdfBaseName = pdfBaseName + "en.pdf";

        // Absolute path to the PDF in the doc directory.
        Path pathToPdf = docDir.resolve(pdfBaseName).toAbsolutePath();

        println("Trying to open " + pathToPdf);
        return pathToPdf.toString();
    }

    /** Obtain names of calculator executables. */
    private String getCalculatorExecutable() {
        // A calculator chosen in the preferences takes precedence. Otherwise the platform default
        // from the custom configuration is used, and the method returns null when none is
        // configured.
        File calculatorExecutable = ((CustomPreferences) userPrefs()).calculatorExecutable.get();
        String calculatorExecutableString = null;
        if (calculatorExecutable==null) {
            // Use default calculator according to operating system.
            if (UIUtilities.IS_MAC_OSX) {
                calculatorExecutableString = customConfig("CalculatorDefaultMac");
            }
            else {
                if (UIUtilities.IS_WINDOWS) {
                    calculatorExecutableString = customConfig("CalculatorDefaultWindows");
                }
                else {
                    assert UIUtilities.IS_LINUX;
                    calculatorExecutableString = customConfig("CalculatorDefaultLinux");
                }
            }
            // Return extracted path.
            if (calculatorExecutableString != null) {
                return calculatorExecutableString;
            }
            else {
                // No default calculator configured.
                return null;
            }
        }
        else {
            // Use the selected calculator.
            return calculatorExecutable.getPath();
        }
    }
    
    private String getTextEditorExecutable() {
        // Same precedence as for the calculator: the preference first, otherwise the platform
        // default from the custom configuration.
        File textEditorExecutable = ((CustomPreferences) userPrefs()).texteditorExecutable.get();
        if (textEditorExecutable == null) {
            // Use default editor according to operating system.
            if (UIUtilities.IS_MAC_OSX) {
                return customConfig("TextEditorDefaultMac");
            }
            else {
                if (UIUtilities.IS_WINDOWS) {
                    return customConfig("TextEditorDefaultWindows");
                }
                else {
                    assert UIUtilities.IS_LINUX;
                    return customConfig("TextEditorDefaultLinux");
                }
            }
        }
        else {
            // Use the selected text editor.
            return textEditorExecutable.getPath();
        }
    }

    /** Call an executable with a file to open (optional). */
    private void openTextEditor(String executable, File textFile) {
        // Runs on a new thread because callCommand waits until the editor's output ends. An
        // assigned .insel model takes priority over textFile, and with neither an empty argument
        // is passed.
        Thread t = new Thread(() -> {
            String argument = "";
            // Open the main INSEL file as priority.
            if (assignedExtension != null && assignedExtension.equals(".insel")) {
                argument = assignedInselModel;
            }
            else if (textFile != null) {
                argument = textFile.toString();
            }
            try {
                // On macOS the editor is started through open -a with the file as argument.
                // Elsewhere the executable is called directly.
                if (UIUtilities.IS_MAC_OSX) {
                    callCommand(null, "open", "-a", executable, argument);
                }
                else { 
                    callCommand(null, executable, argument);
                }
            } catch (Exception ex) {
               ex.printStackTrace();
               showInfoDialog(null, "ACTION-TextEditorException");
            }
        });
        t.start();
    }
    
    /**
     * Starts a run: it records the start time, clears the status text and drops a stale
     * assignment. An assigned .insel model is executed in preference to the network, and an
     * incomplete network only shows an error. On success the state becomes RUNNING and the run bit
     * is set to 1 before execute.
     */
    private void startSimulation(String options, JFrame frame) {
        simulationStart = Instant.now();
        setStatusText(""); // Will be filled when simulation stops.
        cleanInselMode(frame);
        // If there is a .insel file active, execute.
        if (assignedInselModel != null) {
            inselBridge = new InselBridge(this, assignedInselModel, options);
            // If there is a model in the NetworkEditor active, execute.
        } else if (currentNetwork().isComplete()) {
            inselBridge = new InselBridge(currentNetwork(), options);
        } else {
            showInfoDialog(frame, "DIALOG-NetworkError");
            inselBridge = null;
        }
        // Trigger simulation.
        if (null != inselBridge) {
            setSimState(SimState.RUNNING);
            inselBridge.setRunBit(1);
            inselBridge.execute();
        }
    }

    // If the located program starts with a drive letter or a slash it is quite likely to work.
    boolean isInPath(String program) {
        try {
           // Asks "where" on Windows or "which" elsewhere for the program, and counts it as found
           // only if the answer looks like an absolute path. "C:\bin\make.exe" passes on Windows
           // because index 1 is ':', and "/usr/bin/make" passes elsewhere because it starts with
           // '/'. An empty or one-character answer fails.
           String cmd = UIUtilities.IS_WINDOWS ? "where" : "which";
           String output = callCommand(null, cmd, program);
           return output != null && output.length() > 1
              // Windows uses c:\bin\make.exe, Linux and Mac /usr/bin/make.
              && (UIUtilities.IS_WINDOWS ? output.charAt(1) == ':' : output.charAt(0) == '/');
        } catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(null, ex.getMessage());
            return false;
        }
    }

    /** Calls command without additional inputs and returns a result. */
    private String callCommand(Path workingDirectory, String... command)
            throws IOException, InterruptedException {
        // Set command call.
        ProcessBuilder pb = new ProcessBuilder(command);
        // Specify working directory for workspace.
        if (workingDirectory != null) {
            pb.directory(workingDirectory.toFile());
        }
        // Merge standardError and standardOutput.
        pb.redirectErrorStream(true);
        // Run process.
        Process process = pb.start();
        // Wait for process execution and obtain output (if any)...
        BufferedReader reader
                = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // Starts the command with stderr merged into stdout, reads the output line by line until
        // it ends, then waits for the process to exit, so the calling thread waits that long too.
        // Each line is returned followed by "\n". The exit code is not used, so callers judge
        // success from the output or from files.
        StringBuilder output = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            output.append(line);
            output.append("\n");
        }
        process.waitFor();
        return output.toString();
    }

    /**
     * Shows the given heading text immediately followed by the localized not-found message for
     * program.
     */
    public void showIsNotInPath(String program, String hText) {
        // Errors to be reported.
        String summary
            = hText
            + i18n("TEXT-TheCommandNF", program);
        JOptionPane.showMessageDialog(null, summary);
    }

    /**
     * Compares by identity. It is true only while the bridge field is set and was created for this
     * exact network object.
     */
    boolean isRunning(InselNetwork network) {
        return inselBridge != null && inselBridge.getInselNetwork() == network;
    }

    /**
     * A document should be active for sim actions to be active:
     * either a network editor or an assigned external *.insel model.
     *
     * @param state the new simulation state
     */
    private void setSimState(final SimState state) {
        // Run and debug need READY and an open document, while pause and stop need RUNNING or
        // PAUSING. STOP_REQUESTED therefore disables all four until simDone returns the state to
        // READY.
        boolean someDocIsActive = activeNetworkEditorPanel() != null
            || assignedInselModel  != null; // Either a Network Document or an External *.insel Document.

        runAction.setEnabled(SimState.READY == state && someDocIsActive);
        debugAction.setEnabled(SimState.READY == state && someDocIsActive);
        pauseAction.setEnabled(SimState.RUNNING == state
                || SimState.PAUSING == state);
        stopAction.setEnabled(SimState.RUNNING == state
                || SimState.PAUSING == state);
    }

    /**
     * Called when a run ends. It re-enables run and debug, frees the bridge field for the next run
     * and reports the duration.
     */
    void simDone() {
        setSimState(SimState.READY);
        // Prepare for next simulation run.
        inselBridge = null;
        reportSimulationTime();
    }

    /**
     * Shows the duration of the last simulation run in the status text.
     */
    private void reportSimulationTime() {
        // Clears simulationStart after reporting, so a second call shows nothing. For example,
        // 2500 ms is shown as "2.5 s".
        if (null != simulationStart) {
            final Duration duration = Duration.between(
                simulationStart, Instant.now());
            simulationStart = null;
            setStatusText(duration.toMillis() / 1000d + " s");
        }
    }

    /** Add the Insel network specific observer to the network's undo manager. */
    @Override
    protected InselNetwork createNetwork() {
        // Hooks every new network's undo manager to updateUndoRedoState, so the buttons follow the
        // history of whichever network changes.
        final InselNetwork net = new InselNetwork(this);
        net.getUndoManager().setOnStateChanged(this::updateUndoRedoState);
        return net;
    }
    
    @Override
    public void displayHelp(EntityClient<?> ec, int selectedTabIndex, Component origin) {
        // Help is looked up by the simple class name of the entity client. The tab index and
        // origin are not used.
        String helpFilename = ec.getClass().getSimpleName();
        openInselHelp(helpFilename);
    }

    /**
     * Starts the external help program with the given name or PDF path as its single argument,
     * choosing its location per platform as described below. Errors show an error dialog. Because
     * callCommand waits for the program, the caller waits too.
     */
    private void openInselHelp(String helpFilename) {
        /* The insel help application:
        Windows: called "inselHelp.exe", found via the path.
        Mac: "/usr/local/insel/inselHelp".
        Linux: "inselHelp", started in the core installation directory.
        */
        
        if(UIUtilities.IS_MAC_OSX) {
            try {
                callCommand(null, "/usr/local/insel/inselHelp", helpFilename);
            } catch (Exception ex) {
                ex.printStackTrace();
                showErrorDialog(null, "ERROR-inselHelp", ex);
            }
        }
        else if(UIUtilities.IS_WINDOWS) {
            try {
                // In Windows it is intended to be called from any directory.
                callCommand(null, "inselHelp.exe", helpFilename);
            } catch (Exception ex) {
                ex.printStackTrace();
                showErrorDialog(null, "ERROR-inselHelp", ex);
            }
        }
        else {
            assert UIUtilities.IS_LINUX;
            try {
                // On Linux the core directory is the working directory.
                callCommand(inselCoreDir, inselCoreDir.resolve("inselHelp").toString(), helpFilename);
            } catch (Exception ex) {
                ex.printStackTrace();
                showErrorDialog(null, "ERROR-inselHelp", ex);
            }
        }        
    }

    /** Show the about dialog. */
    @Override
    public void showAbout() {
        // Builds a new application-modal about dialog on each call. It has the splash image above,
        // a centered text below, and a fixed size, and it is centered on the screen.
        JDialog aboutDialog = new JDialog(getUIProvider().mainFrame(),
                null, Dialog.ModalityType.APPLICATION_MODAL);
        aboutDialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        aboutDialog.getContentPane().setLayout(new BorderLayout(10, 10));
        aboutDialog.setResizable(false);
        // Splash image.
        JLabel splashLabel;
        try {
            // ImageIO.read throws an IOException for a missing or unreadable file, and then a text
            // label is shown instead of the image.
            ImageIcon inselSplash = new ImageIcon(ImageIO.read(
                    new File(zalvitroResourcesDir + "/inselSplash.png")));
            splashLabel = new JLabel(inselSplash);
        } catch (IOException ex) {
            splashLabel = new JLabel("inselSplash.png not found");
        }
        JLabel text = new JLabel(
              "<html><center>"
            + "<b>INSEL " + getApplicationVersion() +"</b><br/><br/>"
            + "INSEL - Created by Dr. Alan Example ✝<br/>\n"
            + "Java Application Framework, Network Editor: Jane Doe<br/>\n"
            + "Block Development: Example University, research.example - Sample College<br/>\n"
            + "Programming: John Roe, Maria Placeholder<br/><br/>\n"
            + "</center></html>");
        text.setHorizontalAlignment(SwingConstants.CENTER);
        aboutDialog.getContentPane().add(splashLabel,BorderLayout.CENTER);
        aboutDialog.getContentPane().add(text,BorderLayout.SOUTH);
        aboutDialog.pack();
        // Centers the dialog by halving the free space. For example, a 1920 by 1080 screen and a
        // 600 by 400 dialog give the location (660, 340).
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        aboutDialog.setLocation(
                (d.width-aboutDialog.getWidth())/2,
                (d.height-aboutDialog.getHeight())/2);
        aboutDialog.setVisible(true);
    }

    /**
     * Searches for the source of @blockName in userBlocks/src
     *
     * @param blockName name of the function or class
     * @return source or nothing
     */
    private Optional<Path> findUserBlockSource(String blockName) {
        // An IOException from the search is printed and treated as if no source were found.
        try {
            return UserBlockSources.find(userBlocksSrcDir, blockName);
        } catch (IOException ex) {
            ex.printStackTrace();
            return Optional.empty();
        }
    }

    /**
     * Ask for user confirmation to delete user block sources.
     *
     * @param class2delete class name of the user block
     */
    private void deleteUserBlockConfirmation(String class2delete) {
        // Collects the files that belong to the block and lists the existing ones in one
        // confirmation message. On yes it deletes them, removes the block's lines from
        // i18nUserBlock.properties and removes its type from the palette. The description file
        // needs a second confirmation.
        JFrame frame = new JFrame();

        String summary = i18n("TEXT-Traces")
            + " " + class2delete.toUpperCase()
            + " " + i18n("TEXT-will-be-erased");
        File source2delete = findUserBlockSource(class2delete)
                .map(Path::toFile)
                .orElse(null);
        if (source2delete != null) {
            summary += i18n("TEXT-File")
                + " " + source2delete + " "
                + i18n("TEXT-will-be-deleted");
        }
        // Names are upper-cased for the .java and .class files and lower-cased for the picture, so
        // block heater uses HEATER.java, HEATER.class and heater.pic.
        String blockName = class2delete.toUpperCase();
        String javaFileName = userBlocksSrcDir + SLASH + blockName + ".java";
        File javaFile = new File(javaFileName);
        if (javaFile.exists()) {
            summary += i18n("TEXT-File")
                + " " + javaFileName + " "
                + i18n("TEXT-will-be-deleted");
        }
        String classFileName = getCustomTypesDir()
            + SLASH + "eu"
            + SLASH + "zalvino"
            + SLASH + "userblock"
            + SLASH + blockName + ".class";
        File classFile = new File(classFileName);
        if (classFile.exists()) {
            summary += i18n("TEXT-File")
                + " " + classFileName + " "
                + i18n("TEXT-will-be-deleted");
        }
        String picFileName = userBlocksDir 
            + SLASH + "doc"
            + SLASH + "pic"
            + SLASH + blockName.toLowerCase() + ".pic";
        File picFile = new File(picFileName);
        if (picFile.exists()) {
            summary += i18n("TEXT-File")
                + " " + picFileName + " "
                + i18n("TEXT-will-be-deleted");
        }
        String desFileName = userBlocksDir 
            + SLASH + "doc"
            + SLASH + "blockReference"
            + SLASH + "english"
            + SLASH + "des"
            + SLASH + blockName + ".des";
        // The description file is not listed in the first summary. It is asked about separately,
        // after the other files are gone.
        File desFile = new File(desFileName);
        summary += i18n("TEXT-In-addition-block")
            + " " + blockName + " "
            + i18n("TEXT-remove-from-palette")
            + i18n("TEXT-destroy-properties");
        summary += i18n("TEXT-actions-cannot-be-undone");
        summary += i18n("TEXT-what-you-wanted");
        // The dialog's parent is the new frame created above, not the main window.
        int answer = JOptionPane.showConfirmDialog(
               frame, summary,
               i18n("ACTION-DeleteUserBlock"),
               JOptionPane.YES_NO_OPTION);
        if (answer == JOptionPane.YES_OPTION) {
            // Delete .java file.
            println(i18n("ACTION-Deleting-block")
                + " " + blockName + " ...");
            if (javaFile.exists()) {
                println(i18n("ACTION-DeleteFile")
                    + " " + javaFile);
                javaFile.delete();
            }
            // Delete .class file.
            if (classFile.exists()) {
               println(i18n("ACTION-DeleteFile")
                   + " " + classFile);
               classFile.delete();
            }
            // Delete .f90/.f/.cpp source file.
            if (source2delete != null && source2delete.exists()) {
                println(i18n("ACTION-DeleteFile")
                        + " " + source2delete);
               source2delete.delete();
            }
            // Delete user block pic file.
            if (picFile.exists()) {
                println(i18n("ACTION-DeleteFile")
                   + " " + picFile);
                picFile.delete();
            }
            // Delete block description file after a second confirmation.
            if (desFile.exists()) {
                answer = JOptionPane.showConfirmDialog(frame,
                    "WARNING: File " + desFileName
                    + " is a non-generated file.\n"
                    + "Do you want to delete it anyhow?",
                    "Delete User Block",
                    JOptionPane.YES_NO_OPTION);
               if(answer == JOptionPane.YES_OPTION) {
                    println(i18n("ACTION-DeleteFile")
                       + " " + desFile);
                    desFile.delete();
               }
            }
            // Find block name and delete from properties file.
            // Make a list with all file lines, except for blockName lines
            // and comment lines directly preceding them.
            try {
                // Rewrites i18nUserBlock.properties without the block's entries. Lines starting
                // with NAME=, NAME. or NAME-DESCR are removed, together with any comment lines
                // among the two lines held back before each of them. The file is read fully into
                // memory, then overwritten in ISO-8859-1.
                String propertiesFileName = userBlocksSrcDir
                        + SLASH + "i18nUserBlock.properties";
                File file = new File(propertiesFileName);
                BufferedReader reader
                        = new BufferedReader(
                            new InputStreamReader(
                                new FileInputStream(file), "ISO-8859-1"));
                ArrayList<String> filteredProps = new ArrayList<String>();
                String line = null;
                println("Deleting lines in " + propertiesFileName + ":");
                // memoLines counts the buffered lines, 0 to 2. memoLineOne is the older and
                // memoLineTwo the newer of the held-back lines, so a following block line can
                // still drop them.
                int memoLines = 0; // Memorized lines for avoiding DESCR and comment lines
                String memoLineOne = ""; // Line -1 before the next to be deleted
                String memoLineTwo = ""; // Line -2 before the next to be deleted
                while ((line = reader.readLine()) != null) {
                    // This is a prefix match on the exact name followed by "=", "." or "-DESCR",
                    // so HEATER does not match a line starting with HEATERX=.
                    if (line.startsWith(blockName + "=")
                        || line.startsWith(blockName + ".")
                        || line.startsWith(blockName + "-DESCR")) {
                        // Example: "A=1", "# heater", "HEATER=x" keeps A=1 and drops the comment
                        // and the block line. Buffered non-comment lines are written in their
                        // original order, older first, and the buffer is then emptied.
                        if (memoLines > 0 && memoLineOne.startsWith("#")) {
                            println(i18n("ACTION-DeleteLine")
                                + " " + memoLineOne);
                        }
                        else if (memoLines > 0) {
                            filteredProps.add(memoLineOne);
                        }
                        if (memoLines > 1 && memoLineTwo.startsWith("#")) {
                            println(i18n("ACTION-DeleteLine")
                                + " " + memoLineTwo);
                        }
                        else if (memoLines > 1) {
                            filteredProps.add(memoLineTwo);
                        }
                        println(i18n("ACTION-DeleteLine")
                            + " " + line);
                        memoLines = 0;
                        memoLineOne = "";
                        memoLineTwo = "";
                    }
                    else {
                        // Fills the buffer first. Once it is full, the oldest line is written out
                        // and the window slides on by one line.
                        if (memoLines < 2) {
                            if (memoLines == 0) {
                                memoLineOne = line;
                            }
                            else {
                                memoLineTwo = line;
                            }
                            memoLines++;
                        } 
                        else {
                            filteredProps.add(memoLineOne);
                            memoLineOne = memoLineTwo;
                            memoLineTwo = line;
                        }
                    }
                }
                // Memorized lines for further inspection.
                if (memoLines > 0) {
                    // Lines still buffered at the end of the file are written in order.
                    if (memoLines==2) {
                        filteredProps.add(memoLineOne);
                        filteredProps.add(memoLineTwo);
                    }
                    else {
                        filteredProps.add(memoLineOne);
                    }
                }
                reader.close();
                // Write filtered properties to file.
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(new FileOutputStream(file), "ISO-8859-1"));
                // Each kept line is written with the platform line separator, so line endings can
                // differ from the original file.
                for (String property : filteredProps) {
                    writer.write(property);
                    writer.newLine();
                }
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(null,
                        i18n("ERROR-in-properties-file"));
            }

            // As in createNewBlock, a network is created first when none is open.
            if (null == currentNetwork()) {
                createNewNetworkAndEditor();
            }
            assert null != currentNetwork();

            // Remove type from the user blocks category of the palette
            String className = "eu.zalvino.userblock." + blockName;
            println(i18n("TEXT-Removing-block")
                + " " + blockName
                + " " + i18n("TEXT-from-palette"));
            // Removes eu.zalvino.userblock plus the block name from the user block category. On
            // failure a dialog is shown, and by then the files have already been deleted.
            boolean succeeded
                = getTypesPalettePanel().removeType(className, USER_BLOCKS_CATEGORY);

            if (succeeded) {
                println(i18n("TEXT-Block")
                    + " " + blockName
                    + " " + i18n("TEXT-deleted-successfully"));
            }
            else {
               JOptionPane.showMessageDialog(null, i18n("ERROR-removeType"));
            }
        }
    }

    /**
     * Returns the implementation version from the package metadata. When that is null, it returns
     * "development version" followed by today's date in parentheses.
     */
    private static String getApplicationVersion() {
        final Package inselZalvitroJar = InselZalvitro.class.getPackage();
        return Objects.toString(inselZalvitroJar.getImplementationVersion(), 
            String.format("development version (%s)", LocalDate.now()));
    }
}
