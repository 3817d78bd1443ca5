/*
 * Prints a component on one page: printComponent shows the print dialog and, if it is approved,
 * prints through a ComponentPrintable, which moves to the page's printable area, scales the
 * component evenly to fit, clips to it and paints it; a failed print is logged and reported in a
 * message box.
 */
package de.zalvitro.network.uiservice;

import de.zalvitro.network.NetworkApplication;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.logging.Level;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JOptionPane;

/**
 * Prints a component on one page.
 */
public class PrintUtilities {

    private PrintUtilities() {
    }

    /**
     * Lets the user choose printer and page in the print dialog, then prints the whole component
     * on one page, scaled to fit the printable area of the page.
     * @param component the component to print
     */
    public static void printComponent(Component component) {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(new ComponentPrintable(component));
        // The same attribute set goes to the dialog and to print, so the user's choices apply to
        // the job.
        PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
        if (job.printDialog(attributes)) {
            try {
                job.print(attributes);
            } catch (PrinterException ex) {
                NetworkApplication.getLogger().log(Level.WARNING, "Printing failed.", ex);
                JOptionPane.showMessageDialog(component, ex.getMessage(), "Printing failed", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    private static class ComponentPrintable implements Printable {
        private final Component component;

        ComponentPrintable(Component component) {
            this.component = component;
        }

        @Override
        public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
            int width = component.getWidth(), height = component.getHeight();
            // Only page 0 exists; a component of zero size gives no page, which also keeps the
            // scale from dividing by zero.
            if (pageIndex > 0 || width <= 0 || height <= 0)
                return NO_SUCH_PAGE;
            Graphics2D g2 = (Graphics2D) graphics;
            // The smaller ratio keeps the aspect ratio: a 600x400 component on a 450x700 area gets
            // min(0.75, 1.75) = 0.75, printing 450x300.
            double scale = Math.min(pageFormat.getImageableWidth() / width, pageFormat.getImageableHeight() / height);
            g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
            g2.scale(scale, scale);
            g2.clipRect(0, 0, width, height);
            component.printAll(g2);
            return PAGE_EXISTS;
        }
    }
}
