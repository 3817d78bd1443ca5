/*
 * Writes a Fortran source skeleton for an INSEL block. The output holds a header comment with the
 * layout and labels, then a SUBROUTINE with PARAMETER constants, arrays sized from those
 * constants, call-mode dispatch and commented examples. writeCode decides the content, while
 * subclasses decide how comments, separator lines and continued statements are written, through
 * the three abstract methods it calls throughout. Like the C++ writer, it flushes and closes the
 * writer at the end.
 */
package eu.zalvino.blockwizard;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A CodeCreator to write Fortran source code.
 *
 */
public abstract class FortranCodeCreator extends CodeCreator {

    protected FortranCodeCreator(String extension, String fileType) {
        super(extension, fileType);
    }

    abstract void writeCommentSeparator(PrintWriter pw);

    /**
     * The texts passed in carry no comment marker, so the implementation must add one.
     */
    abstract void writeComment(PrintWriter pw, String comment);

    /**
     * Receives the pieces of one statement in order. Only the first piece carries the leading
     * indentation, so the implementation supplies the continuation marking and indentation for the
     * later pieces.
     */
    abstract void writeWithContinuation(PrintWriter pw, String... lines);

    @Override
    void writeCode(PrintWriter pw, String blockName, String description, String routineName,
            int inputsRequired, int inputsFlexible, int inputsInitial, String[] inputsLabels,
            int outputsFlexible, int outputsInitial, String[] outputsLabels,
            int parametersRequired, int parametersFlexible, int parametersInitial,
            String[] parametersLabels, int stringsRequired, int stringsFlexible,
            int stringsInitial, String[] stringsLabels, int integers,
            int reals, String category, int group) throws IOException {
        String i, r;

        writeCommentSeparator(pw);

        writeComment(pw, " #Begin");
        writeComment(pw, " #Block " + blockName.toUpperCase());
        writeComment(pw, " #Description");
        // The limit of -1 keeps trailing empty strings, so a description ending in a newline gets
        // a final blank comment line. For example, "A\nB\n" yields "    A", "    B" and "    ".
        for (String descriptionLine : description.split("\n", -1)) {
            writeComment(pw, "    " + descriptionLine);
        }
        writeComment(pw, " #Layout");
        writeComment(pw, "  #Inputs      " + inputsInitial);
        writeComment(pw, "  #Outputs     " + outputsInitial);
        writeComment(pw, "  #Parameters  " + parametersInitial);
        writeComment(pw, "  #Strings     " + stringsInitial);
        writeComment(pw, "  #Group       " + category);
        writeComment(pw, " #Details");
        writeComment(pw, "  #Inputs");
        if (inputsFlexible > 0) {
            for (int ii = 0; ii < inputsFlexible; ii++) {
                i = inputsLabels[ii];
                // Labels are shown numbered from 1 to match Fortran indexing while being read from
                // the 0-based array, so inputsLabels[0] appears as #INS(1). Each labels array must
                // hold at least its flexible count of entries.
                writeComment(pw, "     #INS(" + (ii + 1) + ") " + i);
            }
        } else {
            writeComment(pw, "     #None");
        }
        writeComment(pw, "  #Outputs");
        if (outputsFlexible > 0) {
            for (int ii = 0; ii < outputsFlexible; ii++) {
                i = outputsLabels[ii];
                writeComment(pw, "     #OUTS(" + (ii + 1) + ") " + i);
            }
        } else {
            writeComment(pw, "     #None");
        }
        writeComment(pw, "  #Parameters");
        if (parametersFlexible > 0) {
            for (int ii = 0; ii < parametersFlexible; ii++) {
                i = parametersLabels[ii];
                writeComment(pw, "     #PARAMS(" + (ii + 1) + ") " + i);
            }
        } else {
            writeComment(pw, "     #None");
        }
        writeComment(pw, "  #Strings");
        if (stringsFlexible > 0) {
            for (int ii = 0; ii < stringsFlexible; ii++) {
                i = stringsLabels[ii];
                writeComment(pw, "     #STRINGS(" + (ii + 1) + ") " + i);
            }
        } else {
            writeComment(pw, "     #None");
        }
        writeComment(pw, " #Internals");
        writeComment(pw, "  #Integers");
        writeComment(pw, "     #None");
        writeComment(pw, "  #Reals");
        writeComment(pw, "     #None");
        writeComment(pw, " #Dependencies");
        // Lists INSEL_IDENTIFY because the generated subroutine calls it in the identify branch.
        writeComment(pw, "   #Subroutine INSEL_IDENTIFY");
        writeComment(pw, " #Authors");
        writeComment(pw, "   INSEL Block Wizard");
        writeComment(pw, " #End");

        writeCommentSeparator(pw);

        // Unlike the C++ writer, this one uppercases the routine name.
        writeWithContinuation(pw, "      SUBROUTINE " + routineName.toUpperCase() + "(",
                "CTRL,INS,OUTS,INTS,REALS,PARAMS,STRINGS)");
        pw.println("      IMPLICIT NONE");
        pw.println("      INCLUDE 'insel_block.inc'");
        pw.println("      CHARACTER*1024 BLOCK_NAMES");
        writeWithContinuation(pw, "      INTEGER MIN_INS,MAX_INS,N_OUTS,N_INTS,N_REALS,MIN_PARAMS,",
                "MAX_PARAMS,MIN_STRINGS,MAX_STRINGS,GROUP");
        // Every piece ends with a comma except the last, which closes the parenthesis, so the
        // joined pieces form a single PARAMETER statement.
        writeWithContinuation(pw, "      PARAMETER (BLOCK_NAMES = '" + blockName.toUpperCase() + "',",
                            "MIN_INS     = " + inputsRequired + ",",
                            "MAX_INS     = " + inputsFlexible + ",",
                            "N_OUTS      = " + outputsFlexible + ",",
                            "N_INTS      = " + integers + ",",
                            "N_REALS     = " + reals + ",",
                            "MIN_PARAMS  = " + parametersRequired + ",",
                            "MAX_PARAMS  = " + parametersFlexible + ",",
                            "MIN_STRINGS = " + stringsRequired + ",",
                            "MAX_STRINGS = " + stringsFlexible + ",",
                            "GROUP       = " + group + ")");
        // Adding 1 keeps each array extent at least 1 when a count is zero; for example,
        // MAX_STRINGS = 0 still declares STRINGS(1).
        pw.println("      CHARACTER*1024 STRINGS(MAX_STRINGS+1)");
        pw.println("      INTEGER CTRL(NCTRL),INTS(N_INTS+1)");
        writeWithContinuation(pw, "      REAL INS(MAX_INS+1),OUTS(N_OUTS+1),REALS(N_REALS+1),",
                            "PARAMS(MAX_PARAMS+1)");
        writeCommentSeparator(pw);
        // Identify returns right after INSEL_IDENTIFY, while construct and destruct fall through
        // to the outer RETURN, so only the standard call reaches the example code.
        pw.println("      IF (CTRL(CALLMODE) .NE. STANDARD) THEN");
        pw.println("         IF (CTRL(CALLMODE) .EQ. IDENTIFY) THEN");
        writeComment(pw, "           Identification call");
        writeWithContinuation(pw, "            CALL INSEL_IDENTIFY(CTRL,STRINGS,BLOCK_NAMES,",
                            "MIN_INS,MAX_INS,N_OUTS,N_INTS,N_REALS,MIN_PARAMS,",
                            "MAX_PARAMS,MIN_STRINGS,MAX_STRINGS,GROUP)");
        pw.println("            RETURN");
        pw.println("         ELSE IF (CTRL(CALLMODE) .EQ. CONSTRUCT) THEN");
        writeComment(pw, "           Constructor call");
        pw.println("         ELSE");
        writeComment(pw, "           Destructor call");
        pw.println("         END IF");
        pw.println("         RETURN");
        pw.println("      END IF");
        writeComment(pw, "---- Standard call ----------------------------------------------------");
        writeExamples(pw, inputsFlexible, outputsFlexible, parametersFlexible, stringsFlexible, integers, reals);
        pw.println("      RETURN");
        pw.println("      END");
        // A final separator follows END.
        writeCommentSeparator(pw);
        pw.flush();
        pw.close();
    }

