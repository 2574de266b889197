package de.alsavan.al_libs.simulation;

import static de.alsavan.al_libs.simulation.ALSelectionTest.*;
import static org.junit.Assert.assertEquals;

import de.alsavan.al_libs.utils.Settings;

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
		assertEquals(3 * steps.length, times.size());
		for (int i = 0; i < times.size(); i++)
			assertEquals(steps[i % steps.length], times.get(i).split("\t")[0]);
	}
}
