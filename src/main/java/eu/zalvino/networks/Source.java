/*
 * Green 20 by 35 rectangular terminal, the upright counterpart of Sink; all behaviour comes from
 * Terminal.
 */
package eu.zalvino.networks;

import de.zalvitro.network.schema.Contour;
import de.zalvitro.network.schema.Line;
import de.zalvitro.network.shapes.Rect;

@Contour(shape = Rect.class, width = 20, height = 35, color = "green", border =  @Line(width=1, color = "black"))
public class Source extends Terminal<Source>{

}
