package eu.zalvino.block;

import de.zalvitro.network.EntityClientResizable;
import de.zalvitro.network.EntityLayout;
import de.zalvitro.network.NodeLayoutConstraints;
import de.zalvitro.network.schema.Contour;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.Line;
import de.zalvitro.network.shapes.Card;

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
 * Variant of SCREEN\n Block SCREEN1G comes from Misc of Simplorer Data Surface
 *
 * The size changes automatically, the displayed format can be customized by inserting a unit of
 * measure in the editors title. Inserting a longer label will also force a bigger size.
 */
@Icon(path = "icons/screen1g.png", forTypesListOnly = true)
@Contour(shape = Card.class, color = "TextField.selectionBackground", width = 115, height = 34,
        border = @Line(color = "none"))
@BlockInfo(function = "fb0014",
        group = 3,
        inMin = 1, inMax = 1, inIni = 1,
        outMin = 0, outMax = 0, outIni = 0,
        bpMin = 0, bpMax = 0,
        spMin = 0, spMax = 0)
public final class SCREEN1G extends Block<SCREEN1G> implements EntityClientResizable<SCREEN1G> {

    /**
     * Returning false from contains makes Swing's hit testing skip the field, so mouse events
     * reach the block node beneath it.
     */
    private JTextField outputTF = new JTextField(100) {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean contains(int x, int y) {
            return false;
        }
    };

    // NUMBER FORMAT, SUPPORTS MEASURE UNITS

    // the structure is like "NAME [UNIT]"
    private static final Pattern TITLE_WITH_UNIT = Pattern.compile("^(.+)?\\[([^\\[\\]]+)\\]$");

    private static final Font FONT = Font.decode("Fira Code-PLAIN-12");

    // so it looks like a description of the number
    private static final String SEPARATOR = " : ";

    // the size depends on this value
    private static final int SIGNIFICANT_DIGITS = 7;

    // what gets displayed e.g. -123.45678E123
    private static final int WIDEST_NUMBER = SIGNIFICANT_DIGITS + 5;

    // internal insets + required space ( thanks Swing )
    private static final int BORDER_SIZE = 3;

    // formats for scientific and normal notation
    private static final DecimalFormat EXP_FORMAT = new DecimalFormat("0.#####E0");
    private static final DecimalFormat NORMAL_FORMAT = new DecimalFormat();
    static {
        // The default allows only three fraction digits. Lifting the cap leaves rounding to
        // NORMAL_CONTEXT alone.
        NORMAL_FORMAT.setMaximumFractionDigits(Integer.MAX_VALUE);
        DecimalFormatSymbols symbols = NORMAL_FORMAT.getDecimalFormatSymbols();
        // Groups thousands with spaces, e.g. 12345680 shows as "12 345 680".
        symbols.setGroupingSeparator(' ');
        NORMAL_FORMAT.setDecimalFormatSymbols(symbols);
    }
    private static final double VERY_LARGE = 1e9;
    private static final double VERY_SMALL = 1e-4;
    private static final double ALMOST_ZERO = 1e-40;

    // apply correct rounding to truncate very small or very large numbers
    private static final MathContext NORMAL_CONTEXT = new MathContext(SIGNIFICANT_DIGITS, RoundingMode.HALF_UP);

    private String customFormat;

    public SCREEN1G() {
        outputTF.setEditable(false);
        outputTF.setFont(FONT);
        outputTF.putClientProperty("FlatLaf.style", "arc: 8; margin: 4,6,4,6");
    }


    // SIMULATION LIFE CYCLE

    @Override
    public void resetSimulation() {
        super.resetSimulation();
        outputTF.setText("");
        // customFormat is set only here, and updateInOut formats with it, so this must run before
        // the first update. It must also come before the resize, which measures its length.
        customFormat = customFormatFromEditorTitle();
        resizeForCustomFormat();
    }

    @Override
    public void updateInOut(int ins, double[] inArr, int outs, double[] outArr) {
        // limits the characters used for representing the number

        String formattedNumber = maxWidthFormatNumber(inArr[0]);

        outputTF.setText(String.format(customFormat, formattedNumber));
    }

    // CUSTOMIZATIONS

    @Override
    public void customizeEntityNode(JComponent node, EntityLayout el) {
        super.customizeEntityNode(node, el);
        node.add(outputTF, new NodeLayoutConstraints(0, 3, 0, 0, 3, 0.5f));
    }

    @Override
    public void askForResize(EntityLayout entityLayout, Dimension newSize) {
        // The floor of 18 keeps the snapped width positive: 18 becomes 16, and 100 becomes 97.
        int newWidth = Math.max(18, newSize.width);
        // snaps the width to a multiple of 9, minus 2
        newWidth = (newWidth / 9) * 9 - 2;
        entityLayout.setSize(newWidth, entityLayout.getHeight());
    }

    private void resizeForCustomFormat() {
        EntityLayout l = e().entityLayoutInDefaultNetworkLayout();
        // Columns for the fixed text plus the widest number and the border. "Temp : %s °C" gives
        // 12 - 2 + 12 + 3 = 25.
        int charactersCount = customFormat.length() - "%s".length() + WIDEST_NUMBER + BORDER_SIZE;
        outputTF.setColumns(charactersCount);
        // adjust size
        askForResize(l, outputTF.getPreferredSize());
    }

    // NUMBER FORMATTING

    private static String maxWidthFormatNumber(double x) {
        // NaN must be caught here because BigDecimal.valueOf rejects it. Magnitudes at or below
        // ALMOST_ZERO, including 0, skip exponent notation.
        if ((Math.abs(x) > ALMOST_ZERO && Math.abs(x) < VERY_SMALL) || Math.abs(x) >= VERY_LARGE || Double.isNaN(x)) {
            return EXP_FORMAT.format(x);
        }
        BigDecimal bigDecimal = BigDecimal.valueOf(x);
        // Rounds to 7 significant digits, e.g. 123.456789 becomes 123.4568.
        return NORMAL_FORMAT.format(bigDecimal.round(NORMAL_CONTEXT));
    }

    // apply number formats to the title, and detect unit of measure
    private String customFormatFromEditorTitle() {

        if (editorTitle.isEmpty()) {
            // there is nothing to customize
            return "%s";
        }

        // Doubling % keeps percent signs in the title literal when the result is used as a format
        // string.
        String title = editorTitle.get().replace("%", "%%");
        Matcher m = TITLE_WITH_UNIT.matcher(title);

        // "Temp [°C]" gives "Temp : %s °C". "[°C]" alone has no name group and gives "%s °C".
        if (m.matches()) {
            String name = m.group(1);
            String unit = m.group(2);

            if (name == null) {
                return "%s " + unit;
            } else {
                return name.strip() + SEPARATOR + "%s " + unit;
            }
        } else {
            // there is only a label
            return title + SEPARATOR + "%s ";
        }

    }
}
