package de.alsavan.al_libs.exceptions;

/**
 * exception class for generally errors that can occur in AL_Libs.
 */
public class ALLibsException extends Exception {

    /** Creates a new instance of ALLibsException */
    public ALLibsException() {
    }

    /**
     * Constructs an instance of <code>ALLibsException</code> with the specified detail message
     * @param msg the detail message
     */
    public ALLibsException(String msg) {
        // Passes the message up to Exception so it appears in getMessage() and stack traces.
        super(msg);
    }
}
