/*
 * Declares a group 4 block with exactly 3 ins, 5 outs and a bp count fixed at 4, plus five string
 * attributes bp1 to bp5.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@BlockInfo(
	function = "pp0017",
	group = 4,
	inMin = 3, inMax = 3, inIni = 3,
	outMin = 5, outMax = 5, outIni = 5,
	bpMin = 4, bpMax = 4,
	spMin = 0, spMax = 0)
@Icon(path = "icons/powerPlants_p.png")
public final class PCNTRL extends Block<PCNTRL> {
    /**
     * Every attribute here starts from the text "0", not a number, so any numeric reading is left
     * to the code that consumes it.
     */
    @StringType(init = "0")
    public Attribute<String> bp1;
    @StringType(init = "0")
    public Attribute<String> bp2;
    @StringType(init = "0")
    public Attribute<String> bp3;
    @StringType(init = "0")
    public Attribute<String> bp4;
    @StringType(init = "0")
    public Attribute<String> bp5;
}
