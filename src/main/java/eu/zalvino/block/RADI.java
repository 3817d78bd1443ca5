/*
 * Declares block RADI with six in and six out, and four to ten bp values, backed by ten bp fields.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.EnumType;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@Icon(path = "icons/radi.png")
@BlockInfo(inMin=6, inMax=6, inIni=6, outMin=6, outMax=6, outIni=6,
        bpMin=4, bpMax=10, spMin=0, spMax=0)
public final class RADI extends Block<RADI> {
  /**
   * bp1 is an enum attribute over the private Enum below, with init VDI6020.
   */
  public @EnumType(init="VDI6020") Attribute<Enum> bp1;
  public @StringType(init="5") Attribute<String> bp2;
  public @StringType(init="5") Attribute<String> bp3;
  public @StringType(init="3") Attribute<String> bp4;
  /**
   * bp5 through bp10 share init "0.9", while bp2 to bp4 differ.
   */
  public @StringType(init="0.9") Attribute<String> bp5;
  public @StringType(init="0.9") Attribute<String> bp6;
  public @StringType(init="0.9") Attribute<String> bp7;
  public @StringType(init="0.9") Attribute<String> bp8;
  public @StringType(init="0.9") Attribute<String> bp9;
  public @StringType(init="0.9") Attribute<String> bp10;

  /**
   * Constants offered for bp1; the init string on bp1 names one of them.
   */
  private enum Enum {
    NN, Glueck, VDI6020
  }
}
