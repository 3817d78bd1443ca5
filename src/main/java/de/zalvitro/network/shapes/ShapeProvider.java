package de.zalvitro.network.shapes;

import java.awt.Shape;
import java.util.HashMap;

/**
 * A shape provider for defining contours and connectors for network diagrams.
 * Shape providers are created automatically using their default constructor, based on an annotation which refers to their implementation class.
 */
public abstract class ShapeProvider {
    
    /** cached provider instances, one per provider class */
    private static HashMap<Class<? extends ShapeProvider>, ShapeProvider> INSTANCES = new HashMap<>();
    
    /** Creates or reuses the provider instance for the given class and returns a newly created shape. */
    public static Shape shape(Class<? extends ShapeProvider> providerClass) {
        // One provider per class is kept, but createShape runs on every call, so each caller gets
        // its own shape.
        ShapeProvider provider = INSTANCES.get(providerClass);
        if (provider == null) {
            try {
                provider = providerClass.newInstance();
                // Cached only after construction succeeds, so a failed class is tried again on the
                // next call.
                INSTANCES.put(providerClass, provider);
            } catch (InstantiationException | IllegalAccessException ex) {
                ex.printStackTrace();
                // Callers get null here, just as they would for NullShape.
                return null;
            } 
        }
        return provider.createShape();
    }
    
    /** Creates the shape when needed. */
    protected abstract Shape createShape();
    
}
