package de.alsavan.al_libs.exceptions;

/**
 * exception class for configuration errors.
 */
public class ConfigurationException extends ALLibsException {

    /** Creates a new instance of ConfigurationException */
    public ConfigurationException() {
    }

    /**
     * Constructs an instance of <code>ConfigurationException</code> with the specified detail message
     * @param msg the detail message.
     */
    public ConfigurationException(String msg) {
        // Callers catching ALLibsException also catch this, since it is a subclass.
        super(msg);
    }
}
