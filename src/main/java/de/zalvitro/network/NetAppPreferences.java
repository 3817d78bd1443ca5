/*
 * Presents the application preferences as a single editable entity whose attributes carry schema
 * annotations that drive the generated editor. When the user accepts the editor, acceptEntity
 * repairs or rejects the input values, switches the look and feel straight away and asks for a
 * restart when the language changes. Afterwards updateSlot is called per changed attribute and
 * pushes the new value into the running application: the Java Preferences store, the shared
 * ToolTipManager, the UI provider or the editor caches. Because setEntity registers this object as
 * a listener on its own entity, accepting the editor also triggers a save of the network through
 * aspectChanged.
 */
package de.zalvitro.network;

import com.formdev.flatlaf.FlatLaf;
import com.formdev.flatlaf.extras.FlatAnimatedLafChange;

import de.zalvitro.network.schema.BooleanType;
import de.zalvitro.network.schema.DefaultAttributesGroup;
import de.zalvitro.network.schema.EditorConfiguration;
import de.zalvitro.network.schema.EditorLabelAlignment;
import de.zalvitro.network.schema.EditorLabelPosition;
import de.zalvitro.network.schema.EnumType;
import de.zalvitro.network.schema.FileType;
import de.zalvitro.network.schema.InputFieldLook;
import de.zalvitro.network.schema.IntegerType;
import de.zalvitro.network.schema.Multiplicity;
import de.zalvitro.network.schema.StringType;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Interface to API preferences, which are stored in Java preferences (i.e. under Windows in the registry).
 * <p>
 * <br>This special class uses
 * <br> +EditorConfiguration.smallTitleBar
 * <br> +EditorConfiguration.hideHelpButton
 * <br> +EditorConfiguration.hideCloneButton
 * </p>
 */
