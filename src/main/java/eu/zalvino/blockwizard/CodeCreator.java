package eu.zalvino.blockwizard;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Abstraction of the code writer for different programming language.
 *
 */
abstract class CodeCreator {

    /**
     * Returns a code creator for the given language.
     *
     * @param langString a String identifying the desired language.
     * @return A CodeCreator to write code in the given language.
     * @throws IllegalArgumentException if {@code langString} is not a known
     * programming language.
     */
    public static CodeCreator createCodeCreator(String langString) throws IllegalArgumentException {
        // Matching is exact and case-sensitive; a null langString matches nothing and ends in the
        // exception, with "null" in its message.
        if ("C++".equals(langString)) {
            return new CppCodeCreator();
        } else if ("Fortran 77".equals(langString)) {
            return new Fortran77CodeCreator();
        } else if ("Fortran 90".equals(langString)) {
            return new Fortran90CodeCreator();
        } else {
            // Each known name above must have its own branch; a language without one is rejected
            // here.
            throw new IllegalArgumentException("Unknown Programming Language '" + langString + "'!");
        }
    }

    private final String extension;
    private final String fileType;

    /**
     * Subclasses fix both values, so a creator's extension and file type never change after
     * construction.
     */
    protected CodeCreator(String extension, String fileType) {
        this.extension = extension;
        this.fileType = fileType;
    }

    /**
     * The label arrays are read by index up to the matching flexible count, so each must hold at
     * least that many entries.
     */
    abstract void writeCode(PrintWriter pw, String blockName, String description, String routineName,
                            int inputsRequired, int inputsFlexible, int inputsInitial, String[] inputsLabels,
                            int outputsFlexible, int outputsInitial, String[] outputsLabels,
                            int parametersRequired, int parametersFlexible, int parametersInitial,
                            String[] parametersLabels, int stringsRequired, int stringsFlexible, int stringsInitial,
                            String[] stringsLabels, int integers, int reals, String category, int group)
            throws IOException;

    String getExtension() {
        return extension;
    }

    String getFileType() {
        return fileType;
    }
}
