/*
 * Defines the slot type for links between entities, built from the association annotations on a
 * client field. It creates each entity's slot as a list or a single-value slot according to the
 * multiplicity, and keeps the label, line and end-symbol settings used to paint the link.
 * createAccessorChain wraps the inherited accessor in decorators, so a call passes through the
 * double check, the optional loop check, the one-way back-link upkeep, the aggregation notices and
 * the both-end mirroring before reaching the basic accessor. Mirroring and layout both go through
 * targetAssociationType, which doConnectToInverseEnd or the setter must fill in before links are
 * changed or painted.
 */
package de.zalvitro.network;

import de.zalvitro.network.routing.AssociationPath;
import de.zalvitro.network.routing.ColorAndStroke;
import de.zalvitro.network.schema.Aggregate;
import de.zalvitro.network.schema.Component;
import de.zalvitro.network.schema.Contour;
import de.zalvitro.network.schema.LabelLook;
import de.zalvitro.network.schema.Line;
import de.zalvitro.network.schema.Multiplicity;
import de.zalvitro.network.schema.NoEditing;
import de.zalvitro.network.schema.OneWay;
import de.zalvitro.network.schema.RoutingHints;
import de.zalvitro.network.schema.ThatEnd;
import de.zalvitro.network.schema.ThisEnd;
import de.zalvitro.network.shapes.ShapeProvider;
import de.zalvitro.network.uiservice.UIUtilities;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Stroke;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * An association type as defined in the entity type
 * definition (annotations <code>OneWay</code>, <code>ThisEnd</code>, <code>ThatEnd</code>,
 * <code>Aggregate</code> or <code>Component</code> in the
 * type description annotations).
 * Slots of this type are <code>AssociationUnary</code> objects
 * for to-one associations and <code>AssociationList</code> objects
 * for to-many associations.
 * <p>
 * The accessor chain of this type keeps both ends of a bidirectional
 * association consistent, maintains the back links of one-way
 * associations, updates aggregations and rejects loops and double links.
 *
 * @param <E> the class of clients (values) allowed at the end of
 * 						this association type.
 *
 */
@SuppressWarnings("ALL")
public class AssociationType<E extends EntityClient> extends SlotType<E> {
		// =================================================
		// instance variables
		// =================================================

	/**
	 * My current clients must be instance of targetClass.
	 */
	final Class<E> targetClass;

	/**
	 * <b>true</b> if I allow an object to be linked to
	 * itself. By default (i e <b>false</b>) such links
	 * are disallowed.
	 */
	private final boolean allowsLoops;

	/**
	 * <b>true</b> if I allow chains of slots with the same
	 * association type that can refer in a cyclic fashion
	 * to the same slot.
	 */
	private final boolean allowsCycles;

	/**
	 * <b>true</b> if the slot of my type only supports
	 * one-way relationships targeted at the other end
	 * of this connection.
	 */
	private boolean isOneWay;


	/**
	 * (combination of my font and color elements, for the end labels)
	 */
	private final Font font;
	/**
	 * Decoded from the label look; when it is null, paintAssocEnd draws no label for this end.
	 */
	private final Color labelColor;
	/**
	 * How far along the line from its end the label sits; paintAssocEnd drops to 5 when the line
	 * is shorter than twice this value.
	 */
	private final int labelDistance;

	/**
	 * (distance between the label box and the line)
	 */
	double labelOffset;

	/**
	 * (combination of my stroke and line color elements, for the graphic connection)
	 */
	private final Color lineColor;

	/**
	 * Null when the line width is zero or less, or its color decodes to null; then no line is
	 * drawn unless the path carries a custom stroke.
	 */
	private final BasicStroke stroke;

	/**
	 * Created lazily by highlightingStroke() and then reused.
	 */
	private BasicStroke highlightingStroke;

	/**
	 * (assoc end symbol, or null)
	 */
	private final Outline assocEndSymbol;

	private final RoutingHints routingHints;

	/**
	 * The accessor below all association decorators, set in createAccessorChain and recomputed in
	 * doSetNotUpdating. The other end's BothEndAccessor writes into this type's slots through it,
	 * so those mirrored writes skip the double, loop and mirroring steps and do not bounce back.
	 */
	SlotAccessor basicAccessor;

	/*
	 nur dann wird dieser Wert belegt, wenn man auch eine
	 Rueckwaertsverbindung aktualisieren will
	*/

	private AssociationType<? extends EntityClient> targetAssociationType;


	// =================================================
	// instance creation
	// =================================================

