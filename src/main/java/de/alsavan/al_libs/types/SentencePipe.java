package de.alsavan.al_libs.types;

import com.uea.stemmer.UEALite;

import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.types.Instance;
import edu.umass.cs.mallet.base.types.LabelAlphabet;
import edu.umass.cs.mallet.base.types.LabelSequence;
import edu.umass.cs.mallet.base.types.Token;
import edu.umass.cs.mallet.base.types.TokenSequence;

/**
 * A pipe that splits a sequence of tokens into lists of Token objects 
 * and associated POS tag as well as orthography features. 
 */

public class SentencePipe extends Pipe  {
    
    // the dummy label, mapped to the outside label
    private static String dummyLabel = "X";

    // the outside label
    private static String outsideLabel = "O";
    
    // the stemmer applied (see UEALite)
    UEALite stemmer = new UEALite();

    // whether to stem or not
    boolean doStemming;

    
    /** Constructor. Only initializes construction parameters.
     * @param stemming whether to stem sentences or not 
     * @see com.uea.stemmer.UEALite */

    public SentencePipe(boolean stemming) {
	// No data alphabet is set; the target alphabet is a fresh LabelAlphabet that grows as labels
	// are added.
	super(null, LabelAlphabet.class);
	doStemming = stemming;
    }
    
    
    /** Creates the necessary processing chain for a given instance (sentence).
     * @param carrier the instance with the data to process, i.e. a sequence of
     * tokens in the form "<tok1|POS1> <tok2|POS2> ..."
     * @return the modified instance with data in the form
     * of a token sequence that contains also POS and orthography features 
     * for each token. */

    public Instance pipe(Instance carrier) {
	
	// the data, i.e. a string (NOT a token sequence)
	String data = (String) carrier.getData();

        // Trimming first keeps a leading blank from producing an empty first element.
        String dataarray[] = data.trim().split("[\t ]+"); 
        StringBuffer source = new StringBuffer();
        TokenSequence ts = new TokenSequence(dataarray.length);
        LabelSequence ls = new LabelSequence(
              (LabelAlphabet)getTargetAlphabet(),
	      dataarray.length);
	
	// process token sequence
        for (int i = 0; i < dataarray.length; i++) {

            Token t; 	    
            String tokentext = "";
            String labeltext = "";
            
            // An empty element leaves tokentext empty, which then fails the POS check below.
            if (dataarray[i].length() > 0) {

		String parts[] = dataarray[i].split("\\|\\|");
		
		// Each element is "token|POS" optionally followed by "||label"; more than one "||" is
		// rejected.
		if (parts.length > 2)
		    throw new IllegalStateException 
			("Wrong number of info for token: " + data);

		if (parts.length == 2) 
		    labeltext = parts[1];
                                
		tokentext = parts[0];
            }
            
            // The dummy label is trained as the outside label.
            if (labeltext.equals(dummyLabel)) {
		labeltext = outsideLabel;
            }
            
	    // split token and associated POS tag
            String token[] = tokentext.split("\\|");

	    if (token.length != 2)
		throw new IllegalStateException 
		    ("A token has no POS tag: " + data);

            String word;
            if (doStemming) {
		// add appropriate stemmed forms
		word = stemmer.stem(token[0]).getWord();
	    }
            else 
		word = token[0];

            t = new Token(word);
            t.setFeatureValue("W=" + word, 1.0);
            t.setFeatureValue("POS=" + token[1], 1.0);
            t.setText(word);
            
            String shape = word;
            String brief = word;
            
            // Each character maps to a class, so "Ab-3" becomes shape "Aax0".
            shape = shape.replaceAll("[A-Z]", "A");
            shape = shape.replaceAll("[a-z]", "a");
            shape = shape.replaceAll("[0-9]", "0");
            shape = shape.replaceAll("[^A-Za-z0-9]", "x");
            // Runs of one class collapse, so "ABc12" becomes brief "Aa0".
            brief = brief.replaceAll("[A-Z]+", "A");
            brief = brief.replaceAll("[a-z]+", "a");
            brief = brief.replaceAll("[0-9]+", "0");
            brief = brief.replaceAll("[^A-Za-z0-9]+", "x");
            t.setFeatureValue("WC=" + shape, 1.0);
            t.setFeatureValue("BWC=" + brief, 1.0);
            
            source.append(t.getText());
            source.append(" ");
            ts.add(t);
            ls.add(labeltext);  
        }
        
        // Both sequences receive one entry per token, so a mismatch means the label add was
        // refused.
        if (ls.size() != ts.size()) {

            throw new IllegalStateException 
		("A target label was unknown and could thus not be "+
		 "assigned as a label: " + data);
        }

	// Data, target and source are replaced in place and the same instance is returned.
	carrier.setData(ts);
	carrier.setTarget(ls);
	carrier.setSource(source);
	
	return carrier;
    }
    
}
