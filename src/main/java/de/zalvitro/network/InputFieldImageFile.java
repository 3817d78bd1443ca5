/*
 * Adds a small bordered preview of the chosen image beside the inherited file chooser button. The
 * preview is reloaded each time the field's UI is refreshed from the stored file value.
 */
package de.zalvitro.network;

import de.zalvitro.network.uiservice.UIUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

class InputFieldImageFile extends InputFieldFile {
   private final JLabel previewButton;
   
   /**
    * Packs the 28 by 28 preview label and the inherited chooseButton into a gap-free centered row,
    * and places that row on the east side of the inherited filePanel.
    */
   public InputFieldImageFile(AttributeType<File> attrType) {
      super(attrType);
      this.previewButton = new JLabel();
      previewButton.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
      previewButton.setHorizontalAlignment(SwingConstants.CENTER);
      previewButton.setPreferredSize(new Dimension(28, 28));
      JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
      panel.add(previewButton);
      panel.add(chooseButton);
      filePanel.add(panel, BorderLayout.EAST);
   }
   
   @Override
   void setUIFromActualValue() {
      super.setUIFromActualValue();
      updateControls(actualValue.get());
   }
   
   private void updateControls(File f) {
      if (f == null) {
         previewButton.setIcon(null);
      }
      else {
         // A relative path is first resolved against the network before the image is read. The
         // preferred 28 by 28 size is fitted in shrink-only mode, adapted to the image's ratio,
         // and then used for bicubic scaling.
         BufferedImage img = ImageFile.readImage(attributeType.network().resolveRelativeFile(f));
         Dimension targetSize = previewButton.getPreferredSize();
         targetSize = ImageFile.fitSize(ImageFile.Mode.shrinkOnly, img, targetSize);
         targetSize = ImageFile.adaptToRatio(targetSize, new Dimension(img.getWidth(), img.getHeight()));
         previewButton.setIcon(new ImageIcon(UIUtilities.getScaledInstance(img, targetSize.width, targetSize.height, RenderingHints.VALUE_INTERPOLATION_BICUBIC, false)));
      }
   }
}
