package de.zalvitro.network;

import java.awt.Graphics2D;

/** {@link EntityClient}s painting special marks for their node
    implement this interface.
**/
public interface EntityNodePainter {
 /** Paints the special marks onto the given graphics for the given layout.
  */
  void paint(Graphics2D g, EntityLayout layout);
}
