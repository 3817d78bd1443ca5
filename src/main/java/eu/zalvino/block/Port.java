package eu.zalvino.block;

import de.zalvitro.network.AbstractEntityClient;
import de.zalvitro.network.Association;
import de.zalvitro.network.AssociationType;
import de.zalvitro.network.Attribute;
import de.zalvitro.network.ColorValue;
import de.zalvitro.network.EntityLayout;
import de.zalvitro.network.EntityNodeCustomizer;
import de.zalvitro.network.EntityNodeInsets;
import de.zalvitro.network.EntityNodePainter;
import de.zalvitro.network.LinkPaintCustomizer;
import de.zalvitro.network.routing.ColorAndStroke;
import de.zalvitro.network.schema.LabelLook;
import de.zalvitro.network.schema.Line;
import de.zalvitro.network.schema.Multiplicity;
import de.zalvitro.network.schema.RoutingHints;
import de.zalvitro.network.schema.StringType;
import de.zalvitro.network.schema.ThatEnd;
import de.zalvitro.network.schema.ThisEnd;
import de.zalvitro.network.uiservice.UIUtilities;

import eu.zalvino.zalvitro.InselZalvitro;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A connection point of a block. Links run from linkTo to linkFrom, and each port has at most one
 * incoming link. Ports of a Makro are transient and bridge links between nesting levels.
 */
