package de.zalvitro.network;

import de.zalvitro.network.schema.RoutingHints;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * A slot that refers to other entity clients; AssociationList holds many references and
 * AssociationUnary holds at most one.
 */
public abstract class Association<E extends EntityClient> extends Slot<E> {

    Association(SlotOwner owner, SlotType<E> type) {
        super(owner, type);
    }

    @Override
    void release() {
        // The association type does the release, so any bookkeeping it keeps about this
        // association is handled there.
        getAssociationType().releaseAssociation(this);
    }

    /**
     * Returns the AssociationType which apply to this association.
     *
     * @return the AssociationType of this association
     */
    public AssociationType<E> getAssociationType() {
        // Unchecked cast: slotType must be an AssociationType, and fillFromImpl in the subclasses
        // may replace it with another slot's type.
        return (AssociationType<E>) slotType;
    }

    /**
     * Returns whether this Association is a symmetric Association.
     *
     * @return true, if this association is symmetric, false otherwise
     */
    public boolean isSymmetric() {
        return slotType instanceof ASSymmetric;
    }

    /**
     * Returns the RoutingHints at this part of the association. They may help
     * the user to find an Entity.
     * 
     * @return The RoutingHints at this part of the Association.
     */
    public RoutingHints getRoutingHintsHere() {
        return getAssociationType().getRoutingHints();
    }

    /**
     * Returns the RoutingHints at the other part of the association. They may
     * help the user to find an Entity.
     * 
     * @return The RoutingHints at the other part of the Association. Please note, 
     * that the return value is null, if there's no referred AssociationType.
     */
    public RoutingHints getRoutingHintsThere() {
        AssociationType<? extends EntityClient> at = getAssociationType().getTargetAssociationType();
        // Null when the type has no target association type.
        return at == null ? null : at.getRoutingHints();
    }

    @Override
    void storeTo(XMLStreamWriter writer) throws XMLStreamException {
        // Each ref element starts on its own line so the stored XML stays readable.
        writer.writeCharacters("\n");
        writer.writeStartElement("ref");
        writer.writeAttribute("name", slotType.slotFieldName());
        // Writes one "to" element with the id of each referenced entity, in iteration order. An
        // empty association still writes an empty ref element.
        for (E ref : this) {
            Network.writeCharDataElement(writer, "to", ref.e().idToXML());
        }
        writer.writeEndElement();
    }
}
