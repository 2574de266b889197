/*
 * Runs NewRandomSelection on the sample training and pool files at batch size 7 and checks that
 * the selection file holds each pool sentence once.
 */
package de.alsavan.al_libs.simulation;

import static de.alsavan.al_libs.simulation.ALSelectionTest.*;
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NewRandomSelectionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesEveryPoolSentenceOnce() throws Exception {
		File sel = tmp.newFile();
		// 7 does not divide the 30 pool sentences, so the check also covers the 2 left after four
		// full batches.
		NewRandomSelection.runRandomSelection(AT, AC, TAGS, 7, tmp.newFile(), sel);
		assertEquals(sentences(AC, true), sentences(sel, false));
	}
}
