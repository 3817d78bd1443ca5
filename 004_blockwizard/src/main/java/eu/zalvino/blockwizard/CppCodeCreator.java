/*
 * Writes a complete C++ source skeleton for one block to the given PrintWriter. It first prints a
 * documentation comment made of tagged sections (#Block, #Layout, #Details, #Internals and so on)
 * built from the labels and counts. It then prints an extern "C" declaration of id and a function
 * named functionName. That function holds the block's counts as local int constants and branches
 * on IP[1] to separate identification, constructor and destructor calls from the standard call.
 * The writer is flushed and closed at the end, so the caller must not write to it afterwards.
 */
package eu.zalvino.blockwizard;

import java.io.IOException;
import java.io.PrintWriter;

public class CppCodeCreator extends CodeCreator {

    protected CppCodeCreator() {
        super("cpp", "cpp");
    }

    /**
     * Output goes straight to pw line by line with no buffering of its own, and nothing is
     * returned. An inMax larger than inLabels.length, or the same mismatch for the other label
     * arrays, throws ArrayIndexOutOfBoundsException partway through, leaving a partial file.
     */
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
        // C-Code
        // .cpp

        // Write the documentation:
        String r;

        pw.printf("/*-----------------------------------------------------------------------\n");
        pw.printf("  #Begin\n");
        pw.printf("  #Block %s\n", blockName.toUpperCase());
        pw.printf("  #Description\n");
        // Each newline in the description is replaced by a newline plus five spaces, so
        // continuation lines line up under the first. For example, "a\nb" becomes "a\n     b", and
        // with the five-space prefix on the next line it prints as "     a" and "     b". All
        // other characters, including '\r', are copied unchanged.
        String breakDescription = "";
        for (int i = 0; i < description.length(); i++) {
            if (description.substring(i, i + 1).equals("\n")) {
                breakDescription = breakDescription + "\n     ";
            } else {
                breakDescription = breakDescription + description.substring(i, i + 1);
            }
        }
        // The first description line gets the same five-space indent that the loop gives to the
        // later lines.
        r = "     " + breakDescription;
        pw.println(r);
        r = "  #Layout";
        pw.println(r);
        // The #Layout section prints the *Init values, while the #Details loops use inMax, outMax,
        // BPS and SPS. So inpInit 2 with inMax 3 prints "#Inputs 2" yet lists IN[0] to IN[2].
        r = "     #Inputs     " + inpInit;
        pw.println(r);
        r = "     #Outputs    " + outInit;
        pw.println(r);
        r = "     #Parameters " + BPinit;
        pw.println(r);
        r = "     #Strings    " + SPinit;
        pw.println(r);
        r = "     #Group      " + groupLabel;
        pw.println(r);
        r = "  #Details";
        pw.println(r);
        r = "     #Inputs";
        pw.println(r);
        // With a count of zero or less, the section gets a single "#None" line instead of an empty
        // list. Labels are printed as they are, so a null entry prints "null".
        if (inMax > 0) {
            for (int i = 0; i < inMax; i++) {
                r = "        #IN[" + i + "] " + inLabels[i];
                pw.println(r);
            }
        } else {
            r = "        #None";
            pw.println(r);
        }
        r = "     #Outputs";
        pw.println(r);
        if (outMax > 0) {
            for (int i = 0; i < outMax; i++) {
                r = "        #OUT[" + i + "] " + outLabels[i];
                pw.println(r);
            }
        } else {
            r = "        #None";
            pw.println(r);
        }
        r = "     #Parameters";
        pw.println(r);
        if (BPS > 0) {
            for (int i = 0; i < BPS; i++) {
                r = "        #BP[" + i + "] " + bpLabels[i];
                pw.println(r);
            }
        } else {
            r = "        #None";
            pw.println(r);
        }
        r = "     #Strings";
        pw.println(r);
        if (SPS > 0) {
            for (int i = 0; i < SPS; i++) {
                r = "        #SP[" + i + "] " + spLabels[i];
                pw.println(r);
            }
        } else {
            r = "        #None";
            pw.println(r);
        }
        // The #Internals block is fixed text: it documents the IP slots that the generated
        // function reads. IP[1] is the call mode that the dispatch code below tests.
        r = "  #Internals";
        pw.println(r);
        r = "     #Integers";
        pw.println(r);
        r = "        #IP[0]  Return code";
        pw.println(r);
        r = "        #IP[1]  Call mode";
        pw.println(r);
        r = "                \\begin{detaillist}";
        pw.println(r);
        r = "                   \\item[-1] Identification call";
        pw.println(r);
        r = "                   \\item[0]  Standard call";
        pw.println(r);
        r = "                   \\item[1]  Constructor call";
        pw.println(r);
        r = "                   \\item[2]  Destructor call";
        pw.println(r);
        r = "                \\end{detaillist}";
        pw.println(r);
        r = "        #IP[2]  Operation mode";
        pw.println(r);
        r = "        #IP[3]  User defined block number";
        pw.println(r);
        r = "        #IP[4]  Number of current block inputs";
        pw.println(r);
        r = "        #IP[5]  Jump parameter";
        pw.println(r);
        r = "        #IP[6]  Debug level";
        pw.println(r);
        r = "        #IP[7..9]  Reserved";
        pw.println(r);
        r = "     #Reals";
        pw.println(r);
        r = "        #None";
        pw.println(r);
        r = "     #Doubles";
        pw.println(r);
        r = "        #None";
        pw.println(r);
        r = "  #Dependencies";
        pw.println(r);
        r = "     #None";
        pw.println(r);
        r = "  #Authors";
        pw.println(r);
        r = "     INSEL Block Wizard";
        pw.println(r);
        r = "  #End";
        pw.println(r);
        r = "-----------------------------------------------------------------------*/";
        pw.println(r);

