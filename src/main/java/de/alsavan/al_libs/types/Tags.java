package de.alsavan.al_libs.types;

import de.alsavan.al_libs.exceptions.ALLibsException;

import edu.umass.cs.mallet.base.types.LabelAlphabet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * Stores NER tags to be considered for classfication and selection.
 */

public class Tags {

    private ArrayList tags;

    // IOB || IO 
    public String type = "IO";

    /** Constructor, takes a list of tags as argument. */

    public Tags(ArrayList tags, int fix) {
	// The list is kept as given, not copied, and type stays "IO" whatever the tags are.
	this.tags = tags;
    }

    /** Constructor, initialized from a tag definition file. */ 
 
    public Tags(File f) throws ALLibsException {

	this.tags = new ArrayList();

	try {
	    BufferedReader r = new BufferedReader(new FileReader(f));
	    String line = "";

	    // Empty lines are skipped; any line starting with "B-" switches the type to "IOB".
	    while ((line = r.readLine()) != null) {
		if (line.length() > 0) {
		    if (line.startsWith("B-"))
			this.type = "IOB";
		    this.tags.add(line);
		}
	    }

	    r.close();
	}
	catch (Exception e) {
	    throw new ALLibsException("failed initializing tags object: "+
				      "could not open tag file: "+
				      e.getMessage());
	}
	// An existing file with no non-empty lines is also rejected.
	if (this.tags.size() == 0) {
	    throw new ALLibsException
		("failed initializing tags object: "+
		 "tag file contains no labels");
	}

    }

    /** Returns the mallet alphabet */ 
    public LabelAlphabet getAlphabet() {
	
	// A new alphabet is built on every call, with indices in file order.
	LabelAlphabet la = new LabelAlphabet();
	
	for (int i = 0; i < this.tags.size(); i++) 
	    la.lookupLabel((String) this.tags.get(i), true);

	return la;
    }
    
    
    /** 
     * Returns the tags as a String array 
     */

    public String[] getTags() {
	return (String[]) this.tags.toArray
	    (new String[this.tags.size()]);
    }

    /** 
     * Returns the number of tags 
     */

    public int nrTags() { return this.tags.size(); }
    
    
    /** 
     * Returns true if a given tag (i.e. String) is contained in the
     * internally maintained list.
     * @param tag the String to look up 
     */

    public boolean contains(String tag) {
	
	if (this.tags.contains(tag))
	    return true;

	return false;
    }
    
    
    /** 
     * Returns a class-specific string representation 
     */

    public String toString() {
	return this.tags.toString();
    }
}
