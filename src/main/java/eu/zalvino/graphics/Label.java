/*
 * Diagram label whose text is shown as HTML in the node's JLabel, with a font that is optional and
 * falls back to a UI-scaled default. When the text slot updates, plain text is converted with a
 * small markdown-like syntax and written back as HTML. Font changes reach the JLabel through a
 * PropertyChangeSupport. A listener exists only after customizeEntityNode has run on the node, so
 * earlier font updates have no visible target.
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
import de.zalvitro.network.schema.Line;
import de.zalvitro.network.schema.Multiplicity;
import de.zalvitro.network.schema.StringType;
import de.zalvitro.network.shapes.Note;
import de.zalvitro.network.uiservice.UIUtilities;

import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * A textual label in the diagram with a configurable font. Text that is not
 * HTML is converted to HTML using a minimal markdown-like syntax.*/
@Icon(path = "icons/mbox.png", forTypesListOnly = true)
@Contour(shape = Note.class, width = 200, height = 100,
    color = "TextField.background", border = @Line(color = "Component.borderColor"))
public class Label extends GraphicElement<Label> implements EntityNodeCustomizer {

  /**
   * Fallback used whenever the font attribute is empty; it is passed through UIUtilities.uiFont
   * before use.
   */
  private static final Font DEFAULT_FONT = Font.decode("Dialog-18");

  /**
   * Property name shared by the firing code in updateSlot and the check in the listener.
   */
  public static final String PROP_FONT = "font";

  /**
   * One support per Label; every customizeEntityNode call adds a listener to it.
   */
  private PropertyChangeSupport propertySupport = new PropertyChangeSupport( this );

  public @StringType(init = "<html>\nABC<br/>\nDEF<br/>\n</html>",
          look = @AttributeLook(font = "sansserif-18"),
          inputFieldLook = @InputFieldLook(lines = 10)) Attribute<String> text;

  public @FontType(mult = @Multiplicity(min = 0, max = 1))
  Attribute<Font> font;


  @Override
  public void initializeEntity() {
    super.initializeEntity();
    // Only the height changes from the base default, so a new label is 120 by 60.
    height.set(60);
  }

  private Font fontSetting() {
    Font f = font.get();
    return f==null ? UIUtilities.uiFont(DEFAULT_FONT) : f;
  }

  @Override
  public void customizeEntityNode(JComponent node, EntityLayout el) {
    // Requires the node's first child to be a JLabel; the cast throws otherwise.
    JLabel lab = (JLabel) node.getComponent(0);
    lab.setFont(this.fontSetting());
    propertySupport.addPropertyChangeListener(new AttributeLookChangeListener(lab));
  }

  @Override
  public void updateSlot(AttributeOrAssociation slot) {
    super.updateSlot(slot);
    if (slot == text) {
      // Text not starting with "<html>" is converted and stored back. The stored value begins with
      // "<html>", so when it comes through this slot again it is left unchanged.
      String content = text.get("");
      if (!content.startsWith("<html>")) {
        content = minimalisticMarkdownToHTML(content);
        text.set(content);
      }
    }
    if (slot == font) {
        // With a null old value PropertyChangeSupport always delivers the event, even when the
        // font is unchanged.
        propertySupport.firePropertyChange(PROP_FONT, null, fontSetting());
    }
  }

  /**
   * Order matters: bold runs before italic so "**" is not read as two italics, and underline runs
   * before subscript. Example: "**a** x_2" becomes "<html>\n<b>a</b> x<sub>2</sub>\n</html>"; the
   * underscore in x_2 sits between word characters, so the underline rule skips it.
   */
  private String minimalisticMarkdownToHTML(String content) {
    // Handle bold text surrounded by **
    content = content.replaceAll("\\*\\*(.+?)\\*\\*", "<b>$1</b>");

    // Handle italic text surrounded by *
    content = content.replaceAll("\\*(.+?)\\*", "<i>$1</i>");

    // Handle underlined text surrounded by _
    content = content.replaceAll("\\b_(.+?)_\\b", "<u>$1</u>");

    // Handle subscript using underscore (e.g., A_3)
    content = content.replaceAll("(\\w+)_(\\w+)", "$1<sub>$2</sub>");

    // Handle superscript using caret (e.g., A^3)
    content = content.replaceAll("(\\w+)\\^(\\w+)", "$1<sup>$2</sup>");

    // Replace newlines with <br/> for line breaks
    content = content.replace("\n", "<br/>\n");

    return "<html>\n" + content + "\n</html>";
  }

  /**
   * An empty background uses the theme's text field colour, matching the contour's colour.
   */
  @Override
  protected Color defaultBackgroundColor() { return UIManager.getColor("TextField.background"); }

  @Override
  public ImageIcon specialIcon() { return null; }

  @Override
  public String customizeToolTip(String toolTipFromType) { return toolTipFromType; }

  @Override
  public boolean isSelectable() { return true; }

  @Override
  public Association<?>[] forbiddenAssocsForLinkingStart() {
    return NO_ASSOCIATIONS;
  }

  @Override
  public boolean acceptAssocStartingAt(Association<?> sourceAssoc) {
    return true;
  }

  @Override
  public String customizeEditorTitle(String titleFromType) { return titleFromType; }


  /**
   * Keeps the JLabel it updates; after a font change it revalidates so the label's layout is
   * recomputed.
   */
  private static class AttributeLookChangeListener implements PropertyChangeListener {

    private final JLabel jLabel;

    public AttributeLookChangeListener (JLabel jLabel) {this.jLabel = jLabel;}

    @Override
    public void propertyChange(PropertyChangeEvent pce) {
      if (pce.getPropertyName().equals(PROP_FONT)) {
        jLabel.setFont((Font) pce.getNewValue());
        jLabel.revalidate();
      }

    }
  }

}
