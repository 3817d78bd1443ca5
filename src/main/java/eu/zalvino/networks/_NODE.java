/*
 * Declares a junction block drawn as a borderless 9-by-9 black ellipse that joins edges, with no
 * inputs, outputs or parameters of its own. The _connection association holds its edges, and
 * writeInputLinksToFile calls printf once for each connected edge, passing that edge's
 * userBlockNumber.
 */
package eu.zalvino.networks;

import de.zalvitro.network.Association;
import de.zalvitro.network.EntityLayout;
import de.zalvitro.network.schema.Contour;
import de.zalvitro.network.schema.LabelLook;
import de.zalvitro.network.schema.Line;
import de.zalvitro.network.schema.Multiplicity;
import de.zalvitro.network.schema.ThatEnd;
import de.zalvitro.network.shapes.Ellipse;

import eu.zalvino.block.Block;
import eu.zalvino.block.BlockInfo;

import java.io.PrintWriter;

import javax.swing.JComponent;

@BlockInfo(group = 0, 
inMin = 0, inMax = 0, inIni = 0,
outMin = 0, outMax = 0, outIni = 0, 
function = "fb0081",
bpMin = 0, bpMax = 0,
spMin = 0, spMax = 0
)
@Contour(
	shape=Ellipse.class, 
    width= 9, height= 9,
    color = "black",
    border = @Line(width = 0)
)
public class _NODE extends Block<_NODE>{
	/**
	 * At least one edge must be attached, there is no upper bound, and the label colour "none"
	 * keeps the label from showing.
	 */
	@ThatEnd(
		otherEnd = "connection",
		mult = @Multiplicity(min = 1),
		labelLook = @LabelLook(color="none"))
	public Association<Edge> _connection;
	
	@Override
	protected void writeInputLinksToFile(PrintWriter pw) {
		for (Edge edges : _connection) {			
			pw.printf("", edges.userBlockNumber.get());
		}
	}
	
	@Override
	public void customizeEntityNode(JComponent ep, EntityLayout el) {
		ep.setBorder(null);
	}
}
