/*
 * Checks that Sentence orders by descending dis and then by ids, that a sorted set finds a
 * sentence by itself, and that only labelled tokens are counted.
 */
package de.alsavan.al_libs.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;

import org.junit.Test;

public class SentenceTest {

	@Test
	public void sortsByDescendingScoreThenByIds() {
		Sentence a = new Sentence("t1", "1", "x|N||O"), b = new Sentence("t1", "2", "x|N||O"),
				c = new Sentence("t2", "1", "x|N||O"), d = new Sentence("t0", "9", "x|N||O");
		d.dis = 0.5;
		ArrayList<Sentence> list = new ArrayList<Sentence>(Arrays.asList(a, b, c, d));
		Collections.sort(list);
		// d has the only score set, so it comes first. Then c (t2) precedes b (t1, 2), which
		// precedes a (t1, 1), so ids also sort descending.
		assertEquals(Arrays.asList(d, c, b, a), list);
	}

	@Test
	public void aSentenceInASortedSetEqualsItself() {
		Sentence a = new Sentence("t1", "1", "x|N||O");
		TreeSet<Sentence> set = new TreeSet<Sentence>(Arrays.asList(a));
		// TreeSet finds elements through compareTo, so this holds only if a sentence compares
		// equal to itself.
		assertTrue(set.contains(a) && set.remove(a));
	}

	@Test
	public void countsTheLabelledTokens() {
		assertEquals(3, new Sentence("t", "1", "Anna|NNP||PER saw|VBD||O Rome|NNP||LOC").getNrTokens());
		// A token without a "||label" part is not counted.
		assertEquals(0, new Sentence("t", "1", "Anna|NNP").getNrTokens());
	}
}