        r = "";
        pw.println(r);
        r = "// Attention: out must not be renamed to OUT (Windows.h conflict)";
        pw.println(r);
        r = "";
        pw.println(r);
        // The id declaration takes the block's counts by pointer, which is why the identification
        // branch passes the addresses of the local constants.
        r = "extern \"C\" void id (double *in, double *out, int *IP, double *RP, double *DP,";
        pw.println(r);
        r = "                    double *BP, char SP[][1024], char BNAMES[1024],";
        pw.println(r);
        r = "                    int *OPM, int *INMIN, int *INS, int *OUTS,";
        pw.println(r);
        r = "                    int *IPS, int *RPS, int *DPS,";
        pw.println(r);
        r = "                    int *BPMIN, int *BPS, int *SPMIN,";
        pw.println(r);
        r = "                    int *SPS, int *GROUP);";
        pw.println(r);
        r = "";
        pw.println(r);
        // The generated function takes the block-name argument as the C++ function name, so it
        // must be a valid C identifier for the file to compile.
        r = "extern \"C\" void " + functionName + "(double *in, double *out, int *IP, double *RP,";
        pw.println(r);
        r = "   double *DP, double *BP, char SP[][1024])";
        pw.println(r);
        r = "{";
        pw.println(r);
        // BNAMES holds the same upper-cased block name that the header's #Block line shows.
        r = "   char BNAMES[1024] = \"" + blockName.toUpperCase() + "\";";
        pw.println(r);
        r = "   int  OPM   = 1;";
        pw.println(r);
        // The counts are baked in as literals, so changing a block's layout means generating the
        // file again. OPM is always written as 1 here.
        r = "   int  INMIN = " + firstInputCount + ";";
        pw.println(r);
        r = "   int  INS   = " + inMax + ";";
        pw.println(r);
        r = "   int  OUTS  = " + outMax + ";";
        pw.println(r);
        r = "   int  IPS   = " + IPS + ";";
        pw.println(r);
        r = "   int  RPS   = " + RPS + ";";
        pw.println(r);
        r = "   int  DPS   = " + DPS + ";";
        pw.println(r);
        r = "   int  BPMIN = " + firstParamCount + ";";
        pw.println(r);
        r = "   int  BPS   = " + BPS + ";";
        pw.println(r);
        r = "   int  SPMIN = " + SPMIN + ";";
        pw.println(r);
        r = "   int  SPS   = " + SPS + ";";
        pw.println(r);
        r = "   int  GROUP = " + groupCode + ";";
        pw.println(r);
        r = "";
        pw.println(r);
        // In the generated dispatch, any nonzero IP[1] returns before the standard-call section.
        // -1 calls id, 1 is the constructor, and every other nonzero value, for example 2 or 5,
        // lands in the destructor branch. Only IP[1] == 0 reaches the standard-call code.
        r = "   if (IP[1] != 0)";
        pw.println(r);
        r = "   {";
        pw.println(r);
        r = "      if (IP[1] == -1)";
        pw.println(r);
        r = "      {";
        pw.println(r);
        r = "          // Identification call";
        pw.println(r);
        r = "          id(in, out, IP, RP, DP, BP, SP, BNAMES,";
        pw.println(r);
        r = "             &OPM, &INMIN, &INS, &OUTS, &IPS, &RPS, &DPS,";
        pw.println(r);
        r = "             &BPMIN, &BPS, &SPMIN, &SPS, &GROUP);";
        pw.println(r);
        r = "      }";
        pw.println(r);
        r = "      else if(IP[1] == 1)";
        pw.println(r);
        r = "      {";
        pw.println(r);
        r = "         // Constructor call";
        pw.println(r);
        r = "      }";
        pw.println(r);
        r = "      else";
        pw.println(r);
        r = "      {";
        pw.println(r);
        r = "         // Destructor call";
        pw.println(r);
        r = "      }";
        pw.println(r);
        r = "      return;";
        pw.println(r);
        r = "   }";
        pw.println(r);
        r = "   // Standard call ----------------------------------------------------";
        pw.println(r);
        r = "}";
        pw.println(r);

        // Closing also closes the stream underneath pw, so ownership of pw passes to this method
        // once it is called.
        pw.flush();
        pw.close();

    }

}
