/*
 * Checks VoteEntropy on three committee members' label sequences for the same four tokens, each
 * test loading its tag set from a tag definition file through Tags. Entity and sentence scores
 * must match fixed values, getScore must equal the sentence score, and sequences of unequal length
 * must raise ALLibsException.
 */
package de.alsavan.al_libs.tests;

import de.alsavan.al_libs.exceptions.ALLibsException;
import de.alsavan.al_libs.selection.VoteEntropy;
import de.alsavan.al_libs.types.Tags;

import java.io.File;
import java.util.ArrayList;

import junit.framework.TestCase;

public class VoteEntropyTest extends TestCase {
    
    
    public void testEntityVE(){	
	
	ArrayList a1 = new ArrayList();
	ArrayList a2 = new ArrayList();
	ArrayList a3 = new ArrayList();
	
	// The members agree on the first three tokens and split three ways on the fourth: A, O and B.
	a1.add("O");
	a1.add("O");
	a1.add("A");
	a1.add("A");
	a2.add("O");
	a2.add("O");
	a2.add("A");
	a2.add("O");
	a3.add("O");
	a3.add("O");
	a3.add("A");
	a3.add("B");
	
	Tags t = null;
	try{
	    t = new Tags(new File("src/de/alsavan/al_libs/tests/testtags.def"));
	    VoteEntropy ve = new VoteEntropy(t);
	    double e = ve.calculateEntityVE(a1,a2,a3);
	    System.out.println("entity ve: "+e);
	    // only tokens 3 and 4 count: (0 + 1) / 2
	    assertEquals(0.5, e, 1e-9);
	}
	catch(ALLibsException e){
	    e.printStackTrace();
	    fail(e.getMessage());
	}
    }
    
    
    public void testSentenceVE(){
	
	ArrayList a1 = new ArrayList();
	ArrayList a2 = new ArrayList();
	ArrayList a3 = new ArrayList();
	
	a1.add("O");
	a1.add("O");
	a1.add("A");
	a1.add("A");
	a2.add("O");
	a2.add("O");
	a2.add("A");
	a2.add("O");
	a3.add("O");
	a3.add("O");
	a3.add("A");
	a3.add("B");
	
	Tags t = null;
	try{
	    t = new Tags(new File("src/de/alsavan/al_libs/tests/testtags.def"));
	    VoteEntropy ve = new VoteEntropy(t);
	    double e = ve.calculateSentenceVE(a1,a2,a3);
	    System.out.println("sentence ve: "+e);
	    // all four tokens count: (0 + 0 + 0 + 1) / 4
	    assertEquals(0.25, e, 1e-9);
	    
	    double score = ve.getScore(a1,a2,a3);
	    System.out.println("score ve: "+score);
	    
	    // Exact equality is required, so getScore must return the very value calculateSentenceVE
	    // gives.
	    assertTrue(e==score);
	}
	catch(ALLibsException e){
	    e.printStackTrace();
	    fail(e.getMessage());
	}
	
    }
    

    public void testUnequalLengthsFail() throws ALLibsException {

	ArrayList a1 = new ArrayList();
	ArrayList a2 = new ArrayList();
	a1.add("O");
	a1.add("A");
	a2.add("O");

	// Tags is built outside any try, so a missing tag file fails this test through the declared
	// exception.
	VoteEntropy ve = new VoteEntropy(new Tags(new File("src/de/alsavan/al_libs/tests/testtags.def")));
	try {
	    // The short list sits in the middle here and last for getScore, so either position must be
	    // rejected.
	    ve.calculateEntityVE(a1, a2, a1);
	    fail("calculateEntityVE");
	}
	catch(ALLibsException e){}
	try {
	    ve.getScore(a1, a1, a2);
	    fail("getScore");
	}
	catch(ALLibsException e){}
    }

}
