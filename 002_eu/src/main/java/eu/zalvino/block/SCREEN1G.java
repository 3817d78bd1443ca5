package eu.zalvino.block;

import de.zalvitro.network.EntityClientResizable;
import de.zalvitro.network.EntityLayout;
import de.zalvitro.network.NodeLayoutConstraints;
import de.zalvitro.network.schema.Contour;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.Line;
import de.zalvitro.network.shapes.Rect;

import java.awt.Dimension;
import java.awt.Font;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * A display block with exactly one input and no outputs; its only output is the text field below.
 */
@Contour(shape = Rect.class,        
                 color = "TextField.selectionBackground",
                 width = 115, height = 34,
                 border = @Line(color = "none"))
@Icon(path="icons/screen.png", forTypesListOnly = true)
@BlockInfo(function = "fb0014", group = 3, 
        inMin=1, inMax=1, inIni=1,
        outMin=0, outMax=0, outIni=0,
        bpMin=0, bpMax=0, spMin=0, spMax=0)
public final class SCREEN1G extends Block<SCREEN1G> 
                       implements EntityClientResizable<SCREEN1G> {
    
    /**
     * The initial 100 columns are replaced on every reset by resizeForCustomFormat.
     */
    private JTextField outputTF = new JTextField(100);
    
    private static final Pattern TITLE_WITH_UNIT =
                                Pattern.compile("^(.+)?\\[([^\\[\\]]+)\\]$");
    // ^---- Entire String
    //    ^---- 1st group (optional name)
    //         ^---- "["
    //          ^---- 2nd group (anything but "[" and "]")
    //                ^---- "]"
    
    private static final Font FONT = Font.decode("Fira Code-PLAIN-12");
    
    private static final String SEPARATOR = " : ";
    private static final int SIGNIFICANT_DIGITS = 7;
    private static final int WIDEST_NUMBER = 12;
    
    private static final int BORDER_SIZE = 3; // estimated
    
    /**
     * Allows at most six significant digits, so 1234567890 shows as "1.23457E9".
     */
    private static final DecimalFormat EXP_FORMAT = new DecimalFormat("0.#####E0");
    
    private static final DecimalFormat NORMAL_FORMAT; // initialized by static block below
    static {
        NORMAL_FORMAT = new DecimalFormat();
        // Allows unlimited fraction digits so that the only rounding is the 7-digit BigDecimal
        // round, not DecimalFormat's default of three fraction digits.
        NORMAL_FORMAT.setMaximumFractionDigits(Integer.MAX_VALUE);
        DecimalFormatSymbols symbols = NORMAL_FORMAT.getDecimalFormatSymbols();
        // For example, 1234567 is shown as "1 234 567".
        symbols.setGroupingSeparator(' '); // would be used to separate thousands
        NORMAL_FORMAT.setDecimalFormatSymbols(symbols);
    }
    
    /**
     * Infinity also passes the VERY_LARGE test, so NaN and infinities always take the exponential
     * path and never reach BigDecimal.valueOf.
     */
    private static final double VERY_LARGE = 1e9,
                                VERY_SMALL = 1e-4,
                                ALMOST_ZERO = 1e-40;
    
    private static final MathContext NORMAL_CONTEXT = 
                                new MathContext(SIGNIFICANT_DIGITS, RoundingMode.HALF_UP);
    
    @SuppressWarnings("this-escape")
    public SCREEN1G() {
        outputTF.setEditable(false);
        outputTF.setFont(FONT);
    }

    private String customFormat;

    @Override
    public void resetSimulation() {
        super.resetSimulation();
        outputTF.setText("");
        // This must run before resizeForCustomFormat, which reads its length, and before
        // updateInOut formats with it.
        customFormat = customFormatFromEditorTitle();
        resizeForCustomFormat();
    }

    @Override
    public void updateInOut(int ins, double[] inArr, int outs, double[] outArr) {
        // Only the first input is read, matching inMin = inMax = 1.
        final String formattedNumber = maxWidthFormatNumber(inArr[0]);
        outputTF.setText(String.format(customFormat, formattedNumber));
    }

    @Override
    public void customizeEntityNode(JComponent node, EntityLayout el) {
        super.customizeEntityNode(node, el);
        node.add(outputTF, new NodeLayoutConstraints(0, 6, 0f, 0, 6, 0f));
    }

    // Width is snapped to the 9-pixel grid
    @Override
    public void askForResize(EntityLayout entityLayout, Dimension newSize) {
        int newWidth = Math.max(18, newSize.width);
        // For example, a width of 100 becomes 11 * 9 - 2 = 97, and the 18-pixel minimum becomes
        // 16.
        newWidth = (newWidth / 9) * 9 - 2;
        entityLayout.setSize(newWidth, entityLayout.getHeight());
    }
    
    private void resizeForCustomFormat() { 
        final EntityLayout l = e().entityLayoutInDefaultNetworkLayout();        
        // For the plain "%s" format this gives 2 - 2 + 12 + 3 = 15 columns. An escaped "%%" counts
        // as two characters here.
        final int charactersCount = customFormat.length()
                                     - "%s".length() // don't count the place for the number
                                     + WIDEST_NUMBER + 3; // buffer after longest number
        outputTF.setColumns(charactersCount);
        askForResize(l, outputTF.getPreferredSize());
    }
    
    private static String maxWidthFormatNumber(double x) {
        if ((Math.abs(x) > ALMOST_ZERO && Math.abs(x) < VERY_SMALL)
            || Math.abs(x) >= VERY_LARGE || Double.isNaN(x))
            return EXP_FORMAT.format(x);
        // .pre: not too big, and not too close to zero unless (almost) zero
        
        final BigDecimal bigDecimal = BigDecimal.valueOf(x);
        // WARNING: NEVER use `new BigDecimal(x)` here as this constructor
        //           takes a double as input in an anti-computational way,
        //           i.e. as an exact binary fraction:
        //                  (0.9).toString         --->      0.9
        //          new BigDecimal(0.9).toString   ---> .9000000000000000222…
        return NORMAL_FORMAT.format(bigDecimal.round(NORMAL_CONTEXT));
    }
    
    /** Detects an optional unit contained in the editor title and
     *     formats it as a trailing suffix of the value:
     * <pre>
     *                  name        --- no brackets: "name : value "
     *                  name[unit]  --- with brackets at the end: "name : value unit"
     * </pre>
     */
    private String customFormatFromEditorTitle() {
        if (editorTitle.isEmpty()) 
            return "%s";
        // Percent signs are doubled so a title like "load %" prints literally instead of being
        // read as a format specifier.
        final String title = editorTitle.get().replace("%", "%%");
        final Matcher m = TITLE_WITH_UNIT.matcher(title);
        if (m.matches()) {
            final String name = m.group(1);
            final String unit = m.group(2);
            // A title like "[V]" has no name and gives "%s V".
            if (name == null)
                return "%s " + unit;
            else
                return name.strip() + SEPARATOR + "%s " + unit;
        }
        // no brackets -> 
        return title + SEPARATOR + "%s ";
    }
    
}
