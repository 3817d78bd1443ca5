/*
 * Default base for entity clients. It keeps the Entity handed over by setEntity and returns it
 * from e(), and leaves each lifecycle, layout and custom-data hook empty so subclasses override
 * only what they need.
 */
package de.zalvitro.network;

import java.util.Objects;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public abstract class AbstractEntityClient<T extends EntityClient> implements EntityClient<T> {

    private Entity<T> entity = null;

    @Override
    public void setEntity(Entity<T> e) {
        entity = e;
    }

    @Override
    public Entity<T> e() {
        return entity;
    }

    @Override
    public void storeCustomEntityDataTo(XMLStreamWriter writer) throws XMLStreamException {
        // no custom data per default
    }

    @Override
    public void loadCustomEntityDataFrom(XMLStreamReader reader) throws XMLStreamException {
        // no custom data per default
    }

    @Override
    public void initializeEntity() {
        // no entity initialization per default
    }

    @Override
    public void initializeLayout(EntityLayout myLayout) {
    }

    @Override
    public void acceptEntity(UserInputs<T> inputs) {
    }

    @Override
    public void updateSlot(AttributeOrAssociation slot) {
    }

    /**
     * Equality is final and by identity, so two clients are equal only if they are the same
     * object.
     */
    @Override
    public final boolean equals(Object obj) {
        return this == obj;
    }

    @Override
    public final int hashCode() {
        // The hash mixes in the current entity, which may be null before setEntity, so it changes
        // when setEntity assigns a different entity.
        int hash = 3;
        hash = 41 * hash + Objects.hashCode(this.entity);
        return hash;
    }
}
