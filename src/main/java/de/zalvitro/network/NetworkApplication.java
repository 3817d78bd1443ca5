/*
 * Abstract base for a Swing desktop application that edits network documents; a concrete subclass
 * supplies the UI provider, the network factory and the help and about behaviour, and constructing
 * it starts the whole application. The constructor runs a fixed sequence of locale setup,
 * configuration files, data directories, the preferences document, the palette copy, context
 * menus, GUI start-up, platform handlers and restoring autosaved documents, and each step relies
 * on fields set by earlier ones. After that the instance is the shared hub: it caches one action
 * object per action class, maps entity classes to node interactors, looks up translated texts in
 * the application's and the library's bundles, opens and tracks documents through the UI
 * provider's editor panels and wraps JOptionPane dialogs with localized texts. Static helpers
 * cover file copying and text I/O, and the routing policies found by the service loader are shared
 * by all instances.
 */
package de.zalvitro.network;

import de.zalvitro.network.actions.EditorCloneAction;
import de.zalvitro.network.actions.EditorCloseAction;
import de.zalvitro.network.actions.EditorDockingAction;
import de.zalvitro.network.actions.EntityDeleteAction;
import de.zalvitro.network.actions.EntityNodeCollapseAction;
import de.zalvitro.network.actions.EntityNodeEditAction;
import de.zalvitro.network.actions.EntityNodeExpandAction;
import de.zalvitro.network.actions.EntityNodeHideAction;
import de.zalvitro.network.actions.EntityNodeHideLinksOnlyAction;
import de.zalvitro.network.actions.EntityNodeManipulatable;
import de.zalvitro.network.actions.EntityNodeRemoveAction;
import de.zalvitro.network.actions.EntityNodeShowAction;
import de.zalvitro.network.actions.EntityNodeToBackAction;
import de.zalvitro.network.actions.EntityNodeToFrontAction;
import de.zalvitro.network.actions.NetworkEditorAddAllAction;
import de.zalvitro.network.actions.NetworkEditorCopyAction;
import de.zalvitro.network.actions.NetworkEditorDeleteAction;
import de.zalvitro.network.actions.NetworkEditorDisplayHiddenToggleAction;
import de.zalvitro.network.actions.NetworkEditorHideAction;
import de.zalvitro.network.actions.NetworkEditorHideLinksOnlyAction;
import de.zalvitro.network.actions.NetworkEditorPasteAction;
import de.zalvitro.network.actions.NetworkEditorRemoveAction;
import de.zalvitro.network.actions.NetworkEditorSelectAllAction;
import de.zalvitro.network.actions.NetworkEditorShowAction;
import de.zalvitro.network.actions.NetworkEditorToBackAction;
import de.zalvitro.network.actions.NetworkEditorToFrontAction;
import de.zalvitro.network.routing.RoutingPolicy;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.uiservice.UIProvider;
import de.zalvitro.network.uiservice.UIUtilities;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.desktop.AboutEvent;
import java.awt.desktop.OpenFilesEvent;
import java.awt.desktop.PreferencesEvent;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitResponse;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.ToolTipManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.DefaultTreeModel;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.TransformerException;

import org.openide.util.Lookup;

/**
 * New instance of this class has to be created, to have the whole desktop GUI
 * application.
 *
 */
public abstract class NetworkApplication {

    /**
     * Read in the constructor with "en" as the default; a blank value leaves the JVM's default
     * locale untouched.
     */
    public static final String SETTING_LANGUAGE = "SETTING_LANGUAGE";

    /* internal settings keys */
    public static final String SETTING_WINDOW_X = "SETTING_WINDOW_X";
    public static final String SETTING_WINDOW_Y = "SETTING_WINDOW_Y";
    public static final String SETTING_WINDOW_WIDTH = "SETTING_WINDOW_WIDTH";
    public static final String SETTING_WINDOW_HEIGHT = "SETTING_WINDOW_HEIGHT";
    public static final String SETTING_TYPES_PANEL_WIDTH = "SETTING_TYPES_PANEL_WIDTH";
    public static final String SETTING_OUTPUT_PANE_HEIGHT = "SETTING_OUTPUT_PANE_HEIGHT";
    public static final String SETTING_OUTPUT_PANE_FONT = "SETTING_OUTPUT_PANE_FONT";
    public static final String SETTING_OUTPUT_PANE_FONTSIZE = "SETTING_OUTPUT_PANE_FONTSIZE";
    public static final String SETTING_TYPES_SHOW_ATTRIBUTES = "SETTING_TYPES_SHOW_ATTRIBUTES";
    public static final String SETTING_TYPES_SHOW_ASSOCS = "SETTING_TYPES_SHOW_ASSOCS";
    public static final String SETTING_TYPES_USE_SLOT_BOXES = "SETTING_TYPES_USE_SLOT_BOXES";

    public static final String PREF_RECENT_FILES = "PREF_RECENT_FILES";

    /**
     * In the shown code this name only appears in the warning logged when the bundled font file
     * cannot be registered.
     */
    public static final String DEFAULT_MONOSPACED_FONT = "Fira Code Regular";
    public static final String DEFAULT_MONOSPACED_FONT_FAMILY = "Fira Code";

    public static final String PREF_NE_BACKGROUND_COLOR = "PREF_NE_BACKGROUND_COLOR";
    /**
     * Same file name is used for the default copy in the resources directory and for the per-user
     * copy in the application data directory; initializePreferences copies the former onto the
     * latter when needed.
     */
    private static final String PREFERENCES_FILENAME = "Preferences.zalvitro";

    /**
     * Captured during class initialisation, before initializePreferences changes the shared
     * ToolTipManager, so it holds the Swing default delay and serves as the fallback when the
     * preference has no value.
     */
    public static final Integer DEFAULT_TOOLTIP_DELAY = ToolTipManager.sharedInstance().getInitialDelay();

    /**
     * Base name of the library's own bundle, used by i18n(String) when the application package's
     * bundle lacks a key.
     */
    static final String I18N_BASE = "de.zalvitro.network.i18n";

    private static final Logger LOGGER = Logger.getLogger("de.zalvitro.network");

    public static Logger getLogger() {
        return LOGGER;
    }

    /**
     * Writes through FileWriter, so the platform default charset is used and an existing file is
     * overwritten; try-with-resources flushes and closes the writer even if writing fails.
     */
    public static void writeStringToFile(File file, String str) throws IOException {
        try (BufferedWriter out = new BufferedWriter(new FileWriter(file))) {
            out.write(str);
        }
    }

    /**
     * Reads in 1024-char chunks until read returns -1, using the platform default charset; an
     * empty file yields an empty string.
     */
    public static String readStringFromFile(File path) throws IOException {
        StringBuilder builder = new StringBuilder();

        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            char[] buf = new char[1024];
            int numRead;

            while ((numRead = reader.read(buf)) != -1) {
                builder.append(buf, 0, numRead);
            }
        }

