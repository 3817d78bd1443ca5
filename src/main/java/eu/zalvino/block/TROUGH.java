/*
 * Declares a configuration-only block type with six in, one to two out (two initially) and exactly
 * six bp text values, and uses the shared powerPlants_p icon.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@Icon(path = "icons/powerPlants_p.png")
@BlockInfo(inMin = 6, inMax = 6, inIni = 6, outMin = 1, outMax = 2, outIni = 2, bpMin = 6, bpMax = 6, spMin = 0, spMax = 0)
public final class TROUGH extends Block<TROUGH> {

    /**
     * The defaults run 1000, 10, 10, 0.1, 0.95, 90, and because they are strings, a value like
     * "0.95" is not range-checked here.
     */
    @StringType(init = "1000")
    public Attribute<String> bp1;

    @StringType(init = "10")
    public Attribute<String> bp2;

    @StringType(init = "10")
    public Attribute<String> bp3;

    @StringType(init = "0.1")
    public Attribute<String> bp4;

    @StringType(init = "0.95")
    public Attribute<String> bp5;

    @StringType(init = "90")
    public Attribute<String> bp6;
}
