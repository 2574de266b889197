/*
 * Checks how IOBEvaluator cuts IOB labels into chunks and scores them, using the label-list helper
 * from IOEvaluatorTest, and checks that unequal list lengths fail.
 */
package de.alsavan.al_libs.evaluation;

import static de.alsavan.al_libs.evaluation.IOEvaluatorTest.labels;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import de.alsavan.al_libs.exceptions.EvaluationException;

import java.util.ArrayList;

import org.junit.Test;

public class IOBEvaluatorTest {

	@Test
	public void chunksStartAtBOrAtAnIThatContinuesNoChunk() throws Exception {
		IOBEvaluator ev = new IOBEvaluator();
		// B-PER I-PER | B-PER | I-LOC I-LOC (starts without B) | I-PER after LOC starts anew
		ArrayList gold = labels("B-PER I-PER B-PER O I-LOC I-LOC I-PER");
		// The four chunks are PER {0,1}, PER {2}, LOC {4,5} and PER {6}. The B at 2 splits the PER
		// run, and the I-PER at 6 differs in type from the running LOC.
		assertEquals(4, ev.getChunks(gold).size());
		assertEquals("LOC", ev.getChunks(gold).get(ev.getChunks(labels("O O O O B-LOC I-LOC")).keySet().iterator().next()));
		// Gold has 4 chunks and predicted has 2, one of them right: recall 1/4, precision 1/2, and
		// F1 = 2·0.125/0.75 = 1/3.
		double[] rpf = ev.evaluate(gold, labels("B-PER I-PER I-PER O B-LOC I-LOC O"));
		// predicted chunks: PER 0-2 (wrong span), LOC 4-5 (correct)
		assertArrayEquals(new double[] {0.25, 0.5, 1 / 3d}, rpf, 1e-9);
	}

	@Test(expected = EvaluationException.class)
	public void lengthMismatchFails() throws Exception {
		new IOBEvaluator().evaluate(labels("B-PER"), labels("B-PER O"));
	}
}
