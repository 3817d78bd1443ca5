/*
 * Produces a 3D surface plot coloured by a palette, on top of the gnuplot script built by
 * PLOTplus3D. The z-axis block is added to the variables, a view angle is set from the two
 * rotation attributes, and the data file is drawn with splot.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.Multiplicity;
import de.zalvitro.network.schema.StringType;

@Icon(path = "icons/plotpm3d.png")
public final class PLOTPM3D extends PLOTplus3D {

    @StringType(mult = @Multiplicity(min = 0, max = 1), group = "Advanced")
    public Attribute<String> xRotation;

    @StringType(mult = @Multiplicity(min = 0, max = 1), group = "Advanced")
    public Attribute<String> zRotation;

    @Override
    protected String defineSpecificVariables() {
        // defineAxisParameters both returns the z variable assignments and appends the z-axis
        // logic to specificLogic, which is written out later.
        return super.defineSpecificVariables() + defineAxisParameters("z", zLabel, zUnit, zMin, zMax, zTics, mZtics, zFormat) + System.lineSeparator();
    }


    @Override
    protected String defineSpecificGnuplotLogic() {
        // Unset rotations fall back to 60 and 30; gnuplot's set view takes the x rotation first,
        // then the z rotation.
        return String.format("%s\n" +
                        "set view %s, %s\n" +
                        "unset cblabel\n\n"
                , super.defineSpecificGnuplotLogic(), xRotation.get("60"), zRotation.get("30"));
    }

    @Override
    protected String toPlot() {
        return "splot data_file palette notitle" + System.lineSeparator();
    }
}
