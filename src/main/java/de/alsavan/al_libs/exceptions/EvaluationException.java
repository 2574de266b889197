package de.alsavan.al_libs.exceptions;

/**
 * exception class for evaluation errors.
 */
public class EvaluationException extends ALLibsException {
    
    /** Creates a new instance of EvaluationException */
    public EvaluationException() {
        // Leaves the detail message null; prefer the message constructor so failures are
        // explainable.
        super();
    }
    
    /**
     * Constructs an instance of <code>EvaluationException</code> with the specified detail message.
     * @param msg the detail message.
     */
    public EvaluationException(String msg) {
        // Subclass of ALLibsException, so generic handlers catch evaluation failures too.
        super(msg);
    }
}
