package de.zalvitro.network.actions;

import de.zalvitro.network.EntityLayout;
import de.zalvitro.network.NetworkEditorPanel;

/** Interface implemented by nodes that can be manipulated by the user. */
public interface EntityNodeManipulatable {
	/**
	 * Opens the node for editing; both the edit action and the double-click action call it.
	 */
	public void edit();

	/** Return the network editor to which this node belongs. */
	public NetworkEditorPanel getNetworkEditorPanel();

	/** Return the entity layout embedding this node. */
	public EntityLayout getEntityLayout();
}
