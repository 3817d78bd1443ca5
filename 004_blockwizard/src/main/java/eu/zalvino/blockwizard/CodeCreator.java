/*
 * Builds the source-code writer for a block in the programming language chosen in the GUI.
 * createCodeCreator maps an exact label to a concrete subclass. The caller then passes every block
 * setting to writeCode, and can read the file extension and file type that the subclass fixed at
 * construction.
 */
package eu.zalvino.blockwizard;

import java.io.IOException;
import java.io.PrintWriter;

abstract class CodeCreator {

    /**
     * Both values are set once by the subclass constructor and never change; the C++ variant
     * passes "cpp" for each.
     */
    private final String extension;
    private final String fileType;

    /**
     * Creates a CodeCreator for the given programming language
     * @param progLanguage the label of the GUI choice for the requested programming language
     * @return the CodeCreator for the requested programming language
     * @throws IllegalArgumentException if the argument does not reference a known programming language.
     */
    public static CodeCreator createCodeCreator(String progLanguage) throws IllegalArgumentException {
        // Labels must match exactly and are case-sensitive, so "c++" is rejected. A null label
        // fails every equals test and ends in the IllegalArgumentException, whose message reads
        // 'null'.
        if ("C++".equals(progLanguage)) {
            return new CppCodeCreator();
        } else if ("Fortran 77".equals(progLanguage)) {
            return new Fortran77CodeCreator();
        } else if ("Fortran 90".equals(progLanguage)) {
            return new Fortran90CodeCreator();
        } else {
            throw new IllegalArgumentException("Unknown Programming Language '" + progLanguage + "'!");
        }
    }

    /**
     * Subclasses call this to supply their own extension and file type; nothing else sets the two
     * fields.
     */
    protected CodeCreator(String extension, String fileType) {
        this.extension = extension;
        this.fileType = fileType;
    }

    /**
     * Receives the whole block description in one call. As the C++ variant shows, the count
     * arguments say how many entries of each label array are read, so each array must be at least
     * that long.
     */
    abstract void writeCode(PrintWriter pw, 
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
                            int groupCode) throws IOException;

    String getExtension() {
        return extension;
    }

    String getFileType() {
        return fileType;
    }
}
