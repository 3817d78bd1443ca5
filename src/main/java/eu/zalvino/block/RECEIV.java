/*
 * Declares block RECEIV with five in and three out, all fixed, and exactly nine bp values; its
 * icon is powerPlants_p.png.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@Icon(path = "icons/powerPlants_p.png")
@BlockInfo(inMin=5, inMax=5, inIni=5, outMin=3, outMax=3, outIni=3,
        bpMin=9, bpMax=9, spMin=0, spMax=0)
public final class RECEIV extends Block<RECEIV> {
  /**
   * Nine bp fields, one for each bp value that BlockInfo requires, each with init "0".
   */
  public @StringType(init = "0") Attribute<String> bp1;
  public @StringType(init = "0") Attribute<String> bp2;
  public @StringType(init = "0") Attribute<String> bp3;
  public @StringType(init = "0") Attribute<String> bp4;
  public @StringType(init = "0") Attribute<String> bp5;
  public @StringType(init = "0") Attribute<String> bp6;
  public @StringType(init = "0") Attribute<String> bp7;
  public @StringType(init = "0") Attribute<String> bp8;
  public @StringType(init = "0") Attribute<String> bp9;
}