    /**
     * Follows the same selection rules as the C++ writer, using 1-based indices and Fortran
     * syntax, and writes every example as a comment.
     */
    private void writeExamples(PrintWriter pw, int inputsFlexible, int outputsFlexible, int parametersFlexible,
            int stringsFlexible, int integers, int reals) {
        writeComment(pw, "     Examples:");
        if (outputsFlexible > 0 && inputsFlexible > 0) {
            String s = inputsFlexible > 1
                    ? "     OUTS(1) = INS(1) + INS(2)" : "     OUTS(1) = 2 * INS(1)";
            writeComment(pw, s);
        }
        if (outputsFlexible > 0 && parametersFlexible > 0) {
            String s = inputsFlexible > 0
                    ? "     OUTS(1) = PARAMS(1) * INS(1)" : "     OUTS(1) = PARAMS(1)";
            writeComment(pw, s);
        }
        if (stringsFlexible > 0) {
            writeComment(pw, "     WRITE(*,*) TRIM(STRINGS(1)), LEN_TRIM(STRINGS(1))");
        }
        if (integers > 0) {
            writeComment(pw, "     INTS(1) = INTS(1) + 1");
        }
        if (reals > 0 && inputsFlexible > 0) {
            writeComment(pw, "     REALS(1) = REALS(1) + INS(1)");
        }
        // The state note prints whenever integers or reals is positive, even when the REALS
        // example was skipped: with reals 1 and no inputs, the note appears without a REALS line.
        if (integers > 0 || reals > 0) {
            writeComment(pw, "     INTS and REALS keep the state of this instance between calls.");
            writeComment(pw, "     Locals don't: they are NaN or -999999999 at each call.");
        }
    }
}
