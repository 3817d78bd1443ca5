/*
 * Describes a slot's reflective field, client, completeness, and value class.
 */
package de.zalvitro.network;

import java.lang.reflect.Field;

public interface AttributeOrAssociation {

  public Field    field();
  public EntityClient client();
  public boolean  isIncomplete();
  public Class    classOfValues();

}
