package de.alsavan.al_libs.types;

import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.types.Alphabet;
import edu.umass.cs.mallet.base.types.Instance;

/**
 * A pipe that just exists to provide dataset instances with necessary alphabets. 
 */

public class TokenDummyPipe extends Pipe  {

    
    /** Constructor. Sets the data and target alphabets.
     * @param input the data alphabet
     * @param output the target alphabet */

    public TokenDummyPipe(Alphabet input, Alphabet output) {
	super.setDataAlphabet(input);
	super.setTargetAlphabet(output);
    }
    
    
    /** Returns the given instance unchanged.
     * @param carrier the instance
     * @return the same instance */

    public Instance pipe(Instance carrier) {
	
	return carrier;
	
    }
    
}
