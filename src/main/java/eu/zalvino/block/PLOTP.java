/*
 * PLOT variant that counts one more connected port as not being a curve, and that appends
 * commented gnuplot examples for coloring a line by a palette. All other script generation is
 * inherited from PLOT.
 */
package eu.zalvino.block;

import de.zalvitro.network.schema.Icon;

@Icon(path = "icons/plotp.png")
@BlockInfo(inMin = 3, inMax = 20, inIni = 3, outMin = 0, outMax = 1, outIni = 0,
        bpMin = 0, bpMax = 0, spMin = 0, spMax = 1)
public final class PLOTP extends PLOT {

    @Override
    public void initializeEntity() {
        // Runs after PLOT's own append, so PLOT's sample line comes first.
        super.initializeEntity();

        String moreCustomCommands =
            "\n" +
            "# set format cb \"%g °C\"  ## Display unit on color box\n" +
            "\n" +
            "### Change line color depending on parameter\n" +
            "# plot data_file using 1:2:3 with lines palette title curve_name1\n";
        customGnuplotCommands.set(customGnuplotCommands.get() + moreCustomCommands);
    }

    @Override
    protected int curvesCount() {
        // With the minimum of 3 connected ports this gives one curve, still read from column i+1
        // by PLOT.toPlot.
        return getConnectedPortsCount() - 2;
    }
}
