/*
 * Checks batch selection from a pool scored by dis: the highest scores come first, and sentences
 * with fewer tokens than the minimum length are left out and counted as omitted.
 */
package de.alsavan.al_libs.selection;

import static org.junit.Assert.assertEquals;

import de.alsavan.al_libs.types.Sentence;

import java.util.ArrayList;

import org.junit.Test;

public class SelectionStrategiesTest {

	static Sentence sentence(String sid, String text, double dis) {
		Sentence s = new Sentence("t", sid, text);
		s.dis = dis;
		return s;
	}

	@Test
	public void selectsTheHighestScoresAndSkipsShortSentences() {
		ArrayList<Sentence> pool = new ArrayList<Sentence>();
		Sentence longLow = sentence("1", "a|D||O b|N||O c|V||O", 0.1);
		Sentence shortHigh = sentence("2", "a|D||O b|N||O", 0.9);
		Sentence longHigh = sentence("3", "a|D||O b|N||O c|V||O d|N||O", 0.5);
		pool.add(longLow);
		pool.add(shortHigh);
		pool.add(longHigh);

		// With batch size 1 and minimum length 3, shortHigh (two tokens) is skipped and counted,
		// and longHigh (0.5) beats longLow (0.1).
		ArrayList<Sentence> sel = SelectionStrategies.doBatchSelection(pool, 1, 3);
		assertEquals(1, sel.size());
		assertEquals(longHigh, sel.get(0));
		assertEquals(1, SelectionStrategies.getOmittedSentences());

		// A batch of 5 is larger than the eligible pool, so only the two long sentences return, by
		// descending score.
		sel = SelectionStrategies.doBatchSelection(pool, 5, 3);
		assertEquals(2, sel.size());
		assertEquals(longLow, sel.get(1));

		// With no minimum length all three qualify, and shortHigh's 0.9 comes first.
		sel = SelectionStrategies.doBatchSelection(pool, 5);
		assertEquals(3, sel.size());
		assertEquals(shortHigh, sel.get(0));
	}
}
