package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.EditorLabelPosition;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.InputFieldLook;
import de.zalvitro.network.schema.StringType;

/**
 * Block SCHEDU comes from "SCALexec" of "Simplorer Data Suface"
 * <p />
 * BP-BlockParameters:
 * <ul>
 * <li>BP1 [Text]
 * </ul>
 * IP-Interface Parameters
 * <ul>
 * <li>IP1 [Input]
 * <li>IP2 [Day]
 * </ul>
 */

@BlockInfo(function = "bs0012",
        group = 3,
        inMin = 2, inMax = 2, inIni = 2,
        outMin = 1, outMax = 1, outIni = 1,
        bpMin = 54, bpMax = 54,
        spMin = 0, spMax = 0)
@Icon(path = "icons/building_p.png")
public final class SCHEDU extends Block<SCHEDU> {

    /**
     * The text starts empty and is edited in a ten-line box with its label above.
     */
    @StringType(init = "",
            inputFieldLook = @InputFieldLook(lines = 10,
                    labelPosition = EditorLabelPosition.ABOVE))
    public Attribute<String> bp1;
}
