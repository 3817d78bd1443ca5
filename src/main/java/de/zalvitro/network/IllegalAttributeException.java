package de.zalvitro.network;

/**
 * Exception type to detect errors in Attribute subclasses.
 * Signals in the network editor, that user input for an attribute resulted in an illegal attribute value.
 * The exception message is then used as error text for the tool tip of the erroneous field.
 */
public class IllegalAttributeException extends RuntimeException
{
    /**
     * This constructor calls its superclass equivalent.
     */
    public IllegalAttributeException(String msg)
    {
        // A null or empty message is shown as the generic text "Syntax error" by
        // InputField.checkValue.
        super(msg);
    }
}
