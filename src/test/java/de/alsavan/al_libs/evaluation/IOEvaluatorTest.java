package de.alsavan.al_libs.evaluation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import de.alsavan.al_libs.exceptions.EvaluationException;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class IOEvaluatorTest {

	/**
	 * Splits on single spaces; IOBEvaluatorTest uses it too.
	 */
	static ArrayList labels(String s) {
		return new ArrayList(Arrays.asList(s.split(" ")));
	}

	@Test
	public void scoresChunksOfEqualLabels() throws Exception {
		IOEvaluator ev = new IOEvaluator();
		// gold: PER at 1-2, LOC at 4, PER at 6 (the "O" keeps the two PER apart)
		ArrayList gold = labels("O PER PER O LOC O PER");
		assertEquals(3, ev.getChunks(gold).size());
		// predicted: PER at 1-2 (correct), LOC at 4-5 (wrong span), LOC at 6 (wrong type)
		double[] rpf = ev.evaluate(gold, labels("O PER PER O LOC LOC LOC"));
		// The three LOC at 4-6 form one chunk, so there are two predicted chunks.
		assertEquals(2, ev.getChunks(labels("O PER PER O LOC LOC LOC")).size());
		// One correct of 3 gold and 2 predicted: F1 = 2·(1/6)/(5/6) = 0.4.
		assertArrayEquals(new double[] {1 / 3d, 1 / 2d, 0.4}, rpf, 1e-9);
		assertArrayEquals(new double[] {0, 0, 0}, ev.evaluate(gold, labels("O O O O O O O")), 0);
	}

	@Test(expected = EvaluationException.class)
	public void lengthMismatchFails() throws Exception {
		new IOEvaluator().evaluate(labels("O PER"), labels("O"));
	}
}
