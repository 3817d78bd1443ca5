/*
 * Locates existing INSEL block sources by scanning one directory, without descending into
 * subdirectories. find keeps files ending in .f, .f90 or .cpp, in any letter case, and sorts them.
 * It then returns the first file whose declared block names include the requested name, compared
 * in uppercase. blockNames does the parsing with one case-insensitive regex.
 */
package eu.zalvino.blockwizard;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Static helpers for finding INSEL block sources the user already developed.
 *
 */
public final class UserBlockSources {

    /**
     * Matches both the C++ form BLOCK_NAMES[1024] = "X" and the Fortran form BLOCK_NAMES = 'X',
     * including the BNAMES spelling; group 1 captures the quoted text.
     */
    private static final Pattern BLOCK_NAMES =
            Pattern.compile("\\b(?:BLOCK_NAMES|BNAMES)\\s*(?:\\[\\d*\\])?\\s*=\\s*['\"]([^'\"]*)['\"]",
                    Pattern.CASE_INSENSITIVE);

    private static final List<String> EXTENSIONS =
            Arrays.asList(".f", ".f90", ".cpp");

    private UserBlockSources() {}

    /** Block names declared in the given source (uppercased), possibly several. */
    static List<String> blockNames(String source) {
        Matcher m = BLOCK_NAMES.matcher(source);
        if (!m.find()) {
            return Collections.emptyList();
        }
        // Reads only the first match and splits it on whitespace, so 'ABC DEF' yields ABC and DEF.
        return Arrays.asList(m.group(1).trim().toUpperCase().split("\\s+"));
    }

    /** Finds the first source file, in sorted order, declaring {@code blockName}. */
    public static Optional<Path> find(Path sourceDir, String blockName) throws IOException {
        try (Stream<Path> files = Files.list(sourceDir)) {
            List<Path> candidates = files
                    .filter(UserBlockSources::isSource)
                    .sorted()
                    .collect(Collectors.toList());
            for (Path file : candidates) {
                // ISO-8859-1 maps every byte to a character, so files in any encoding decode
                // without error.
                String content = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
                if (blockNames(content).contains(blockName.toUpperCase())) {
                    return Optional.of(file);
                }
            }
        }
        return Optional.empty();
    }

    private static boolean isSource(Path file) {
        String name = file.getFileName().toString().toLowerCase();
        return EXTENSIONS.stream().anyMatch(name::endsWith);
    }
}
