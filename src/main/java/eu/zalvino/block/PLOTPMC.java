/*
 * Draws the 3D data as a flat colour map. splot runs with set view map, and border 3 keeps only
 * the bottom and left borders.
 */
package eu.zalvino.block;

import de.zalvitro.network.schema.Icon;

@Icon(path = "icons/plotpmc.png")
public final class PLOTPMC extends PLOTplus3D {

    @Override
    public void initializeEntity() {
        super.initializeEntity();
        // The hint stays commented, so it has no effect; uncommenting a plot line suppresses the
        // default splot through toPlotIfNeeded.
        customGnuplotCommands.set(customGnuplotCommands.get()
                + "\n### Plot data as image, without interpolation between values:\n"
                + "# plot data_file using 1:2:3 with image notitle\n"
        );
    }

    @Override
    protected String defineSpecificGnuplotLogic() {
        return String.format("%s\n" +
                        "set view map\n" +
                        "set border 3\n\n"
                , super.defineSpecificGnuplotLogic());
    }

    @Override
    protected String toPlot() {
        return "splot data_file notitle" + System.lineSeparator();
    }
}
