/*
 * Declares a block type with the same annotation ranges and the same bp1 to bp6 defaults as WALL.
 * It differs only in its icon, its bp7 default and its multi-row bp8 text.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.EditorLabelPosition;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.InputFieldLook;
import de.zalvitro.network.schema.StringType;

@Icon(path = "icons/wallx.png")
@BlockInfo(inMin = 9, inMax = 10, inIni = 9, outMin = 2, outMax = 4, outIni = 2, bpMin = 11, bpMax = 47, spMin = 0, spMax = 0)
public final class WALLX extends Block<WALLX> {

    @StringType(init = "7.69")
    public Attribute<String> bp1;

    @StringType(init = "0")
    public Attribute<String> bp2;

    @StringType(init = "22")
    public Attribute<String> bp3;

    @StringType(init = "12.5")
    public Attribute<String> bp4;

    @StringType(init = "0")
    public Attribute<String> bp5;

    @StringType(init = "22")
    public Attribute<String> bp6;

    /**
     * Its default of 3 equals the row count of bp8's default, just as WALL's 1 matches that
     * class's single row.
     */
    @StringType(init = "3")
    public Attribute<String> bp7;

    /**
     * The text block begins after the line break that follows the opening delimiter. It has no
     * trailing newline because the closing delimiter follows the last row, so it yields three
     * newline-separated rows of four numbers each.
     */
    @StringType(init
            = """
0.24 2.035 2100 920
0.062 0.047 75 840
0.025 0.45 1300 1050""", inputFieldLook = @InputFieldLook(lines = 10, labelPosition = EditorLabelPosition.ABOVE))
    public Attribute<String> bp8;
}
