package de.zalvitro.network;

import java.awt.Point;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/** A client that lives inside an {@link Entity}.
 * @param <T> Shall name the concrete implementation of this interface, e.g.,
 * {@code public class MyClient implements EntityClient<MyClient> {}}. */
public interface EntityClient<T extends EntityClient> {
  /** Sets the entity hosting this client. */
  void setEntity(Entity<T> entity);
  /** The entity by which this client is hosted. */
  Entity<T> e();
  /** Initializes the entity hosting this client. */
  void initializeEntity();
  /** Stores the client-specific data of the entity.
   * @param writer The writer to store the data to
   * @see #loadCustomEntityDataFrom */
  void storeCustomEntityDataTo(XMLStreamWriter writer)
      throws XMLStreamException;
  /** The opposite of {@link #storeCustomEntityDataTo}.
   * @param reader The reader to load the data from
   * @see #storeCustomEntityDataTo */
  void loadCustomEntityDataFrom(XMLStreamReader reader)
      throws XMLStreamException;
  /** Initializes the client for the entity's layout.
   * @param layout Our entity's layout */
  void initializeLayout(EntityLayout layout);
  /** Accepts the user inputs edited for this entity.
   * @param userInputs The user inputs */
  void acceptEntity(UserInputs<T> userInputs);
  /** Updates the client according to a changed slot.
   * @param thatSlot The changed slot */
  void updateSlot(AttributeOrAssociation thatSlot);
  /** Constrains the new desired location of a client in the editor to valid
   * values. By default, no constraint.
   * @param myLayout The client's current layout.
   * @param newLocation The new desired location.
   * @return the same location as the parameter location, but valid by any custom
   * constraint. */
  @SuppressWarnings("unchecked")
  default Point constrainLocation(EntityLayout myLayout, Point newLocation) {
    // Returns the given point unchanged. Implementations may return a corrected point instead of
    // the one passed in.
    return newLocation;
  }
  /** Decides whether routing paths must avoid this client.
   * By default, true.
   * @param myLayout The client's current layout.
   * @return Whether to avoid routing through this client. */
  default boolean isObstacleForRouting(EntityLayout myLayout) { return true; }
}
