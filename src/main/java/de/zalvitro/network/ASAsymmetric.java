package de.zalvitro.network;

import de.zalvitro.network.schema.Contour;
import de.zalvitro.network.schema.LabelLook;
import de.zalvitro.network.schema.Line;
import de.zalvitro.network.schema.Multiplicity;
import de.zalvitro.network.schema.NoEditing;
import de.zalvitro.network.schema.RoutingHints;

import java.lang.reflect.Field;

/**
 * An asymmetric association type is one of two distinct ends of an association.
 */
abstract class ASAsymmetric<E extends EntityClient> extends AssociationType<E> {
	/**
	 * Constructor.
	 *
	 * @param field the field from where the associaton type originates
	 * @param owningType the entity type to which this association type belongs
	 * @param entityClass the class of the entities connected via this association type
	 * @param mult multiplicity (number of values)
	 * @param allowsLoops whether this association may be connected to the same entity
	 * @param allowsCycles whether cycles of this association are allowed
	 * @param labelInfo additional info for painting the label near the association path
	 * @param lineInfo additional info for painting the line of the association
	 * @param bendInfo symbol that specifies the appearance of this association end
	 * @param edit defines the availability of editing of this and the inverse association 
	 *        end
	 * @param updatingByDefault whether updating of associated entities and listeners after 
	 * 		changes is enabled by default
	 * @param routingHints specifies measures for effectively layouting compound associations
	 */
	ASAsymmetric(Field field, EntityType<? extends EntityClient> owningType,
			Class<E> entityClass, Multiplicity mult,
			boolean allowsLoops, boolean allowsCycles, LabelLook labelInfo,
			Line lineInfo, Contour bendInfo, NoEditing edit,
			boolean updatingByDefault, RoutingHints routingHints) {
		// Everything is passed through unchanged; the subclasses decide which values come from the
		// annotation and which are fixed.
		super(field, owningType, entityClass, mult, allowsLoops,
			allowsCycles, labelInfo, lineInfo, bendInfo, edit, updatingByDefault,
			routingHints);
	}

	/**
	 * Defines whether updating of associated entities and listeners after changes is enabled 
	 * currently. 
	 *
	 * @param notUpdating false means enable, true means disable
	 */
	@Override
	void setNotUpdating(boolean notUpdating) {
		// The flag goes to both ends, this end first, so the association is switched as a whole.
		// The inverse end must already be connected; before connectToInverseEnd has run,
		// getTargetAssociationType() is still null.
		doSetNotUpdating(notUpdating);
		getTargetAssociationType().doSetNotUpdating(notUpdating);
	}
}
