package de.alsavan.al_libs.types;

import java.util.ArrayList;

/** A class to store sentence related data. */

public class Sentence implements Comparable {

    public String sid;
    public String tid;
    // the sequence represented by the sentence in the form
    // <tok1|POS1> <tok2|POS2> ...
    public String raw_sentence;
    public String sentence;


    // the disagreement score that will be computed 
    public double dis = 0;
    

    /** Constructor */

    public Sentence(String tid, String sid, String sentence) {
	this.tid = tid;
	this.sid = sid;
	this.sentence = sentence;
    }

    
    /** Returns only the plain tokens of this sentence.
     * In other words, no POS tags will be returned and no NER tags
     * of sub tokens.  */

    public ArrayList<String> getTokens() {

	ArrayList<String> out = new ArrayList<String>();
	String tokens[] = sentence.split("[\t ]+");
	
	for (int i = 0; i < tokens.length; i++) {
	    // split off POS and NE tags
	    String parts[] = tokens[i].split("\\|");
	    out.add(parts[0]);
	}
	
	return out;
    }

    
    /** Returns the number of "||" separated parts of this sentence
     * minus one. */

    public int getNrTokens() {
	
	// A sentence "a||b||c" splits into three parts and gives 2; trailing empty parts are dropped
	// by split.
	String a[] = sentence.split("\\|\\|");

	if (a.length > 0)
	    return a.length-1;
	
	return a.length;

    }
    
    
    /** Defines what it means to compare two sentences: by descending
     * score, then by tid and sid. */

    public int compareTo(Object o1) throws ClassCastException {
	
	// Order is by descending dis because the other sentence's score is compared against this
	// one's.
	Sentence o = (Sentence) o1;

	Double n1 = new Double(o.dis);
	Double n2 = new Double(this.dis);
	
	int out = n1.compareTo(n2);
	
	if (out == 0) {
	    // Ties on score fall back to tid, then sid, both also in descending order.
	    out = o.tid.compareTo(tid);
	    if (out == 0) {
		out = o.sid.compareTo(sid);
		// Two different sentences with equal score, tid and sid end the whole program, so ids must
		// be unique within a sorted collection; a sentence is equal to itself.
		if (out == 0 && o != this) {
		    System.err.println("critical error, shouln not happen!");
		    System.exit(-1);
		}
	    }
	}

	return out;

    }

    public String getSelectionString() {
	return tid + "\t" + sid;
    }

    public String toString() {
	return tid + "#" + sid + "\t" + dis;
    }

}
