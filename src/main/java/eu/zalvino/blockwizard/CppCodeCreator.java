/*
 * Writes a C++ source skeleton for an INSEL block to a PrintWriter. The output starts with a
 * header comment that describes the block's layout and labelled slots. It then defines an extern
 * "C" function that declares the block's size constants, handles the non-standard call modes and
 * leaves the standard call body as commented examples. writeCode produces all of this and calls
 * writeExamples just before the closing brace. It then flushes and closes the writer, so each
 * writer receives exactly one block.
 */
package eu.zalvino.blockwizard;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A CodeCreator to write C++ source code.
 * 
 */
public class CppCodeCreator extends CodeCreator {

    protected CppCodeCreator() {
        // The same "cpp" string serves as both the file extension and the file type.
        super("cpp", "cpp");
    }

    @Override
    void writeCode(PrintWriter pw, String blockName, String description, String routineName, int inputsRequired, int inputsFlexible,
            int inputsInitial, String[] inputsLabels, int outputsFlexible, int outputsInitial, String[] outputsLabels,
            int parametersRequired, int parametersFlexible, int parametersInitial, String[] parametersLabels,
            int stringsRequired, int stringsFlexible, int stringsInitial, String[] stringsLabels, int integers, int reals,
            String category, int group) throws IOException {
        // i holds the current label and r the current output line; both are reused by every
        // section below.
        String i, r;
        pw.printf("/*-----------------------------------------------------------------------\n");
        pw.printf("  #Begin\n");
        pw.printf("  #Block %s\n", blockName.toUpperCase());
        pw.printf("  #Description\n");
        // Copies the description one character at a time and replaces each newline with a newline
        // plus five spaces, so continuation lines line up under the first line, which is indented
        // by the same five spaces. For example, "Adds\ntwo" is printed as "     Adds" and "
        // two".
        String breakDescription = "";
        for (int ii = 0; ii < description.length(); ii++) {
            if (description.substring(ii, ii + 1).equals("\n")) {
                breakDescription += "\n     ";
            } else {
                breakDescription += description.substring(ii, ii + 1);
            }
        }
        r = "     " + breakDescription;
        pw.println(r);
        r = "  #Layout";
        pw.println(r);
        // The Layout lines report the initial counts, while the Details sections below list labels
        // up to the flexible count.
        r = "     #Inputs     " + inputsInitial;
        pw.println(r);
        r = "     #Outputs    " + outputsInitial;
        pw.println(r);
        r = "     #Parameters " + parametersInitial;
        pw.println(r);
        r = "     #Strings    " + stringsInitial;
        pw.println(r);
        r = "     #Group      " + category;
        pw.println(r);
        r = "  #Details";
        pw.println(r);
        r = "     #Inputs";
        pw.println(r);
        // Labels are numbered from 0 to match C array indexing. inputsLabels must hold at least
        // inputsFlexible entries, or the loop throws ArrayIndexOutOfBoundsException. A count of
        // zero or less prints #None instead.
        if (inputsFlexible > 0) {
            for (int ii = 0; ii < inputsFlexible; ii++) {
                i = inputsLabels[ii];
                r = "        #INS[" + ii + "] " + i;
                pw.println(r);
            }
        } else {
            r = "        #None";
            pw.println(r);
        }
        r = "     #Outputs";
        pw.println(r);
        if (outputsFlexible > 0) {
            for (int ii = 0; ii < outputsFlexible; ii++) {
                i = outputsLabels[ii];
                r = "        #OUTS[" + ii + "] " + i;
                pw.println(r);
            }
        } else {
            r = "        #None";
            pw.println(r);
        }
        r = "     #Parameters";
        pw.println(r);
        if (parametersFlexible > 0) {
            for (int ii = 0; ii < parametersFlexible; ii++) {
                i = parametersLabels[ii];
                r = "        #PARAMS[" + ii + "] " + i;
                pw.println(r);
            }
        } else {
            r = "        #None";
            pw.println(r);
        }
        r = "     #Strings";
        pw.println(r);
        if (stringsFlexible > 0) {
            for (int ii = 0; ii < stringsFlexible; ii++) {
                i = stringsLabels[ii];
                r = "        #STRINGS[" + ii + "] " + i;
                pw.println(r);
            }
        } else {
            r = "        #None";
            pw.println(r);
        }
        // Internals always reports #None; integers and reals appear only in the constants and the
        // examples below.
        r = "  #Internals";
        pw.println(r);
        pw.println("     #Integers");
        pw.println("        #None");
        pw.println("     #Reals");
        pw.println("        #None");
        pw.println("  #Dependencies");
        pw.println("     #None");
        pw.println("  #Authors");
        pw.println("     INSEL Block Wizard");
        pw.println("  #End");
        pw.println("-----------------------------------------------------------------------*/");

        pw.println("#include \"insel_block.h\"");
        pw.println("");
        // The extern "C" linkage keeps routineName unmangled so it can be called by that exact
        // name. The name is written as given, while the block name is uppercased.
        pw.println("extern \"C\" void " + routineName + "(int *ctrl, double *ins, double *outs, int *ints, double *reals,");
        pw.println("\t\tdouble *params, char strings[][1024]) {");
        pw.println("\tchar BLOCK_NAMES[1024] = \"" + blockName.toUpperCase() + "\";");
        // The Required counts become the MIN_ constants and the Flexible counts become the MAX_
        // constants; outputs get only the fixed N_OUTS. For example, inputsRequired 1 and
        // inputsFlexible 3 give MIN_INS = 1 and MAX_INS = 3.
        pw.println("\tint MIN_INS     = " + inputsRequired + ";");
        pw.println("\tint MAX_INS     = " + inputsFlexible + ";");
        pw.println("\tint N_OUTS      = " + outputsFlexible + ";");
        pw.println("\tint N_INTS      = " + integers + ";");
        pw.println("\tint N_REALS     = " + reals + ";");
        pw.println("\tint MIN_PARAMS  = " + parametersRequired + ";");
        pw.println("\tint MAX_PARAMS  = " + parametersFlexible + ";");
        pw.println("\tint MIN_STRINGS = " + stringsRequired + ";");
        pw.println("\tint MAX_STRINGS = " + stringsFlexible + ";");
        pw.println("\tint GROUP       = " + group + ";");
        pw.println("");
        // In the generated function, any call mode other than standard returns early. The identify
        // call hands the addresses of the constants to insel_identify, and the construct and
        // destruct branches are left as empty placeholders.
        pw.println("\tif (ctrl[insel::CALLMODE] != insel::STANDARD) {");
        pw.println("\t\tif (ctrl[insel::CALLMODE] == insel::IDENTIFY) {");
        pw.println("\t\t\tinsel_identify(ctrl, strings, BLOCK_NAMES, &MIN_INS, &MAX_INS, &N_OUTS, &N_INTS, &N_REALS,");
        pw.println("\t\t\t\t\t&MIN_PARAMS, &MAX_PARAMS, &MIN_STRINGS, &MAX_STRINGS, &GROUP);");
        pw.println("\t\t} else if (ctrl[insel::CALLMODE] == insel::CONSTRUCT) {");
        pw.println("\t\t\t// Constructor call");
        pw.println("\t\t} else {");
        pw.println("\t\t\t// Destructor call");
        pw.println("\t\t}");
        pw.println("\t\treturn;");
        pw.println("\t}");
        pw.println("\t// Standard call ----------------------------------------------------");
        // The examples go after the standard-call marker and inside the function body, before its
        // closing brace.
        writeExamples(pw, inputsFlexible, outputsFlexible, parametersFlexible, stringsFlexible, integers, reals);
        pw.println("}");
        pw.flush();
        // Closing the writer here means callers must not write to it after writeCode returns.
        pw.close();
    }

