/*
 * Declares block READD with one to five in, one to 3000 out, and exactly two bp and two sp values.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.FileType;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

import java.io.File;

@Icon(path = "icons/readd.png")
@BlockInfo(inMin=1, inMax=5, inIni=1, outMin=1, outMax=3000, outIni=1,
        bpMin=2, bpMax=2, spMin=2, spMax=2)
public final class READD extends Block<READD> {
  public @StringType(init = "0") Attribute<String> bp1;
  public @StringType(init = "0") Attribute<String> bp2;

  /**
   * sp1 is a File attribute; sp2 has no init.
   */
  public @FileType Attribute<File> sp1;
  public @StringType Attribute<String> sp2;
}
