/*
 * Runs MultiThreadedNewALSimulator from the sample settings. It checks that every pool sentence
 * ends up selected and that each round times five steps in a fixed order. It also checks that a
 * pool made only of unseen word forms still comes out complete.
 */
package de.alsavan.al_libs.simulation;

import static de.alsavan.al_libs.simulation.ALSelectionTest.*;
import static org.junit.Assert.assertEquals;

import de.alsavan.al_libs.utils.IOUtilsTest;
import de.alsavan.al_libs.utils.Settings;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MultiThreadedNewALSimulatorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void selectsEveryPoolSentenceOnceAndTimesEachStep() throws Exception {
		Settings s = NewALSimulatorTest.settings(tmp, "");
		MultiThreadedNewALSimulator.runALSelection(s);
		assertEquals(sentences(AC, true), sentences(s.SELFILE, false));
		List<String> times = lines(s.TIMESFILE);
		String[] steps = {"traindata", "training", "testdata", "testing", "selection"};
		// Three rounds of five steps give 15 rows. Row 7, for example, must be "testing", since 7
		// mod 5 = 2.
		assertEquals(3 * steps.length, times.size());
		for (int i = 0; i < times.size(); i++)
			assertEquals(steps[i % steps.length], times.get(i).split("\t")[0]);
	}

	@Test
	public void theThreadsPipeAPoolOfNewTokensWithoutCorruptingTheAlphabets() throws Exception {
		// each token occurs once, so the three generator threads grow the pipe's alphabets at once
		StringBuilder text = new StringBuilder();
		// 900 sentences "r<i> 0", each with eight tokens: PER at position 1, LOC at 7, O
		// elsewhere. Every word form is unique.
		for (int i = 0; i < 900; i++) {
			text.append("r" + i + " 0");
			for (int j = 0; j < 8; j++)
				text.append(" w" + i + "_" + j + "|NN||" + (j == 1 ? "PER" : j == 7 ? "LOC" : "O"));
			text.append("\n");
		}
		File pool = IOUtilsTest.write(tmp, text.toString());
		// Properties.load keeps the later value of a repeated key, so these entries override
		// ACFILE and the batch size 10, and one batch takes the whole pool.
		Settings s = NewALSimulatorTest.settings(tmp, "ACFILE=" + pool.getAbsolutePath() + "\nBATCHSIZE=900\n");
		MultiThreadedNewALSimulator.runALSelection(s);
		assertEquals(sentences(pool, true), sentences(s.SELFILE, false));
	}
}
