package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.Multiplicity;
import de.zalvitro.network.schema.StringType;

/**
 * Block SCREEN comes from Misc of Simplorer Data Surface
 * 
 * SP Parameters - String Parameters: -----------------------------------
 * <ul>
 * <li>SP1; mult: [0..1]; Output-Format: % is price indicators[0 - to 1 ]*
 * <li>SP2; mult: [0..1]; Header (String)
 * </ul>
 */

@BlockInfo(function = "fb0014", group = 3, inMin = 1, inMax = 10, inIni = 1, outMin = 0, outMax = 0, outIni = 0, bpMin = 0, bpMax = 0, spMin = 0, spMax = 2)
@Icon(path = "icons/screen.png")
public final class SCREEN extends Block<SCREEN> {

    /**
     * SP1 may be left out, with multiplicity 0 to 1. When present it starts as "*".
     */
    @StringType(mult = @Multiplicity(min = 0, max = 1), init = "*")
    public Attribute<String> sp1;

    /**
     * SP2 has no default, so it reads null until set.
     */
    @StringType(mult = @Multiplicity(min = 0, max = 1))
    public Attribute<String> sp2;

    /**
     * The header line is appended to the inherited tooltip only when SP2 is set. A null SP2
     * returns the inherited text unchanged.
     */
    @Override
    public String customizeToolTip(String toolTipFromType) {
        if (sp2.get() == null) {
            return super.customizeToolTip(toolTipFromType);
        }
        return super.customizeToolTip(toolTipFromType) + "\nHeader : " + sp2.get();
    }
}
