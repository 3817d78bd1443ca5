/*
 * Declares block ROOM with 7 to 26 in, 4 to 23 out and 5 to 43 bp values, starting at 12 in and 9
 * out.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.EditorLabelPosition;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.InputFieldLook;
import de.zalvitro.network.schema.StringType;

@Icon(path = "icons/room.png")
@BlockInfo(inMin=7, inMax=26, inIni=12, outMin=4, outMax=23, outIni=9,
        bpMin=5, bpMax=43, spMin=0, spMax=0)
public final class ROOM extends Block<ROOM> {
  public @StringType(init="50") Attribute<String> bp1;
  public @StringType(init="20") Attribute<String> bp2;
  public @StringType(init="6")  Attribute<String> bp3;

  /**
   * The init text has six lines, each with two numbers followed by a % comment, which fits the
   * six-line input field with its label above.
   */
  public @StringType(init="""
      17.5 1.67 % Wall 1
      17.5 1.67 % Wall 2
      15 2.7 % Wall 3
      10.5 2.7 % Wall 4
      15 2.7 % Wall 5
      10.5 2.7 % Wall 6""",
      inputFieldLook = @InputFieldLook(lines = 6, labelPosition = EditorLabelPosition.ABOVE))
  Attribute<String> bp4;
}
