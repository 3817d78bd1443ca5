/*
 * Defines a named numeric constant block that has no inputs, outputs or numbered parameters.
 * acceptEntity checks the user's name and value, turning commas into dots and writing the changed
 * value back. writeToFile parses the stored value again with the same pattern, writes only the
 * number and moves any trailing unit into the description. askForResize snaps the width to a fixed
 * grid and keeps the height.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.EntityClientResizable;
import de.zalvitro.network.EntityLayout;
import de.zalvitro.network.UserInputs;
import de.zalvitro.network.schema.AttributeLook;
import de.zalvitro.network.schema.Contour;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.Layout;
import de.zalvitro.network.schema.StringType;
import de.zalvitro.network.shapes.Rect;

import java.awt.Dimension;
import java.io.PrintWriter;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * INSEL type: statement, INSEL statement
 * 
 */
@Icon(forTypesListOnly = true, path = "icons/defcon.png")
@Contour(shape = Rect.class, width = 70, height = 34, color = "TextField.selectionBackground")
@BlockInfo(function = "statement", group = 3,
           inMin = 0, inMax =  0, inIni =  0,
          outMin = 0, outMax =  0, outIni =  0,
          bpMin  = 0, bpMax  =  0,
          spMin  = 0, spMax  =  0)
final public class DEFCON extends Block<DEFCON> implements EntityClientResizable<DEFCON> {

    // BlockParameter
    /** Name of constant. */
    @StringType(init = "anyName",
            look = @AttributeLook(layout = @Layout(distY = 2), color = "TextField.selectionForeground") )
    public Attribute<String> constName;
    /** Value of constant. */
    @StringType(init = "0",
            look = @AttributeLook(layout = @Layout(distY = -2), color = "TextField.selectionForeground"))
    public Attribute<String> constValue;

    /**
     * The name is upper-cased before lookup, so lowercase "b" or "s" is rejected too.
     */
    private static final List<String> RESERVED_NAMES = List.of("B", "C", "I", "P", "S");
    /**
     * Used with matches(), so the whole name must fit: "_x1" passes and "1x" fails.
     */
    private static final Pattern ALLOWED_NAME_PATTERN = Pattern.compile(
            "[A-Z_][A-Z_0-9]*", Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 holds the number and group 2 holds whatever trails it. "1 h" gives "1" and "h",
     * "48.7°" gives "48.7" and "°", and "123e45" is all number. CASE_INSENSITIVE also lets "1E3"
     * through.
     */
    private static final Pattern ALLOWED_VALUE_PATTERN = Pattern.compile(
            "^\\s*([-+]?\\d*\\.?\\d+(?:[e][-+]?\\d+)?)\\s*(.*)$",
            Pattern.CASE_INSENSITIVE);

    @Override
    public void acceptEntity(UserInputs<DEFCON> inputs) {
        super.acceptEntity(inputs);

        // Check constant name
        String name = inputs.attribute(constName).get("");
        // The two name checks are independent, so one name can get both errors.
        if (RESERVED_NAMES.contains(name.toUpperCase())) {
            inputs.markError(constName,
                    "Sorry : " + String.join(", ", RESERVED_NAMES)
                            + " are INSEL keywords and cannot be used as constant names.");
        }
        if (!ALLOWED_NAME_PATTERN.matcher(name).matches()) {
            inputs.markError(constName,
                    "Constant name should start with a letter or an underscore, and can only contain unaccented letters, numbers or underscores.");
        }

        // Check constant value
        String valueContent = inputs.attribute(constValue).get("");
        // The conversion happens before the pattern check and is stored back into the input. For
        // example, "2,5" becomes "2.5" and then passes.
        if (valueContent.contains(",")) {
            e().network().application()
                    .println("',' are not allowed in constants. Converting to '.'");
            valueContent = valueContent.replace(",", ".");
            inputs.attribute(constValue).set(valueContent);
        }
        if (!ALLOWED_VALUE_PATTERN.matcher(valueContent).matches()) {
            inputs.markError(constValue,
                    "Value should be a valid number (e.g. 1, -2.3, 123e45). Units are allowed, but will be ignored (1 h, 48.7°)");
        }
    }

    @Override
    public void writeToFile(PrintWriter writer, boolean resolveRelativePaths) {
        String value = constValue.get();
        // The value is parsed again here instead of reusing the earlier validation.
        Matcher match = ALLOWED_VALUE_PATTERN.matcher(value);
        String description = e().editorTitle();
        if (match.matches()) {
            String number = match.group(1);
            String unit = match.group(2);
            value = number;
            // For "1 h", only "1" is written and the description becomes "[h] " followed by the
            // editor title.
            if (!unit.isEmpty()) {
                description = "[" + unit + "] " + description;
            }
        } else {
            // When there is no match, the raw value is written unchanged along with the plain
            // title.
            e().network().application().println(
                    "This shouldn't happen. " + value + " doesn't look like a valid number.");
        }
        // The constant line comes first, then the value and description in
        // INSEL_PARAMETERLINE_FORMAT.
        writer.println("C   " + constName.get());
        writer.printf(INSEL_PARAMETERLINE_FORMAT, value, description);
    }

    @Override
    public void askForResize(EntityLayout entityLayout, Dimension newSize) {
        // The width is at least 18 and is rounded down to a multiple of 9 minus 2. A request of 40
        // gives 34, and one of 10 gives 16.
        int newWidth = Math.max(18, newSize.width);
        newWidth = (newWidth / 9) * 9 - 2;
        entityLayout.setSize(newWidth, entityLayout.getHeight());
    }

    @Override
    public String customizeToolTip(String toolTipFromType) {
        // Replaces the type's tooltip entirely, because toolTipFromType is ignored.
        return constName.get("?") + " = " + constValue.get("?");
    }
}
