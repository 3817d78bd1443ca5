/*
 * Generates the gnuplot script parts for a plot block with up to four configurable curves, plus
 * further curves that get default styling. defineSpecificVariables writes gnuplot variables such
 * as names, flags, colors, the style index and column lists. defineSpecificGnuplotLogic writes
 * script that branches on those variables. toPlot emits the final plot command, with an optional
 * fit placed before it. The Java tests hasBarsSideBySide and hasRugPlots mirror conditions in the
 * script, so plot clauses that use bar_width, rug_dx or y_lo appear only when the script defines
 * those names. acceptEntity checks user text before it is spliced into the script.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.ColorValue;
import de.zalvitro.network.UserInputs;
import de.zalvitro.network.schema.BooleanType;
import de.zalvitro.network.schema.ColorValueType;
import de.zalvitro.network.schema.EnumType;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.Multiplicity;
import de.zalvitro.network.schema.StringType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

@Icon(path = "icons/plot.png")
@BlockInfo(inMin = 2, inMax = 20, inIni = 2, outMin = 0, outMax = 1, outIni = 0,
        bpMin = 0, bpMax = 1, spMin = 0, spMax = 1)
public class PLOT extends PLOTplus {
    /**
     * Shared by the annotation default of curveThickness and the fallback in
     * defineSpecificVariables, so both give the same line width.
     */
    private static final String DEFAULT_THICKNESS = "2";

    /**
     * Order matters: defineSpecificVariables writes the ordinal as plot_style, and the gnuplot
     * script tests plot_style 0 to 6 in exactly this order, so Boxes is 3 and DotDash is 6.
     * Reordering or inserting a constant changes what each style draws.
     */
    private enum Styles {
        Lines, Points, Linespoints, Boxes, FilledCurves, Dots, DotDash
    }

    /**
     * getGnuplotYAxis lower-cases these names into the y part of the gnuplot axis pair, so Y2
     * yields x1y2.
     */
    private enum YAxis {
        Y1, Y2
    }

    /**
     * Exactly one style is required here; defineSpecificVariables still falls back to Lines when
     * get returns nothing.
     */
    @EnumType(init = "Lines", mult = @Multiplicity(min=1, max=1))
    public Attribute<Styles> style;

    /**
     * Written between double quotes as curve_name1 to curve_name4 in the script, which is why
     * acceptEntity rejects double quotes in them. The plot clauses refer to the gnuplot variable,
     * not to this text.
     */
    @StringType(init = "#1", mult = @Multiplicity(min=0, max=1))
    public Attribute<String> curveName1;

    @StringType(init = "#2", mult = @Multiplicity(min=0, max=1))
    public Attribute<String> curveName2;

    @StringType(init = "#3", mult = @Multiplicity(min=0, max=1))
    public Attribute<String> curveName3;

    @StringType(init = "#4", mult = @Multiplicity(min=0, max=1))
    public Attribute<String> curveName4;

    /**
     * Must look like a float, as checked in acceptEntity. It is written as curve_thickness and
     * used as the linewidth of all seven line types.
     */
    @StringType(init = DEFAULT_THICKNESS, mult = @Multiplicity(min=0, max=1), group = "Layout")
    public Attribute<String> curveThickness;

    /**
     * Six hex digits with no leading #. They are compile-time constants because annotation init
     * values must be constants, and they are reused below to build matching ColorValue fallbacks.
     */
    private static final String DEFAULT_CURVE_COLOR_CODE1 = "0072bd";
    private static final String DEFAULT_CURVE_COLOR_CODE2 = "d95319";
    private static final String DEFAULT_CURVE_COLOR_CODE3 = "edb120";
    private static final String DEFAULT_CURVE_COLOR_CODE4 = "7e2f8e";

    /**
     * Fallbacks for curveColor1 to curveColor4 when the attribute yields no value, so an unset
     * color gets the same default as the annotation.
     */
    private static final ColorValue DefaultCurveColor1 = new ColorValue(DEFAULT_CURVE_COLOR_CODE1);
    private static final ColorValue DefaultCurveColor2 = new ColorValue(DEFAULT_CURVE_COLOR_CODE2);
    private static final ColorValue DefaultCurveColor3 = new ColorValue(DEFAULT_CURVE_COLOR_CODE3);
    private static final ColorValue DefaultCurveColor4 = new ColorValue(DEFAULT_CURVE_COLOR_CODE4);

    /**
     * Only curves 1 to 4 have adjustable colors; line types 5 to 7 use fixed colors in
     * defineSpecificVariables.
     */
    @ColorValueType(init = DEFAULT_CURVE_COLOR_CODE1, mult = @Multiplicity(min = 0, max = 1), group = "Layout")
    public Attribute<ColorValue> curveColor1;

    @ColorValueType(init = DEFAULT_CURVE_COLOR_CODE2, mult = @Multiplicity(min = 0, max = 1), group = "Layout")
    public Attribute<ColorValue> curveColor2;

    @ColorValueType(init = DEFAULT_CURVE_COLOR_CODE3, mult = @Multiplicity(min = 0, max = 1), group = "Layout")
    public Attribute<ColorValue> curveColor3;

    @ColorValueType(init = DEFAULT_CURVE_COLOR_CODE4, mult = @Multiplicity(min = 0, max = 1), group = "Layout")
    public Attribute<ColorValue> curveColor4;

    /**
     * The Y2 group is passed to defineAxisParameters only when anyY2() is true; otherwise these
     * values do not reach the script.
     */
    @StringType(mult = @Multiplicity(min=0, max=1), group = "Y2")
    public Attribute<String> y2Label;

    @StringType(mult = @Multiplicity(min=0, max=1), group = "Y2")
    public Attribute<String> y2Unit;

    /**
     * y2Min and y2Max must both look like floats, and acceptEntity requires min to be below max.
     */
    @StringType(mult = @Multiplicity(min=0, max=1), group = "Y2")
    public Attribute<String> y2Min;

    @StringType(mult = @Multiplicity(min=0, max=1), group = "Y2")
    public Attribute<String> y2Max;

    @StringType(mult = @Multiplicity(min=0, max=1), group = "Y2")
    public Attribute<String> y2Tics;

    @StringType(mult = @Multiplicity(min=0, max=1), group = "Y2")
    public Attribute<String> mY2tics;

    @StringType(mult = @Multiplicity(min=0, max=1), group = "Y2")
    public Attribute<String> y2Format;

    /**
     * An axis choice exists only for curves 1 to 4; getGnuplotYAxis puts any later curve on y1.
     */
    @EnumType(init = "Y1", mult = @Multiplicity(min=1, max=1), group = "Y2")
    public Attribute<YAxis> curve1YAxis;

    @EnumType(init = "Y1", mult = @Multiplicity(min=1, max=1), group = "Y2")
    public Attribute<YAxis> curve2YAxis;

    @EnumType(init = "Y1", mult = @Multiplicity(min=1, max=1), group = "Y2")
    public Attribute<YAxis> curve3YAxis;

    @EnumType(init = "Y1", mult = @Multiplicity(min=1, max=1), group = "Y2")
    public Attribute<YAxis> curve4YAxis;

    @BooleanType(init = false, group = "Advanced", mult = @Multiplicity(min=1, max=1))
    public Attribute<Boolean> bp1;

    /**
     * When true, this turns off side-by-side bars, rug dashes and the rectangular border and grid,
     * both in the Java tests and in the gnuplot script. A null value counts as false.
     */
    @BooleanType(init = false, group = "Advanced", mult = @Multiplicity(min=1, max=1))
    public Attribute<Boolean> polar;

    /**
     * Either log scale turns off the dot-dash rug plots, in hasRugPlots and in the matching
     * gnuplot condition.
     */
    @BooleanType(init = false, group = "Advanced", mult = @Multiplicity(min=1, max=1))
    public Attribute<Boolean> logscaleX;

    @BooleanType(init = false, group = "Advanced", mult = @Multiplicity(min=1, max=1))
    public Attribute<Boolean> logscaleY;

    /**
     * A fit is made only when both fitFunction and fitVariables are non-empty. fitVariables is the
     * comma-separated list passed to gnuplot's via, e.g. "a, b".
     */
    @StringType(mult = @Multiplicity(min=0, max=1), group = "Advanced")
    public Attribute<String> fitFunction;

    @StringType(mult = @Multiplicity(min=0, max=1), group = "Advanced")
    public Attribute<String> fitVariables;

    @Override
    public void initializeEntity() {
        // The parent runs first, so the sample line is appended to the commands it set up; PLOTP
        // appends its own text after this one in turn.
        super.initializeEntity();

        // Starts with #, so gnuplot ignores it until a user edits it; the default curve_name5 it
        // refers to is written by defineSpecificVariables.
        String moreCustomCommands = "# curve_name5 = \"Name of curve #5\"";
        customGnuplotCommands.set(customGnuplotCommands.get() + moreCustomCommands);
    }

    @Override
    public void acceptEntity(UserInputs<PLOTplus> inputs) {
        // The parent's checks run first, then PLOT's own checks on the submitted attribute values.
        super.acceptEntity(inputs);

        // Curve names are written inside double quotes in the script, so a double quote would end
        // the string early. The Y2 texts are held to the same rule.
        for (Attribute<String> stringAttribute : Arrays.asList(curveName1, curveName2, curveName3, curveName4, y2Label,
                y2Unit, y2Min, y2Max, mY2tics, y2Tics)) {
            validateStringShouldNotHaveDoubleQuote(inputs, stringAttribute);
        }

        // Thickness and the Y2 range and tic settings are used as numbers by gnuplot, so they must
        // parse as floats.
        for (Attribute<String> stringAttribute : Arrays.asList(curveThickness, y2Min, y2Max, y2Tics, mY2tics)) {
            validateStringShouldLookLikeFloats(inputs, stringAttribute);
        }

        // Only the Y2 pair is compared here.
        validateMinLowerThanMax(inputs, y2Min, y2Max);
    }

    @Override
    protected String toPlot() {
        // Each entry becomes one clause of a single plot command.
        List<String> curvesToPlot = new ArrayList<>();

        // Curve i reads data column i+1, with column 1 as x; with three curves the clauses use
        // columns 2, 3 and 4.
        for (int i = 1; i <= curvesCount(); i++) {
            // For side-by-side boxes, each curve's x is shifted by (i - (bar_count+1)/2) bar
            // widths so the group centres on the true x. With bar_count 3 the shifts are -1, 0 and
            // +1; with 2 they are -0.5 and +0.5. Otherwise x is plain column 1.
            String x = hasBarsSideBySide() ? "($1 + (" + i + " - (bar_count + 1) / 2.0) * bar_width)" : "1";
            // The extra using column sets each box width to bar_width, which the script computes
            // only under the same boxes, more-than-one-curve, non-polar condition.
            String width = hasBarsSideBySide() ? ":(bar_width)" : "";
            // Example clause: data_file using 1:2 title curve_name1 axis x1y1.
            curvesToPlot.add("data_file using " + x + ":" + (i + 1) + width + " title curve_name" + i + " axis x1"
                    + getGnuplotYAxis(i));
        }

        // Emitted only when the script's dot-dash block will have run, since these clauses use
        // y_lo, x_lo, rug_dx and rug_dy defined there. Each left dash uses linetype i so it takes
        // its curve's color.
        if (hasRugPlots()) {
            // Dark grey dash at the bottom of the frame for every x value
            curvesToPlot.add("data_file using 1:(y_lo):(0):(0.025*rug_dy) with vectors nohead linecolor rgb \"#404040\" linewidth 1 notitle");

            // Dash at the left of the frame for every y value, only for curves on Y1
            y1Curves().forEach(i -> curvesToPlot.add("data_file using (x_lo):" + (i + 1) + ":(0.015*rug_dx):(0) with vectors nohead linetype " + i + " linewidth 1 notitle"));
        }

        // f(x) exists only if defineFitIfNeeded emitted the fit, which uses the same two-field
        // test. The legend shows the function text itself.
        if (!fitFunction.isEmpty() && !fitVariables.isEmpty()) {
            curvesToPlot.add("f(x) title \"" + fitFunction.get() + "\"");
        }

        // Each clause ends with a comma and backslash, so gnuplot reads all clauses as one command
        // spread over indented lines.
        String toPlot = String.join(",\\" + System.lineSeparator() + "     ", curvesToPlot);

        // The fit text goes before plot, so f(x) and its fitted parameters are already set when
        // plotting.
        return defineFitIfNeeded() + "plot " + toPlot + System.lineSeparator();
    }

    /**
     * Must agree with the script test plot_style == 3 && bar_count > 1 && !polar_plot. bar_count
     * is written as curvesCount() only when this is true and as 1 otherwise, so Java and script
     * switch to the bar layout together.
     */
    private boolean hasBarsSideBySide() {
        return style.get() == Styles.Boxes && curvesCount() > 1 && !Boolean.TRUE.equals(polar.get());
    }

    /**
     * Mirrors the script's dot-dash condition: style 6, not polar, no log scale and a non-empty
     * y1_columns. That last test matches y1Curves() having at least one member.
     */
    private boolean hasRugPlots() {
        return style.get() == Styles.DotDash && !Boolean.TRUE.equals(polar.get())
                && !Boolean.TRUE.equals(logscaleX.get()) && !Boolean.TRUE.equals(logscaleY.get())
                && y1Curves().findAny().isPresent();
    }

    /**
     * Curve indices from 1 to curvesCount() that are drawn on Y1; with three curves and only curve
     * 2 on Y2, this yields 1 and 3.
     */
    private IntStream y1Curves() {
        return IntStream.rangeClosed(1, curvesCount()).filter(i -> getGnuplotYAxis(i).equals("y1"));
    }

    /**
     * All connected ports but one are curves, and PLOTP overrides this to leave out two. With 4
     * connected ports, PLOT plots 3 curves.
     */
    protected int curvesCount() {
        return getConnectedPortsCount() - 1;
    }

    /**
     * Lower-cases the enum name, giving y1 or y2.
     */
    private String getGnuplotYAxis(int i) {
        switch (i) {
            case 1: return curve1YAxis.get().toString().toLowerCase();
            case 2: return curve2YAxis.get().toString().toLowerCase();
            case 3: return curve3YAxis.get().toString().toLowerCase();
            case 4: return curve4YAxis.get().toString().toLowerCase();
        }
        // Reached for curve 5 and above, which therefore always plot on y1.
        return "y1";
    }

    /**
     * Checks all four axis settings. The result sets curve_on_y2, which unmirrors ytics and adds
     * the right border, and it decides whether Y2 axis parameters are written.
     */
    private boolean anyY2() {
        return curve1YAxis.get() == YAxis.Y2 ||
            curve2YAxis.get() == YAxis.Y2 ||
            curve3YAxis.get() == YAxis.Y2 ||
            curve4YAxis.get() == YAxis.Y2;
    }

    /**
     * Returns fixed gnuplot text that branches on the variables from defineSpecificVariables; it
     * also reads data_file, x_min, x_max, y_min, y_max and show_grid, which this class does not
     * set. Border bits follow gnuplot: 1 is bottom, 2 is left and 8 is right, so 3 draws bottom
     * and left and 11 adds the right Y2 axis. Bar example: x values 0, 10 and 20 give bar_step 10,
     * and two curves give bar_width 0.8*10/2 = 4. Rug example: x from 0 to 10 gives rug_dx 10 and,
     * with no x_min, x_lo -0.5.
     */
    @Override
    protected String defineSpecificGnuplotLogic() {
        return
            "if (plot_style == 0) set style data lines; set style function lines\n" +
            "if (plot_style == 1) set style data points; set style function points\n" +
            "if (plot_style == 2) set style data linespoints; set style function linespoints\n" +
            "if (plot_style == 3) set style data boxes; set style function boxes; set style fill solid 0.8 border rgb \"white\"\n" +
            "# Bars side by side: all bars of one x value share 80% of the x spacing.\n" +
            "# Spacing from the first block only: PLOTP writes one block per parameter value\n" +
            "if (plot_style == 3 && bar_count > 1 && !polar_plot) {\n" +
            "  stats data_file using 1 every :::0::0 nooutput name \"BX\"\n" +
            "  bar_step = (BX_records > 1) ? (BX_max - BX_min) / (BX_records - 1) : 1\n" +
            "  bar_width = 0.8 * bar_step / bar_count\n" +
            "}\n" +
            "if (plot_style == 4) set style data filledcurves y1=0; set style function filledcurves y1=0; set style fill solid 0.8 noborder\n" +
            "if (plot_style == 5) set style data dots; set style function dots\n" +
            "if (plot_style == 6) set style data points; set style function points\n" +
            "\n" +
            "if (logscale_x) set logscale x\n" +
            "if (logscale_y) set logscale y\n" +
            "\n" +
            "if (curve_on_y2) set ytics nomirror\n" +
            "\n" +
            "if (!polar_plot) set border (curve_on_y2 ? 11 : 3)\n" +
            "\n" +
            "# Dot-dash plot: each point leaves a dash on both axes, which replace the axis lines\n" +
            "if (plot_style == 6 && !polar_plot && !logscale_x && !logscale_y && y1_columns ne \"\") {\n" +
            "  stats data_file using 1 nooutput name \"TX\"\n" +
            "  rug_ymin = 1e300; rug_ymax = -1e300\n" +
            "  do for [c in y1_columns] {\n" +
            "    stats data_file using (column(int(c))) nooutput name \"TY\"\n" +
            "    if (TY_min < rug_ymin) { rug_ymin = TY_min }\n" +
            "    if (TY_max > rug_ymax) { rug_ymax = TY_max }\n" +
            "  }\n" +
            "  rug_dx = (TX_max > TX_min) ? TX_max - TX_min : 1\n" +
            "  rug_dy = (rug_ymax > rug_ymin) ? rug_ymax - rug_ymin : 1\n" +
            "  x_lo = (x_min ne \"\") ? real(x_min) : TX_min - 0.05 * rug_dx\n" +
            "  x_hi = (x_max ne \"\") ? real(x_max) : TX_max + 0.05 * rug_dx\n" +
            "  y_lo = (y_min ne \"\") ? real(y_min) : rug_ymin - 0.05 * rug_dy\n" +
            "  y_hi = (y_max ne \"\") ? real(y_max) : rug_ymax + 0.05 * rug_dy\n" +
            "  set xrange [x_lo:x_hi]\n" +
            "  set yrange [y_lo:y_hi]\n" +
            "  set border (curve_on_y2 ? 8 : 0)\n" +
            "}\n" +
            "\n" +
            "if (polar_plot) set angles degrees; set polar; unset raxis\n" +
            "\n" +
            "# White horizontal grid lines in front of the data. Style is also used when pressing 'g' in gnuplot\n" +
            "if (!polar_plot) {\n" +
            "  set grid noxtics nomxtics ytics nomytics front linetype 1 linecolor rgb \"white\" linewidth 1 dashtype solid\n" +
            "  if (!show_grid) { unset grid }\n" +
            "}\n" +
            "if (show_grid && polar_plot) set grid polar\n" +
            "\n";
    }

    @Override
    protected String defineSpecificVariables() {
        // Uses the default colors when an attribute has no value.
        ColorValue color1 = curveColor1.get(DefaultCurveColor1);
        ColorValue color2 = curveColor2.get(DefaultCurveColor2);
        ColorValue color3 = curveColor3.get(DefaultCurveColor3);
        ColorValue color4 = curveColor4.get(DefaultCurveColor4);

        // Curves beyond the fourth get placeholder names; with 7 connected ports this yields
        // curve_name5 and curve_name6. The doubled backslash reaches gnuplot inside double quotes,
        // which keeps a single backslash before the underscore in the stored text.
        String additionalCurveNames = IntStream.range(5, getConnectedPortsCount())
            .mapToObj(i -> String.format("curve_name%d = \"curve\\\\_name%d\"%n", i, i))
            .collect(Collectors.joining());

        // Placeholders are filled in order by the arguments below, so the two must change
        // together. Line types 1 to 4 take the configurable colors, and 5 to 7 are fixed, so
        // curves 5 to 7 get those fixed colors.
        String template =
                "curve_name1 = \"%s\"\n" +
                "curve_name2 = \"%s\"\n" +
                "curve_name3 = \"%s\"\n" +
                "curve_name4 = \"%s\"\n" +
                "%s\n" +
                "polar_plot = %d\n" +
                "logscale_x = %d\n" +
                "logscale_y = %d\n" +
                "curve_on_y2 = %d\n" +
                "y1_columns = \"%s\" # Data columns plotted on Y1 axis\n" +
                "bar_count = %d # Number of bars side by side, for boxes style\n" +
                "\n" +
                "%s\n" +
                "\n" +
                "curve_thickness = \"%s\"\n" +
                "plot_style = %d # 0: lines, 1: points, 2: linespoints, 3: boxes, 4: filledcurves, 5: dots, 6: dot-dash\n" +
                "\n" +
                "# PART II  : Colors, with transparency\n" +
                "curve_color1 = \"#%s\"\n" +
                "curve_color2 = \"#%s\"\n" +
                "curve_color3 = \"#%s\"\n" +
                "curve_color4 = \"#%s\"\n" +
                "\n" +
                "set linetype 1 pt 1 lc rgb curve_color1 linewidth curve_thickness # blue +\n" +
                "set linetype 2 pt 2 lc rgb curve_color2 linewidth curve_thickness # orange x\n" +
                "set linetype 3 pt 4 lc rgb curve_color3 linewidth curve_thickness # yellow square\n" +
                "set linetype 4 pt 6 lc rgb curve_color4 linewidth curve_thickness # purple circle\n" +
                "set linetype 5 pt 8 lc rgb '#77ac30' linewidth curve_thickness # green up triangle\n" +
                "set linetype 6 pt 7 lc rgb '#4dbeee' linewidth curve_thickness # light-blue full circle\n" +
                "set linetype 7 pt 5 lc rgb '#a2142f' linewidth curve_thickness # red full square\n" +
                "\n" +
                "set palette defined (0 '#3288BD', 1 '#66C2A5', 2 '#ABDDA4', 3 '#E6F598', 4 '#FEE08B', 5 '#FDAE61', 6 '#F46D43', 7 '#D53E4F')" +
                " # Spectral palette\n" +
                "\n";

        // y1_columns example: curves 1 and 3 on Y1 give "2 4", the data columns the dot-dash block
        // loops over. bar_count is curvesCount() only for side-by-side boxes and 1 otherwise.
        // plot_style is the Styles ordinal, so Boxes gives 3.
        return String.format(template,
                curveName1.get(""),
                curveName2.get(""),
                curveName3.get(""),
                curveName4.get(""),
                additionalCurveNames,
                boolToInt(polar),
                boolToInt(logscaleX),
                boolToInt(logscaleY),
                anyY2() ? 1 : 0,
                y1Curves().mapToObj(i -> String.valueOf(i + 1)).collect(Collectors.joining(" ")),
                hasBarsSideBySide() ? curvesCount() : 1,
                anyY2() ? defineAxisParameters("y2", y2Label, y2Unit, y2Min, y2Max, y2Tics, mY2tics, y2Format) : "",
                curveThickness.get(DEFAULT_THICKNESS),
                style.get(Styles.Lines).ordinal(),
                getTransparencyHTMLColor(color1),
                getTransparencyHTMLColor(color2),
                getTransparencyHTMLColor(color3),
                getTransparencyHTMLColor(color4)
                );
    }

    /**
     * The log file sits in the temp directory and is named after the network file. Backslashes
     * become forward slashes, e.g. C:\tmp\net.log becomes C:/tmp/net.log, before the path is
     * quoted in the script.
     */
    private String getLogPath() {
        return getTmpDir().resolve(e().network().fileName() + ".log").toString().replace("\\", "/");
    }

    /**
     * Returns an empty string unless both fit fields are set, the same test toPlot uses before
     * adding f(x).
     */
    private String defineFitIfNeeded() {
        if (fitFunction.isEmpty() || fitVariables.isEmpty()) {
            return "";
        }

        // Turns each comma into "=%g, ", so "a, b" becomes "a=%g, b"; the template adds the final
        // =%g.
        String fitValues = fitVariables.get("").replaceAll("\\s*,\\s*", "=%g, ");

        // fit adjusts the via parameters to column 2 only, the first curve. Java turns %%g into
        // %g, so for "a, b" the title line becomes sprintf("a=%g, b=%g, RMS=%g",a, b,FIT_STDFIT),
        // adding fitted values and the fit RMS on a second title line.
        String template =
                "log_filename = '%s'\n" +
                "set fit logfile log_filename\n" +
                "FIT_LIMIT = 1e-6\n" +
                "f(x) = %s\n" +
                "fit f(x) data_file using 1:2 via %s\n" +
                "\n" +
                "set title title.\"\\n\".sprintf(\"%s=%%g, RMS=%%g\",%s,FIT_STDFIT)\n" +
                "\n";

        // Arguments in order are the log path, the function body, the via list, the sprintf format
        // from fitValues, and the variable list again as sprintf arguments. The %g inside
        // fitValues comes in through %s, so String.format does not reinterpret it.
        return String.format(template, getLogPath(), fitFunction.get(""), fitVariables.get(""), fitValues, fitVariables.get(""));
    }

    private String getHTMLColor(ColorValue colorValue) {
        // Keeps only the low 24 bits, printed as six upper-case hex digits, so 0x0072BD gives
        // 0072BD.
        Integer rgb = colorValue.getRGB();
        return String.format("%06X", 0xFFFFFF & rgb);
    }

    private String getTransparencyHTMLColor(ColorValue colorValue) {
        // Prefixes the inverted alpha, because gnuplot's #AARRGGBB treats 00 as opaque: alpha 255
        // with RGB 0072BD gives 000072BD.
        return String.format("%02X", 255 - colorValue.getAlpha()) + getHTMLColor(colorValue);
    }
}
