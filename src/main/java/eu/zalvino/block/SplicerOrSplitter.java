package eu.zalvino.block;

import de.zalvitro.network.EntityLayout;
import de.zalvitro.network.schema.Contour;

import java.io.PrintWriter;

import javax.swing.JComponent;

public abstract class SplicerOrSplitter<T extends SplicerOrSplitter<T>> extends Block<T> {
    
    abstract Port<?> getMultiport();

    @Override
    public void customizeEntityNode(JComponent panel, EntityLayout el) { }
    
    @Override
    public void updatePortPositions(EntityLayout blockLayout) {
        // Class.getAnnotation returns null when the subclass lacks a @Contour, so every concrete
        // subclass must carry one or this line throws.
        final int desiredHeight = getClass().getAnnotation(Contour.class).height();
        // One row count serves both sides, so input and output ports share the same rows and block
        // height.
        int heightMeasuredInPorts = Math.max(inPorts.size(), outPorts.size());
        // Heights measured in ports are made odd:
        if (heightMeasuredInPorts % 2 == 0) {
            heightMeasuredInPorts++;
        }
        final int blockHeight = Math.max(desiredHeight, heightMeasuredInPorts * GRID_SIZE);
        // Rows are taken again from the final height, so a tall contour spreads ports over all of
        // it; integer division drops any remainder.
        heightMeasuredInPorts = blockHeight / GRID_SIZE;
        blockLayout.setHeight(blockHeight);
        
        // Ports are laid out manually, one per 9-pixel row
        int x = blockLayout.getX() + blockLayout.getWidth() + 1;
        // \/ output ports, right of the block
        layoutPorts(blockLayout, outPorts, heightMeasuredInPorts, x);
        
        x = blockLayout.getX() - PORT_WIDTH;
        // \/ input ports, left of the block
        layoutPorts(blockLayout, inPorts, heightMeasuredInPorts, x);
    }

    @Override public void writeToFile(PrintWriter writer, boolean resolveRelativePaths) { }
    
}
