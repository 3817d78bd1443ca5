package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
* MTMLALO2<br />
* Function name: em0118<br />
* Reads temperature and solar radiation data from the MeteoTest database.
*/
@Icon(path = "icons/mtmlalo.png")
@BlockInfo(function = "em0118", group = 3, inMin = 1, inMax = 1, inIni = 1,
outMin = 1, outMax = 9, outIni = 8,
bpMin = 2, bpMax = 2,
spMin = 0, spMax = 0)
public final class MTMLALO2 extends Block<MTMLALO2> {

	/**	Coordinates input */
	@StringType(init = "Latitude")
	public Attribute<String> bp1;
	/**	Coordinates input */
	@StringType(init = "Longitude")
	public Attribute<String> bp2;

    @Override
    public String customizeToolTip(String toolTipFromType) {
        // With the defaults the added line reads "Latitude° Longitude°"; %n is the platform line
        // separator.
        return String.format("%s%n%s\u00b0 %s\u00b0", super.customizeToolTip(toolTipFromType), bp1.get("?"), bp2.get("?"));
    }
}
