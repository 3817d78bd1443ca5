package de.zalvitro.util;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

/**
 * The area of the whole desktop, all screens together, read once at start.
 * Coordinates are in the logical units Swing uses; the <code>MAX_NATIVE_</code>
 * sizes are in device pixels, <code>SCALING</code> is the default screen's
 * scale factor between the two.
 */
public final class ScreenArea {

	public static final int LEFT, TOP, RIGHT, BOTTOM;
	/** Size of the largest screen. */
	public static final int MAX_WIDTH, MAX_HEIGHT;
	/** Size of the largest screen in device pixels. */
	public static final int MAX_NATIVE_WIDTH, MAX_NATIVE_HEIGHT;
	public static final double SCALING;

	static {
		// Headless fallback: a 1280x1024 desktop at the origin with scaling 1.
		Rectangle all = new Rectangle(0, 0, 1280, 1024);
		int maxWidth = all.width, maxHeight = all.height, nativeWidth = all.width, nativeHeight = all.height;
		double scaling = 1.0;
		if (!GraphicsEnvironment.isHeadless()) {
			GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
			// SCALING comes from the default screen only. Other screens may use another factor.
			scaling = env.getDefaultScreenDevice().getDefaultConfiguration().getDefaultTransform().getScaleX();
			all = null;
			maxWidth = maxHeight = nativeWidth = nativeHeight = 0;
			for (GraphicsDevice device : env.getScreenDevices()) {
				Rectangle bounds = device.getDefaultConfiguration().getBounds();
				double scale = device.getDefaultConfiguration().getDefaultTransform().getScaleX();
				// The desktop is the union of all screen bounds, so LEFT and TOP can be negative.
				all = all == null ? bounds : all.union(bounds);
				maxWidth = Math.max(maxWidth, bounds.width);
				maxHeight = Math.max(maxHeight, bounds.height);
				// A screen's native size is its logical size times its own scale, e.g. 1280 at 1.5
				// gives 1920. The largest value is kept.
				nativeWidth = Math.max(nativeWidth, (int) Math.round(bounds.width * scale));
				nativeHeight = Math.max(nativeHeight, (int) Math.round(bounds.height * scale));
			}
		}
		LEFT = all.x;
		TOP = all.y;
		RIGHT = all.x + all.width;
		BOTTOM = all.y + all.height;
		MAX_WIDTH = maxWidth;
		MAX_HEIGHT = maxHeight;
		MAX_NATIVE_WIDTH = nativeWidth;
		MAX_NATIVE_HEIGHT = nativeHeight;
		SCALING = scaling;
	}

	private ScreenArea() {
	}
}
