/*
 * Base class for plot blocks that generate a gnuplot script each time the simulation resets.
 * writeGnuplotFile writes the script to the tmp dir in a fixed order: common variables, subclass
 * variables, terminal setup, the axis logic gathered in specificLogic, subclass logic, user
 * commands, the plot command, and a pause for window output. specificLogic is shared state: each
 * defineAxisParameters call appends to it, so it must be emptied before the variables are
 * generated. acceptEntity checks user edits by escaping double quotes, checking that numeric
 * fields parse as floats, and checking that min is below max. DEFCON constants written as $name
 * are substituted in the common variables and the custom commands.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.NetworkApplication;
import de.zalvitro.network.UserInputs;
import de.zalvitro.network.schema.BooleanType;
import de.zalvitro.network.schema.EditorLabelPosition;
import de.zalvitro.network.schema.EnumType;
import de.zalvitro.network.schema.FontType;
import de.zalvitro.network.schema.InputFieldLook;
import de.zalvitro.network.schema.Multiplicity;
import de.zalvitro.network.schema.StringType;
import de.zalvitro.network.uiservice.UIUtilities;
import de.zalvitro.util.ScreenArea;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class PLOTplus extends Block<PLOTplus> {

    /**
     * Fonts in order of preference; the first one installed wins, and Arial is used if none is
     * found.
     */
    private static final String[] FONT_PREFERENCES = {"Calibri", "Segoe UI", "Helvetica Neue", "Verdana", "Tahoma", "Arial"};
    /**
     * Resolved once, when the class loads, against the local graphics environment; for example
     * "Calibri-18" decodes to plain Calibri at 18 points.
     */
    protected static final Font DEFAULT_FONT = Font.decode(pickAvailableFont() + "-18");
    /**
     * Indexed by Font.getStyle(): PLAIN 0, BOLD 1, ITALIC 2, BOLD|ITALIC 3. The chosen suffix is
     * appended to the family name in gnuplot's font_description.
     */
    private static final String[] FONT_STYLES = {"", "-Bold", "-Italic", "-Bold-Italic"};
    /**
     * Matches a double quote not preceded by a backslash, so quotes that are already escaped are
     * left alone.
     */
    private static final Pattern HAS_DOUBLE_QUOTE = Pattern.compile("(?<!\\\\)\"");
    /**
     * Matches a line starting with optional spaces followed by "plot " or "splot ". A commented "#
     * plot" line does not match because of the leading '#'.
     */
    private static final Pattern HAS_CUSTOM_PLOT = Pattern.compile("(?m)^ *s?plot ");
    /**
     * Group 1 captures the name after $, which starts with a letter or underscore; for example
     * "$area_2 m" captures "area_2".
     */
    private static final Pattern CONSTANT_REFERENCE = Pattern.compile("\\$([\\p{L}_][\\p{L}\\p{N}_]*)");
    private static final String DEFAULT_AXIS_THICKNESS = "1";

    @StringType(mult = @Multiplicity(min = 0, max = 1))
    public Attribute<String> title;

    @EnumType(init = "Window", mult = @Multiplicity(min = 1, max = 1))
    public Attribute<Terminals> terminal;
    /**
     * These defaults also act as the lower bound in initializeEntity and as the fallback in
     * defineCommonVariables.
     */
    private static final String DEFAULT_WIDTH = "1024";
    private static final String DEFAULT_HEIGHT = "768";

    @StringType(init = DEFAULT_WIDTH, mult = @Multiplicity(min = 0, max = 1), group = "Layout")
    public Attribute<String> width;

    @StringType(init = DEFAULT_HEIGHT, mult = @Multiplicity(min = 0, max = 1), group = "Layout")
    public Attribute<String> height;

    @FontType(mult = @Multiplicity(min = 0, max = 1), group = "Layout")
    public Attribute<Font> font;

    @BooleanType(init = false, group = "Layout", mult = @Multiplicity(min = 1, max = 1))
    public Attribute<Boolean> grid;

    @StringType(init = DEFAULT_AXIS_THICKNESS, mult = @Multiplicity(min = 0, max = 1), group = "Layout")
    public Attribute<String> axisThickness;

    @StringType(mult = @Multiplicity(min = 0, max = 1))
    public Attribute<String> xLabel;

    @StringType(mult = @Multiplicity(min = 0, max = 1))
    public Attribute<String> xUnit;

    @StringType(mult = @Multiplicity(min = 0, max = 1))
    public Attribute<String> xMin;

    @StringType(mult = @Multiplicity(min = 0, max = 1))
    public Attribute<String> xMax;

    @StringType(mult = @Multiplicity(min = 0, max = 1))
    public Attribute<String> xTics;

    @StringType(mult = @Multiplicity(min = 0, max = 1))
    public Attribute<String> yLabel;

    @StringType(mult = @Multiplicity(min = 0, max = 1))
    public Attribute<String> yUnit;

    @StringType(mult = @Multiplicity(min = 0, max = 1))
    public Attribute<String> yMin;

    @StringType(mult = @Multiplicity(min = 0, max = 1))
    public Attribute<String> yMax;

    @StringType(mult = @Multiplicity(min = 0, max = 1))
    public Attribute<String> yTics;

    private static final String DEFAULT_GNUPLOT_FILE = "advanced_plot.gnu";

    /**
     * Name of the generated script file; the default name is made unique per block in
     * gnuplotFilename.
     */
    @StringType(init = DEFAULT_GNUPLOT_FILE, group = "Advanced")
    public Attribute<String> sp1;

    @StringType(mult = @Multiplicity(min = 0, max = 1), group = "Advanced")
    public Attribute<String> mXtics;

    @StringType(mult = @Multiplicity(min = 0, max = 1), group = "Advanced")
    public Attribute<String> mYtics;

    @StringType(mult = @Multiplicity(min = 0, max = 1), group = "Advanced")
    public Attribute<String> xFormat;

    @StringType(mult = @Multiplicity(min = 0, max = 1), group = "Advanced")
    public Attribute<String> yFormat;

    @StringType(mult = @Multiplicity(min = 0, max = 1),
            inputFieldLook = @InputFieldLook(lines = 10, labelPosition = EditorLabelPosition.ABOVE), group = "Advanced",
            init = "## Uncommented commands will be executed before plot.\n" +
                    "# set xtics (\"Jan\" 15, \"Feb\" 45, \"Mar\" 74, \"Apr\" 105, \"May\" 135, \"Jun\" 166, \"Jul\" 196, \"Aug\" 227, \"Sep\" 258, \"Oct\" 288, \"Nov\" 319, \"Dec\" 349)\n" +
                    "# set size ratio -1          ## Same unit length for x and y\n" +
                    "# set lmargin at screen 0.1; set rmargin at screen 0.7  ## Leave more blank space\n")
    public Attribute<String> customGnuplotCommands;

    /**
     * Holds the gnuplot logic for every axis defined during one script write; it is emitted right
     * after the common terminal logic.
     */
    protected String specificLogic;

    @Override
    public void initializeEntity() {
        super.initializeEntity();
        // Uses 60 % of the widest native screen, but never less than the default. For example,
        // 2560*6/10=1536 is used, while 1280*6/10=768 is raised to 1024.
        width.set(String.valueOf(Math.max(Integer.parseInt(DEFAULT_WIDTH), ScreenArea.MAX_NATIVE_WIDTH * 6 / 10)));
        height.set(String.valueOf(Math.max(Integer.parseInt(DEFAULT_HEIGHT), ScreenArea.MAX_NATIVE_HEIGHT * 6 / 10)));
        font.set(DEFAULT_FONT);
    }

    private static String pickAvailableFont() {
        List<String> installed = Arrays.asList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
        return Arrays.stream(FONT_PREFERENCES).filter(installed::contains).findFirst().orElse("Arial");
    }

    /**
     * ordinal() is written as chosen_terminal, so this order must match the 0 to 6 mapping in the
     * template.
     */
    protected enum Terminals {
        Window, PNG, PDF, SVG, TXT, TEX, EPS
    }

    protected NetworkApplication insel() {
        return e().network().application();
    }

    protected Path getTmpDir() {
        return insel().getTmpDir().toPath();
    }

    /**
     * Uses the directory of the saved model, or the tmp dir while the model has no file yet.
     */
    protected String getModelDir() {
        File currentFile = e().network().getFile();
        if (currentFile == null) return toPosix(getTmpDir());
        return toPosix(currentFile.toPath().getParent());
    }

    /**
     * Turns backslashes into forward slashes so Windows paths can be placed inside gnuplot
     * strings, where a backslash starts an escape.
     */
    private String toPosix(Path path) {
        return path.toString().replace("\\", "/");
    }

    /**
     * Prints to the application console rather than System.out.
     */
    protected void println(Object o) {
        insel().println(String.valueOf(o));
    }

    protected Path getGnuplotPath() {
        return getTmpDir().resolve(gnuplotFilename());
    }

    /**
     * The default name gets the block number, so several plot blocks don't overwrite each other;
     * for example block 7 gives "advanced_plot_7.gnu". Any other name is used as typed.
     */
    private String gnuplotFilename() {
        if (sp1.get().equals(DEFAULT_GNUPLOT_FILE))
            return DEFAULT_GNUPLOT_FILE.replace(".gnu", "_" + userBlockNumber.get() + ".gnu");
        else
            return sp1.get();
    }

    /**
     * For sp1, reports the resolved file name, so the exposed value matches the path
     * getGnuplotPath writes.
     */
    @Override
    protected Object parameterValue(Attribute<?> attr) {
        if (attr.field().getName().equals("sp1"))
            return gnuplotFilename();
        else
            return super.parameterValue(attr);
    }

    @Override
    public void acceptEntity(UserInputs<PLOTplus> inputs) {
        super.acceptEntity(inputs);

        // Quote escaping runs on the copies held by inputs, before the numeric checks that follow.
        List<Attribute<String>> stringAttributes = List.of(
                title, width, height,
                xLabel, xUnit, xMin, mXtics, xMax, xTics,
                yLabel, yUnit, yMin, yMax, yTics, mYtics,
                xFormat, yFormat
        );
        for (Attribute<String> stringAttribute : stringAttributes) {
            validateStringShouldNotHaveDoubleQuote(inputs, stringAttribute);
        }

        // axisThickness is only checked as a number, while title and the labels are only checked
        // for quotes.
        List<Attribute<String>> numberStringAttributes = List.of(
                width, height, xMin, mXtics, xMax, xTics, yMin, yMax, yTics, mYtics, axisThickness
        );
        for (Attribute<String> stringAttribute : numberStringAttributes) {
            validateStringShouldLookLikeFloats(inputs, stringAttribute);
        }
        // Runs after the format checks; a field that is not a number has already been flagged, and
        // its parse failure is swallowed here.
        validateMinLowerThanMax(inputs, xMin, xMax);
        validateMinLowerThanMax(inputs, yMin, yMax);

        validateGnuplotFileNotInselGPL(inputs, sp1);
    }

    /**
     * An empty value skips parsing, so clearing an optional field is valid. The value is never
     * rewritten, so "1.5e2" passes unchanged.
     */
    protected void validateStringShouldLookLikeFloats(UserInputs<PLOTplus> inputs, Attribute<String> str) {
        try {
            Attribute<String> str2 = inputs.attribute(str);
            if (!str2.isEmpty()) Float.valueOf(str2.get());
        } catch (NumberFormatException ex) {
            inputs.markError(inputs.attribute(str), insel().i18n("ERROR-WrongNumberFormat"));
        }
    }

    /**
     * Escapes quotes rather than rejecting them, because the values are embedded in gnuplot
     * double-quoted strings. The Java replacement literal becomes the regex replacement \\\",
     * which outputs \" and turns a"b into a\"b.
     */
    protected void validateStringShouldNotHaveDoubleQuote(UserInputs<PLOTplus> inputs, Attribute<String> text) {
        Attribute<String> textCopy = inputs.attribute(text);
        Matcher matcher = HAS_DOUBLE_QUOTE.matcher(textCopy.get(""));
        if (matcher.find()) {
            textCopy.set(matcher.replaceAll("\\\\\\\""));
        }
    }

    /**
     * insel.gpl is the data file path that getDataFilename deletes, so a script with either
     * reserved name (any case) is reset to the default name.
     */
    private void validateGnuplotFileNotInselGPL(UserInputs<PLOTplus> inputs, Attribute<String> gnuplotFilename) {
        Attribute<String> sp1Copy = inputs.attribute(gnuplotFilename);
        if (sp1Copy.get().equalsIgnoreCase("insel.gnu") || sp1Copy.get().equalsIgnoreCase("insel.gpl"))
            sp1Copy.set(DEFAULT_GNUPLOT_FILE);
    }


    /**
     * Marks both fields so both are highlighted. Equal values fail too: xMin=5 and xMax=5 is an
     * error.
     */
    protected void validateMinLowerThanMax(UserInputs<PLOTplus> inputs, Attribute<String> aMin, Attribute<String> aMax) {
        Attribute<String> aMinCopy = inputs.attribute(aMin);
        Attribute<String> aMaxCopy = inputs.attribute(aMax);
        try {
            if (!aMinCopy.isEmpty() && !aMaxCopy.isEmpty() &&
                    Float.valueOf(aMinCopy.get()) >= Float.valueOf(aMaxCopy.get())) {
                inputs.markError(aMinCopy, "Should be lower than max");
                inputs.markError(aMaxCopy, "Should be higher than min");
            }
        } catch (NumberFormatException ex) {
            // validateStringShouldLookLikeFloats has marked the field that is no number
        }
    }

    /**
     * For a saved model that is writable, model.vseit becomes model.png next to it; the second
     * plot block's file would be model_2.png. An unsaved model writes tmp/unnamed_model.png.
     * Window output returns "", and output_filename is then never used.
     */
    protected String getDiagramOutputPath(String ext) {
        if(terminal.get() == Terminals.Window) return "";
        Path diagramOutput;
        if (e().network().getFile() == null) {
            diagramOutput = getTmpDir().resolve("unnamed_model" + diagramSuffix() + "." + ext);
        } else {
            Path zalvitroPath = Paths.get(e().network().filePath());
            Path outputDir;
            // Checks whether the model file itself is writable; if not, the output goes to the tmp
            // dir.
            if(Files.isWritable(zalvitroPath))
                outputDir = zalvitroPath.getParent().toAbsolutePath();
            else {
                println("WARNING: " + zalvitroPath + " is read-only. Saving " + ext + " results in tmp folder.");
                outputDir = getTmpDir();
            }
            String filename = zalvitroPath.getFileName().toString().replaceAll("(?i)\\.vseit", diagramSuffix() + "." + ext);
            diagramOutput = outputDir.resolve(filename);
        }
        println("Exporting " + ext.toUpperCase() + " Diagram to " + diagramOutput);
        return toPosix(diagramOutput);
    }

    /**
     * The suffix comes from this block's rank among all PLOTplus block numbers, sorted. For
     * numbers [3,7,12], block 3 gets "", block 7 gets "_2" and block 12 gets "_3".
     */
    private String diagramSuffix() {
        List<Integer> plotNumbers = new ArrayList<>();
        for (PLOTplus plot : e().network().allClientsOfClass(PLOTplus.class)) {
            plotNumbers.add(plot.userBlockNumber.get());
        }
        Collections.sort(plotNumbers);
        int index = plotNumbers.indexOf(userBlockNumber.get());
        return index == 0 ? "" : "_" + (index + 1);
    }

    /**
     * Called while the script is being generated, so a stale data file is removed on every reset;
     * deletion errors are ignored. The path is used only as gnuplot's fallback when no ARG1 is
     * given.
     */
    protected String getDataFilename() {
        Path dataFilename = getTmpDir().resolve("insel.gpl").toAbsolutePath();
        try {
            Files.deleteIfExists(dataFilename); // In case an insel.gpl file already exists
        } catch (IOException ignored) {
        }
        return toPosix(dataFilename);
    }

    protected String defineAxisParameters(String axis, Attribute<String> label, Attribute<String> unit,
                                          Attribute<String> min, Attribute<String> max,
                                          Attribute<String> tics, Attribute<String> mtics, Attribute<String> format) {
        // Every AXIS is replaced with the axis letter, including within mAXIS, so "x" yields
        // xlabel, xrange, mxtics and "format x". Each line-ending backslash in the text block
        // becomes a single gnuplot continuation backslash. Min and max set separate halves of the
        // range, so either one can be given alone.
        specificLogic = specificLogic + """
                if (AXIS_unit ne "")\\
                  set AXISlabel sprintf("%s [%s]", AXIS_label, AXIS_unit);\\
                else\\
                  set AXISlabel AXIS_label

                if (AXIS_min ne "") set AXISrange [AXIS_min:]
                if (AXIS_max ne "") set AXISrange [:AXIS_max]
                if (AXIS_tics ne ""){
                  set AXIStics AXIS_tics
                } else {
                  set AXIStics autofreq
                }
                if (mAXIS_tics ne "") set mAXIStics mAXIS_tics
                if (AXIS_format ne "") set format AXIS AXIS_format

                """.replace("AXIS", axis);

        String template = """
                AXIS_label  = "%s"
                AXIS_unit   = "%s"
                AXIS_format = "%s" # Can be empty, but needs to be a string
                
                AXIS_min    = "%s" # Can be empty, but needs to be a string
                AXIS_max    = "%s" # Can be empty, but needs to be a string
                AXIS_tics   = "%s" # Can be empty, but needs to be a string
                mAXIS_tics  = "%s" # Can be empty, but needs to be a string
                """;
        // Arguments follow the template's order (label, unit, format, min, max, tics, mtics), not
        // the parameter order. Unset values become "", which the appended logic tests with ne "".
        return String.format(template, label.get(""), unit.get(""), format.get(""), min.get(""), max.get(""), tics.get(""), mtics.get("")).replace("AXIS", axis);
    }

    /**
     * A null or false value gives 0.
     */
    protected int boolToInt(Attribute<Boolean> attribute)
    {
        return (Boolean.TRUE.equals(attribute.get())) ? 1 : 0;
    }

    /**
     * A font whose family is "Dialog", Java's logical default, is replaced by DEFAULT_FONT.
     */
    private Font resolvedFont() {
        Font requested = font.get(DEFAULT_FONT);
        return "Dialog".equals(requested.getFamily()) ? DEFAULT_FONT : requested;
    }

    protected String defineCommonVariables() {
        // The enum name in lower case is used as the file extension, for example PNG becomes
        // "png".
        final String ext = terminal.get().toString().toLowerCase();
        String template = """
                # PART I : Variables that could be set by PLOT Block. If not set by PLOT Block, should be set to ""
                title   = "%s"
                %s
                %s
                chosen_terminal = %d # 0 for window output, 1 for png, 2 for pdf, 3 for svg, 4 for txt, 5 for tex, 6 for eps
                window_output = (chosen_terminal == 0)
                png_output = (chosen_terminal == 1)
                pdf_output = (chosen_terminal == 2)
                svg_output = (chosen_terminal == 3)
                txt_output = (chosen_terminal == 4)
                tex_output = (chosen_terminal == 5)
                eps_output = (chosen_terminal == 6)
                
                output_filename = '%s' # Needs to be defined if chosen_terminal > 0
                
                width = %s # Needs to be defined
                height = %s # Needs to be defined
                
                show_grid = %s
                
                axis_thickness = "%s"
                
                font_name = "%s"
                font_size = %d
                font_style = "%s"
                """;

        // The x axis is defined before the y axis, and each appends to specificLogic, which
        // writeGnuplotFile has already emptied. The font size is divided by ScreenArea.SCALING and
        // rounded; for example 18 at a scaling of 1.5 gives 12.
        return String.format(template,
                title.get(""),
                defineAxisParameters("x", xLabel, xUnit, xMin, xMax, xTics, mXtics, xFormat),
                defineAxisParameters("y", yLabel, yUnit, yMin, yMax, yTics, mYtics, yFormat),
                terminal.get().ordinal(),
                getDiagramOutputPath(ext),
                width.get(DEFAULT_WIDTH),
                height.get(DEFAULT_HEIGHT),
                boolToInt(grid),
                axisThickness.get(DEFAULT_AXIS_THICKNESS),
                resolvedFont().getFamily(),
                Math.round(resolvedFont().getSize() / ScreenArea.SCALING),
                FONT_STYLES[resolvedFont().getStyle()]
        );
    }

    protected String defineCommonGnuplotLogic() {
        // %% survives String.format as %, so gnuplot's sprintf receives '%s%s, %d'. The cairo
        // terminals are chosen only when GPVAL_TERMINALS lists them.
        String template = """
                # PART III : Customize the plot depending on variables defined in PART I
                # INSEL passes the data file (insel.gpl, insel2.gpl, ...) as ARG1
                data_file = (ARGC >= 1) ? ARG1 : "%s"
                model_dir = "%s"
                set title title
                
                set sample 1000
                if (show_grid) set grid linewidth axis_thickness
                
                # Check if pngcairo is installed, use png otherwise
                if (strstrt(GPVAL_TERMINALS, 'pngcairo') > 0)\\
                  png_or_pngcairo = "pngcairo";\\
                else \\
                  png_or_pngcairo = "png"
                
                # Check if pdfcairo is installed, use pdf otherwise
                if (strstrt(GPVAL_TERMINALS, 'pdfcairo') > 0)\\
                  pdf_or_pdfcairo = "pdfcairo";\\
                else \\
                  pdf_or_pdfcairo = "pdf"
                
                font_description = sprintf('%%s%%s, %%d',font_name, font_style, font_size)
                
                if (png_output)\\
                  set terminal png_or_pngcairo font font_description linewidth axis_thickness size width, height
                if (pdf_output)\\
                  set terminal pdf_or_pdfcairo font font_description linewidth axis_thickness*1.5 size width/180.0, height/180.0
                if (txt_output)\\
                  set terminal dumb size width/8, height/20
                if (tex_output)\\
                  set terminal epslatex standalone color linewidth axis_thickness size width/180.0, height/180.0 header "\\\\usepackage[utf8x]{inputenc}"
                if (svg_output)\\
                  set terminal svg size width, height font font_description linewidth axis_thickness;\\
                  set encoding %s
                if (eps_output)\\
                  set terminal epscairo font font_description size width, height
                if (!window_output)\\
                  set output output_filename
                if (window_output)\\
                  set border linewidth axis_thickness;\\
                  set terminal %s
                
                set tics nomirror out scale 0.5
                """;
        return String.format(template,
                getDataFilename(),
                getModelDir(),
                "utf8",
                getWindowTerminal()
        );
    }

    /**
     * The window terminal reuses the script's font_description, width and height, and opens at
     * screen position 30, 30.
     */
    private String getWindowTerminal() {
        // qt terminal on macOS, wxt otherwise
        if (UIUtilities.IS_MAC_OSX) {
            return "qt font font_description size width, height position 30, 30";
        }
        return "wxt font font_description size width, height position 30, 30";
    }

    /**
     * Regenerates the script on every reset, so attribute edits take effect on the next run; the
     * script is written before delegating to super.
     */
    @Override
    public void resetSimulation() {
        writeGnuplotFile();
        super.resetSimulation();
    }

    @Override
    public String customizeToolTip(final String toolTipFromType)
    {
        return super.customizeToolTip(toolTipFromType) + "\n" + title.get("?");
    }

    /**
     * Only the common variables and the user commands go through replaceConstants; subclass output
     * and the terminal logic are written as generated. On IOException the error is printed to
     * stdout and to the console, and the method returns without throwing.
     */
    private void writeGnuplotFile() {
        Path gnuplotFile = getGnuplotPath();
        specificLogic = "";
        try (BufferedWriter writer = Files.newBufferedWriter(gnuplotFile, StandardCharsets.UTF_8)) {
            writer.write(replaceConstants(defineCommonVariables()));
            writer.write(defineSpecificVariables());
            writer.write(defineCommonGnuplotLogic());
            writer.newLine();
            writer.write(specificLogic);
            writer.write(defineSpecificGnuplotLogic());
            writer.write("# PART IV : Insert custom text defined by user, if present");
            writer.newLine();
            writer.write(replaceConstants(customGnuplotCommands.get("")));
            writer.newLine();
            writer.write("# PART V : PLOT.");
            writer.newLine();
            // Omitted when the custom commands already contain an active plot or splot line, so
            // the plot is not drawn twice.
            writer.write(toPlotIfNeeded());
            writer.newLine();
            writer.write("# PART VI : Pause if needed. Close the window by pressing q or clicking on X (see https://unix.stackexchange.com/a/485128/198901)\n" +
                    "if (window_output) pause mouse close");
            println("Dynamic Gnuplot written in " + gnuplotFile);
        } catch (IOException ex) {
            System.out.println(ex);
            println("Could not write '" + gnuplotFile + "'");
        }
    }

    /**
     * The map is rebuilt from every DEFCON block on each call; a name defined twice keeps the
     * later value. Unknown names stay as written. quoteReplacement keeps $ and \ in values
     * literal. For example, with area=12.5, "$area m2" becomes "12.5 m2".
     */
    private String replaceConstants(String text) {
        Map<String, String> constants = new HashMap<>();
        for (DEFCON defcon : e().network().allClientsOfClass(DEFCON.class)) {
            // Doublequote needs to be escaped for later use in gnuplot
            constants.put(defcon.constName.get(""), defcon.constValue.get("").replace("\"", "\\\""));
        }
        return CONSTANT_REFERENCE.matcher(text).replaceAll(
                m -> Matcher.quoteReplacement(constants.getOrDefault(m.group(1), m.group()))
        );
    }

    private String toPlotIfNeeded() {
        if (HAS_CUSTOM_PLOT.matcher(customGnuplotCommands.get("")).find()) return "";
        return toPlot();
    }

    protected abstract String defineSpecificVariables();

    protected abstract String defineSpecificGnuplotLogic();

    protected abstract String toPlot();

    /**
     * Counts the input ports that have at least one incoming link.
     */
    protected Integer getConnectedPortsCount() {
        Integer connectedPorts = 0;
        for(PortIn port : this.inPorts)
        {
            if (!port.linkFrom.isEmpty())
            {
                connectedPorts++;
            }
        }

        return connectedPorts;
    }
}
