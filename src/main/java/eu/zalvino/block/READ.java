/*
 * Declares block READ: zero to five in, one to 200 out, one or two bp, two sp, and a tool tip that
 * lists sp1, bp1 and bp2.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.FileType;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

import java.io.File;
import java.util.Objects;

@Icon(path = "icons/read.png")
@BlockInfo(inMin=0, inMax=5, inIni=0, outMin=1, outMax=200, outIni=1,
        bpMin=1, bpMax=2, spMin=2, spMax=2)
public final class READ extends Block<READ> {
  public @StringType(init = "1") Attribute<String> bp1;
  public @StringType(init = "0") Attribute<String> bp2;

  public @FileType Attribute<File> sp1;
  public @StringType(init = "*") Attribute<String> sp2;

  @Override
  public String customizeToolTip(String toolTipFromType) {
    // When sp1 is null, Objects.toString shows "?"; with bp1 "1" and bp2 "0" the added line reads
    // '?' (1 values, skip 0 lines).
    return super.customizeToolTip(toolTipFromType)
            + "\n'" + Objects.toString(sp1.get(), "?")
            + "' (" + bp1.get("?") + " values, skip " + bp2.get("?") + " lines)";
  }
}
