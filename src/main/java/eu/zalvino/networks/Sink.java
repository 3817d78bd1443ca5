/*
 * Yellow 35 by 20 rectangular terminal; its port join and placement logic come entirely from
 * Terminal.
 */
package eu.zalvino.networks;

import de.zalvitro.network.schema.Contour;
import de.zalvitro.network.schema.Line;
import de.zalvitro.network.shapes.Rect;

@Contour(shape = Rect.class, width = 35, height = 20, color = "yellow", border = @Line(width=1, color = "black"))
public class Sink extends Terminal<Sink> {

}