    /**
     * Emits each example only when the slots it uses exist, and always as a C++ comment, so the
     * generated file compiles unchanged. For example, 2 inputs, 1 output and no parameters give
     * only "outs[0] = ins[0] + ins[1]" plus the closing hint.
     */
    private void writeExamples(PrintWriter pw, int inputsFlexible, int outputsFlexible, int parametersFlexible,
            int stringsFlexible, int integers, int reals) {
        pw.println("\t// Examples:");
        if (outputsFlexible > 0 && inputsFlexible > 0) {
            // Sums two inputs when at least two exist; with exactly one input it doubles that
            // input.
            pw.println(inputsFlexible > 1 ? "\t// outs[0] = ins[0] + ins[1];" : "\t// outs[0] = 2 * ins[0];");
        }
        if (outputsFlexible > 0 && parametersFlexible > 0) {
            // Scales the first input by the parameter when an input exists; otherwise it assigns
            // the parameter alone.
            pw.println(inputsFlexible > 0 ? "\t// outs[0] = params[0] * ins[0];" : "\t// outs[0] = params[0];");
        }
        if (stringsFlexible > 0) {
            pw.println("\t// std::string name = insel::trimmed(strings[0]); // strings[0] is blank padded, not a C string");
        }
        if (integers > 0) {
            pw.println("\t// ints[0] += 1; // state of this block instance, kept between calls");
        }
        // Needs an input as well as a real, because the example adds ins[0].
        if (reals > 0 && inputsFlexible > 0) {
            pw.println("\t// reals[0] += ins[0]; // state of this block instance, kept between calls");
        }
        // This hint is written unconditionally, whatever the counts.
        pw.println("\t// Other state, e.g. a std::vector: see insel::block_states() in insel_block.h");
    }
}
