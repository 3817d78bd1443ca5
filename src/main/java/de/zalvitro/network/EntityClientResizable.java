package de.zalvitro.network;

import java.awt.Dimension;

/** An {@link EntityClient} which is resizable within the editor. */
public interface EntityClientResizable<T extends EntityClientResizable>
    extends EntityClient<T> {
  /** Called if an entity whose client implements this interface shall be
   * resized.
   * @param myLayout The layout of the entity.
   * @param newSize The wanted size of the entity. */
  void askForResize(EntityLayout myLayout, Dimension newSize);
}
