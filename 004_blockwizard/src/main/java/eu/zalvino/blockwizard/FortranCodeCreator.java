/*
 * Generates a skeleton Fortran subroutine for a block. It first writes a structured comment header
 * describing the block's description, layout, inputs, outputs, parameters, strings and internal
 * integers, then writes the subroutine declarations and a dispatch on the call mode. Subclasses
 * supply the dialect-specific comment syntax and statement continuation through three abstract
 * hooks, which writeCode calls throughout. writeCode flushes and closes the writer at the end, so
 * the caller cannot write to it afterwards.
 */
package eu.zalvino.blockwizard;

import java.io.IOException;
import java.io.PrintWriter;

public abstract class FortranCodeCreator extends CodeCreator
{

	protected FortranCodeCreator(String extension, String fileType) {
		super(extension, fileType);
	}

	/**
	 * These three hooks carry every dialect difference; writeWithContinuation gets the first line
	 * and each continuation piece as separate strings and must join them into one Fortran
	 * statement.
	 */
	abstract void writeCommentSeparator(PrintWriter pw);
	abstract void writeComment(PrintWriter pw, String comment);
	abstract void writeWithContinuation(PrintWriter pw, String ... lines);

	@Override
	void writeCode(PrintWriter pw,
			String blockName,
			String description,
			String functionName,
			int firstInputCount,
			int inMax,
			int inpInit,
			String[] inLabels,
			int outMax,
			int outInit,
			String[] outLabels,
			int firstParamCount,
			int BPS,
			int BPinit,
			String[] bpLabels,
			int SPMIN,
			int SPS,
			int SPinit,
			String[] spLabels,
			int IPS,
			int RPS,
			int DPS,
			int OPM,
			String groupLabel,
			int groupCode) throws IOException {

		String v;

		writeCommentSeparator(pw);
		writeComment(pw, " #Begin");

		writeComment(pw, " #Block " + blockName.toUpperCase());
		writeComment(pw, " #Description");
		// The description is split on newline characters, and each piece becomes its own comment
		// line indented by four spaces; for example "a\nb" gives "    a" and "    b". The last
		// piece is written after the loop, so an empty description, or one ending in a newline,
		// still produces one empty comment line.
		String breakDescription = "";
		for (int x = 0; x < description.length(); x++) {
			if (description.substring(x, x + 1).equals("\n")) {
				writeComment(pw, "    " + breakDescription);
				breakDescription = "";
			} else {
				breakDescription = breakDescription + description.substring(x, x + 1);
			}
		}
		writeComment(pw, "    " + breakDescription);
		writeComment(pw, " #Layout");
		// The layout lists the initial counts, while the details below list every label up to the
		// maximum counts.
		writeComment(pw, "  #Inputs      " + inpInit);
		writeComment(pw, "  #Outputs     " + outInit);
		writeComment(pw, "  #Parameters  " + BPinit);
		writeComment(pw, "  #Strings     " + SPinit);
		writeComment(pw, "  #Group       " + groupLabel);
		writeComment(pw, " #Details");
		writeComment(pw, "  #Inputs");
		// Each label loop reads its array up to the given maximum, so inLabels, outLabels,
		// bpLabels and spLabels must hold at least inMax, outMax, BPS and SPS entries; the
		// numbering is 1-based to match Fortran array indexing.
		if (inMax > 0) {
			for (int i = 0; i < inMax; i++) {
				v = inLabels[i];
				writeComment(pw, "     #IN(" + (i+1) + ") " + v);
			}
		} else {
			writeComment(pw, "     #None");
		}
		writeComment(pw, "  #Outputs");
		if (outMax > 0) {
			for (int i = 0; i < outMax; i++) {
				v = outLabels[i];
				writeComment(pw, "     #OUT(" + (i+1) + ") " + v);
			}
		} else {
			writeComment(pw, "     #None");
		}
		writeComment(pw, "  #Parameters");
		if (BPS > 0) {
			for (int i = 0; i < BPS; i++) {
				v = bpLabels[i];
				writeComment(pw, "     #BP(" + (i+1) + ") " + v);
			}
		} else {
			writeComment(pw, "     #None");
		}
		writeComment(pw, "  #Strings");
		if (SPS > 0) {
			for (int i = 0; i < SPS; i++) {
				v = spLabels[i];
				writeComment(pw, "     #SP(" + (i+1) + ") " + v);
			}
		} else {
			writeComment(pw, "     #None");
		}
		writeComment(pw, " #Internals");
		writeComment(pw, "  #Integers");
		writeComment(pw, "     #IP(1)  Return code");
		writeComment(pw, "     #IP(2)  Call mode");
		writeComment(pw, "             \\begin{detaillist}");
		writeComment(pw, "                 \\item[-1] Identification call");
		writeComment(pw, "                 \\item[0]  Standard call");
		writeComment(pw, "                 \\item[1]  Constructor call");
		writeComment(pw, "                 \\item[2]  Destructor call");
		writeComment(pw, "             \\end{detaillist}");
		writeComment(pw, "     #IP(3)  Operation mode");
		writeComment(pw, "     #IP(4)  User defined block number");
		writeComment(pw, "     #IP(5)  Number of current block inputs");
		writeComment(pw, "     #IP(6)  Jump parameter");
		writeComment(pw, "     #IP(7) Debug level");
		writeComment(pw, "     #IP(8..10) Reserved");
		writeComment(pw, "   #Reals");
		writeComment(pw, "      #None");
		writeComment(pw, "   #Doubles");
		writeComment(pw, "      #None");
		writeComment(pw, " #Dependencies");
		writeComment(pw, "   #Subroutine ID");
		writeComment(pw, " #Authors");
		writeComment(pw, "   INSEL Block Wizard");
		writeComment(pw, " #End");

		writeCommentSeparator(pw);
		// The argument order IN,OUT,IP,RP,DP,BP,SP here must match the first arguments of the ID
		// call generated below.
		pw.println("      SUBROUTINE " + functionName.toUpperCase() + "(IN,OUT,IP,RP,DP,BP,SP)");
		pw.println("      IMPLICIT NONE");
		pw.println("      CHARACTER*1024 BNAMES");
		writeWithContinuation(pw, "      INTEGER INMIN,INS,OUTS,IPS,RPS,DPS,BPMIN,BPS,SPMIN,SPS,",
				  					  "GROUP,OPM");
		// Each count becomes a named constant, which the array declarations below use for their
		// sizes and the identification call passes on.
		writeWithContinuation(pw, "      PARAMETER (BNAMES = '" + blockName.toUpperCase() + "',",
					  					 "OPM   = " + OPM + ",",
					              "INMIN = " + firstInputCount + ",",
   					              "INS   = " + inMax + ",",
					              "OUTS  = " + outMax + ",",
					              "IPS   = " + IPS + ",",
	 				              "RPS   = " + RPS + ",",
	 				              "DPS   = " + DPS + ",",
	 				              "BPMIN = " + firstParamCount + ",",
	 				              "BPS   = " + BPS + ",",
	 				              "SPMIN = " + SPMIN + ",",
	 				              "SPS   = " + SPS + ",",
	 				              "GROUP = " + groupCode + ")");
		// Each array is declared one larger than its count, so it has at least one element even
		// when the count is zero; for example, SPS = 0 gives SP(1).
		pw.println("      CHARACTER*1024   SP(SPS+1)");
		pw.println("      DOUBLE PRECISION DP(DPS+1)");
		pw.println("      INTEGER          IP(IPS+1)");
		pw.println("      REAL             IN(INS+1),OUT(OUTS+1),RP(RPS+1),BP(BPS+1)");
		writeCommentSeparator(pw);
		// IP(2) is the call mode documented in the header. Any nonzero mode returns before the
		// standard-call section. Mode -1 passes every constant to ID, mode 1 gets the empty
		// constructor branch, and any other nonzero value falls into the destructor branch.
		pw.println("      IF (IP(2) .NE. 0) THEN");
		pw.println("         IF (IP(2) .EQ. -1) THEN");
		writeComment(pw, "           Identification call");
		writeWithContinuation(pw, "            CALL ID(IN,OUT,IP,RP,DP,BP,SP,BNAMES,OPM,",
								   				   	      "INMIN,INS,OUTS,IPS,RPS,DPS,BPMIN,BPS,SPMIN,SPS,GROUP)");
		pw.println("         ELSE IF (IP(2) .EQ. 1) THEN");
		writeComment(pw, "           Constructor call");
		pw.println("         ELSE");
		writeComment(pw, "           Destructor call");
		pw.println("         END IF");
		pw.println("         RETURN");
		pw.println("      END IF");
		// Only the standard call (IP(2) = 0) reaches this point, and the generated body is left
		// empty before RETURN.
		writeComment(pw,"---- Standard call ----------------------------------------------------");
		pw.println("      RETURN");
		pw.println("      END");
		writeCommentSeparator(pw);
		// Closing here ends the writer's use; any later write by the caller is lost.
		pw.flush();
		pw.close();
	}

}
