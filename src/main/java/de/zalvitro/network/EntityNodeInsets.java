package de.zalvitro.network;

import java.awt.Insets;

/** {@link EntityClient}s providing their own Insets for their node
    implement this interface.
**/
public interface EntityNodeInsets {
  /** The Insets to be applied on the EntityClients form.
  @param layout The layout of the node.
   */
  Insets insets(EntityLayout layout);
}
