/*
 * Overrides double-click on entity nodes so that a node linked through its blockDepicted
 * association opens that block's editor near the pointer instead of the default behavior.
 */
package eu.zalvino.zalvitro;

import de.zalvitro.network.Association;
import de.zalvitro.network.EntityClient;
import de.zalvitro.network.NodeInteractor;

import java.awt.MouseInfo;
import java.awt.Point;

/**
 * Interaction logic for entity nodes.
 */
public class GraphicElementInteractor extends NodeInteractor {

	@Override
	protected void performDoubleClick() {
		EntityClient<?> client = touchedNode().getEntityLayout().getClient();
		Association<?> blockDepicted = client.e().associationByName("blockDepicted");
		
		if (blockDepicted.isEmpty())
			super.performDoubleClick();
		else {
			Point screenPos = MouseInfo.getPointerInfo().getLocation();
			// The editor opens 15 pixels right of and 40 pixels above the pointer, so a click at
			// (100, 200) places it at (115, 160).
			screenPos.x += 15;
			screenPos.y -= 40;
			
			EntityClient<?> depictedBlock = blockDepicted.get();
			depictedBlock.e().showEntityEditor(false, screenPos);
		}
	}
}
