/*
 * Base for the selectable routing styles. It supplies localized name and description text, and
 * each subclass creates a per-network worker that implements RoutingPolicyImpl.
 */
package de.zalvitro.network.routing;

import de.zalvitro.network.NetworkLayout;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public abstract class RoutingPolicy {

    protected String i18n(String key) {
        try {
            // Looks up a bundle named after the concrete subclass's package plus ".i18n". A
            // missing bundle or key returns the key itself, such as
            // "RoutingPolicyOrthogonal-NAME".
            ResourceBundle bundle = ResourceBundle.getBundle(getClass().getPackage().getName() + ".i18n");
            return bundle.getString(key);
        } catch (MissingResourceException ex) {
            return key;
        }
    }

    @Override
    public String toString() {
        return i18n(getClass().getSimpleName() + "-NAME");
    }

    public String getDescription() {
        return i18n(getClass().getSimpleName() + "-DESCRIPTION");
    }

    /**
     * Concrete implementations only!
     * @param networkLayout the network in question
     * @return an associated implementation instance
     */
    abstract public RoutingPolicyImpl createRoutingPolicyImpl(NetworkLayout networkLayout);

}
