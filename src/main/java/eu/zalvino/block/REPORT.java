/*
 * Declares block REPORT with zero or one in (inIni 1), no out, up to one bp and up to two sp
 * values.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.EnumType;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.Multiplicity;
import de.zalvitro.network.schema.StringType;

@Icon(path = "icons/report.png")
@BlockInfo(inMin=0, inMax=1, inIni=1, outMin=0, outMax=0, outIni=0,
        bpMin=0, bpMax=1, spMin=0, spMax=2)
public final class REPORT extends Block<REPORT> {
  /**
   * bp1 is an enum attribute over the private Enum below, with init Standard.
   */
  public @EnumType(init = "Standard") Attribute<Enum> bp1;

  /**
   * sp1 and sp2 each have a Multiplicity of min 0 and max 1.
   */
  public @StringType(mult = @Multiplicity(min = 0, max = 1)) Attribute<String> sp1;
  public @StringType(mult = @Multiplicity(min = 0, max = 1)) Attribute<String> sp2;

  private enum Enum {
    Standard, Headline, Intermediate
  }
}
