package de.alsavan.al_libs.exceptions;

/**
 * exception class for improper format or conversion errors
 * that can occur in PipedText.
 */
public class PipedFormatException extends ALLibsException {
    
    /** Creates a new instance of PipedFormatException */
    public PipedFormatException() {
    }
    
    /**
     * Constructs an instance of <code>PipedFormatException</code> with the specified detail message
     * @param msg the detail message
     */
    public PipedFormatException(String msg) {
        // Thrown for format or conversion problems; catchable as ALLibsException like the other
        // library errors.
        super(msg);
    }
}