		/**
		 * Interpret a ThisEnd or ThatEnd type definition
		 * annotation.
		 */
	AssociationType(Field f, EntityType<? extends EntityClient> type, Class<E> typeParam,
									Multiplicity mult, boolean loopsOk, boolean cyclesOk, LabelLook labelInfo, Line lineInfo,
									Contour symbol, NoEditing edit, boolean updating,RoutingHints routingHints) {

			super(f, type, mult, edit, updating);

			targetClass = typeParam;
			targetAssociationType = null;
			allowsLoops = loopsOk;
			allowsCycles = cyclesOk;
			isOneWay = false;
			// Label settings are decoded on their own, so a label can show even when no line is
			// drawn.
			labelColor = ColorValue.decode(labelInfo.color());
			font = Font.decode(labelInfo.font());
			labelDistance = labelInfo.distance();
			// Either a non-positive width or an undecodable color turns the line off completely
			// and leaves the label tight against the line.
			if (lineInfo.width() <= 0 || ColorValue.decode(lineInfo.color()) == null) {
					stroke = null;
					lineColor = null;
					labelOffset = 0;
		 } else {
				float w = lineInfo.width();
				lineColor = ColorValue.decode(lineInfo.color());
				float[] dash = lineInfo.dash();
				// An empty dash array gives a solid line; otherwise the pattern starts at phase 0.
				if (dash.length == 0) {
						stroke = new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
			 } else {
						stroke = new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f, dash, 0.0f);
				}
				// Pads the label box by a fixed 2 plus half the line width, e.g. width 3 gives 2 +
				// 1.5 = 3.5 on each side.
				labelOffset = LABEL_OFFSET + w/2;
		 }
			highlightingStroke = null;
			// An unknown shape name yields null, and this end then has no symbol.
			Shape shape = ShapeProvider.shape(symbol.shape());
			if (shape == null) {
					assocEndSymbol = null;
		 } else {
				Line line = symbol.border();
				assocEndSymbol =
						new Outline(shape, ColorValue.decode(symbol.color()),
									line.width(), ColorValue.decode(line.color()), line.dash());
				assocEndSymbol.setSize(symbol.width(), symbol.height());
		 }
			this.routingHints = routingHints;
	}

	/**
	 * Interpret a OneWay type definition annotation.
	 */
	AssociationType(Field f, EntityType<? extends EntityClient> type, Class<E> typeParam,OneWay typeInfo) {
			this(f, type, typeParam, typeInfo.mult(),
				typeInfo.allowsLoops(), typeInfo.allowsCycles(), typeInfo.labelLook(), typeInfo.line(), typeInfo.symbol(), typeInfo.edit(),
					typeInfo.updatingByDefault(),typeInfo.routingHints());

			// Set after the delegating call, because that constructor always sets it to false.
			isOneWay = true;
	}

	/**
	 * attach a slot to some instance
	 */
	Association<E> createSlotFor(Entity<?> e) {
			// A multiple multiplicity gets a list slot, any other gets a single-value slot.
			Association<E> assoc = multiplicity.isMultiple() ? new AssociationList<E>(e, this) :
					new AssociationUnary<E>(e, this);
		 try {
				// Stores the slot in the client's field by reflection; on an access failure it
				// only logs, and the slot is still returned but not reachable through the field.
				slotField.set(e.client(), assoc);
			} catch (IllegalAccessException ex) {
				NetworkApplication.getLogger().log(Level.SEVERE, "Cannot initialize association for " + slotFieldName(), ex);
			}
			return assoc;
	}

	@Override
	Class classOfValues() {
			return targetClass;
	}


	// =================================================
	// operations
	// =================================================

	void releaseAssociation(Association<E> assoc) {
			assoc.clear();
			assoc.releaseIncompleteness();
	}

	/*
		Access/manipulate the slot
		apply the slot constraints (both ends, aggregation, one-way, loops, double)
	 */

		protected void createAccessorChain() {
			// The parent builds the basic accessor first; it is recorded before any association
			// decorator wraps it.
			super.createAccessorChain();

		basicAccessor = accessor;

		// Each wrap becomes the new outer layer, so the layers added later run first on every
		// call.
		if (this instanceof ASAsymmetric || this instanceof ASSymmetric) {
				accessor = new BothEndAccessor<E>(accessor);
		}

			if (this instanceof ASAggregate) {
					accessor = new AggregationAccessor<E>(accessor);
			}

		if (isOneWay) {
					accessor = new OneWayAccessor<E>(accessor);
		}

		// A loop is only possible when the owner and target classes are related by assignment, so
		// the check is added just then and only when loops are not allowed.
		if (typesAllowLoops() && !allowsLoops) {
				accessor = new PreventLoopsAccessor<E>(accessor);
		}

			// Always added last, so the double check is the first step of every call.
			accessor = new PreventDoubleAccessor<E>(accessor);
		}

	boolean isOneWay() {
			return isOneWay;
	}

	void doSetNotUpdating(boolean notUpdating) {
			// The parent may rebuild the chain, so basicAccessor has to be found again afterwards.
			super.doSetNotUpdating(notUpdating);

			// Backlink-accessors must not be ignored here,
		// hence skip through all association-specific accessors:
		SlotAccessor accs;
			// The walk stops at the first accessor that is not one of the four types listed in
			// isAssociationAccessor; for a one-way type that is the OneWayAccessor, so writes
			// through basicAccessor still keep back links.
			for(accs = accessor; isAssociationAccessor(accs); accs = accs.nextAccessor) {}
		basicAccessor = accs;
	}

	private boolean typesAllowLoops() {
			// For example, an owner class and a target class where one extends the other give
			// true; two unrelated classes give false.
			return entityType.clientClass().isAssignableFrom(targetClass) ||
					targetClass.isAssignableFrom(entityType.clientClass());
	}

	private boolean isAssociationAccessor(SlotAccessor<?> a) {
			// Compares exact classes, so subclasses of these accessors and the OneWayAccessor are
			// not counted.
			return  a.getClass() == BothEndAccessor.class || a.getClass() == AggregationAccessor.class ||
					a.getClass() == PreventDoubleAccessor.class || a.getClass() == PreventLoopsAccessor.class;
	}

	/**
	 * Looks up the slot of ec's entity that belongs to the other end; it needs
	 * targetAssociationType to be set.
	 */
	protected Association<? extends EntityClient> inverseEndFor(EntityClient ec) {
			return ec.e().associationFor(targetAssociationType);
	}

	ImageIcon icon() {
			return ASSOC_ICON;
	}

	public BasicStroke highlightingStroke(){
			// Needs a non-null stroke; the highlight is 3 units wider, e.g. width 2 gives 5.
			if(highlightingStroke == null) highlightingStroke = new BasicStroke(stroke.getLineWidth() + 3.0f);
			return highlightingStroke;
	}

	RoutingHints getRoutingHints() {
			return routingHints;
	}

	String toolTipText() {
			return "... " + Network.simpleClassName(targetClass) + " " + super.toolTipText();
	}

	public String toString() {
			return "Association " + entityType.name() + "." + slotFieldName() + " -> " + Network.simpleClassName(targetClass);
	}

		/*
		Definition-time consistency checking with inverse end
	 */

		void connectToInverseEnd() {}

	void doConnectToInverseEnd(InverseEndAccessor here, InverseEndAccessor there) {
			// Reads the other end's field name from this field's annotation of the kind given by
			// here.
			String otherEnd = here.otherEnd(slotField);
			EntityType<E> targetType = network().typeOf(targetClass);
			targetAssociationType = targetType.declaredAssociationTypeNamed( otherEnd );
		// Fails when the target type declares no association of that name.
		if (targetAssociationType == null) {
				throw new EntityTypeDefinitionError(entityType.clientClass(), slotFieldName(), "has wrongly defined '" + otherEnd + "' as other end of association");
		}
			// The other end must carry the annotation kind given by there; a missing annotation
			// gives null and a definition error.
			String backLink = there.otherEnd(targetAssociationType.slotField);
		if (backLink == null) {
				throw new EntityTypeDefinitionError(entityType.clientClass(), slotFieldName(), "expects @" + there.name() + " at the other end of the association");
		}
		// The other end must name this field back and point at exactly this client class; the
		// class comparison is by identity, so a subclass or superclass does not match.
		if (!(slotFieldName().equals(backLink) && targetAssociationType.targetClass == entityType.clientClass())) {
			throw new EntityTypeDefinitionError(entityType.clientClass(), slotFieldName(), "expects other end of association to refer back to " + slotFieldName());
		}
	}

	/**
	 * Maps each association annotation kind to a way of reading its otherEnd value from a field.
	 */
	enum InverseEndAccessor {
			ThisEnd, ThatEnd, Aggregate, Component;

			/**
			 * The other end named by the field's annotation, or null if the field lacks it.
			 */
			String otherEnd(Field field) {
					try {
							switch (this) {
									case ThisEnd:
											return field.getAnnotation(ThisEnd.class).otherEnd();
									case ThatEnd:
											return field.getAnnotation(ThatEnd.class).otherEnd();
									case Aggregate:
											return field.getAnnotation(Aggregate.class).otherEnd();
									case Component:
											return field.getAnnotation(Component.class).otherEnd();
									default:
											return null;
							}
					} catch (NullPointerException ex) {
							return null;
					}
			}
	}

	final boolean isInstanceOfTargetClass(EntityClient target) {
			return this.targetClass.isInstance(target);
	}


	boolean isImportantForLayout() {
			// True when either end draws a line; it reads the other end, so targetAssociationType
			// must be set.
			return stroke != null ||
					this.getTargetAssociationType().stroke != null;
	}

	boolean isPartOfAggregation() {
			return false;
	}

	/**
	 * A thin stroke of width 1, drawn 4 units on and 4 units off.
	 */
	static final Stroke SUBSTITUTE_STROKE = new BasicStroke(
			1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, new float[] {4.0f, 4.0f}, 0);

	void possiblyCustomizePathPaint(EntityLayout sourceNodeLayout, AssociationPath path) {
			EntityClient<?> sourceClient = sourceNodeLayout.getClient();
			ColorAndStroke colorAndStroke = null;
		// Only a source client implementing LinkPaintCustomizer can supply custom paint for this
		// path's color index; otherwise null is passed to the path.
		if (sourceClient instanceof LinkPaintCustomizer) {
				colorAndStroke = ((LinkPaintCustomizer) sourceClient).customLinkPaint(this, sourceNodeLayout, path.colorIndex);
		}
			path.setCustomLinkPaint(colorAndStroke);
	}

	void paintAssoc(Graphics2D g2, boolean isLinking, AssociationPath assocPath) {
			// Draws the line and only this end's decorations; paintAssocEnds draws both ends.
			paintAssocLine(g2, assocPath);
			paintAssocEnd(g2, isLinking, assocPath.startPos, assocPath.endPos, assocPath.startAngle, assocPath.endAngle);
	}

	final void paintAssocLine(Graphics2D g2, AssociationPath assocPath) {
			Stroke customStroke = assocPath.customLinkStroke();
			Color customColor = assocPath.customLinkColor();
		// The path's custom stroke and color win over this type's; with neither a stroke nor a
		// custom stroke nothing is drawn. The old stroke is put back, but the color is left
		// changed.
		if (stroke != null || customStroke != null) {
				Stroke currentStroke = g2.getStroke();
				g2.setStroke(customStroke != null? customStroke : stroke);
				g2.setColor(customColor != null? customColor : lineColor);
				g2.draw(assocPath.path);
				g2.setStroke(currentStroke);
		}
	}

	final void paintAssocEnds(Graphics2D g2, boolean isLinking, AssociationPath assocPath) {
			paintAssocEnd(g2, isLinking, assocPath.startPos, assocPath.endPos, assocPath.startAngle, assocPath.endAngle);
			// The other end is painted with points and angles swapped, so its label sits near
			// endPos and its symbol at startPos.
			targetAssociationType.paintAssocEnd(g2, isLinking, assocPath.endPos, assocPath.startPos, assocPath.endAngle, assocPath.startAngle);
	}

	private static final int LABEL_OFFSET = 2;

	/**
	 * Places this end's label near from, offset along angle alpha, and draws the end symbol at to,
	 * turned by omega.
	 */
	private void paintAssocEnd(Graphics2D g2, boolean isLinking, Point from, Point to, double alpha, double omega) {
		if (labelColor != null) {
				g2.setColor(labelColor);
				g2.setFont(UIUtilities.uiFont(font));
				FontMetrics metrics = g2.getFontMetrics();
				// The label box includes labelOffset of padding on every side.
				double w = SwingUtilities.computeStringWidth(metrics, label()) + 2*labelOffset;
				double h = metrics.getAscent() + 2*labelOffset;
				// shift the label box so that it lies beside the line instead of across it
				double a = Math.sqrt((h*h)/4 + (w * w)/4);
				double beta = Math.asin((h/2) / a);
				// Negative angles are moved up by pi so both branches work on 0 to pi; the offset
				// is turned back at the sign check below.
				double alphaNorm = (alpha < 0)? Math.PI + alpha : alpha;
				double dx,dy;
			// Picks the box corner that would cross the line. For example, alphaNorm 3pi/4 with a
			// ≈ 20.62, beta ≈ 0.245 gives gamma pi/4, k ≈ 17.7 and dx = dy ≈ -12.5.
			if (alphaNorm > Math.PI/2) {
					double gamma = alphaNorm - Math.PI/2;
					double k = Math.cos(gamma - beta)*a;
					dx = -Math.cos(gamma) * k;
					dy = -Math.sin(gamma) * k;
			} else {
					// For a horizontal line, alphaNorm 0 gives gamma pi/2 and k = h/2, so dx ≈ 0
					// and dy = h/2: the box moves down by half its height.
					double gamma = Math.PI/2 - alphaNorm;
					double k = Math.sin(beta + alphaNorm)*a;
					dx = -Math.cos(gamma) * k;
					dy = Math.sin(gamma) * k;
			}
			// Undoes the earlier pi shift, e.g. alpha -pi/4 turns dx = dy ≈ -12.5 into 12.5.
			if (alpha < 0) {
					dx = -dx;
					dy = -dy;
			}
				int dist;
			if (from.distance(to) < 2*labelDistance) {
					dist = 5;
			} else {
					dist = labelDistance;
			}
				// The box center goes to the offset point; x is moved by half the width, and y by
				// half the height and the descent, to give the text baseline.
				g2.drawString(label(),
					(float) (from.x + dist*Math.cos(alpha) + labelOffset - w/2 + dx),
					(float) (from.y + dist*Math.sin(alpha) - labelOffset + h/2 + dy - metrics.getDescent()));
		}
			if (assocEndSymbol != null) {
					// The symbol is turned a quarter turn from the line angle at its end.
					assocEndSymbol.render(g2, to.x, to.y, omega + Math.PI/2);
			}
	}

	AssociationType<? extends EntityClient> getTargetAssociationType() {
			return targetAssociationType;
	}

		void setTargetAssociationType(AssociationType<? extends EntityClient> targetAssociationType) {
			// Sets the other end with none of the checks done in doConnectToInverseEnd.
			this.targetAssociationType = targetAssociationType;
		}

		/* accessors stacked in the chain */

	private class BothEndAccessor<E extends EntityClient> extends SlotAccessor<E> {

			private BothEndAccessor(SlotAccessor<E> next) {
					super(next);
			}

			@Override
			final void fillFrom(Slot<E> slot, Slot<E> thatSlot) {
					// The chain does not expect this call; with assertions on, any call fails.
					assert false;
			}

			@Override
			final void set(Slot<E> slot, E client) {
					Association<? extends EntityClient> otherEnd = inverseEndFor(client);
					// Only checked with assertions on; the outer double check normally rejects an
					// existing link before this point.
					assert !slot.contains(client) && !otherEnd.contains(slot.client());
					otherEnd.checkOverflow(1);
					// Clearing first unlinks the clients currently held from their own other ends.
					clear(slot);
					nextAccessor.set(slot, client);
					targetAssociationType.basicAccessor.add(otherEnd, slot.client());
			}

			@Override
			final E set(Slot<E> slot, int index, E client) {
					Association<? extends EntityClient> otherEnd = inverseEndFor(client);
					assert !slot.contains(client) && !otherEnd.contains(slot.client());
					otherEnd.checkOverflow(1);
					// Removing by index also unlinks the old client's other end; the new client
					// then goes into the same position.
					E removed = remove(slot, index);
					nextAccessor.add(slot, index, client);
					targetAssociationType.basicAccessor.add(otherEnd, slot.client());
					return removed;
			}

			@Override
			final boolean add(Slot<E> slot, E client) {
					Association<? extends EntityClient> otherEnd = inverseEndFor(client);
					assert !slot.contains(client) && !otherEnd.contains(slot.client());
					otherEnd.checkOverflow(1);
					boolean changed = nextAccessor.add(slot, client);
					targetAssociationType.basicAccessor.add(otherEnd, slot.client());
					return changed;
			}

			@Override
			final void add(Slot<E> slot, int index, E client) {
					Association<? extends EntityClient> otherEnd = inverseEndFor(client);
					assert !slot.contains(client) && !otherEnd.contains(slot.client());
					otherEnd.checkOverflow(1);
					nextAccessor.add(slot, index, client);
					targetAssociationType.basicAccessor.add(otherEnd, slot.client());
			}

			@Override
			final boolean addAll(Slot<E> slot, Collection<? extends E> clients) {
				// Capacity on every other end is checked before any link is made, so an overflow
				// stops the whole batch before anything changes.
				for (EntityClient ec : clients) {
						Association<? extends EntityClient> otherEnd = inverseEndFor(ec);
						assert !slot.contains(ec) && !otherEnd.contains(slot.client());
						inverseEndFor(ec).checkOverflow(1);
					}
					boolean changed = nextAccessor.addAll(slot, clients);
				// Other ends are updated only when this slot actually changed.
				if (changed) {
						EntityClient me = slot.client();
						for (EntityClient ec : clients) {
								targetAssociationType.basicAccessor.add(inverseEndFor(ec), me);
					 }
				}
					return changed;
			}

			@Override
			final boolean addAll(Slot<E> slot, int index, Collection<? extends E> clients) {
				for (E ec : clients) {
						Association<? extends EntityClient> otherEnd = inverseEndFor(ec);
						assert !slot.contains(ec) && !otherEnd.contains(slot.client());
						inverseEndFor(ec).checkOverflow(1);
					}
					boolean changed = nextAccessor.addAll(slot, index, clients);
				if (changed) {
						EntityClient me = slot.client();
						for (EntityClient ec : clients) {
								targetAssociationType.basicAccessor.add(inverseEndFor(ec), me);
					 }
				}
					return changed;
			}

			@Override
			final void clear(Slot<E> slot) {
					EntityClient me = slot.client();
					// Other ends are unlinked while the slot still holds its clients, since the
					// loop needs them.
					for (EntityClient ec : slot) {
							targetAssociationType.basicAccessor.remove(inverseEndFor(ec), me);
				 }
					nextAccessor.clear(slot);
			}

			@Override
			final boolean remove(Slot<E> slot, E client) {
					// The other end is unlinked first; the result is this slot's own removal
					// result.
					targetAssociationType.basicAccessor.remove(inverseEndFor(client), slot.client());
					return nextAccessor.remove(slot, client);
			}

			@Override
			final E remove(Slot<E> slot, int index) {
					// This slot is changed first here, because the client to unlink is known only
					// after removal.
					E removed = nextAccessor.remove(slot, index);
				assert removed != null;
				targetAssociationType.basicAccessor.remove(inverseEndFor(removed), slot.client());
				return removed;
			}

			@Override
			final List<E> removeAll(Slot<E> slot, Collection<?> collection) {
					List<E> removed = nextAccessor.removeAll(slot, collection);
					// Only clients that were actually removed are unlinked on their side.
					for (E client : removed) {
							targetAssociationType.basicAccessor.remove(inverseEndFor(client), slot.client());
					}
					return removed;
			}
	}

	/**
	 * For one-way links, keeps on each target entity a back link to the owning entity: added when
	 * the target enters the slot and removed when it leaves.
	 */
	private class OneWayAccessor<E extends EntityClient> extends SlotAccessor<E> {

			private OneWayAccessor(SlotAccessor<E> next) {
					super(next);
			}

			@Override
			final void fillFrom(Slot<E> slot, Slot<E> thatSlot) {
					assert false;
			}

			@Override
			final void set(Slot<E> slot, E client) {
				// Setting the value already held changes nothing and touches no back link.
				if (slot.get() == client) return;
				E previous = slot.get();
				nextAccessor.set(slot, client);
				// The old target loses its back link only after the slot has changed; an empty
				// slot has no old target.
				if (previous != null) previous.e().removeBackLinkFor((Entity) slot.slotOwner);
				client.e().addBackLinkFor((Entity) slot.slotOwner);
			}

			@Override
			final E set(Slot<E> slot, int index, E client) {
				// Returns null when the index already holds this client, as though nothing was
				// replaced.
				if (slot.get(index) == client) return null;
					E result = nextAccessor.set(slot, index, client);
				if (result != null) result.e().removeBackLinkFor((Entity) slot.slotOwner);
				client.e().addBackLinkFor((Entity) slot.slotOwner);
				return result;
			}

			@Override
			final boolean add(Slot<E> slot, E client) {
					boolean result = nextAccessor.add(slot, client);
				client.e().addBackLinkFor((Entity) slot.slotOwner);
				return result;
			}

			@Override
			final void add(Slot<E> slot, int index, E client) {
					nextAccessor.add(slot, index, client);
				client.e().addBackLinkFor((Entity) slot.slotOwner);
			}

			@Override
			final boolean addAll(Slot<E> slot, Collection<? extends E> clients) {
					boolean result = nextAccessor.addAll(slot, clients);
				for (E client : clients) {
						client.e().addBackLinkFor((Entity) slot.slotOwner);
				}
				return result;
			}

			@Override
			final boolean addAll(Slot<E> slot, int index, Collection<? extends E> clients) {
					boolean result = nextAccessor.addAll(slot, index, clients);
				for (E client : clients) {
						client.e().addBackLinkFor((Entity) slot.slotOwner);
				}
				return result;
			}

			@Override
			final void clear(Slot<E> slot) {
				// Back links are removed before clearing, while the slot still lists its targets.
				for (E client : slot) {
						client.e().removeBackLinkFor((Entity) slot.slotOwner);
				}
					nextAccessor.clear(slot);
			}

			@Override
			final boolean remove(Slot<E> slot, E client) {
					boolean clientWasRemoved = nextAccessor.remove(slot, client);
				// Removes the back link only if the slot really held the client.
				if (clientWasRemoved) client.e().removeBackLinkFor((Entity) slot.slotOwner);
				return clientWasRemoved;
			}

			@Override
			final E remove(Slot<E> slot, int index) {
					E removed = nextAccessor.remove(slot, index);
					removed.e().removeBackLinkFor((Entity) slot.slotOwner);
					return removed;
			}

			@Override
			final List<E> removeAll(Slot<E> slot, Collection<?> collection) {
					List<E> removed = nextAccessor.removeAll(slot, collection);
				for (E client : removed) {
						client.e().removeBackLinkFor((Entity) slot.slotOwner);
				}
				return removed;
			}
	}

	/**
	 * Rejects adding a client the slot already holds, with an IllegalArgumentException carrying
	 * the localized ERROR-DoubleLink message; removals pass straight through.
	 */
	private class PreventDoubleAccessor<E extends EntityClient> extends SlotAccessor<E> {

			private PreventDoubleAccessor(SlotAccessor<E> next) {
					super(next);
			}

			@Override
			final void fillFrom(Slot<E> slot, Slot<E> thatSlot) {
					assert false;
			}

			@Override
			final void set(Slot<E> slot, E client) {
				// Re-setting the held value returns early, so it is not reported as a double.
				if (slot.get() == client) return;
				nextAccessor.set(slot, client);
			}

			@Override
			final E set(Slot<E> slot, int index, E client) {
				// The same client at the same index is a no-op returning null; the same client at
				// another index is rejected.
				if (slot.get(index) == client) return null;
					checkForDoubles(slot, client);
					return nextAccessor.set(slot, index, client);
			}

			@Override
			final boolean add(Slot<E> slot, E client) {
					checkForDoubles(slot, client);
					return nextAccessor.add(slot, client);
			}

			@Override
			final void add(Slot<E> slot, int index, E client) {
					checkForDoubles(slot, client);
					nextAccessor.add(slot, index, client);
			}

			@Override
			final boolean addAll(Slot<E> slot, Collection<? extends E> clients) {
				// Every client is checked against the current contents before any is added, so one
				// existing link rejects the whole batch.
				for (E client : clients) {
						checkForDoubles(slot, client);
					}
					return nextAccessor.addAll(slot, clients);
			}

			@Override
			final boolean addAll(Slot<E> slot, int index, Collection<? extends E> clients) {
				for (E client : clients) {
						checkForDoubles(slot, client);
					}
					return nextAccessor.addAll(slot, index, clients);
			}

			@Override
			final void clear(Slot<E> slot) {
					nextAccessor.clear(slot);
			}

			@Override
			final boolean remove(Slot<E> slot, E client) {
					return nextAccessor.remove(slot, client);
			}

			@Override
			final E remove(Slot<E> slot, int index) {
					return nextAccessor.remove(slot, index);
			}

			@Override
			final List<E> removeAll(Slot<E> slot, Collection<?> collection) {
					return nextAccessor.removeAll(slot, collection);
			}

			private void checkForDoubles(Slot<E> slot, E client) {
				if (slot.contains(client)) {
						throw new IllegalArgumentException(
								client.e().application().i18n("ERROR-DoubleLink",
										client, slot.slotType, slot.slotOwner));
					}
			}
	}

	/**
	 * Rejects linking an entity to itself with the localized ERROR-IllegalLoop message; it is only
	 * in the chain when the types allow loops and the definition forbids them.
	 */
	private class PreventLoopsAccessor<E extends EntityClient> extends SlotAccessor<E> {

			private PreventLoopsAccessor(SlotAccessor<E> next) {
					super(next);
			}

			@Override
			final void fillFrom(Slot<E> slot, Slot<E> thatSlot) {
					assert false;
			}

			@Override
			final void set(Slot<E> slot, E client) {
				checkForLoop(slot, client);
				nextAccessor.set(slot, client);
			}

			@Override
			final E set(Slot<E> slot, int index, E client) {
				checkForLoop(slot, client);
					return nextAccessor.set(slot, index, client);
			}

			@Override
			final boolean add(Slot<E> slot, E client) {
				checkForLoop(slot, client);
				return nextAccessor.add(slot, client);
			}

			@Override
			final void add(Slot<E> slot, int index, E client) {
				checkForLoop(slot, client);
					nextAccessor.add(slot, index, client);
			}

			@Override
			final boolean addAll(Slot<E> slot, Collection<? extends E> clients) {
				for (E client : clients) {
						checkForLoop(slot, client);
					}
					return nextAccessor.addAll(slot, clients);
			}

			@Override
			final boolean addAll(Slot<E> slot, int index, Collection<? extends E> clients) {
				// The whole batch is checked first, so a single self-link stops it before anything
				// is added.
				for (E client : clients) {
						checkForLoop(slot, client);
					}
					return nextAccessor.addAll(slot, index, clients);
			}

			@Override
			final void clear(Slot<E> slot) {
					nextAccessor.clear(slot);
			}

			@Override
			final boolean remove(Slot<E> slot, E client) {
					return nextAccessor.remove(slot, client);
			}

			@Override
			final E remove(Slot<E> slot, int index) {
					return nextAccessor.remove(slot, index);
			}

			@Override
			final List<E> removeAll(Slot<E> slot, Collection<?> collection) {
					return nextAccessor.removeAll(slot, collection);
			}

			private void checkForLoop(Slot<E> slot, E client) {
				// Compares entities by identity: the client's entity against the slot owner.
				if (slot.slotOwner == client.e()) {
						throw new IllegalArgumentException(client.e().application().i18n(
								"ERROR-IllegalLoop", client, slot.slotType));
					}
			}
	}

	/**
	 * Tells the owning entity of component changes after the inner chain has changed the slot;
	 * added components are reported together with the other end's isBelow setting.
	 */
	private class AggregationAccessor<E extends EntityClient> extends SlotAccessor<E> {

			private AggregationAccessor(SlotAccessor<E> next) {
					super(next);
			}

			@Override
			final void fillFrom(Slot<E> slot, Slot<E> thatSlot) {
					assert false;
			}

			@Override
			final void set(Slot<E> slot, E client) {
				// Setting the value already held reports nothing; otherwise the old and new
				// components are reported separately.
				if (slot.get() == client) return;
					E previous = slot.get();
					nextAccessor.set(slot, client);
					updateComponentRemoved(slot, previous);
					updateComponentAdded(slot, client);
			}

			@Override
			final E set(Slot<E> slot, int index, E client) {
				if (slot.get(index) == client) return null;
					E result = nextAccessor.set(slot, index, client);
					updateComponentRemoved(slot, result);
					updateComponentAdded(slot, client);
					return result;
			}

			@Override
			final boolean add(Slot<E> slot, E client) {
					boolean result = nextAccessor.add(slot, client);
				updateComponentAdded(slot, client);
				return result;
			}

			@Override
			final void add(Slot<E> slot, int index, E client) {
					nextAccessor.add(slot, index, client);
				updateComponentAdded(slot, client);
			}

			@Override
			final boolean addAll(Slot<E> slot, Collection<? extends E> clients) {
					boolean result = nextAccessor.addAll(slot, clients);
				updateComponentsAdded(slot, clients);
				return result;
			}

			@Override
			final boolean addAll(Slot<E> slot, int index, Collection<? extends E> clients) {
					boolean result = nextAccessor.addAll(slot, index, clients);
					((Entity) slot.slotOwner).componentsAdded(clients, areComponentsBelow());
					return result;
			}

			@Override
			final void clear(Slot<E> slot) {
				// An empty slot reports nothing; otherwise the contents are copied first, because
				// the report is made after the slot is emptied.
				if (!slot.isEmpty()) {
						ArrayList<E> copy = new ArrayList(slot);
						nextAccessor.clear(slot);
						updateComponentsRemoved(slot, copy);
					}
			}

			@Override
			final boolean remove(Slot<E> slot, E client) {
					boolean changed = nextAccessor.remove(slot, client);
					// Reported only when something was actually removed.
					if (changed) {
							updateComponentRemoved(slot, client);
						}
					return changed;
			}

			@Override
			final E remove(Slot<E> slot, int index) {
					E result = nextAccessor.remove(slot, index);
					updateComponentRemoved(slot, result);
					return result;
			}

			@Override
			final List<E> removeAll(Slot<E> slot, Collection<?> clients) {
					List<E> removed = nextAccessor.removeAll(slot, clients);
				// Reported only for clients that were really removed, and only when there are any.
				if (!removed.isEmpty()) {
						updateComponentsRemoved(slot, removed);
					}
					return removed;
			}

			private void updateComponentsAdded(Slot<E> slot, Collection<? extends E> clients) {
					((Entity) slot.slotOwner).componentsAdded(clients, areComponentsBelow());
			}

			private void updateComponentAdded(Slot<E> slot, E client) {
					((Entity) slot.slotOwner).componentsAdded(Collections.singleton(client), areComponentsBelow());
			}

			private void updateComponentsRemoved(Slot<E> slot, List<E> removed) {
					((Entity) slot.slotOwner).componentsRemoved(removed);
			}

			private void updateComponentRemoved(Slot<E> slot, E client) {
				// A null previous value, as in an empty single-value slot, is not reported.
				if (client != null) {
						((Entity) slot.slotOwner).componentsRemoved(Collections.singleton(client));
					}
			}

			private boolean areComponentsBelow() {
				// Casts the other end to ASComponent, so an aggregation's other end must be of
				// that type.
				return ((ASComponent) getTargetAssociationType()).isBelow();
			}

	}
}