public abstract class Port<T extends Port> extends AbstractEntityClient<T> implements EntityNodeCustomizer,
		EntityNodePainter, EntityNodeInsets, LinkPaintCustomizer{
	
	protected static final Font FONT_SMALL_NUMBERS = new Font("SansSerif", Font.PLAIN, 9);
	
	/** links leading away from this port */
	@ThisEnd(otherEnd="linkFrom", labelLook=@LabelLook(color="none"), line=@Line(color="blue"), allowsLoops=true,
			routingHints= @RoutingHints(preferredDirection=90))
	public Association<Port> linkTo;
	/** link leading towards this port */
	@ThatEnd(otherEnd="linkTo", mult=@Multiplicity(min=0, max=1), labelLook= @LabelLook(color="none"),
			routingHints= @RoutingHints(preferredDirection=270))
	public Association<Port> linkFrom;
	@StringType(mult=@Multiplicity(min=0, max=1))
	public Attribute<String> customTooltip;
	/** if present then the result of simulation for this port; if empty then no value is known */
	protected Optional<Double> simulationValue = Optional.empty();
	
	public abstract Block<?> myBlock();
	
	/** 0-based position index of this port in the port type's collection inside {@code myBlock()} */
	abstract int portIndex();
	
	
	/** whether this port is on inner side of makro rectangle */
	boolean isTransient() {
		Block<?> block = myBlock();
		return block != null && block instanceof Makro;
	}
	
	
	@Override
	public Point constrainLocation(EntityLayout myLayout, Point requestedLocation) {
		if (isTransient()) {
			EntityLayout makroLayout = myLayout.aggregate();
			if (makroLayout.isExpanded()) {
				// keep ports of an expanded Makro vertically within its bounds
				int top = makroLayout.getY();
				int bottom = top + makroLayout.getHeight() - 7;
				// x stays fixed; y is clamped to [top, bottom].
				requestedLocation.setLocation(myLayout.getX(), Math.max(top, Math.min(bottom, requestedLocation.y)));
			}
		} else {
			// ports of ordinary blocks stay where they are
			requestedLocation.setLocation(myLayout.getX(), myLayout.getY());
		}
		return requestedLocation;
	}
	
	@Override
	public String customizeEditorTitle(String titleFromType) {
		return titleFromType;
	}
	
	@Override
	public String customizeToolTip(String toolTipFromType) {
		final String customTT = customTooltip.get();
		if (customTT != null)
			return customTT;
		
		Block<?> myBlock = myBlock();
		// A Makro port with nothing linked into it shows an empty tooltip.
		if (myBlock instanceof Makro) {
			// show tooltip of the port this one is connected to
			return linkFrom.isEmpty() ? "" : (linkFrom.get()).customizeToolTip(toolTipFromType);

		} else if (myBlock instanceof Splitter || myBlock instanceof Splicer) {
			// similar to Makro, use predecessor; this one is cheaper than terminalSourcePort()
			Port<?> pred = predecessor();
			if (pred == null)
				return toolTipFromType;
			// A port linked to itself falls through to its own label.
			if (pred != this)
				return pred.customizeToolTip(toolTipFromType);
		}
		
		// port labels and descriptions come from the block type's i18n keys
		Class<? extends Block> blockClass = myBlock().getClass();
		// Port keys are 1-based: the first input port looks up "in1" and "in1-DESCR". Without a
		// numbered label, the block's "inOpt" or "outOpt" key is used.
		int pi = portIndex() + 1;
		String k = (this instanceof PortIn ? "in" : "out") + pi;
		String label = e().application().i18nEntityTypeInherited(blockClass, k, null);
		if (label == null) {
			k = (this instanceof PortIn ? "inOpt" : "outOpt");
			label = e().application().i18nEntityTypeInherited(blockClass, k, null);
		}
		String descr = e().application().i18nEntityTypeInherited(blockClass, k + "-DESCR", null);
		StringBuilder tt = new StringBuilder("<html>");
		tt.append(label);
		if (descr != null) {
			tt.append(" - ");
			tt.append(descr);
		}
		simulationValue.ifPresent(simVal -> {
			tt.append(": ");
			// Six significant digits, padded to a width of seven.
			tt.append(String.format("%7g", simVal));
		});
		return tt.toString();
	}
	

	/**
	 * Replaces the direct link from sourcePort to this port, which crosses Makro boundaries, with
	 * a chain through one connector port per Makro left or entered. Existing connectors are
	 * reused, and no link is added twice.
	 */
	public void rewire(Port<?> sourcePort) {
		// 1. nothing to do when both ports point the same way
		if (this instanceof PortOut && sourcePort instanceof PortOut || this instanceof PortIn && sourcePort instanceof PortIn)
			return;

		Makro targetMakro = myBlock().getMakro();
		Makro sourceMakro = sourcePort.myBlock().getMakro();
		// nothing to bridge when both blocks are in the same Makro
		if (targetMakro == sourceMakro)
			return;
		// source and target are on different Makro levels, meaning they cannot be on same block
		assert myBlock() != sourcePort.myBlock();

		// Both lists run from the innermost Makro outwards, so stripping equal tails leaves only
		// the Makros to leave and to enter. Example: a source in A>B gives [B, A] and a target in
		// A>C gives [C, A]; after stripping, the chain becomes source -> out port of B -> in port
		// of C -> this.
		LinkedList<Makro> targetSuperMakros = superMakros();
		LinkedList<Makro> sourceSuperMakros = sourcePort.superMakros();
		// drop the outer Makros shared by both sides
		while (!targetSuperMakros.isEmpty() && !sourceSuperMakros.isEmpty())
			if (targetSuperMakros.peekLast() == sourceSuperMakros.peekLast()) {
				targetSuperMakros.removeLast();
				sourceSuperMakros.removeLast();
			} else
				break;	// while
		
		// 2. remove the direct link
		sourcePort.linkTo.remove(this);
		// 3. build bridging connectors
		Port<?> currentPort = sourcePort;
		for (Iterator<Makro> it = sourceSuperMakros.iterator(); it.hasNext(); ) {
			Makro makro = it.next();
			// sourcePort must be a PortOut here; every connector added by this loop is one as
			// well.
			PortOut connector = makro.findOutboundPortFor((PortOut) currentPort);
			if (connector == null) {
				connector = new PortOut();
				makro.e().network().insert(connector);
				makro.outPorts.add(connector);
				makro.updatePortPositions();
			}
			if (!currentPort.linkTo.contains(connector))
				currentPort.linkTo.add(connector);
			currentPort = connector;
		}
		// Enter the target's Makros from the outermost down to the one that holds this port.
		for (Iterator<Makro> it = targetSuperMakros.descendingIterator(); it.hasNext(); ) {
			Makro makro = it.next();
			PortIn connector = makro.findInboundPortFor(currentPort);
			if (connector == null) {
				connector = new PortIn();
				e().network().insert(connector);
				makro.inPorts.add(connector);
				makro.updatePortPositions();
			}
			if (!currentPort.linkTo.contains(connector))
				currentPort.linkTo.add(connector);
			currentPort = connector;
		}
		if (!currentPort.linkTo.contains(this))
			currentPort.linkTo.add(this);
	}

	
	/**
	 * Innermost Makro first; empty when the block is not inside a Makro.
	 */
	private LinkedList<Makro> superMakros() {
		LinkedList<Makro> list = new LinkedList<>();
		for (Makro makro = myBlock().getMakro() ; makro != null; makro = makro.getMakro())
			list.addLast(makro);
		return list;
	}
	
	
	public void setSimulationValue(double value) {
		simulationValue = Optional.of(value);
	}
	
	
	public void resetSimulation() {
		simulationValue = Optional.empty();
	}
	
	// the port linked into this one; null if none connected
	Port<?> predecessor() {
		return linkFrom.get();
	}
	
	/** follows the incoming links back to the first port of the chain */
	Port<?> terminalSourcePort() {
		// Returns this port itself when nothing is linked into it.
		Port<?> firstOne = this;
		for (;;) {
			Port<?> pred = firstOne.linkFrom.get();
			if (pred == null)
				return firstOne;
			firstOne = pred;
		}
	}
	
	/** target ports of this one, with transient Makro ports skipped over */
	List<Port> terminalTargetPorts() {
		ArrayList<Port> queue = new ArrayList<>();
		queue.addAll(this.linkTo);
		// replace transient ports by their own targets
		for (int i = 0; i < queue.size();) {
			Port<?> current = queue.get(i);
			// The index only advances past kept ports; after a removal the next entry shifts to i.
			// Targets of transient ports are appended, so chains through several Makros are
			// followed to the end.
			if (current.isTransient()) {
				queue.remove(i);
				queue.addAll(current.linkTo);
			} else
				++i;
		}
		return queue;
	}
	
	
	
	@Override
	public boolean isSelectable() {
		return false;
	}
	
	
	@Override
	public void customizeEntityNode(JComponent panel, EntityLayout el) {
		// ports get no popup menu
		panel.setComponentPopupMenu(null);
	}
	

	@Override
	public ImageIcon specialIcon() {
		return null;
	}
	
	
	/**
	 * Shared by all ports and used only within paint, so no rectangle is allocated per repaint.
	 */
	private static final Rectangle TMP_RECT = new Rectangle();
	private Boolean multiport = null;
	
	final boolean isMultiport() {
		// Transient ports are recomputed on every call because their kind follows their current
		// links; other ports cache the first result.
		if (multiport == null || isTransient()) {
			multiport = computeMultiport();
		}
		return multiport;
	}
		
	private static String prettyPrintDouble(final double val) {
		// Zero and magnitudes strictly between 1e-4 and 1e7 get at most four decimals, e.g.
		// 3.14159 -> "3.1416". Other values use %g with trailing zeros dropped: 1.50000e+07 ->
		// "1.5e+07", 2.00000e-05 -> "2e-05".
		if ((Math.abs(val) < 1.0E7 && Math.abs(val) > 1.0E-4) || val == 0.0)
			return new DecimalFormat("0.####").format(val);
		else
			// strip trailing zeros from the mantissa
			return String.format("%g", val).replaceFirst("\\.0+(e|\\z)", "$1").replaceFirst("(\\.[1-9]+)0+e", "$1e");
	}
	

	@Override
	public void paint(Graphics2D gd, EntityLayout layout) {
		if (isMultiport()) {
			layout.getBoundsWithoutBorder(TMP_RECT);
			// let rect expand by one pixel
			TMP_RECT.width++;
			TMP_RECT.height++;

			gd.setColor(ColorValue.decode(MULTIPORT_COLOR_CODE));
			gd.fill(TMP_RECT);
		}

		simulationValue.ifPresent((final Double simVal) -> {
			gd.setFont(UIUtilities.uiFont(FONT_SMALL_NUMBERS));
			final String str = prettyPrintDouble(simVal);
			// Output simulation value to the right of OutPorts and to the left of InPorts
			if (this instanceof PortIn) {
				// Input values end 3 pixels left of the port; output values start 4 pixels right
				// of its right edge.
				int w = SwingUtilities.computeStringWidth(gd.getFontMetrics(), str);
				gd.drawString(str, layout.getX() - w - 3, layout.getY() + 3);
			} else {
				gd.drawString(str, layout.getX() + layout.getWidth() + 4, layout.getY() + 3);
			}
		});
	}
	
	
	@Override
	public boolean acceptAssocStartingAt(Association<?> sourceAssoc) {
		// only ports of the same multiport kind may be linked
		return sourceAssoc.client() instanceof Port && ((Port) sourceAssoc.client()).isMultiport() == this.isMultiport();
	}
	
	
	/**
	 * A Splicer or Splitter has exactly one multiport, the one it names. A Makro out port takes
	 * the kind of its inner source, and a Makro in port is a multiport if any of its targets is.
	 */
	private Boolean computeMultiport() {
		Block<?> myBlock = myBlock();
		if (myBlock != null && myBlock instanceof SplicerOrSplitter)
			return ((SplicerOrSplitter) myBlock).getMultiport() == this;
		else if (myBlock instanceof Makro) {
			if (this instanceof PortOut)
				return Optional.ofNullable(this.linkFrom.get()).filter(Port::isMultiport).isPresent();
			else
				return this.linkTo.stream().anyMatch(Port::isMultiport);
		}
		return Boolean.FALSE;
	}
	
	
	static final String MULTIPORT_COLOR_CODE = "Actions.Yellow";
	private static final BasicStroke MULTIPORT_STROKE = new BasicStroke(3);
	
	@Override
	public ColorAndStroke customLinkPaint(AssociationType<?> assocType, EntityLayout sourceNodeLayout, int colorIndex) {
		// Multiport links are always drawn in the multiport colour with a 3-pixel stroke, whatever
		// the colour index.
		return isMultiport()
				? new ColorAndStroke(ColorValue.decode(MULTIPORT_COLOR_CODE), MULTIPORT_STROKE)
				: ((InselZalvitro) e().application()).getCustomColorAndStrokeForLinksBetweenPorts(colorIndex);
	}
	



}
