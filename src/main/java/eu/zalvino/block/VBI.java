/*
 * Declares a block type with two to three in, one to five out (one initially) and exactly three bp
 * text values. bp1 and bp2 default to "1E17", written as exponent-form text, and bp3 defaults to
 * "11.68".
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@Icon(path = "icons/vbi.png")
@BlockInfo(inMin = 2, inMax = 3, inIni = 2, outMin = 1, outMax = 5, outIni = 1, bpMin = 3, bpMax = 3, spMin = 0, spMax = 0)
public final class VBI extends Block<VBI> {

    @StringType(init = "1E17")
    public Attribute<String> bp1;

    @StringType(init = "1E17")
    public Attribute<String> bp2;

    @StringType(init = "11.68")
    public Attribute<String> bp3;
}
