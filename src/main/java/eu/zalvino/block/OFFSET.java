/*
 * Block type with one string attribute, bp1, defaulting to "1"; its only behavior is a tooltip
 * that shows that value.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@Icon(path = "icons/offset.png")
@BlockInfo(inMin = 1, inMax = 10, inIni = 1, outMin = 1, outMax = 10, outIni = 1,
        bpMin = 1, bpMax = 1, spMin = 0, spMax = 0)
public final class OFFSET extends Block<OFFSET> {

    @StringType(init = "1")
    public Attribute<String> bp1;

    @Override
    public String customizeToolTip(String toolTipFromType) {
        return "+ "+ bp1.get("?");
    }
}
