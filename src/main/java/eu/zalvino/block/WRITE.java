/*
 * Declares a block type that takes 1 to 200 in and produces no out. It is configured by zero or
 * one enum choice and two to three sp values, and it overrides the tooltip to summarize them.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.EnumType;
import de.zalvitro.network.schema.FileType;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.Multiplicity;
import de.zalvitro.network.schema.StringType;

import java.io.File;
import java.util.Objects;

@Icon(path = "icons/write.png")
@BlockInfo(inMin = 1, inMax = 200, inIni = 1, outMin = 0, outMax = 0, outIni = 0, bpMin = 0, bpMax = 1, spMin = 2, spMax = 3)
public final class WRITE extends Block<WRITE> {

    /**
     * Holds the choices for bp1, and the default is Overwrite.
     */
    private enum Enum {

        Error,
        Overwrite,
        Append
    }

    @EnumType(init = "Overwrite")
    public Attribute<Enum> bp1;

    @FileType(forSaving = true)
    public Attribute<File> sp1;

    @StringType(init = "*")
    public Attribute<String> sp2;

    /**
     * sp3 has no init and a 0..1 multiplicity, so the tooltip reads it with "None" as the fallback
     * argument.
     */
    @StringType(mult = @Multiplicity(min = 0, max = 1))
    public Attribute<String> sp3;

    /**
     * Appends a line to the inherited tooltip that holds the sp1 file in quotes, with '?' when it
     * is null by Objects.toString, followed by bp1's mode and sp3. For example, with no file,
     * Overwrite and sp3 falling back, it adds: '?' (Overwrite mode, header : None).
     */
    @Override
    public String customizeToolTip(String toolTipFromType) {
        return (super.customizeToolTip(toolTipFromType) + "\n'" + Objects.toString(this.sp1.get(), "?") + "' (" + this.bp1.get() + " mode, header : " + this.sp3.get("None") + ")");
    }
}
