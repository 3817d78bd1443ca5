/*
 * Declares a block type with five in, four to six out (four initially) and exactly eight bp text
 * values, whose defaults are 1.2, 2, 1, 0.1, 0.1, 1, 1 and 500.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@Icon(path = "icons/window.png")
@BlockInfo(inMin = 5, inMax = 5, inIni = 5, outMin = 4, outMax = 6, outIni = 4, bpMin = 8, bpMax = 8, spMin = 0, spMax = 0)
public final class WINDOW extends Block<WINDOW> {

    /**
     * Each default is a plain decimal string with no unit text attached.
     */
    @StringType(init = "1.2")
    public Attribute<String> bp1;

    @StringType(init = "2")
    public Attribute<String> bp2;

    @StringType(init = "1")
    public Attribute<String> bp3;

    @StringType(init = "0.1")
    public Attribute<String> bp4;

    @StringType(init = "0.1")
    public Attribute<String> bp5;

    @StringType(init = "1")
    public Attribute<String> bp6;

    @StringType(init = "1")
    public Attribute<String> bp7;

    @StringType(init = "500")
    public Attribute<String> bp8;
}
