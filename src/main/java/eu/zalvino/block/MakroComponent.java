/*
 * Marker subtype of EntityClient that declares no members of its own.
 */
package eu.zalvino.block;

import de.zalvitro.network.EntityClient;

public interface MakroComponent<T extends EntityClient<T>> extends EntityClient<T>
{
}
