/*
 * Declares a block with four text attributes, bp1 to bp4, starting at "0", "120", "25" and "1.2".
 * This matches its BlockInfo bpMin and bpMax of 4; it also has an icon path.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@Icon(path = "icons/store.png")
@BlockInfo(inMin = 3, inMax = 3, inIni = 3, outMin = 2, outMax = 2, outIni = 2, //
        bpMin = 4, bpMax = 4, spMin = 0, spMax = 0)
public final class STORE extends Block<STORE> {

    @StringType(init = "0")
    public Attribute<String> bp1;

    @StringType(init = "120")
    public Attribute<String> bp2;

    @StringType(init = "25")
    public Attribute<String> bp3;

    @StringType(init = "1.2")
    public Attribute<String> bp4;

}
