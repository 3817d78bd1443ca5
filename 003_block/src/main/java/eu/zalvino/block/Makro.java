package eu.zalvino.block;

import de.zalvitro.network.Association;
import de.zalvitro.network.Attribute;
import de.zalvitro.network.ColorValue;
import de.zalvitro.network.EntityClient;
import de.zalvitro.network.EntityClientResizable;
import de.zalvitro.network.EntityLayout;
import de.zalvitro.network.Network;
import de.zalvitro.network.NetworkLayout;
import de.zalvitro.network.NodeLayoutConstraints;
import de.zalvitro.network.actions.EntityNodeCollapseAction;
import de.zalvitro.network.actions.EntityNodeManipulatable;
import de.zalvitro.network.schema.Aggregate;
import de.zalvitro.network.schema.AttributeLook;
import de.zalvitro.network.schema.Contour;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.Layout;
import de.zalvitro.network.schema.Line;
import de.zalvitro.network.schema.Multiplicity;
import de.zalvitro.network.schema.StringType;
import de.zalvitro.network.shapes.Card;

import eu.zalvino.graphics.GraphicElement;
import eu.zalvino.zalvitro.InselZalvitro;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Subclass of {@code Block} to implement <i>Makro</i> blocks.
 */
@BlockInfo(
	function = "Makro",
	group = 3,
	inMin = 0, inMax = 99, inIni = 0,
	outMin = 0, outMax = 99, outIni = 0,
	bpMin = 0, bpMax = 0,
	spMin = 0, spMax = 0)
@Icon(path = "icons/m.png")
@Contour(shape = Card.class, width = 34, height = 34,
	color = "TextField.inactiveBackground",
	border = @Line(color = "Component.borderColor"))
