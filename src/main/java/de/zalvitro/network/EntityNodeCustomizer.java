package de.zalvitro.network;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/** {@link EntityClient}s implementing this interface customize their
    representation in the network editor.
    An instance is informed as soon as an EntityNode is generated for it.
**/
public interface EntityNodeCustomizer {
  /** An empty array of associations. */
  Association<?>[] NO_ASSOCIATIONS = new Association[0];

 /** Customizes the title of the entity editor.
  @param title The default title.
  @return The title to be presented in the editor.
  */
  public String customizeEditorTitle(String title);
  
 /** Returns a special icon for this entity.
  @return The special icon.
  */
  public ImageIcon specialIcon();
  
 /** Customizes the tool tip of the node.
  @param tooltip The default tool tip.
  @return The tool tip to be shown.
  */
  public String customizeToolTip(String tooltip);

 /** Tells whether this entity may be selected.
  @return True for selectable entities.
  */
  public boolean isSelectable();
  
 /** Customizes the node representing this client.
  @param node The EntityNode for this EntityClient.
  @param layout The layout element of the node.
  */
  public void customizeEntityNode(JComponent node, EntityLayout layout);
  
 /** Returns the associations from which no link may be started at this client.
   @return The forbidden associations.
  */
  Association<?>[] forbiddenAssocsForLinkingStart();

 /** Tells whether an association link may start at the given association.
   @param srcAssoc The association under consideration.
   @return True iff a link may start at this association.
  */
  boolean acceptAssocStartingAt(Association<?> srcAssoc);
}
