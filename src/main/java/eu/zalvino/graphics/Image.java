/*
 * Diagram node showing an image file, either drawn to the node size or repeated as tiles depending
 * on mode. Whenever the image, mode or size changes, both acceptEntity and askForResize pass the
 * size through the image's fitSize and then add the rounded border width. tilePaint is derived
 * state: updateTilePaint rebuilds it after loading and on image or mode updates, and the painter
 * installed by customizeEntityNode reads it to choose between a scaled draw and a texture fill.
 */
package eu.zalvino.graphics;

import de.zalvitro.network.Association;
import de.zalvitro.network.Attribute;
import de.zalvitro.network.AttributeOrAssociation;
import de.zalvitro.network.Entity;
import de.zalvitro.network.EntityLayout;
import de.zalvitro.network.EntityNodeCustomizer;
import de.zalvitro.network.ImageFile;
import de.zalvitro.network.NodeLayoutConstraints;
import de.zalvitro.network.UserInputs;
import de.zalvitro.network.schema.Contour;
import de.zalvitro.network.schema.EnumType;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.ImageFileType;
import de.zalvitro.network.shapes.Rect;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * An image that is displayed in the diagram, either scaled to the node
 * size or as tiles, depending on the mode.*/
@Icon(path = "icons/skyc.png", forTypesListOnly = true)
@Contour(shape = Rect.class, width = 200, height= 150)
public class Image extends GraphicElement<Image> implements EntityNodeCustomizer {

  /**
   * White with alpha 0, so the node is transparent wherever the image does not cover it.
   */
  public static final Color DEFAULT_BACKGROUND = new Color(255, 255, 255, 0);

  public @ImageFileType Attribute<ImageFile> imageFile;

  /**
   * Non-null only in tiles mode with an image set; otherwise the painter draws the image scaled.
   */
  Paint tilePaint = null;

  public @EnumType(init="anySize") Attribute<ImageFile.Mode> mode;


  /**
   * super runs first and applies the keepRatio logic; the image fit below then adjusts that
   * result.
   */
  @Override
  public void acceptEntity(UserInputs<Image> inputs) {
    super.acceptEntity(inputs);
    //repair size in case of fit to aspect mode
    if (inputs.isModified(imageFile) || inputs.isModified(mode)
        || inputs.isModified(width) || inputs.isModified(borderWidth)) {
      // Only changes to the image, mode, width or border trigger a refit; a height-only edit is
      // kept as entered.
      Attribute<ImageFile> imageFileInput = inputs.attribute(imageFile);
      if (!imageFileInput.isEmpty()) {
        Attribute<Integer> inputWidth = inputs.attribute(width);
        Attribute<Integer> inputHeight = inputs.attribute(height);

        assert(!inputWidth.isEmpty() && !inputHeight.isEmpty());

        Dimension size = new Dimension(inputWidth.get(), inputHeight.get());
        // fitSize works on the pending mode and image, so a new mode takes effect in the same
        // commit.
        size = imageFileInput.get().fitSize(inputs.attribute(mode).get(), size);

        Float bwf = inputs.attribute(borderWidth).get();
        // Border width is rounded and an empty one counts as 0. For example, border 1.5 rounds to
        // 2, so a fitted 200x150 is stored as 202x152.
        final int bw = bwf == null ? 0 : Math.round(bwf);
        inputWidth.set(size.width + bw);
        inputHeight.set(size.height + bw);
      }
    }
  }


  @Override
  public void initializeEntity() {
    super.initializeEntity();
    width.set(200);
    height.set(150);
    keepRatio.set(true);
    // Sets the transparent colour on the node directly; the backgroundColor attribute stays unset.
    e().setInnerColor(DEFAULT_BACKGROUND);
  }

  @Override
  public void loadCustomEntityDataFrom(XMLStreamReader reader)
      throws XMLStreamException {
    super.loadCustomEntityDataFrom(reader);
    // The texture is derived from imageFile and mode, so it is rebuilt once the loaded data is in
    // place.
    updateTilePaint();
  }

  @Override
  public void updateSlot(AttributeOrAssociation slot) {
    // Handled here without super, so an empty colour becomes transparent rather than the base
    // class fallback.
    if (slot == backgroundColor) {
      Color col = backgroundColor.get();
      e().setInnerColor(col == null ? DEFAULT_BACKGROUND : col);
    } else {
      super.updateSlot(slot);
        // Any image or mode change rebuilds the texture and announces a look change for the
        // entity.
        if (slot == imageFile || slot == mode) {
          updateTilePaint();
          e().fireAspectChanged(Entity.Aspect.LOOK);
        }
    }
  }

  @Override
  public void askForResize(EntityLayout entityLayout, Dimension newSize) {
    // Same fit as in acceptEntity but based on committed values; super then applies keepRatio and
    // stores the size.
    if (!imageFile.isEmpty()) {
      newSize = imageFile.get().fitSize(mode.get(), newSize);
      final int bw = borderWidth();
      newSize.width += bw;
      newSize.height += bw;
    }
    super.askForResize(entityLayout, newSize);
  }

  private void updateTilePaint() {
    ImageFile imgVal = imageFile.get();
    // Tiling needs both an image and tiles mode; any other combination clears the texture.
    if (imgVal == null || mode.get() != ImageFile.Mode.tiles) {
      tilePaint = null;
    } else {
      BufferedImage bi = imgVal.image();
      // The tile anchor starts at (1,1) and has the image's own size, so tiles repeat at the
      // image's natural resolution.
      tilePaint = new TexturePaint(bi, new java.awt.Rectangle(1, 1, bi.getWidth(), bi.getHeight()));
    }
  }

  private int borderWidth() {
    Float bw = this.borderWidth.get();
    return bw == null ? 0 : Math.round(bw);
  }

  @Override
  public String customizeEditorTitle(String titleFromType) {
    return titleFromType;
  }

  @Override
  public String customizeToolTip(String toolTipFromType) {
    return toolTipFromType;
  }

  @Override
  public boolean isSelectable() { return true; }

  @Override
  public void customizeEntityNode(JComponent node, EntityLayout el) {
    // bw1 offsets the image past the border and bw2 shrinks it by both border sides plus one. For
    // example, border 2 on a 100x80 component draws the image at (3,3) with size 95x75.
    JComponent comp = new JComponent() {
      @Override
      protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        ImageFile imgVal = imageFile.get();
        int bw = borderWidth();
        int bw1 = bw + 1, bw2 = 2 * bw + 1;
        if (imgVal != null) {
          if (tilePaint == null) {
            g2.drawImage(imgVal.image(), bw1, bw1, getWidth() - bw2, getHeight() - bw2, null);
          } else {
            //tiled texture
            g2.setPaint(tilePaint);
              // Restricts painting to the area inside the border, shifts the origin by the border
              // width and fills that area with the texture.
              g2.setClip(bw, bw, getWidth() - bw2, getHeight() - bw2);
            g2.translate(bw1 - 1, bw1 - 1);
            g2.fill(g2.getClip());
          }
        }
      }
      private static final long serialVersionUID = -1565170934565084330L;
    };
    comp.setPreferredSize(new Dimension(30000, 30000));

    node.add(comp, new NodeLayoutConstraints(0, 0, 0.5f, 0, 0, 0.5f));
  }

  @Override
  public ImageIcon specialIcon() { return null; }

  @Override
  public Association<?>[] forbiddenAssocsForLinkingStart() {
    return NO_ASSOCIATIONS;
  }

  @Override
  public boolean acceptAssocStartingAt(Association<?> sourceAssoc) {
    return true;
  }
}