public class Makro
	extends Block<Makro>
	implements EntityClientResizable<Makro> {

	private static final Insets MAKRO_INSETS = new Insets(36, 36, 18, 27);
	private static final Insets OTHER_INSETS = new Insets( 19, 1, 2, 2);

	/**
	 * Computes the bounding box for the given {@code EntityLayout} instances.
	 * Layouts whose client is a {@code Block} are expanded by larger insets
	 * than other layouts, to leave space around blocks in the visualization.
	 * 
	 * @param comps a {@code List} of {@code EntityLayout} elements, may be
	 *   {@code null} or empty
	 * @return a {@code Rectangle} object equal to the union of the expanded bounding
	 *   boxes of all {@code EntityLayout} instances, or {@code null} if there are none
	 */
	public static Rectangle boundingBox(final List<EntityLayout> comps) {
		if (comps == null || comps.isEmpty()) {
			// no components in the Makro
			return null;
		}
		Rectangle bb = comps.get(0).getBounds(new Rectangle());
		for (EntityLayout el : comps) {
			int x = el.getX();
			int y = el.getY();
			int w = el.getWidth();
			int h = el.getHeight();
			Insets insets =
				(el.getClient() instanceof Block ? Makro.MAKRO_INSETS : Makro.OTHER_INSETS);
			x -= insets.left;
			y -= insets.top;
			w += insets.left + insets.right;
			h += insets.top + insets.bottom;
			SwingUtilities.computeUnion(x, y, w, h, bb);
		}
		return bb;
	}

	/**
	 * Shifts the given components so that none of them lies left of or above the
	 * <i>Makro</i> represented by its {@code makroLayout}, and enlarges the
	 * <i>Makro</i> so that it encloses all of them.
	 * 
	 * @param makroLayout must not be {@code null} and refer to a valid {@code Makro}
	 * @param comps must be a list of valid {@code EntityLayout}s that are not ports
	 */
	public static void cleanUp(final EntityLayout makroLayout, final List<EntityLayout> comps) {
		assert makroLayout != null;
		assert comps.stream().allMatch(el -> el.entity().portOf() == null);
		Rectangle bb = boundingBox(comps);
		if (bb == null) {
			return;
		}
		Rectangle ab = makroLayout.getBounds(new Rectangle());
		int deltaX = Math.max(0, ab.x - bb.x);
		int deltaY = Math.max(0, ab.y - bb.y);
		if (deltaX != 0 || deltaY != 0) {
			for (EntityLayout el : comps) {
				el.shiftUnconstrained(deltaX, deltaY);
			}
		}
		bb.translate(deltaX, deltaY);

		SwingUtilities.computeUnion(ab.x, ab.y, ab.width, ab.height, bb);
		if (ab.width != bb.width || ab.height != bb.height) {
			makroLayout.setSize(bb.width, bb.height);
			cleanUpPortsAndSurroundingMakros(makroLayout);
		}
	}

	/**
	 * Propagates the changed coordinate system of a resized Makro. The function
	 * updates positions of ports on the given {@code makroLayout} and recursively
	 * updates the space requirements of surrounding Makros.
	 * 
	 * Given {@code makroLayout} must reference a valid {@code Makro} entity.
	 * 
	 * @param makroLayout must not be {@code null}
	 */
	public static void cleanUpPortsAndSurroundingMakros(final EntityLayout makroLayout) {
		EntityClient<?> ec = makroLayout.getClient();
		assert ec instanceof Makro;
		((Makro) ec).updatePortPositions(makroLayout);

		EntityLayout aggrLayout = makroLayout.aggregate();
		if (aggrLayout != null) {
			cleanUp(aggrLayout, Collections.singletonList(makroLayout));
		}
	}

	@Aggregate(otherEnd = "hasSuper", expandable = true)
	public Association<Block> hasSub;

	@Aggregate(otherEnd = "hasSuper", expandable = true)
	public Association<GraphicElement> hasSubGraphic;

	@StringType(init = "Header",
		mult = @Multiplicity(min = 0, max = 1),
		look = @AttributeLook(
			layout = @Layout(marginX = 60, distX = 12, distY = 3)))
	public Attribute<String> macroHeadline;

	@Override
	public void customizeEntityNode(final JComponent node, final EntityLayout el) {
		super.customizeEntityNode(node, el);

		JPanel overlayPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 2)) {
			private static final long serialVersionUID = 9033525839106601213L;

			protected void paintComponent(Graphics g) {
				Graphics2D g2 = (Graphics2D) g;
				g2.setColor(ColorValue.decode("TextField.background"));
				g2.fillRect(1, 1, getWidth() - 2, getHeight());
			}
		};
		overlayPanel.putClientProperty("showOnExpanded", Boolean.TRUE);

		Dimension buttonSize = new Dimension(14, 16);

		JButton editButton = createHeaderButton("editMakro", buttonSize);
		editButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				((EntityNodeManipulatable) node).edit();
			}
		});
		overlayPanel.add(editButton);

		final JButton minMaxButton = createHeaderButton("maximizeMakro", buttonSize);
		final javax.swing.Icon maximizeIcon = minMaxButton.getIcon();
		final javax.swing.Icon maximizeOverIcon = minMaxButton.getRolloverIcon();
		final javax.swing.Icon minimizeIcon = InselZalvitro.readIconFromResources("minimizeMakro.png");
		final javax.swing.Icon minimizeOverIcon = InselZalvitro.readIconFromResources("minimizeMakroOver.png");
		minMaxButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new MouseEvent(
					minMaxButton, MouseEvent.MOUSE_EXITED, 0, 0, 0, 0, 0, false));
				Rectangle visBounds =
					((EntityNodeManipulatable) node).getNetworkEditorPanel().visibleLogicalBounds();
				if (minMaxButton.getIcon() == maximizeIcon) {
					visBounds.x++;
					visBounds.y++;
					visBounds.width -= 16;
					visBounds.height -= 16;
					minMaxButton.setRolloverIcon(minimizeOverIcon);
					minMaxButton.setIcon(minimizeIcon);
				} else {
					visBounds.x += visBounds.width / 4;
					visBounds.y += visBounds.height / 4;
					visBounds.width /= 2;
					visBounds.height /= 2;
					minMaxButton.setRolloverIcon(maximizeOverIcon);
					minMaxButton.setIcon(maximizeIcon);
				}
				el.setLocation(visBounds.getLocation());
				el.setSize(visBounds.getSize());
				Makro.cleanUpPortsAndSurroundingMakros(el);
			}
		});
		overlayPanel.add(minMaxButton);

		JButton closeButton = createHeaderButton("closeMakro", buttonSize);
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				EntityNodeCollapseAction action = e().network().application()
					.getAction(EntityNodeCollapseAction.class);
				action.setFocalItem(el);
				action.actionPerformed(null);
			}
		});
		overlayPanel.add(closeButton);

		overlayPanel.setPreferredSize(new Dimension(30000, 19));
		node.add(overlayPanel, new NodeLayoutConstraints(0, 1, 0.5f, 0, 1, 0.0f));
	}

	/**
	 * Helper function to create buttons used in the editable button overlay.
	 * 
	 * @param iconStr must be a valid substring of a requested icon in the {@code resource}
	 *     directory
	 * @param size must not be {@code null} and contain the desired dimensions of the
	 *     icon image
	 * @return a fully initialized and preconfigured {@code JButton} containing the
	 *     requested icon
	 */
	private JButton createHeaderButton(final String iconStr, final Dimension size) {
		javax.swing.Icon icon = InselZalvitro.readIconFromResources(iconStr + ".png");
		JButton button = new JButton(icon);
		icon = InselZalvitro.readIconFromResources(iconStr + "Over.png");
		button.setRolloverIcon(icon);
		button.setBorderPainted(false);
		button.setContentAreaFilled(false);
		button.setMaximumSize(size);
		button.setPreferredSize(size);
		return button;
	}

	/**
	 * Returns the title of an editor dialog. The {@code editorTitle} is used if
	 * set, otherwise the {@code macroHeadline} if set, otherwise the title
	 * given by the type.
	 */
	@Override
	public String customizeEditorTitle(final String titleFromType) {
		if (!editorTitle.isEmpty()) {
			return editorTitle.get();
		} else if (!macroHeadline.isEmpty()) {
			return macroHeadline.get();
		} else {
			return titleFromType;
		}
	}

	/**
	 * Cleans up all layouts associated with the {@code Makro} in all
	 * {@code NetworkLayout}s of the underlying network.
	 */
	public void cleanUpMakroInAllLayouts() {
		for (NetworkLayout networkLayout : e().network().networkLayouts()) {
			cleanUpPortsAndSurroundingMakros(networkLayout.layoutOf(this));
		}
	}

	/**
	 * Sets {@code newSize} as new size of the given {@code el}, but first ensures
	 * it is large enough to fully show all components added to the Makro display.
	 * Thus the requested {@code newSize} of the {@code el} is (if necessary)
	 * increased to become the new size. Afterwards the layout is updated to
	 * use the new size without shifting any of the components.
	 * 
	 * @param el must refer to a valid {@code Makro} entity
	 * @param newSize reference to the desired dimension to be changed as needed
	 */
	@Override
	public void askForResize(final EntityLayout el, final Dimension newSize) {
		if (el.isExpanded()) {
			// query all current components, enlarge Macro if necessary
			Rectangle boundingBox = boundingBox(
				el.getNetworkLayout().collectLayouts(e().componentsExpandable()));
			if (boundingBox != null) {
				int bbRight = boundingBox.x + boundingBox.width;
				int minWidth = bbRight - el.getX();
				newSize.width = Math.max(newSize.width, minWidth);
				int bbBottom = boundingBox.y + boundingBox.height;
				int minHeight = bbBottom - el.getY();
				newSize.height = Math.max(newSize.height, minHeight);
			}

			// at least 18 pixels in each dimension
			newSize.width = Math.max(18, newSize.width);
			// fit to raster - 2 for margin at one side
			newSize.width = (newSize.width / 9) * 9 + 9 - 2;
			newSize.height = Math.max(18, newSize.height);
			// fit to raster - 2 for margin at one side
			newSize.height = (newSize.height / 9) * 9 + 9 - 2;

			el.setSize(newSize);
			cleanUpPortsAndSurroundingMakros(el);
		}
	}

	/**
	 * Dissolves the underlying {@code Macro} and transfers all assigned components
	 * into the super-Macro, if available, so that all other entities assigned to
	 * this {@code Macro} are preserved. Afterwards the {@code Macro} is deleted.
	 */
	public void dissolve() {
		Network network = e().network();
		network.getUndoManager().saveSnapshot(network, "Dissolve Macro");

		EntityClient<?> myMakro = e().aggregate();
		ArrayList<EntityClient<?>> comps = e().componentsExpandable();
		e().removeComponents(comps);
		network.changeOfAggregateStarted(comps);
		if (myMakro != null) {
			myMakro.e().tryAddingComponents(comps);
		}
		network.changeOfAggregateFinished(comps);
		e().delete();
	}

	/* package private */ PortOut findOutboundPortFor(final PortOut source) {
		for (PortOut outPort : outPorts) {
			if (outPort.linkFrom.get() == source) {
				return outPort;
			}
		}
		return null;
	}

	/* package private */ PortIn findInboundPortFor(final Port<?> source) {
		for (PortIn inPort : inPorts) {
			if (inPort.linkFrom.get() == source) {
				return inPort;
			}
		}
		return null;
	}

	/**
	 * <p>
	 * Updates the positioning of the ports &ndash; positioned to the left- and
	 * right-hand side of the {@code Macro}. The positions on each side are
	 * individually distributed for the number of ports.
	 * </p>
	 *
	 * @param makroLayout must not be {@code null}
	 */
	@Override
	public void updatePortPositions(EntityLayout makroLayout) {
		if (makroLayout.isExpanded()) {
			NetworkLayout layout = makroLayout.getNetworkLayout();

			int rasterHeight = makroLayout.getHeight() / 9;

			if (!inPorts.isEmpty()) {
				int rasterDist = rasterHeight / inPorts.size();
				int x = makroLayout.getX() - 3;
				int y = makroLayout.getY() + (rasterDist / 2) * 9 + 1;
				for (PortIn p : inPorts) {
					super.setPortLocation(layout, p, x, y);
					y += rasterDist * 9;
				}
			}

			if (!outPorts.isEmpty()) {
				int rasterDist = rasterHeight / outPorts.size();
				int x = makroLayout.getX() + makroLayout.getWidth();
				int y = makroLayout.getY() + (rasterDist / 2) * 9 + 1;
				for (PortOut p : outPorts) {
					super.setPortLocation(layout, p, x, y);
					y += rasterDist * 9;
				}
			}
		} else {
			super.updatePortPositions(makroLayout);
		}
	}

	@Override
	public void writeToFile(PrintWriter writer, boolean resolveRelativePaths) {
	}

}