@DefaultAttributesGroup("general")
@Multiplicity(min=1, max=1)
@EditorConfiguration(smallTitleBar=false, hideHelpButton=true, hideCloneButton=true, customActions=NetAppPreferences.DefaultsAction.class)
public class NetAppPreferences<T extends NetAppPreferences> extends AbstractEntityClient<T>
        implements Entity.Listener {
    
    /**
     * acceptEntity compares width times height with this limit. For example, 10 x 10 = 100 pages
     * passes, while 11 x 10 = 110 pages marks an error.
     */
    private static final int MAX_DRAWING_AREA_PAGES = 100;  // maximum allowed drawing area in pages, i.e. margins
    
    static public enum Language {en, de, es}
    /**
     * Each constant holds a FlatLaf class name, which UIManager loads by reflection in apply().
     * Every constant uses the one-argument constructor, so accentColor is null for all of them.
     */
    static public enum LookAndFeel {Light("com.formdev.flatlaf.FlatIntelliJLaf"),
                                    Dark("com.formdev.flatlaf.FlatDarculaLaf"),
                                    Carbon("com.formdev.flatlaf.intellijthemes.FlatCarbonIJTheme"),
                                    CyanLight("com.formdev.flatlaf.intellijthemes.FlatCyanLightIJTheme"),
                                    Darker("com.formdev.flatlaf.intellijthemes.FlatOneDarkIJTheme"),
                                    FlatLight("com.formdev.flatlaf.intellijthemes.FlatLightFlatIJTheme"),
                                    GitHub("com.formdev.flatlaf.intellijthemes.materialthemeuilite.FlatMTGitHubIJTheme"),
                                    HighContrast("com.formdev.flatlaf.intellijthemes.FlatHighContrastIJTheme"),
                                    LightOwl("com.formdev.flatlaf.intellijthemes.materialthemeuilite.FlatMTLightOwlIJTheme"),
                                    LowContrast("com.formdev.flatlaf.intellijthemes.materialthemeuilite.FlatMTMaterialLighterIJTheme"),
                                    MaterialDarker("com.formdev.flatlaf.intellijthemes.materialthemeuilite.FlatMTMaterialDarkerIJTheme"),
                                    Nord("com.formdev.flatlaf.intellijthemes.FlatNordIJTheme"),
                                    Orange("com.formdev.flatlaf.intellijthemes.FlatArcOrangeIJTheme");

        private final String lnfClassName;
        private final String accentColor;

        LookAndFeel(String className) {
            this(className, null);
        }

        LookAndFeel(String className, String accentColor) {
            this.lnfClassName = className;
            this.accentColor = accentColor;
        }

        String getClassName() { return lnfClassName; }

        void apply() throws ClassNotFoundException, InstantiationException, IllegalAccessException, UnsupportedLookAndFeelException {
            // The extra defaults are set before the look and feel is installed, so the new look
            // and feel reads them. A null accent passes null instead of a one-entry map.
            FlatLaf.setGlobalExtraDefaults(accentColor == null ? null : Map.of("@accentColor", accentColor));
            UIManager.setLookAndFeel(this.lnfClassName);
        }
    }
    static public enum LabelPosition {
        /**
         * Translates the stored preference value into the schema enum that entity editors use for
         * label placement.
         */
        inFront(EditorLabelPosition.IN_FRONT), above(EditorLabelPosition.ABOVE);
        
        private final EditorLabelPosition elp;
        LabelPosition(EditorLabelPosition elp) { this.elp = elp; }
        public EditorLabelPosition getPosition() { return elp; }
    };
    static public enum LabelAlignment {
        left(EditorLabelAlignment.LEFT), center(EditorLabelAlignment.CENTER), right(EditorLabelAlignment.RIGHT);
        
        private final EditorLabelAlignment ela;
        LabelAlignment(EditorLabelAlignment ela) { this.ela = ela; }
        public EditorLabelAlignment getAlignment() { return ela; }
    };
    
    // General
    @EnumType // Language
    public Attribute<Language> language; // "SETTING_LANGUAGE", values=en|de|es
    @BooleanType
    public Attribute<Boolean> tooltipOn;
    /**
     * The multiplicity of 0..1 allows an empty value. updateSlot then falls back to
     * NetworkApplication.DEFAULT_TOOLTIP_DELAY.
     */
    @IntegerType(mult=@Multiplicity(min=0, max=1))
    public Attribute<Integer> tooltipDelay;
    @FileType(dirsOnly=true)
    public Attribute<File> userDocDir;
    @IntegerType // 10 = default
    public Attribute<Integer> numberOfRecentDocs; // min=1, max=99
    @BooleanType
    public Attribute<Boolean> statusBarVisible;
    @EnumType
    public Attribute<LookAndFeel> lookAndFeel;
    
    // Editors
    @IntegerType(group="NetworkEditors", inputFieldLook=@InputFieldLook(valueDelimiterPattern="\\s*x\\s*", valueDelimiter=" x "),
                 mult=@Multiplicity(min=2, max=2)) // [width in # pages, height in #pages]
    public Attribute<Integer> maxDrawingArea;

    // Entity Editors
    @BooleanType(group="EE")
    public Attribute<Boolean> showInfoAsDefault;
    @EnumType(group="EE")
    public Attribute<LabelPosition> labelPosition; // <in front|above>
    @EnumType(group="EE")
    public Attribute<LabelAlignment> labelAlignInFront; // <left|center|right>
    @EnumType(group="EE")
    public Attribute<LabelAlignment> labelAlignAbove; // <left|center|right>
    /**
     * The multiplicity of 0..1 makes the delimiter optional, so it may be left empty.
     */
    @StringType(group="EE", mult=@Multiplicity(min=0, max=1))
    public Attribute<String> labelDelimiter;
    @BooleanType(group="EE")
    public Attribute<Boolean> underlineKeys;
    
    public NetAppPreferences() {
    }
    
    /**
     * Registering as a listener here is what lets aspectChanged see ACCEPTED and save. A client
     * that never receives setEntity never saves.
     */
    @Override
    public void setEntity(Entity<T> e) {
        super.setEntity(e);
        e.addEntityListener(this);
    }
    
    /**
     * Runs after the superclass has handled the inputs. It normalizes the values in order:
     * negative delays are cleared, an empty language becomes en, the recent-docs count is clamped,
     * a document directory is defaulted and the drawing area is validated. Only after that does it
     * react to language and look-and-feel changes.
     */
    @Override
    public void acceptEntity(UserInputs<T> inputs) {
        super.acceptEntity(inputs);
        Integer delay = inputs.attribute(tooltipDelay).get();
        // A cleared delay is empty, and updateSlot then uses the application's default delay.
        if (delay != null && delay < 0)
            inputs.attribute(tooltipDelay).clear(); // null
        if (inputs.attribute(language).isEmpty())
            inputs.attribute(language).set(Language.en);
        // Traced: null becomes 10, 0 becomes 1, 150 becomes 99 and 42 stays 42.
        Integer maxNum = inputs.attribute(numberOfRecentDocs).get();
        if (maxNum == null)
            inputs.attribute(numberOfRecentDocs).set(10);
        else
            inputs.attribute(numberOfRecentDocs).set(Math.min(99, Math.max(1, maxNum))); // 1 <= value <= 99; 
        // The default is a relative File named after the application's simple class name, so it
        // resolves against the working directory.
        if (inputs.attribute(userDocDir).isEmpty())
            inputs.attribute(userDocDir).set(new File(e().application().getClass().getSimpleName()));
        
        Attribute<Integer> mda = inputs.attribute(maxDrawingArea);
        // A width and a height are needed. With fewer values the attribute is reset to its earlier
        // value instead of marking an error.
        if (mda.size() < 2)
            inputs.reset(maxDrawingArea); // no change for an illegal value
        else {
            int width = mda.get(0), height = mda.get(1);
            if (width < 1 || height < 1)
                inputs.reset(maxDrawingArea); // no change for an illegal value
            // For example, 12 x 9 = 108 > 100 leaves the value in place but marks an error, with
            // the localized message given the limit as its argument.
            if (width * height > MAX_DRAWING_AREA_PAGES)
                inputs.markError(maxDrawingArea, e().application().i18n("ERROR-DrawingAreaToBig", MAX_DRAWING_AREA_PAGES));

        }
        
        // The new language is only written to the settings in updateSlot. It takes effect after a
        // restart, hence the info dialog here.
        if (inputs.isModified(language))
            requiresRestart(inputs);
        
        // The snapshot freezes the current look while the new look and feel is installed and every
        // open window's component tree is refreshed. The finally block hides the snapshot even if
        // installing fails. An empty value falls back to Light.
        if (inputs.isModified(lookAndFeel)) {
            Attribute<LookAndFeel> newLook = inputs.attribute(lookAndFeel);
            FlatAnimatedLafChange.showSnapshot();
            try {
                newLook.get(LookAndFeel.Light).apply();
                for( Window window : Window.getWindows() )
                    SwingUtilities.updateComponentTreeUI(window);
            } catch ( ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ex ) {
                // The failure is only printed. The accepted value stays, and the old look and feel
                // remains active.
                System.out.println("Cannot update LookAndFeel "+ex);
            } finally {
                FlatAnimatedLafChange.hideSnapshotWithAnimation();
            }
        }
    }
    
    @Override
    public void updateSlot(AttributeOrAssociation slot) {
        // The superclass runs first, and then exactly one branch reacts to the slot. The slots are
        // compared by identity against this object's attribute fields.
        super.updateSlot(slot);
        if (slot == language) {
            Preferences settings = e().application().settings();
            // An empty language removes the key from the settings instead of storing a blank
            // value.
            if (language.isEmpty())
                settings.remove(NetworkApplication.SETTING_LANGUAGE);
            else
                settings.put(NetworkApplication.SETTING_LANGUAGE, language.get().name());
        } else if (slot == tooltipOn) {
            // A missing value counts as enabled.
            ToolTipManager.sharedInstance().setEnabled(tooltipOn.get(true));
        } else if (slot == tooltipDelay) {
            ToolTipManager.sharedInstance().setInitialDelay(tooltipDelay.get(NetworkApplication.DEFAULT_TOOLTIP_DELAY));
        } else if (slot == userDocDir) {
            e().application().createUserDocDirFromPreferences();
        } else if (slot == numberOfRecentDocs) {
            e().application().getUIProvider().adaptMaxNumberOfRecentFiles(numberOfRecentDocs.get());
        } else if (slot == maxDrawingArea) {
            e().application().setCanvasMaxSizeInPagesFromPreferences();
        } else if (slot == statusBarVisible) {
            e().application().getUIProvider().setStatusBarVisible(statusBarVisible.get(true));
        } else if (slot == showInfoAsDefault || slot == labelPosition || slot == labelAlignInFront || slot == labelAlignAbove || slot == labelDelimiter || slot == underlineKeys) {
            e().application().clearEntityEditorCaches();
        }
    }

    @Override
    public void aspectChanged(Entity.Aspect aspect) {
        // Only ACCEPTED is handled. It saves the network, which persists the accepted preference
        // values.
        switch (aspect) {
            case ACCEPTED -> {
                e().network().save();
            }
            default -> {
                // ignore
            }
        }
    }
    
    @Override
    public void attributeChanged(Attribute<?> attr) {
    }

    @Override
    public void associationChanged(Association<? extends EntityClient> assoc) {
    }
    
    /**
     * Protected so that subclasses can add further restart handling. It shows the info dialog over
     * the entity editor that produced the inputs.
     */
    protected void requiresRestart(UserInputs<T> inputs) {
        e().application().showInfoDialog(inputs.getEntityEditor(), "DIALOG-PreferencesRequiresRestart");
    }
    
    /**
     * Offered as an extra button through customActions in the EditorConfiguration annotation
     * above.
     */
    static public class DefaultsAction extends EntityEditor.CustomAction<NetAppPreferences> {
        public DefaultsAction(EntityEditor<NetAppPreferences> ee) {
            super(ee, ee.application().i18n("DIALOG-PreferencesRestoreDefaults"));
            putValue(SHORT_DESCRIPTION, ee.application().i18n("DIALOG-PreferencesRestoreDefaults-TOOLTIP"));
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            NetworkApplication app = myEditor.application();
            // Restoring is refused in authoring mode. Otherwise, after the user confirms, the
            // preferences are reinitialized with true. This editor is then closed and a new
            // preferences editor is opened, so it shows the reset values instead of stale inputs.
            if (app.isInAuthoringMode())
                app.showInfoDialog(myEditor, "INFO-AuthoringNoRestore");
            else if (app.showDecisionDialog(myEditor, "DIALOG-PreferencesConfirmDefaults")) {
                app.showInfoDialog(myEditor, "DIALOG-PreferencesRequiresRestart");
                app.initializePreferences(true);
                myEditor.removeFromGUI();
                app.showPreferences();
            }
        }
    }
}
