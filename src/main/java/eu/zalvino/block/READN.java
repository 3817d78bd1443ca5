/*
 * Declares block READN with zero to five in, a single out, and exactly two bp and two sp values.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.FileType;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.Multiplicity;
import de.zalvitro.network.schema.StringType;

import java.io.File;

@Icon(path = "icons/readn.png")
@BlockInfo(inMin=0, inMax=5, inIni=0, outMin=1, outMax=1, outIni=1,
        bpMin=2, bpMax=2, spMin=2, spMax=2)
public final class READN extends Block<READN> {
  public @StringType(init = "0") Attribute<String> bp1;
  public @StringType(init = "0") Attribute<String> bp2;

  public @FileType Attribute<File> sp1;
  /**
   * sp2 carries a Multiplicity of min 0 and max 1, which sp1 does not.
   */
  public @StringType(mult = @Multiplicity(min = 0, max = 1)) Attribute<String> sp2;
}
