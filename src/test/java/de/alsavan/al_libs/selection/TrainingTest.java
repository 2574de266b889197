/*
 * Checks that Training raises ALLibsException for a transducer or classifier name it does not
 * know, with null for the other arguments.
 */
package de.alsavan.al_libs.selection;

import de.alsavan.al_libs.exceptions.ALLibsException;

import org.junit.Test;

public class TrainingTest {

	@Test(expected = ALLibsException.class)
	public void unknownTransducerFails() throws Exception {
		Training.trainTransducer("HMM", null, null);
	}

	@Test(expected = ALLibsException.class)
	public void unknownClassifierFails() throws Exception {
		Training.trainClassifier("SVM", null, null);
	}
}
