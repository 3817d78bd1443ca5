package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.UserInputs;
import de.zalvitro.network.schema.Multiplicity;
import de.zalvitro.network.schema.StringType;

import java.util.List;

/**
 * Common base of the gnuplot blocks that plot a third value z over x and y,
 * as a 3D surface (PLOTPM3D) or as a colour map (PLOTPMC). The z values are
 * shown by the colour box; the attributes of the z axis describe it.
 */
@BlockInfo(inMin = 3, inMax = 3, inIni = 3, outMin = 0, outMax = 0, outIni = 0,
        bpMin = 0, bpMax = 0, spMin = 0, spMax = 1)
public abstract class PLOTplus3D extends PLOTplus {

    @StringType(mult = @Multiplicity(min = 0, max = 1))
    public Attribute<String> zLabel;

    @StringType(mult = @Multiplicity(min = 0, max = 1))
    public Attribute<String> zUnit;

    @StringType(mult = @Multiplicity(min = 0, max = 1))
    public Attribute<String> zMin;

    @StringType(mult = @Multiplicity(min = 0, max = 1))
    public Attribute<String> zMax;

    @StringType(mult = @Multiplicity(min = 0, max = 1))
    public Attribute<String> zTics;

    @StringType(mult = @Multiplicity(min = 0, max = 1), group = "Advanced")
    public Attribute<String> mZtics;

    @StringType(mult = @Multiplicity(min = 0, max = 1), group = "Advanced")
    public Attribute<String> zFormat;

    @Override
    public void acceptEntity(UserInputs<PLOTplus> inputs) {
        // The inherited checks of the other attributes run first.
        super.acceptEntity(inputs);
        for (Attribute<String> stringAttribute : List.of(zLabel, zUnit, zMin, zMax, zTics, mZtics, zFormat)) {
            validateStringShouldNotHaveDoubleQuote(inputs, stringAttribute);
        }
        // Only the numeric z attributes must look like floats; label, unit and format stay free
        // text, but none of them may contain a double quote.
        for (Attribute<String> stringAttribute : List.of(zMin, zMax, zTics, mZtics)) {
            validateStringShouldLookLikeFloats(inputs, stringAttribute);
        }
        // The z bounds are compared as a pair after each has been checked alone.
        validateMinLowerThanMax(inputs, zMin, zMax);
    }

    /** The z values are the colour box's axis. */
    @Override
    protected String defineSpecificVariables() {
        // The z attributes are written for the gnuplot "cb" axis, the colour box, not for a
        // separate z axis.
        return defineAxisParameters("cb", zLabel, zUnit, zMin, zMax, zTics, mZtics, zFormat) + System.lineSeparator();
    }

    @Override
    protected String defineSpecificGnuplotLogic() {
        // pm3d colouring is applied to every surface plot and drawn at the surface; the colour box
        // shows the z scale.
        return "set pm3d implicit at s\n" +
                "set palette rgbformulae 33,13,10\n" +
                "set colorbox\n";
    }
}
