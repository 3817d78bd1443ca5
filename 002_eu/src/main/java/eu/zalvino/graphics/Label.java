/*
 * Text label element whose text may be HTML or a small markdown syntax, plus an optional font.
 * When the text slot updates, updateSlot converts markdown into HTML and stores it back.
 * customizeEntityNode sets the font on the node's JLabel and registers a listener on this label's
 * PropertyChangeSupport. Later font updates are fired through that support, so each registered
 * JLabel picks up the new font.
 */
package eu.zalvino.graphics;

import de.zalvitro.network.Association;
import de.zalvitro.network.Attribute;
import de.zalvitro.network.AttributeOrAssociation;
import de.zalvitro.network.EntityLayout;
import de.zalvitro.network.EntityNodeCustomizer;
import de.zalvitro.network.schema.AttributeLook;
import de.zalvitro.network.schema.Contour;
import de.zalvitro.network.schema.FontType;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.InputFieldLook;
import de.zalvitro.network.schema.Multiplicity;
import de.zalvitro.network.schema.StringType;
import de.zalvitro.network.shapes.Rect;

import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Definition of a text label in a block diagram that may contain primitive
 *  formatting markdown syntax: `**bold**`, `_underline_`, `*italic*`,
 *  `\n` (multi-line), `a_b` (subscript), `a^b` (superscript).
 */
@Icon(path="icons/mbox.png", forTypesListOnly = true)
@Contour(shape = Rect.class, width = 200, height = 100)
public class Label extends GraphicElement<Label> 
                   implements EntityNodeCustomizer {
    
    /**
     * Used whenever the font attribute is unset.
     */
    private static final Font DEFAULT_FONT = Font.decode("Dialog-18");
    
    public static final String PROP_FONT = "font";

    /**
     * Per-instance listener list, filled by customizeEntityNode.
     */
    private PropertyChangeSupport propertySupport = 
                                            new PropertyChangeSupport(this);
    
    /**
     * The initial text already starts with <html>, so no markdown conversion runs on it.
     */
    @StringType(init = "<html>\nABC<br/>\nDEF<br/>\n</html>",
                look = @AttributeLook(font="sansserif-18"),
                inputFieldLook = @InputFieldLook(lines=10))
    public Attribute<String> text;
    
    @FontType(mult = @Multiplicity(min = 0, max = 1))
    public Attribute<Font> font;
    

    @Override
    public void initializeEntity() {
        super.initializeEntity();
        // Only the height is lowered to 60; the width keeps the 120 set by the parent.
        height.set(60);
    }

    private Font fontSetting() {
        final Font f = font.get();
        return f == null ? DEFAULT_FONT : f;
    }

    @Override
    public void customizeEntityNode(JComponent node, EntityLayout el) {
        // Expects the node's first child to be a JLabel; any other component makes the cast fail.
        final JLabel lab = (JLabel) node.getComponent(0);
        lab.setFont(fontSetting());
        // Each call adds a listener bound to that node's JLabel, so every customized node follows
        // later font changes.
        propertySupport.addPropertyChangeListener(
                                 new AttributeLookChangeListener(lab));
    }
    
    @Override
    public void updateSlot(AttributeOrAssociation slot) {
        super.updateSlot(slot);
        if (slot == text) {
            // Text without the <html> prefix is treated as markdown; once converted and stored, it
            // carries the prefix and is not converted again.
            String content = text.get("");
            if (!content.startsWith("<html>")) { // when markdown syntax is used
                content = minimalisticMarkdownToHTML(content);
                text.set(content); // <-- ⚠ overwrites the user's text
            }
        }
        if (slot == font) {
            // With an old value of null, PropertyChangeSupport fires the event even if the font
            // did not really change.
            propertySupport.firePropertyChange(PROP_FONT, null, fontSetting());
        }
    }
    
    private String minimalisticMarkdownToHTML(String content) {
        // Bold must run before italic, or "**a**" would be read as two single-asterisk spans; here
        // "**a**" becomes "<b>a</b>".
        content = content.replaceAll("\\*\\*(.+?)\\*\\*", "<b>$1</b>");
        content = content.replaceAll("\\*(.+?)\\*", "<i>$1</i>");
        content = content.replaceAll("\\b_(.+?)_\\b", "<u>$1</u>");
        // ^-- only at word boundaries
        content = content.replaceAll("(\\w+)_(\\w+)", "$1<sub>$2</sub>");
        // For example "a^2" becomes "a<sup>2</sup>".
        content = content.replaceAll("(\\w+)\\^(\\w+)", "$1<sup>$2</sup>");
        // Each newline becomes an HTML line break, while the newline is kept for readable editing.
        content = content.replace("\n", "<br/>\n");

        return "<html>\n" + content + "\n</html>"; // `\n` for better reading at edit
    }
    
    @Override public ImageIcon specialIcon() { return null; }
    
    @Override
    public String customizeToolTip(String toolTipFromType) { return toolTipFromType; }
            
    @Override public boolean isSelectable() { return true; }
    
    @Override
    public Association<?>[] forbiddenAssocsForLinkingStart() {
        return NO_ASSOCIATIONS;
    }

    /**
     * Together with the empty forbidden list above, any association may start a link at a label.
     */
    @Override public boolean acceptAssocStartingAt(Association<?> sourceAssoc) {
        return true;
    }

    @Override
    public String customizeEditorTitle(String titleFromType) {
        return titleFromType;
    }
    
    /**
     * This may be configured as a PropertyChangeListener, listening to a
     *  PropertyChangeSupport (as delivered by this class). It updates the
     *  JLabel attached to this particular Label.  
     */
    private static class AttributeLookChangeListener implements PropertyChangeListener {
        private final JLabel jLabel;
        public AttributeLookChangeListener(JLabel jLabel) {
            this.jLabel = jLabel;
        }
        @Override
        public void propertyChange(PropertyChangeEvent pce) {
            // Other property names are ignored; revalidate makes the layout account for the new
            // font size.
            if (pce.getPropertyName().equals(PROP_FONT)) {
                jLabel.setFont((Font) pce.getNewValue());
                jLabel.revalidate();
            }
        }
    }
    
}
