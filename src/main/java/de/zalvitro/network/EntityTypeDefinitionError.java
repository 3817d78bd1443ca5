/*
 * An Error raised when an entity type definition is faulty, with a message naming the class and,
 * when given, the slot.
 */
package de.zalvitro.network;

/** Exception class for user's definition misbehavior. */
class EntityTypeDefinitionError extends Error {
  EntityTypeDefinitionError(Class<? extends EntityClient> entityClass, String fieldName, String msg) {
    super("\n   Slot '" + fieldName + "' in class "
        + entityClass.getName() + " " + msg + "!");
  }
  
  /**
   * msg goes directly before the class name with no separator.
   */
  EntityTypeDefinitionError(Class<? extends EntityClient> entityClass, String msg) {
    super(msg + entityClass.getName() + "!");
  }
}
