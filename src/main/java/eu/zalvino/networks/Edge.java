/*
 * Declares an abstract block type drawn as a borderless 34 by 34 rectangle, whose connection
 * association links it to _NODE entities through the opposite end named _connection.
 */
package eu.zalvino.networks;

import de.zalvitro.network.Association;
import de.zalvitro.network.schema.Contour;
import de.zalvitro.network.schema.LabelLook;
import de.zalvitro.network.schema.Line;
import de.zalvitro.network.schema.Multiplicity;
import de.zalvitro.network.schema.ThisEnd;
import de.zalvitro.network.shapes.Rect;

import eu.zalvino.block.Block;

@Contour(shape = Rect.class, width = 34, height = 34, color = "F0E0E0E0", border = @Line(color = "none") )
public abstract class Edge<T extends Block<T>> extends Block<T>{
	
	/**
	 * Minimum and maximum of 2 mean every edge joins exactly two _NODE ends, drawn as thin black
	 * lines with hidden labels.
	 */
	@ThisEnd( otherEnd = "_connection", mult= @Multiplicity(min = 2, max = 2),  
			line = @Line(color = "black", width = 1), 
			labelLook = @LabelLook( color="none" ))
	public Association<_NODE> connection;
}
