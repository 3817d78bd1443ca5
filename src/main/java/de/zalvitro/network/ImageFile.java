package de.zalvitro.network;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import javax.imageio.ImageIO;

public class ImageFile extends File
{
    public enum Mode
    {
        anySize,
        originalSize,
        tiles,
        shrinkOnly,
        enlargeOnly;
    }

    /**
     * Reads the image given by the file.
     * If the file is <code>null</code> or if reading it fails with an I/O error,
     * the 'no image' symbol will be given back.
     */
    public static BufferedImage readImage(File f)
    {
        if (f != null)
        {
            try
            {
                BufferedImage img = ImageIO.read(f);
                // ImageIO.read returns null when no installed reader can decode the file, so an
                // unreadable format also yields the no-image symbol.
                return img != null ? img : NoImage();
            }
            catch (IOException ex)
            {
                NetworkApplication.getLogger().log(Level.WARNING, "Could not read image from " + f, ex);
                return NoImage();
            }
        }
        else
            return NoImage();
    }


    private static BufferedImage NO_IMAGE = null;

    private BufferedImage image = null;

    private final Network network;

    /**
     * Loaded on first use and kept. If loading fails, the assertion fires; with assertions off,
     * null is returned and the load is tried again on the next call.
     */
    public static BufferedImage NoImage()
    {
        if (NO_IMAGE == null)
        {
            try
            {
                NO_IMAGE = ImageIO.read(Network.class.getResource("icons/noImage.jpg"));
            }
            catch (IOException ex)
            {
                assert false;
            }
        }
        return NO_IMAGE;
    }

    public static ImageFile createImageValue(String path, Network network)
    {
        return path == null ? null : new ImageFile(path, network);
    }

    /**
     * Adapts the target size to the original size of the image according to the fit mode.
     * @param mode        fit mode
     * @param img         image
     * @param targetSize  size on screen; this will be changed
     * @return the <code>targetSize</code> param after being changed
     */
    public static Dimension fitSize(Mode mode, BufferedImage img, Dimension targetSize)
    {
        int w = img.getWidth();
        int h = img.getHeight();
        if (mode == Mode.originalSize)
        {
            targetSize.width = w;
            targetSize.height = h;
        }
        else if (mode == Mode.shrinkOnly)
        {
            // Width and height are clamped independently, so the ratio is not kept. For example,
            // an 800x600 image with a 400x700 target gives 400x600. Use adaptToRatio for
            // ratio-correct sizes.
            targetSize.width = Math.min(w, targetSize.width);
            targetSize.height = Math.min(h, targetSize.height);
        }
        else if (mode == Mode.enlargeOnly)
        {
            targetSize.width = Math.max(w, targetSize.width);
            targetSize.height = Math.max(h, targetSize.height);
        }
        else
            assert mode == Mode.anySize || mode == Mode.tiles;

        return targetSize;
    }

    /**
     * Changes the size of a rectangle to match an aspect ratio (width / height).
     * @param targetSize   size on screen; this will be changed
     * @param sourceSize   size for the intended ratio
     * @return the <code>targetSize</code> param after being changed
     */
    public static Dimension adaptToRatio(Dimension targetSize, Dimension sourceSize)
    {
        float tw = targetSize.width;
        float th = targetSize.height;

        // The result keeps the source ratio and fits inside the target. For example, a 4x3 source
        // gives r = 1.333; with a 400x400 target, 400/400 < r, so the height becomes 400/1.333 =
        // 300, giving 400x300.
        float r = ((float) sourceSize.width) / sourceSize.height;
        if (tw / th < r)
            th = tw / r;
        else
            tw = th * r;

        targetSize.width = Math.round(tw);
        targetSize.height = Math.round(th);
        return targetSize;
    }


    private ImageFile(String path, Network network)
    {
        super(path);
        this.network = network;
    }

    /**
     * The first result is cached, including the no-image symbol, so a failed read is not retried.
     */
    public BufferedImage image()
    {
        // The path may be relative, so it is resolved against the network before reading.
        if (image == null)
            image = readImage(network.resolveRelativeFile(this));

        return image;
    }

    public Dimension fitSize(Mode mode, Dimension targetSize)
    {
        return fitSize(mode, image(), targetSize);
    }
}