        return builder.toString();
    }

    /**
     * Copies byte for byte in 4096-byte blocks; an existing destination is deleted first and then
     * recreated by the output stream.
     */
    public static void copyFile(File source, File dest) throws IOException {
        if (dest.exists()) {
            dest.delete();
        }

        FileInputStream from = null;
        FileOutputStream to = null;

        try {
            from = new FileInputStream(source);
            to = new FileOutputStream(dest);
            byte[] buffer = new byte[4096];

            int bytesRead;

            while ((bytesRead = from.read(buffer)) != -1) {
                to.write(buffer, 0, bytesRead);
            }
        } finally {
            // Each stream is closed separately and close errors are swallowed, so an exception
            // thrown while copying is the one that reaches the caller.
            if (to != null) {
                try {
                    to.close();
                } catch (IOException e) {
                }
            }

            if (from != null) {
                try {
                    from.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /* If user-specific palette directory already exists,
    then update the icons inside only.
     */
    private static void updatePaletteIcons(Path original, Path copy) throws IOException {
        // Collects every regular file under the original tree whose parent directory is named
        // paletteIcons, then maps it to the same relative path in the copy, e.g.
        // original/Tools/paletteIcons/a.png becomes copy/Tools/paletteIcons/a.png.
        List<Path> icons;

        // The walk stream holds open directory handles, so it is closed by try-with-resources and
        // the result is materialised into a list before any copying starts.
        try (Stream<Path> files = Files.walk(original)) {
            icons = files.filter(f -> f.getParent().getFileName().toString().equals("paletteIcons")
                && Files.isRegularFile(f)).collect(Collectors.toList());
        }

        for (Path icon : icons) {
            Path target = copy.resolve(original.relativize(icon));

            // An icon is only replaced when the copy already has it and the original's
            // modification time is later; icons missing from the copy are not added and older
            // originals never overwrite user files.
            if (Files.isRegularFile(target) && Files.getLastModifiedTime(icon).compareTo(Files.getLastModifiedTime(target)) > 0) {
                Files.copy(icon, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Recursively mirrors src into dst, creating directories with mkdirs and copying files with
     * copyFile, so existing destination files are replaced; a non-directory src raises
     * IllegalArgumentException.
     */
    public static void copyDirectory(File src, File dst) throws IOException {
        if (!src.isDirectory()) {
            throw new IllegalArgumentException(src.getAbsolutePath() + "is not a directory!");
        }

        // Applies at every level, including the top call: a src whose name starts with a dot
        // copies nothing, raises no error and does not create dst.
        if (src.getName().startsWith(".")) { // skip hidden directories, e.g. .git etc.
            return;
        }

        if (!dst.isDirectory()) {
            boolean ok = dst.mkdirs();

            if (!ok) {
                throw new IOException("Could not create directory: " + dst.getAbsolutePath() + "!");
            }
        }

        final String[] children = src.list();

        for (final String child : children) {
            final File s = new File(src, child);
            final File d = new File(dst, child);

            if (s.isDirectory()) {
                copyDirectory(s, d);
            } else {
                copyFile(s, d);
            }
        }
    }

    /**
     * Replaces everything from the last dot of the name with the new extension, keeping the parent
     * directory: "net.xml" with "location" gives "net.location", "README" gives "README.location"
     * and ".hidden" gives ".location".
     */
    public static File createFileWithExtension(File original, String newExtension) {
        String fn = original.getName();
        newExtension = "." + newExtension;
        int lastDot = fn.lastIndexOf(".");

        if (lastDot == -1) {
            fn += newExtension;
        } else {
            fn = fn.substring(0, lastDot) + newExtension;
        }

        return new File(original.getParentFile(), fn);
    }

    /* initialise routing policies
     */
    private static final ArrayList<RoutingPolicy> ROUTING_POLICIES = new ArrayList<>();

    static {
        // ServiceLoader instantiates every RoutingPolicy provider registered on the class path
        // once, when this class is initialised; discovery order is kept in the list.
        for (RoutingPolicy rp : ServiceLoader.load(RoutingPolicy.class)) {
            ROUTING_POLICIES.add(rp);
        }

        // Load Fira Code Regular.ttf
        try {
            // The font is registered with the local graphics environment so the monospaced family
            // can be chosen by name elsewhere; format or I/O failures are only logged and start-up
            // continues.
            InputStream ttfStream = NetworkApplication.class.getResourceAsStream("/resources/Fira Code Regular.ttf");
            Font monospaceFont = Font.createFont(Font.TRUETYPE_FONT, ttfStream);
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            ge.registerFont(monospaceFont);
        } catch (FontFormatException | IOException ex) {
            getLogger().log(Level.WARNING, "Couldn't load font" + DEFAULT_MONOSPACED_FONT, ex);
        }
    }

    /**
     * Read-only view of the static list; it is filled only in the static initialiser, so its
     * contents never change afterwards.
     */
    public static List<RoutingPolicy> getRoutingPolicies() {
        return Collections.unmodifiableList(ROUTING_POLICIES);
    }

    /**
     * Counter for untitled documents; createNextNewDocId pre-increments it, so the first new
     * document gets id 1.
     */
    private int newDocIdRecent;
    /**
     * Start directory offered by file dialogs: set to the user document directory by
     * createUserDocDirFromPreferences and moved to the folder of each opened file if that folder
     * is writable.
     */
    private File recentDocDir;
    /**
     * Loaded from config.properties in the resources directory; stays empty when that file cannot
     * be read, so every lookup then returns null or its fallback.
     */
    private final Properties customConfig;
    /**
     * Taken from the LinkRoutingDelay entry, 44 when missing or not an integer.
     */
    private final int linkRoutingDelay;
    /**
     * Maximum canvas size counted in pages; the reference is final but its size is overwritten
     * from the maxDrawingArea preference each time preferences are initialised.
     */
    private final Dimension canvasMaxSizeInPages;
    /**
     * Pixel size of one page, 877 by 641, used by canvasSize to round canvases up to whole pages.
     */
    private final Dimension sizeOfPageInPixel;
    private final File resourcesDir;
    private final File applicationDataDir;
    private final File tmpDir;
    private final File myDocumentsDir;
    private final File customTypesDir;
    /**
     * Loads classes from the customTypes directory; it is null only if converting that directory
     * to a URL fails.
     */
    private URLClassLoader entityTypesLoader;
    /**
     * One shared instance per action class, filled lazily by getAction, so every menu using an
     * action class shares its enabled state and focal item.
     */
    private final HashMap<Class<? extends AbstractAction>, AbstractAction> actions;
    /**
     * When true, the preferences file and palette in the resources directory are used directly
     * instead of per-user copies in the application data directory.
     */
    private boolean inAuthoringMode;
    private boolean numbersLeftAligned;
    private final UIProvider networkUIProvider;
    private final FileFilter networkDocFilter;
    private final FileFilter imageFileFilter;
    private final ClassLoader applicationClassLoader;
    private final String applicationPackageName;
    private final ResourceBundle i18n;
    private final DefaultTreeModel paletteTreeModel;
    /**
     * Serialized copy of the entities most recently copied; null until the first copy, which is
     * what enables the paste action.
     */
    private byte[] copyBuffer;
    private final TypesPalettePanel typesPalettePanel;
    private final JPopupMenu networkEditorContextMenu;
    private final JPopupMenu entityNodeContextMenu;
    /**
     * Created on first use by getEntityCreationDialog and reused afterwards.
     */
    private CreateNewEntitiesDialog entityCreationDialog;

    /**
     * The preferences entity taken from the loaded preferences document; replaced each time
     * initializePreferences succeeds.
     */
    private NetAppPreferences<?> userPrefs;
    /**
     * The application package's CustomPreferences class if one exists, otherwise
     * NetAppPreferences; it selects which client in the preferences document becomes userPrefs.
     */
    final Class<? extends NetAppPreferences> preferencesClass;

    /**
     * Passed to the UI provider with every append to the output pane; 100000 unless
     * MaxSizeStandardOutput overrides it.
     */
    private int maxSizeStandardOutput;

    /* map network entity classes to the interactors which provide the node forms on the network editor for entities
     * of that class and its subclasses.
     */
    private final HashMap<Class<? extends EntityClient>, NodeInteractor> nodeInteractorsRegistry = new HashMap<>();

    /* provides default behavior in entity nodes, especially for AbstractNodeForms.
     * If more special behaviour is needed, classes which extend NodeInteractor needs to be implemented.
     */
    private final NodeInteractor defaultNodeInteractor = new NodeInteractor();

    /* used to break the line of output text after a specific number of characters.
     */
    private int lineLength = 0;

    /**
     * Uses the current working directory as resources directory and lets the other constructor
     * choose the default data and documents directories.
     */
    protected NetworkApplication(UIProvider uiProvider) {
        this(uiProvider, new File("."), null, null);
    }

    protected NetworkApplication(UIProvider uiProvider, File resourcesDir, File specialApplicationDataDir, File specialMyDocumentsDir) {
        // Installed first so that failures on any thread, including those raised by the following
        // start-up steps on other threads, end up in the log.
        Thread.setDefaultUncaughtExceptionHandler((Thread th, Throwable ex)
            -> getLogger().log(Level.SEVERE, "Uncaught Exception on thread " + th, ex));
        Objects.requireNonNull(resourcesDir);
        this.resourcesDir = resourcesDir;
        this.networkUIProvider = uiProvider;
        // displaySettings reads settings() through getUIProvider, so the provider field must
        // already be assigned here.
        displaySettings();
        // The locale must be set before the bundle below is loaded, otherwise the library texts
        // would use the previous default language.
        String langCode = settings().get(SETTING_LANGUAGE, "en");

        if (!langCode.trim().isEmpty()) {
            Locale.setDefault(new Locale(langCode));
        }

        this.i18n = ResourceBundle.getBundle(I18N_BASE);
        this.customConfig = new Properties();

        try {
            // Any I/O failure, including a missing file, falls through to the catch block, which
            // sets the same three defaults used for absent keys.
            customConfig.load(new FileInputStream(new File(resourcesDir, "config.properties")));
            // Boolean.valueOf(null) is false, so a missing key switches the mode off.
            inAuthoringMode = Boolean.valueOf(customConfig("AuthoringMode"));
            numbersLeftAligned = Boolean.valueOf(customConfig("NumbersLeftAlignedInEntityEditors"));
            // Integer.parseInt(null) throws NumberFormatException, so a missing key also yields
            // the fallback 100000.
            maxSizeStandardOutput = customConfig("MaxSizeStandardOutput", 100000);
        } catch (IOException ex) {
            inAuthoringMode = false;
            numbersLeftAligned = false;
            maxSizeStandardOutput = 100000;
            getLogger().log(Level.SEVERE, "Could not read custom configuration file config.properties!", ex);
        }

        Properties internalConfig = new Properties();

        try {
            // The internal configuration only supplies the version shown in the start-up log
            // below.
            internalConfig.load(getClass().getResourceAsStream("/resources/internalConfig.properties"));
        } catch (IOException ex) {
            getLogger().log(Level.SEVERE, "Could not read internal configuration!", ex);
        }

        // Read after the try block so it gets the fallback 44 even when config.properties could
        // not be loaded.
        this.linkRoutingDelay = customConfig("LinkRoutingDelay", 44);

        // getClass() is the concrete subclass, so its class loader and package are used to find
        // CustomPreferences and the application's i18n bundle.
        this.applicationClassLoader = this.getClass().getClassLoader();
        this.applicationPackageName = this.getClass().getPackage().getName();

        actions = new HashMap<>();
        newDocIdRecent = 0;

        final File userHomeDir = new File(System.getProperty("user.home"));
        // Documents directory: the constructor argument if given, otherwise the platform's
        // documents folder from UIUtilities.
        this.myDocumentsDir = specialMyDocumentsDir == null ? UIUtilities.platformDocumentsDirectory() : specialMyDocumentsDir;

        String appDataDir = customConfig("HiddenAppDataDir");

        // Precedence: HiddenAppDataDir from the configuration wins over everything, then the
        // default hidden folder in the user's home, and only when the argument is non-null is that
        // argument used.
        if (appDataDir != null && !appDataDir.trim().isEmpty()) {
            applicationDataDir = new File(appDataDir);
        } else if (specialApplicationDataDir == null) {
            // The default folder is named after the concrete class with dots replaced, e.g. class
            // a.b.App gives "~/.a_b_App".
            appDataDir = "." + this.getClass().getName().replace(".", "_");
            applicationDataDir = new File(userHomeDir, appDataDir);
        } else {
            applicationDataDir = specialApplicationDataDir;
        }

        // On the first run the directory is created and the user is told where application data
        // will be kept.
        if (!applicationDataDir.exists()) {
            applicationDataDir.mkdirs();
            showInfoDialog(null, "INFO-NewHiddenDir", applicationDataDir.getAbsolutePath());
        }

        // Holds user-defined entity type classes; mkdir does nothing when the directory already
        // exists.
        this.customTypesDir = new File(applicationDataDir, "customTypes");
        customTypesDir.mkdir();

        try {
            // File.toURI appends a trailing slash for an existing directory, which makes
            // URLClassLoader treat the URL as a class directory rather than a jar; the parent is
            // the system class loader.
            this.entityTypesLoader = new URLClassLoader(new URL[]{this.customTypesDir.toURI().toURL()});
        } catch (MalformedURLException ex) { // should not happen
            this.entityTypesLoader = null;
            assert false;
        }

        // Holds autosaved documents and their .location companions, which restoreAutosaveFiles
        // reads at the end of the constructor.
        this.tmpDir = new File(applicationDataDir, "tmp");
        tmpDir.mkdir();

        final File[] files = tmpDir.listFiles();

        if (files != null) {
            for (final File file : files) {
            }
        }

        // Diagnostic summary of version, language, directories, JVM, OS, environment and class
        // path, written once to the log at start-up.
        final String logMsg = String.format("\nZalviTro version: %s\n"
            + "Language code: %s \n"
            + "Authoring mode: %s \n"
            + "user.home: %s\n"
            + "user.dir: %s\n"
            + "Current directory, new File(\".\").getAbsolutePath(): %s\n"
            + "Hidden application data directory: %s\n"
            + "java.home: %s\n"
            + "java.version (vendor): %s (%s)\n"
            + "Max. heap space: %s\n"
            + "java.library.path: %s\n"
            + "System temporary directory (java.io.tmpdir): %s\n"
            + "Operating system: %s / %s / %s\n"
            + "Default Charset: %s\n"
            + "\nSystem environment:\n%s\n"
            + "\nJava classpath:\n%s",
            internalConfig.getProperty("Version"),
            langCode,
            inAuthoringMode,
            System.getProperty("user.home"),
            System.getProperty("user.dir"),
            new File(".").getAbsolutePath(),
            applicationDataDir,
            System.getProperty("java.home"),
            System.getProperty("java.version"),
            System.getProperty("java.vendor"),
            Runtime.getRuntime().maxMemory(),
            System.getProperty("java.library.path"),
            System.getProperty("java.io.tmpdir"),
            System.getProperty("os.name"),
            System.getProperty("os.version"),
            System.getProperty("os.arch"),
            Charset.defaultCharset(),
            System.getenv().toString().replace(',', '\n'),
            System.getProperty("java.class.path").replace(File.pathSeparatorChar, '\n')
        );
        getLogger().log(Level.INFO, logMsg);   // write to log file

        Class<? extends NetAppPreferences> prefClass = null;

        try {
            // Looks for a class named CustomPreferences in the concrete application's package; if
            // it does not exist the library's NetAppPreferences is used.
            prefClass = (Class<? extends NetAppPreferences>) Class.forName(this.applicationPackageName + ".CustomPreferences");
        } catch (ClassNotFoundException ex) {
            prefClass = NetAppPreferences.class;
        } catch (ClassCastException ex) {
            showErrorDialog(null, "ERROR-CustomPreferences", ex);
        }

        this.preferencesClass = prefClass;

        canvasMaxSizeInPages = new Dimension();
        // With the default 8 by 8 page limit this allows a canvas of at most 7016 by 5128 pixels.
        sizeOfPageInPixel = new Dimension(877, 641);
        // Must run after preferencesClass and canvasMaxSizeInPages are set, because it loads the
        // preferences client of that class and resizes that dimension.
        initializePreferences(false);
        // The logger formats with MessageFormat because a parameter is given, so the doubled quote
        // prints as a single apostrophe.
        getLogger().log(Level.INFO, "User''s document directory: {0}", userDocumentDir().getAbsolutePath());

        // The document extension comes from the bundles, so the application's bundle decides which
        // files the chooser shows.
        this.networkDocFilter = new FileNameExtensionFilter(i18n("NAME-DocFileDescription"), getNetworkDocExtension());
        this.imageFileFilter = new FileNameExtensionFilter(i18n("NAME-ImageFileDescription"), "gif", "png", "jpg", "jpeg");

        File originalPalette = getResourcesFile("Palette");
        File paletteDir;

        // Authoring mode edits the shipped palette in place; otherwise a per-user copy is used so
        // user changes never touch the resources directory.
        if (isInAuthoringMode()) {
            paletteDir = originalPalette;
        } else {
            paletteDir = new File(applicationDataDir, "Palette");

            try {
                // An existing non-empty copy only receives newer icons, keeping the user's palette
                // entries; a missing or empty copy gets the whole shipped palette.
                if (paletteDir.isDirectory() && paletteDir.listFiles().length != 0) {
                    updatePaletteIcons(originalPalette.toPath(), paletteDir.toPath());
                } else {
                    copyDirectory(originalPalette, paletteDir);
                }
            } catch (IOException ex) {
                showErrorDialog(null, "ERROR-PaletteReading", ex);
            }
        }

        // The model decides leaf status through getAllowsChildren; its root stays null until
        // initializePaletteTree sets it.
        paletteTreeModel = new DefaultTreeModel(null, true);
        initializePaletteTree(paletteDir);
        copyBuffer = null;
        // From here on the order matters: the panel and menus use this object, menus fetch actions
        // from the map created earlier, and autosaves are restored only after startupGUI has built
        // the GUI that will show them.
        typesPalettePanel = new TypesPalettePanel(this);
        networkEditorContextMenu = createNetworkEditorContextMenu();
        entityNodeContextMenu = createEntityNodeContextMenu();
        startupGUI();
        registerApplicationHandler();
        restoreAutosaveFiles();
    }

    /**
     * Logs every key of the per-class settings node; a backing-store failure is only a warning,
     * since these settings are not needed for start-up.
     */
    private void displaySettings() {
        final Preferences settings = settings();

        try {
            final StringBuilder msg = new StringBuilder("App settings : \n");

            for (final String key : settings.keys()) {
                msg.append("  " + key + " = " + settings.get(key, null) + "\n");
            }

            getLogger().log(Level.INFO, msg.toString());
        } catch (BackingStoreException ex) {
            getLogger().log(Level.WARNING, "Could not read app settings", ex);
        }
    }

    /**
     * create Preferences from the default instance specified by the
     * application and make sure this instance is used
     *
     * @param enforceDefaults overwrite old settings file with the default one
     * if true
     */
    void initializePreferences(final boolean enforceDefaults) {
        final File originalPreferencesFile = getResourcesFile(PREFERENCES_FILENAME);
        // In authoring mode the shipped file itself is the user file, so preference changes are
        // saved into the resources directory.
        final File userPrefsFile = isInAuthoringMode()
            ? originalPreferencesFile.getAbsoluteFile() : new File(applicationDataDir, PREFERENCES_FILENAME);

        // Defaults are copied when forced or when the user has no file yet; clearing the settings
        // node also resets stored window and panel sizes.
        if (enforceDefaults || !userPrefsFile.isFile()) {

            try {
                copyFile(originalPreferencesFile, userPrefsFile);
                settings().clear();
            } catch (IOException | BackingStoreException ex) {
                showErrorDialog(null, "ERROR-PreferencesCopy", ex);
            }
        }

        try {
            Network prefsNet = new Network(this, true);
            // The documents directory is set as the network's base directory before the file is
            // loaded.
            prefsNet.specifyBaseDir(this.myDocumentsDir);
            prefsNet.loadFrom(userPrefsFile);
            // The first client of the chosen preferences class in the loaded document becomes the
            // active preferences object.
            userPrefs = prefsNet.allClientsOfClass(preferencesClass).iterator().next();
        } catch (IOException | TransformerException | XMLStreamException | ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException ex) {
            showErrorDialog(null, "ERROR-ReadingXMLFile", ex, userPrefsFile);

            // A failed load is retried once with the shipped defaults; the retry passes true, so
            // it cannot recurse again, and authoring mode never retries because the shipped file
            // is the one that failed.
            if (!enforceDefaults && !isInAuthoringMode()) { // fall back to the default preferences
                initializePreferences(true);
                return;
            }
        }

        // set default values for some entries
        if (userPrefs.maxDrawingArea.isEmpty()) {
            userPrefs.maxDrawingArea.clear();
            userPrefs.maxDrawingArea.addAll(Arrays.asList(8, 8));
        }

        // Light is used when the preference has no value; a look-and-feel that cannot be applied
        // is reported and the current one stays.
        final NetAppPreferences.LookAndFeel laf = userPrefs().lookAndFeel.get(NetAppPreferences.LookAndFeel.Light);

        try {
            laf.apply();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ex) {
            showErrorDialog(null, "ERROR-L&F", ex, laf.getClassName());
        }

        final ToolTipManager ttm = ToolTipManager.sharedInstance();
        // Tooltips are on by default and use the Swing default delay unless the preferences say
        // otherwise.
        ttm.setEnabled(userPrefs().tooltipOn.get(true));
        ttm.setInitialDelay(userPrefs().tooltipDelay.get(DEFAULT_TOOLTIP_DELAY));
        // Both derived values are refreshed here so that re-initialising preferences also updates
        // the documents directory and the canvas limit.
        createUserDocDirFromPreferences();
        setCanvasMaxSizeInPagesFromPreferences();
    }

    /**
     * Creates the preferred documents directory if needed and makes it the start directory of the
     * next file dialog.
     */
    void createUserDocDirFromPreferences() {
        final File udd = userDocumentDir();

        if (!udd.exists()) {
            udd.mkdirs();
        }

        this.recentDocDir = udd;
    }

    /**
     * Entry 0 is the width and entry 1 the height, both counted in pages.
     */
    void setCanvasMaxSizeInPagesFromPreferences() {
        canvasMaxSizeInPages.setSize(userPrefs().maxDrawingArea.get(0), userPrefs().maxDrawingArea.get(1));
    }

    CreateNewEntitiesDialog getEntityCreationDialog() {
        if (entityCreationDialog == null) {
            entityCreationDialog = new CreateNewEntitiesDialog(this);
        }

        return entityCreationDialog;
    }

    /**
     * Handler registration is nested: the preferences handler is only installed when the about
     * action is supported, and the quit and open-file handlers only when preferences are supported
     * too.
     */
    private void registerApplicationHandler() {
        if (!Desktop.isDesktopSupported()) {
            LOGGER.config("Java Desktop not supported by this platform!");
            return;
        }

        final Desktop desktop = Desktop.getDesktop();

        if (desktop.isSupported(Desktop.Action.APP_ABOUT)) {
            desktop.setAboutHandler((AboutEvent e) -> showAbout());

            if (desktop.isSupported(Desktop.Action.APP_PREFERENCES)) {
                desktop.setPreferencesHandler((PreferencesEvent e) -> showPreferences());

                if (desktop.isSupported(Desktop.Action.APP_QUIT_HANDLER)) {
                    // quit() closes every open network; if one refuses, the platform quit is
                    // cancelled and the application keeps running.
                    desktop.setQuitHandler((QuitEvent e, QuitResponse r) -> {
                        if (quit()) { // if true just go on with quitting, otherwise cancel now
                            r.performQuit();
                        } else {
                            r.cancelQuit();
                        }
                    });
                } else {
                    LOGGER.config("Desktop.Action.APP_QUIT_HANDLER not supported by this platform!");
                }

                if (desktop.isSupported(Desktop.Action.APP_OPEN_FILE)) {
                    // Files sent by the operating system go through openDroppedFile and so open
                    // like any file chosen by the user, including the recent-files list.
                    desktop.setOpenFileHandler((OpenFilesEvent e) -> {
                        for (File file : e.getFiles()) {
                            openDroppedFile(file);
                        }
                    });
                } else {
                    LOGGER.config("Desktop.Action.APP_OPEN_FILE not supported by this platform!");
                }
            } else {
                LOGGER.config("Desktop.Action.APP_PREFERENCES not supported by this platform!");
            }
        } else {
            LOGGER.config("Desktop.Action.APP_ABOUT not supported by this platform!");
        }
    }

    private void startupGUI() {
        // invokeAndWait makes the constructor wait until the GUI exists on the event dispatch
        // thread; calling it from that thread would fail, hence the direct run there.
        final Runnable startUpGui = () -> {
            this.networkUIProvider.initializeGUI(this);

            if (isInAuthoringMode()) {
                // In authoring mode the output pane lists the resource paths that edits will
                // change.
                this.println(i18n("INFO-AuthoringMode",
                    getResourcesFile(PREFERENCES_FILENAME).getAbsolutePath(),
                    getResourcesFile(("Palette")).getAbsolutePath()));
            }
        };

        try {
            if (EventQueue.isDispatchThread()) {
                startUpGui.run();
            } else {
                EventQueue.invokeAndWait(startUpGui::run);
            }
        } catch (InterruptedException | InvocationTargetException ex) {
            // A failed GUI start is logged and the constructor continues with the remaining steps.
            getLogger().log(Level.SEVERE, "Exception while launching GUI.", ex);
        }
    }

    // check files in temp dir for auto-saved files and restore network editors
    private void restoreAutosaveFiles() {
        // Each autosaved document in the temp directory may have a companion with the same base
        // name and the extension "location" holding the original path, e.g. tmp/a.net with
        // tmp/a.location.
        final String ext = "." + getNetworkDocExtension();
        final java.io.FileFilter docFilter = (final File path)
            -> path.isFile() && path.getName().endsWith(ext);
        final File[] files = getTmpDir().listFiles(docFilter);

        for (final File docFile : files) {
            final File locationFile = createFileWithExtension(docFile, "location");
            File oldLocation = null;
            // The companion is deleted whether or not it could be read; an unreadable one makes
            // the document restore as an untitled new document.
            if (locationFile.exists()) {
                try {
                    oldLocation = new File(readStringFromFile(locationFile));
                } catch (IOException e1) {
                    // location unreadable, restore as a new document
                }
                locationFile.delete();
            }

            // Passing false keeps the temp file out of the recent-files list, since it is only a
            // transport copy.
            final Network net = openFile(docFile, false);

            if (net != null) {
                if (oldLocation == null) {
                    // Without a known location the document gets a fresh untitled id, so saving
                    // will ask for a new place.
                    net.setFileNull(createNextNewDocId());
                } else {
                    net.setFile(oldLocation);
                    getUIProvider().registerRecentFile(oldLocation);
                }
                // The date shown is the autosave file's last modification time, telling the user
                // how recent the restored state is.
                showInfoDialog(null, "DIALOG-RestoreAutosaved", net.fileName(), new Date(docFile.lastModified()));
                // Marked as changed so closing or quitting prompts to save the restored content to
                // its real location.
                net.setNetworkChanged(true); // mark as dirty to force save
            }

            // The temp file is deleted even when opening failed, so a broken autosave is not
            // offered again on the next start.
            docFile.delete();   // remove the autosaved file from the temp dir
        }
    }

    boolean isInAuthoringMode() {
        return inAuthoringMode;
    }

    boolean isNumbersLeftAligned() {
        return numbersLeftAligned;
    }

    int getLinkRoutingDelay() {
        return linkRoutingDelay;
    }

    /**
     * Rounds both sides up to whole pages plus one and caps them by the page limit: width 1000
     * gives min(1000/877+1, 8) = 2 pages, i.e. 1754 pixels; height 500 gives 0+1 = 1 page, i.e.
     * 641 pixels.
     */
    void canvasSize(final Dimension sizeInOut) {
        int width = sizeInOut.width;
        // The +1 means an exact multiple also grows: width 1754 gives 1754/877+1 = 3 pages, 2631
        // pixels, as long as the limit allows it.
        int pages = Math.min(width / sizeOfPageInPixel.width + 1,
            canvasMaxSizeInPages.width);
        width = pages * sizeOfPageInPixel.width;
        int height = sizeInOut.height;
        pages = Math.min(height / sizeOfPageInPixel.height + 1,
            canvasMaxSizeInPages.height);
        height = pages * sizeOfPageInPixel.height;
        sizeInOut.setSize(width, height);
    }

    /**
     * Builds the whole palette tree from the directory before setting it as root, so the model
     * only ever holds a fully populated tree; on an I/O error the old root stays and an error is
     * shown.
     */
    void initializePaletteTree(File paletteDir) {
        try {
            final PaletteTree.PaletteNodeFile rootNode
                = new PaletteTree.PaletteNodeFile(this, paletteDir.getAbsolutePath(), true);
            rootNode.populatePalette();
            paletteTreeModel.setRoot(rootNode);
        } catch (IOException ex) {
            showErrorDialog(null, "ERROR-PaletteReading", ex);
        }
    }

    /**
     * The preferences entity lives in its own network that is not among the open editors, so its
     * type's cache is cleared separately after the open networks.
     */
    void clearEntityEditorCaches() {
        for (final Network network : openNetworks()) {
            final Iterator<EntityType<EntityClient>> entityTypesIterator = network.typesRoot().entityTypesIterator();

            while (entityTypesIterator.hasNext()) {
                entityTypesIterator.next().clearEntityEditorCache();
            }
        }

        userPrefs().e().getType().clearEntityEditorCache();
    }

    /*
     * register a NodeInteractor class for an entity client class
     */
    protected void registerNodeInteractor(Class<? extends EntityClient> clientClass,
        Class<? extends NodeInteractor> interactorClass) {
        // One shared instance per registered class is created here via its no-arg constructor;
        // registering the same entity class again replaces the interactor, and a failed creation
        // is only logged, leaving the default in use.
        try { // a single instance of the NodeInteractor is created at registration
            nodeInteractorsRegistry.put(clientClass, interactorClass.newInstance());
        } catch (InstantiationException | IllegalAccessException ex) {
            getLogger().log(Level.SEVERE, "Registration of NodeInteractor failed!", ex);
        }
    }

    /*
     * find approriate node interactor for a given entityClient by looking through the class hierarchy
     */
    public NodeInteractor fetchNodeInteractor(EntityClient entityClient) {
        // Walks from the concrete class up to Object and returns the first registered match, so
        // the nearest superclass wins: for C extends B extends A with only A registered, A's
        // interactor is returned; interfaces are not checked.
        for (Class ecClass = entityClient.getClass(); ecClass != Object.class; ecClass = ecClass.getSuperclass()) {
            NodeInteractor interactor = nodeInteractorsRegistry.get(ecClass);

            if (interactor != null) {
                return interactor;
            }
        }

        // Used when neither the class nor any superclass has a registered interactor.
        return defaultNodeInteractor;
    }

    public String applicationName() {
        return i18n("NAME-Application");
    }

    public TypesPalettePanel getTypesPalettePanel() {
        return typesPalettePanel;
    }

    /**
     * Returns null when the key is absent or the configuration file could not be read.
     */
    public String customConfig(String key) {
        return customConfig.getProperty(key);
    }

    /**
     * Any missing or non-numeric value yields the fallback, because parseInt throws
     * NumberFormatException for both.
     */
    public int customConfig(String key, int fallBackValue) {
        try {
            return Integer.parseInt(customConfig(key));
        } catch (NumberFormatException e) {
            return fallBackValue;
        }
    }

    byte[] getCopyBuffer() {
        return copyBuffer;
    }

    /**
     * Pre-increment, so ids start at 1 and each untitled document in a session gets a different
     * number.
     */
    private int createNextNewDocId() {
        return ++newDocIdRecent;
    }

    public UIProvider getUIProvider() {
        return networkUIProvider;
    }

    public File getApplicationDataDir() {
        return this.applicationDataDir;
    }

    /**
     * Resolved against the resources directory without any existence check.
     */
    public File getResourcesFile(String relativePath) {
        return new File(this.resourcesDir, relativePath);
    }

    ClassLoader getApplicationClassLoader() {
        return applicationClassLoader;
    }

    public File getCustomTypesDir() {
        return this.customTypesDir;
    }

    public File getTmpDir() {
        return tmpDir;
    }

    ClassLoader getEntityTypesLoader() {
        return this.entityTypesLoader;
    }

    /**
     * extension for network documents of this application (no dot)
     */
    public String getNetworkDocExtension() {
        // Comes from the bundles, so translations control which extension is used.
        return i18n("NAME-DocFileExtension");
    }

    public FileFilter getNetworkDocFilter() {
        return networkDocFilter;
    }

    public FileFilter getImageFileFilter() {
        return imageFileFilter;
    }

    /**
     * Recomputed on every call from the userDocDir preference, resolved by the preferences
     * network, so a changed preference takes effect immediately.
     */
    public File userDocumentDir() {
        return userPrefs().e().network().resolveRelativeFile(userPrefs().userDocDir.get());
    }

    protected File getRecentDocDir() {
        return recentDocDir;
    }

    /**
     * A null directory is ignored, which covers files without a parent path.
     */
    protected void setRecentDocDir(File recentDocDir) {
        if (recentDocDir == null) {
            return;
        }

        if (Files.isWritable(recentDocDir.toPath())) {
            this.recentDocDir = recentDocDir;
        } else {
            // The supplier keeps the message from being built unless INFO logging is active.
            getLogger().log(Level.INFO, () -> recentDocDir + " is read-only. "
                + "Not setting to recent doc dir, to avoid 'Save As' in a protected folder.");
        }
    }

    /**
     * Null when no network editor is currently in the UI provider's global context.
     */
    public NetworkEditorPanel activeNetworkEditorPanel() {
        return getUIProvider().actionsGlobalContext().lookup(NetworkEditorPanel.class);
    }

    public NetAppPreferences<? extends NetAppPreferences> userPrefs() {
        return userPrefs;
    }

    /**
     * The settings node is keyed by the concrete application class, so different applications keep
     * separate settings.
     */
    public Preferences settings() {
        return getUIProvider().getUserSettings(getClass());
    }

    /**
     * Null when no editor panel is active.
     */
    public Network currentNetwork() {
        final NetworkEditorPanel currPanel = activeNetworkEditorPanel();
        return currPanel == null ? null : currPanel.network();
    }

    DefaultTreeModel paletteTreeModel() {
        return paletteTreeModel;
    }

    JPopupMenu getNetworkEditorContextMenu() {
        return networkEditorContextMenu;
    }

    JPopupMenu getEntityNodeContextMenu() {
        return entityNodeContextMenu;
    }

    /**
     * Returns the cached instance, or creates one through a public constructor taking exactly a
     * NetworkApplication; a failed creation shows an error and caches null, so the next call tries
     * again.
     */
    public <T extends AbstractAction> T getAction(final Class<T> actionClass) {
        T action = actionClass.cast(actions.get(actionClass));

        if (action == null) { //create the action dynamically
            try {
                action = actionClass.getConstructor(NetworkApplication.class).newInstance(this);
            } catch (NoSuchMethodException | SecurityException | InstantiationException
                | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                showErrorDialog(null, "ERROR-CreateAction", ex, actionClass);
            }

            actions.put(actionClass, action);
        }

        return action;
    }

    String determineTypeName(Class<? extends EntityClient> clientClass) {
        // The translated type name may come from a superclass; the simple class name is used when
        // no bundle has one.
        String name = i18nEntityTypeInherited(clientClass, null, clientClass.getSimpleName());

        // Anonymous classes get a marker suffix so they can be told apart from named types.
        if (clientClass.isAnonymousClass()) {
            name += "$anonymous";
        }

        return name;
    }

    ImageIcon retrieveTypeImage(Class<? extends EntityClient> cc) {
        final Icon iconInfo = cc.getAnnotation(Icon.class);

        if (iconInfo == null) {
            return null;
        }

        ImageIcon icon = UIUtilities.loadIcon(cc, iconInfo.path());

        if (icon == null) {
            getLogger().config(String.format("The path for the Icon of entity class \"%s\" cannot be resolved!", cc.getName()));
        }

        return icon;
    }

    /**
     * Empty hook; subclasses can override it to adjust the main frame.
     */
    public void modifyMainFrame(Frame mainFrame) {

    }

    public abstract void displayHelp(EntityClient<?> entityClient, int helpId, Component parent);

    public abstract void showAbout();

    protected JPopupMenu createNetworkEditorContextMenu() {
        final JPopupMenu contextMenu = new JPopupMenu();

        // Every item shares the cached action instances, so enabling an action here also affects
        // other places using it; the two toggles are wrapped in checkbox items to show their
        // state.
        contextMenu.add(getAction(NetworkEditorSelectAllAction.class));
        contextMenu.add(new JCheckBoxMenuItem(getAction(NetworkEditorDisplayHiddenToggleAction.class)));
        contextMenu.add(getAction(NetworkEditorHideAction.class));
        contextMenu.add(getAction(NetworkEditorHideLinksOnlyAction.class));
        contextMenu.add(getAction(NetworkEditorShowAction.class));
        contextMenu.add(getAction(NetworkEditorToFrontAction.class));
        contextMenu.add(getAction(NetworkEditorToBackAction.class));
        contextMenu.addSeparator();
        contextMenu.add(getAction(NetworkEditorCopyAction.class));
        contextMenu.add(getAction(NetworkEditorPasteAction.class));
        contextMenu.addSeparator();
        contextMenu.add(getAction(NetworkEditorRemoveAction.class));
        contextMenu.add(getAction(NetworkEditorAddAllAction.class));
        contextMenu.addSeparator();
        contextMenu.add(getAction(NetworkEditorDeleteAction.class));

        contextMenu.addSeparator();
        contextMenu.add(new JCheckBoxMenuItem(getAction(EditorDockingAction.class)));
        contextMenu.add(getAction(EditorCloneAction.class));
        contextMenu.add(getAction(EditorCloseAction.class));

        contextMenu.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuCanceled(PopupMenuEvent popupMenuEvent) {

            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent popupMenuEvent) {
                // The active panel records where the menu was shown when the menu closes; the
                // assertion expects the menu to be opened only from an active editor.
                final NetworkEditorPanel activeNEP = activeNetworkEditorPanel();
                assert activeNEP != null;
                activeNEP.storeContextMenuPos(networkEditorContextMenu);
            }

            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent popupMenuEvent) {

            }
        });
        return contextMenu;
    }

    protected JPopupMenu createEntityNodeContextMenu() {
        final JPopupMenu contextMenu = new JPopupMenu();
        // Actions in this menu act on a focal item that the listener below sets each time the menu
        // opens.
        contextMenu.add(getAction(EntityNodeEditAction.class));
        contextMenu.addSeparator();
        contextMenu.add(getAction(EntityNodeHideAction.class));
        contextMenu.add(getAction(EntityNodeHideLinksOnlyAction.class));
        contextMenu.add(getAction(EntityNodeShowAction.class));
        contextMenu.add(getAction(EntityNodeToFrontAction.class));
        contextMenu.add(getAction(EntityNodeToBackAction.class));
        contextMenu.addSeparator();
        contextMenu.add(getAction(EntityNodeRemoveAction.class));
        contextMenu.addSeparator();
        contextMenu.add(getAction(EntityDeleteAction.class));
        final JSeparator expandableSeparator = new JSeparator();
        contextMenu.add(expandableSeparator);

        final JMenuItem collapseMI = contextMenu.add(getAction(EntityNodeCollapseAction.class));
        final JMenuItem expandMI = contextMenu.add(getAction(EntityNodeExpandAction.class));

        contextMenu.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {

            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {

            }

            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                // set the focal item for all actions in the context menu
                final EntityNodeManipulatable node = (EntityNodeManipulatable) entityNodeContextMenu.getInvoker();
                final EntityLayout el = node.getEntityLayout();

                // The edit action receives the node itself, the visibility, ordering and remove
                // actions the node's layout, and delete the entity behind the layout.
                getAction(EntityNodeEditAction.class).setFocalItem(node);

                getAction(EntityNodeHideAction.class).setFocalItem(el);
                getAction(EntityNodeHideLinksOnlyAction.class).setFocalItem(el);
                getAction(EntityNodeShowAction.class).setFocalItem(el);
                getAction(EntityNodeToFrontAction.class).setFocalItem(el);
                getAction(EntityNodeToBackAction.class).setFocalItem(el);
                getAction(EntityNodeRemoveAction.class).setFocalItem(el);

                getAction(EntityDeleteAction.class).setFocalItem(el.entity());

                // Collapse and expand are only shown for expandable layouts; otherwise their focal
                // item is cleared so they cannot act on a stale node.
                final boolean isExpandable = el.isExpandable();
                expandableSeparator.setVisible(isExpandable);
                collapseMI.setVisible(isExpandable);
                getAction(EntityNodeCollapseAction.class).setFocalItem(isExpandable ? el : null);
                // Exactly one of the two is enabled: collapse while expanded, expand while
                // collapsed.
                getAction(EntityNodeCollapseAction.class).setEnabled(el.isExpanded());
                expandMI.setVisible(isExpandable);
                getAction(EntityNodeExpandAction.class).setFocalItem(isExpandable ? el : null);
                getAction(EntityNodeExpandAction.class).setEnabled(!el.isExpanded());
            }
        });

        return contextMenu;
    }

    /**
     * The public variant always records the file in the recent-files list.
     */
    public Network openFile(File f) {
        return openFile(f, true);
    }

    private Network openFile(File f, boolean addToRecentFiles) {
        // A file already shown in a panel is not loaded twice; that panel is activated and its
        // network returned.
        final NetworkEditorPanel nep = recentPanelOn(f);

        // The recent directory follows the file even when loading later fails; a file without a
        // parent gives null, which setRecentDocDir ignores.
        setRecentDocDir(f.getParentFile());

        if (nep != null) {
            getUIProvider().activateNetworkEditor(nep);

            if (addToRecentFiles) {
                getUIProvider().registerRecentFile(f.getAbsoluteFile());
            }

            return nep.network();
        }

        try {
            final Network net = createNetwork();
            net.loadFrom(f);

            // One editor is created for each layout stored in the document.
            for (final NetworkLayout networkLayout : net.networkLayouts()) {
                net.createNetworkEditor(networkLayout);
            }

            // Older file versions open with a conversion message and are marked changed, so the
            // next save rewrites the file in the current format.
            if (net.getFileVersion() >= net.currentFileVersion()) {
                setMessageText(i18n("STATUS-FileOpened", net.fileName()));
            } else {
                setMessageText(i18n("STATUS-FileOpenedWithConversion", net.fileName(),
                    net.getFileVersion(), net.currentFileVersion()));
                net.setNetworkChanged(true); // overwrite file
            }

            if (addToRecentFiles) {
                getUIProvider().registerRecentFile(f.getAbsoluteFile());
            }

            return net;
        } catch (FileNotFoundException ex) {
            showWarningDialog(null, "WARN-FileNotFound", null, f);
        } catch (IOException | TransformerException | XMLStreamException | ClassNotFoundException
            | InstantiationException | IllegalAccessException ex) {
            showErrorDialog(null, "ERROR-ReadingXMLFile", ex, f);
        }

        return null;
    }

    public void openFile() {
        // Starts in the recent document directory and filters by the document extension;
        // cancelling returns null and nothing is opened.
        final File f = getUIProvider().askForFile(false, false, false, null, getNetworkDocFilter(), getRecentDocDir());

        if (f != null) {
            openFile(f);
        }
    }

    public void openDroppedFile(File f) {
        openFile(f);
    }

    protected abstract Network createNetwork();

    public Network createNewNetworkAndEditor() {
        // The new document gets the next untitled id before its editor opens on the default
        // layout.
        final Network net = createNetwork();
        net.initNewDocId(createNextNewDocId());
        net.createNetworkEditor(net.defaultLayout());
        return net;
    }

    public boolean quit() {
        // Networks are closed one after another; the first refusal stops the loop and returns
        // false, but networks closed before it stay closed.
        for (final Network network : openNetworks()) { // check first
            if (!network.close()) { // cannot quit application while some network cannot be closed
                return false;
            }
        }

        getUIProvider().quitGUI();
        return true;
    }

    public final void showPreferences() {
        userPrefs().e().showEntityEditor(true, null);
    }

    /**
     * The paste action is enabled only on the first copy, since the buffer stays non-null
     * afterwards; later copies just replace the bytes.
     */
    void setCopyBuffer(final byte[] copyOfSelectedEntities) {
        assert copyOfSelectedEntities != null;

        if (copyBuffer == null) {
            getAction(NetworkEditorPasteAction.class).setEnabled(true);
        }

        copyBuffer = copyOfSelectedEntities;
    }

    public void setStatusText(String txt) {
        getUIProvider().setStatusText(txt);
    }

    public void setMessageText(String txt) {
        getUIProvider().setMessageText(txt);
    }

    public void setBusyStatus(boolean busy) {
        getUIProvider().setBusyStatus(busy);
    }

    public void setProgress(int value) {
        getUIProvider().setProgress(value);
    }

    /**
     * Counts characters since the last forced break and inserts a newline once more than 300 have
     * accumulated, e.g. 200 then 150 characters give 350 and a break after the second text;
     * newlines inside the text are not counted.
     */
    public void print(String txt) {
        getUIProvider().appendToOutput(txt, maxSizeStandardOutput);
        lineLength += txt.length();

        if (lineLength > 300) { // insert line break after a specific number of characters.
            getUIProvider().appendToOutput("\n", maxSizeStandardOutput);
            lineLength = 0;
        }
    }

    public void println(String txt) {
        // An explicit line end resets the counter used by print.
        getUIProvider().appendToOutput(txt + "\n", maxSizeStandardOutput);
        lineLength = 0;
    }

    public void clearOutput() {
        // Resetting the counter keeps print from breaking early after the output is cleared.
        getUIProvider().clearOutput();
        lineLength = 0;
    }

    public Set<Network> openNetworks() {
        // Several panels can show the same network, so a LinkedHashSet removes duplicates while
        // keeping the editors' order.
        final Set<Network> networks = new LinkedHashSet<>();

        for (final NetworkEditorPanel nep : getUIProvider().networkEditors()) {
            networks.add(nep.network());
        }

        return networks;
    }

    public Network networkAlreadyOpenOnFile(final File f) {
        for (final Network network : openNetworks()) {
            // A null file never matches, so null is returned for it.
            if (f != null && f.equals(network.getFile())) {
                return network;
            }
        }

        return null;
    }

    public NetworkEditorPanel recentPanelOn(File f) {
        assert f != null;

        // Returns the first panel whose network file equals f, or null; the assertion requires a
        // non-null file.
        for (NetworkEditorPanel nep : getUIProvider().networkEditors()) {
            if (f.equals(nep.network().getFile())) {
                return nep;
            }
        }

        return null;
    }

    public List<NetworkEditorPanel> openPanelsOn(Network network) {
        final List<NetworkEditorPanel> selected = new ArrayList<>();

        for (NetworkEditorPanel nep : getUIProvider().networkEditors()) {
            // Compared by identity, so each panel showing this exact network object is returned.
            if (nep.network() == network) {
                selected.add(nep);
            }
        }

        return selected;
    }

    /**
     * @return this application's Lookup, allowing access to the visible Network
     * and/or other things within the application.
     */
    public Lookup actionsGlobalContext() {
        return getUIProvider().actionsGlobalContext();

    }

    public Lookup openNetworksLookup() {
        return getUIProvider().openNetworksLookup();
    }

    public RoutingPolicy defaultRoutingPolicy() {
        return routingPolicyByClassName("de.zalvitro.network.routing.RoutingPolicyOrthogonal");
    }

    public RoutingPolicy routingPolicyByClassName(String className) {
        // Matches the exact fully qualified class name of a policy found by the service loader; an
        // unknown name is logged and the orthogonal default returned.
        for (RoutingPolicy routingPolicy : ROUTING_POLICIES) {
            if (routingPolicy.getClass().getName().equals(className)) {
                return routingPolicy;
            }
        }

        getLogger().info(String.format("Routing policy \"%s\" is not available, using default routing instead.", className));
        return defaultRoutingPolicy();
    }

    public String i18n(String key) {
        // The application package's bundle, loaded with the application's class loader, is tried
        // first; a missing bundle or missing key falls back to the library bundle, which throws
        // MissingResourceException if it lacks the key too.
        try {
            final ResourceBundle bundle = ResourceBundle.getBundle(applicationPackageName + ".i18n",
                Locale.getDefault(), getApplicationClassLoader());
            return bundle.getString(key);
        } catch (MissingResourceException ex) {
            return i18n.getString(key);
        }
    }

    /**
     * return translated text for the given key, number arguments are numbered
     * {0} {1} ...
     */
    public String i18n(String key, Object... params) {
        // MessageFormat replaces {0}, {1} ... with the arguments, e.g. "{0} files" with 3 gives "3
        // files"; single quotes in texts are treated as quoting characters.
        return MessageFormat.format(i18n(key), params);
    }

    public String i18nEntityType(
        Class<? extends EntityClient> clientClass, String key,
        String fallback) {
        try {
            // The bundle is looked up in the entity class's own package with that class's loader,
            // so custom types loaded from the customTypes directory can ship their own
            // translations.
            final ResourceBundle bundle = ResourceBundle.getBundle(clientClass.getPackage().getName() + ".i18nEntityType",
                Locale.getDefault(), clientClass.getClassLoader());
            // The key is the simple class name, optionally with a suffix: class Pump with key
            // "color" looks up "Pump.color".
            String name = clientClass.getSimpleName();

            if (key != null) {
                name += "." + key;
            }

            return bundle.getString(name);
        } catch (MissingResourceException ex) {
            return fallback;
        }
    }

    public String i18nEntityTypeInherited(
        Class<? extends EntityClient> clientClass, String key,
        String fallback) {
        // Climbs the superclasses while they are still EntityClient types and returns the first
        // translation found, so a subclass without its own entry inherits its parent's text; the
        // fallback is used only when none has one.
        String result = i18nEntityType(clientClass, key, null);

        while (result == null
            && EntityClient.class.isAssignableFrom(clientClass.getSuperclass())) {
            clientClass = (Class<? extends EntityClient>) clientClass
                .getSuperclass();
            result = i18nEntityType(clientClass, key, null);
        }

        return result == null ? fallback : result;
    }

    /**
     * Translate a palette file name via the key 'PALETTE-' + name
     */
    protected String translatePaletteFileName(String name) {

        // Returns null when neither the application's nor the library's bundle has the key.
        try {
            return i18n("PALETTE-" + name);
        } catch (MissingResourceException ex) {
            return null;
        }
    }

    /**
     * Show error dialog with message for symbol. If ex != null we will log the
     * message and also show the exception text in the message dialog. If
     * parent is null the current main frame will be used.
     */
    public void showErrorDialog(
        Component parent, String symbol, Throwable ex, Object... args) {
        // With an exception the message is logged at SEVERE and extended with the exception text
        // and the temp directory path; a null parent means the main frame is used.
        String msg = i18n(symbol, args);

        if (ex != null) {
            getLogger().log(Level.SEVERE, msg, ex);
            msg += i18n("ERROR-SeeLog",
                ex.toString(),
                System.getProperty("java.io.tmpdir"));
        }

        JOptionPane.showMessageDialog(par(parent), msg, applicationName(), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Show warning dialog with message for symbol. If ex != null we will log
     * the message and also show the exception text in the message dialog. If
     * parent is null the current main frame will be used.
     */
    public void showWarningDialog(
        Component parent, String symbol, Throwable ex, Object... args) {
        // Same as showErrorDialog, but logged at WARNING and shown with the warning icon.
        String msg = i18n(symbol, args);

        if (ex != null) {
            getLogger().log(Level.WARNING, msg, ex);
            msg += i18n("ERROR-SeeLog",
                ex.toString(),
                System.getProperty("java.io.tmpdir"));
        }

        JOptionPane.showMessageDialog(par(parent), msg, applicationName(),
            JOptionPane.WARNING_MESSAGE);
    }

    public void showInfoDialog(
        Component parent, String symbol, Object... args) {
        JOptionPane.showMessageDialog(par(parent), i18n(symbol, args),
            applicationName(), JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     *
     * @return the selected value or null if Cancel was pressed
     */
    public Object showChoiceInputDialog(Component parent, String symbol,
        Object[] selectionValues, Object defaultValue, Object... args) {
        // A null array would make the dialog a free-text field, so it is rejected to keep this a
        // choice dialog.
        if (selectionValues == null) {
            throw new IllegalArgumentException(
                "Null value not allowed for selectionValues!");
        }

        return JOptionPane.showInputDialog(par(parent), i18n(symbol, args),
            applicationName(), JOptionPane.QUESTION_MESSAGE, null,
            selectionValues, defaultValue);
    }

    /**
     * @return the entered text, which may be empty, or null if Cancel was
     * pressed
     */
    public String showStringInputDialogMaybeEmpty(Component parent,
        String symbol, String defaultValue, Object... args) {
        // Passing null selection values makes JOptionPane show a text field prefilled with the
        // default value.
        return (String) JOptionPane.showInputDialog(par(parent),
            i18n(symbol, args), applicationName(), JOptionPane.QUESTION_MESSAGE,
            null, null, defaultValue);
    }

    /**
     * @return the entered text, or null if Cancel was pressed or the text is
     * blank
     */
    public String showStringInputDialog(Component parent, String symbol,
        String defaultValue, Object... args) {
        // Blank input, such as only spaces, is treated like cancel and returns null.
        String result = showStringInputDialogMaybeEmpty(parent, symbol, defaultValue, args);

        if (result == null || result.trim().length() == 0) {
            result = null;
        }

        return result;
    }

    public boolean showDecisionDialog(Component parent,
        String symbol, Object... args) {

        // Only the Yes button returns true; No and closing the dialog both return false.
        return JOptionPane.showConfirmDialog(par(parent), i18n(symbol, args),
            applicationName(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    /**
     * Shows a yes/no/cancel dialog
     *
     * @return JOptionPane.YES_OPTION, NO_OPTION or CANCEL_OPTION
     */
    public int showConfirmDialog(Component parent, String symbol, Object... args) {
        return JOptionPane.showConfirmDialog(par(parent), i18n(symbol, args),
            applicationName(), JOptionPane.YES_NO_CANCEL_OPTION);
    }

    public int showOptionDialog(Component parent, String messageSymbol, int optionType, int messageType,
        Object[] options, Object initialValue, Object... args) {
        return JOptionPane.showOptionDialog(par(parent), i18n(messageSymbol, args), applicationName(),
            optionType, messageType, null, options, initialValue);
    }

    /**
     * Every dialog falls back to the main frame as parent, so dialogs stay centred on the
     * application window.
     */
    private Component par(Component parent) {
        return parent == null ? getUIProvider().mainFrame() : parent;
    }

}
