package de.zalvitro.network.schema;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares a string field.
 * 
 */
@Documented 
@Retention(RetentionPolicy.RUNTIME) 
@Target({ElementType.FIELD})
public @interface StringType {
    
    /** the multiplicity of the field values */
    Multiplicity mult() default @Multiplicity(min=1,max=1);
    
    /** what value(s) should a new entity of this type have */
    String[] init() default {};
    
    /**
     * Possible values for contextual input field completion.
     */
    String[] values() default {};
    
    /** Should this field be indexed in memory? */
    boolean isIndexed() default false;
    
    /** value of this field is a key value in the network */
    boolean isKey() default false;
    
    /** Inspector help info */
    String info() default "";

    /** Inspector input field look */
    InputFieldLook inputFieldLook() default @InputFieldLook;
    
    /** An (optional) field group name for formatting the inspector. Adjacent fields of the same group will be grouped. */
    String group() default "";
    
    /**
     * look of the value
     */
    AttributeLook look() default @AttributeLook(color="none");
    
    /** The forbidden editing operations on this field. */
    NoEditing edit() default @NoEditing({});
    
    /** Should this field be updated by imports and links that don't specifically set it? */
    boolean updatingByDefault() default true;

}
