/*
 * Holds the application's user preferences as attributes of a single entity and applies them to
 * the running program. The editor submits edits to acceptEntity, which normalizes or rejects
 * values before they are taken over. Each committed attribute then reaches updateSlot, which
 * pushes it to the stored settings, the Swing tooltip manager, the UI provider or the editor
 * caches. Registering as the entity's listener in setEntity lets aspectChanged save the network
 * once an edit is accepted. DefaultsAction adds an editor button that resets everything and
 * reopens the preferences.
 */
package de.zalvitro.network;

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
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Exactly one instance exists, and its editor offers DefaultsAction as an extra action instead of
 * the help and clone buttons.
 */
@DefaultAttributesGroup("general")
@Multiplicity(min=1, max=1)
@EditorConfiguration(smallTitleBar = false, hideHelpButton = true, hideCloneButton = true, 
                     customActions = {NetAppPreferences.DefaultsAction.class}) 
public class NetAppPreferences<T extends NetAppPreferences> 
extends AbstractEntityClient<T> implements Entity.Listener {

// -------------------- Constants ----------------------------------------------------------

    // The maximum of the area of the drawing canvas, given by the products of the elements
    // of the maxDrawingArea attribute (see below).
    private static final int MAX_DRAWING_AREA_PAGES = 100;


// -------------------- Inner enumeration types --------------------------------------------

    public static enum Language {
        en, de, es;
    }
    
    // Maps each selectable theme to the FlatLaf class that UIManager loads in acceptEntity; an
    // empty lookAndFeel attribute falls back to the platform's system look and feel instead.
    public static enum LookAndFeel {
        Light("com.formdev.flatlaf.FlatIntelliJLaf"),
        Dark("com.formdev.flatlaf.FlatDarculaLaf"),
        HighContrast("com.formdev.flatlaf.intellijthemes.FlatHighContrastIJTheme"),
        Nord("com.formdev.flatlaf.intellijthemes.FlatNordIJTheme"),
        Darker("com.formdev.flatlaf.intellijthemes.FlatOneDarkIJTheme"),
        MaterialDarker("com.formdev.flatlaf.intellijthemes.materialthemeuilite.FlatMaterialDarkerIJTheme"),
        GitHub("com.formdev.flatlaf.intellijthemes.materialthemeuilite.FlatGitHubIJTheme"),
        Orange("com.formdev.flatlaf.intellijthemes.FlatArcOrangeIJTheme"), 
        LowContrast("com.formdev.flatlaf.intellijthemes.materialthemeuilite.FlatMaterialLighterContrastIJTheme");
        
        private final String lnfClassName;
        
        LookAndFeel(String className) {
            lnfClassName = className;
        }
        
        /**
         * Package-private; acceptEntity passes this fully qualified name straight to
         * UIManager.setLookAndFeel.
         */
        String getClassName() { return lnfClassName; }
    }
    
    // Wraps the schema's EditorLabelPosition so the preference editor can show these short
    // constant names as choices.
    public static enum LabelPosition {
        inFront(EditorLabelPosition.IN_FRONT), above(EditorLabelPosition.ABOVE);
        private final EditorLabelPosition elp;
        LabelPosition(EditorLabelPosition elp) { this.elp = elp; }
        public EditorLabelPosition getPosition() { return elp; }
    }
    
    // Wraps EditorLabelAlignment in the same way. The labelAlignInFront and labelAlignAbove
    // attributes both use it, keeping a separate alignment for each label position.
    public static enum LabelAlignment {
        left(EditorLabelAlignment.LEFT), center(EditorLabelAlignment.CENTER), 
        right(EditorLabelAlignment.RIGHT);
        private final EditorLabelAlignment ela;
        LabelAlignment(EditorLabelAlignment ela) { this.ela = ela; }
        public EditorLabelAlignment getAlignment() { return ela; }
    }


// -------------------- Inner classes ------------------------------------------------------
    
    public static class DefaultsAction extends EntityEditor.CustomAction<NetAppPreferences> {
        
        public DefaultsAction(EntityEditor<NetAppPreferences> ee) {
            super(ee, ee.application().i18n("DIALOG-PreferencesRestoreDefaults"));
            putValue(SHORT_DESCRIPTION, 
                     ee.application().i18n("DIALOG-PreferencesRestoreDefaults-TOOLTIP"));
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {

            NetworkApplication app = myEditor.application();
            // In authoring mode only an info dialog is shown and nothing is reset.
            if (app.isInAuthoringMode()) {
                app.showInfoDialog(myEditor, "INFO-AuthoringNoRestore");
            } 
            else if (app.showDecisionDialog(myEditor, "DIALOG-PreferencesConfirmDefaults")) {
                // The restart notice comes before the reset, so it appears only after the user has
                // confirmed with the decision dialog.
                app.showInfoDialog(myEditor, "DIALOG-PreferencesRequiresRestart");
                app.initializePreferences(true);
                // The old editor is removed first, and showPreferences then opens the preferences
                // again with the restored values.
                myEditor.removeFromGUI();
                app.showPreferences();
            }
        }
    }

// -------------------- Attributes ---------------------------------------------------------
    
    @EnumType(mult=@Multiplicity(min=0, max=1)) public Attribute<Language> language;
    
    // Read with a fallback of true in updateSlot, so an unset value keeps tooltips enabled.
    @BooleanType public Attribute<Boolean> tooltipOn;
    
    // Optional; acceptEntity clears negative input, and updateSlot then uses
    // NetworkApplication.DEFAULT_TOOLTIP_DELAY for an empty value.
    @IntegerType(mult=@Multiplicity(min=0, max=1)) public Attribute<Integer> tooltipDelay;
    
    // Only directories can be picked. When left empty, acceptEntity fills in a relative path named
    // after the application's class.
    @FileType(dirsOnly=true) public Attribute<File> userDocDir;
    
    // acceptEntity always leaves a value in 1..99 here, with 10 when nothing was entered.
    @IntegerType public Attribute<Integer> numberOfRecentDocs;
    
    @BooleanType public Attribute<Boolean> statusBarVisible;
    
    @EnumType(mult=@Multiplicity(min=0, max=1)) 
    public Attribute<LookAndFeel> lookAndFeel;
    
    // Exactly two integers, width and height, typed as e.g. "4 x 5"; the pattern accepts any
    // whitespace around the x.
    @IntegerType(group="NetworkEditors", mult=@Multiplicity(min=2, max=2), 
            inputFieldLook=@InputFieldLook(valueDelimiterPattern="\\s*x\\s*", valueDelimiter = " x "))
    public Attribute<Integer> maxDrawingArea;

    // Every attribute in the "EE" group changes how entity editors look, so updateSlot clears the
    // editor caches when any of them changes.
    @BooleanType(group="EE") public Attribute<Boolean> showInfoAsDefault;
    @EnumType(group="EE") public Attribute<LabelPosition> labelPosition;
    @EnumType(group="EE") public Attribute<LabelAlignment> labelAlignInFront;
    @EnumType(group="EE") public Attribute<LabelAlignment> labelAlignAbove;
    @StringType(group="EE", mult=@Multiplicity(min=0, max=1)) public Attribute<String> labelDelimiter;
    @BooleanType(group="EE") public Attribute<Boolean> underlineKeys;


// -------------------- Methods ------------------------------------------------------------
    
    @Override
    public void setEntity(Entity<T> e) {
        super.setEntity(e);
        // Registers this object for the entity's listener callbacks, such as aspectChanged.
        e.addEntityListener(this);
    }

    @Override
    public void acceptEntity(UserInputs<T> inputs) {
        // The inherited handling runs first, and the checks below then correct the submitted
        // inputs before they are taken over.
        super.acceptEntity(inputs);
        
        Integer delay = inputs.attribute(tooltipDelay).get();
        if (delay != null && delay < 0) inputs.attribute(tooltipDelay).clear();
        
        Integer maxNum = inputs.attribute(numberOfRecentDocs).get();
        if (maxNum == null) {
            inputs.attribute(numberOfRecentDocs).set(10);
        }
        else {
            // Clamps into 1..99, so an input of 0 becomes 1 and 150 becomes 99.
            inputs.attribute(numberOfRecentDocs).set(Math.min(99, Math.max(1, maxNum)));
        }
        
        if (inputs.attribute(userDocDir).isEmpty()) {
            inputs.attribute(userDocDir).set(
                    new File(e().application().getClass().getSimpleName()));
        }
        
        Attribute<Integer> mda = inputs.attribute(maxDrawingArea);
        // Fewer than two numbers entered, so the attribute is reset instead of keeping half a
        // size.
        if (mda.size() < 2) {
            inputs.reset(maxDrawingArea);
        }
        else {
            int width = mda.get(0);
            int height = mda.get(1);
            if (width < 1 || height < 1) inputs.reset(maxDrawingArea);
            // Area is counted in pages, for example 10 x 10 = 100 passes, while 11 x 10 = 110
            // exceeds MAX_DRAWING_AREA_PAGES and marks the field with an error.
            if (width * height > MAX_DRAWING_AREA_PAGES) {
                inputs.markError(maxDrawingArea, 
                        e().application().i18n("ERROR-DrawingAreaToBig", MAX_DRAWING_AREA_PAGES));
            }
        }

        // Only a changed language triggers the notice; the new value is stored in updateSlot but
        // is not applied to the running session.
        if (inputs.isModified(language)) requiresRestart(inputs);
        
        if (inputs.isModified(lookAndFeel)) {
            Attribute<LookAndFeel> newLook = inputs.attribute(lookAndFeel);
            String lafClassName = newLook.isEmpty() ? UIManager.getSystemLookAndFeelClassName() :
                newLook.get().getClassName();
            try {
                UIManager.setLookAndFeel(lafClassName);
                // Every open window is refreshed so the new look appears without a restart.
                for (Window window : Window.getWindows()) {
                    SwingUtilities.updateComponentTreeUI( window );
                }
            } 
            catch (ClassNotFoundException | InstantiationException | IllegalAccessException | 
                    UnsupportedLookAndFeelException ex) {
                // On failure the error is only printed and the accepted inputs are kept.
                System.out.println("Cannot update LookAndFeel " + ex);
            }
        }
   }

    @Override
    public void associationChanged(Association<? extends EntityClient> assoc) { }

    @Override
    public void attributeChanged(Attribute<?> attr) { }

    @Override
    public void updateSlot(AttributeOrAssociation slot) {
        super.updateSlot(slot);
        // Slots are matched by identity with this object's attribute fields.
        if (slot == language) {
            Preferences settings = e().application().settings();
            // An empty language removes the stored key rather than storing a blank value.
            if (language.isEmpty()) {
                settings.remove("SETTING_LANGUAGE");
            }
            else {
                // Stores the constant's name, such as "de", under SETTING_LANGUAGE.
                settings.put("SETTING_LANGUAGE", language.get().name());
            }
        }
        else if (slot == tooltipOn) {
            ToolTipManager.sharedInstance().setEnabled(tooltipOn.get(true));
        }
        else if (slot == tooltipDelay) {
            ToolTipManager.sharedInstance().setInitialDelay(
                    tooltipDelay.get(NetworkApplication.DEFAULT_TOOLTIP_DELAY));
        }
        else if (slot == userDocDir) {
            e().application().createUserDocDirFromPreferences();
        }
        else if (slot == numberOfRecentDocs) {
            // Unlike the other slots, no fallback is given here; acceptEntity always leaves a
            // value in 1..99.
            e().application().getUIProvider().adaptMaxNumberOfRecentFiles(
                    numberOfRecentDocs.get());
        }
        else if (slot == maxDrawingArea) {
            // The application reads the new width and height from the preferences itself.
            e().application().setCanvasMaxSizeInPagesFromPreferences();
        }
        else if (slot == statusBarVisible) {
            e().application().getUIProvider().setStatusBarVisible(statusBarVisible.get(true));
        }
        else if (slot == showInfoAsDefault || slot == labelPosition || 
                 slot == labelAlignInFront || slot == labelAlignAbove ||
                 slot == labelDelimiter ||
                 slot == underlineKeys) {
            e().application().clearEntityEditorCaches();
        }
    }

    @Override
    public void aspectChanged(Entity.Aspect aspect) {
        switch (aspect) {
            // Only ACCEPTED triggers a save; every other aspect change is ignored.
            case ACCEPTED:
                // Save the preferences immediately:
                e().network().save();
                break;
            default:
                break;
        }
    }

    // The info dialog is tied to the editor that produced the inputs.
    protected void requiresRestart(UserInputs<T> inputs) {
        e().application().showInfoDialog(inputs.getEntityEditor(), 
                "DIALOG-PreferencesRequiresRestart");
    }

}
