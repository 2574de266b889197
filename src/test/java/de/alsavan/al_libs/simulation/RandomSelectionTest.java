/*
 * Runs RandomSelection on the sample files at batch size 10 and checks the plot rows of three
 * rounds and that every pool sentence is selected once.
 */
package de.alsavan.al_libs.simulation;

import static de.alsavan.al_libs.simulation.ALSelectionTest.*;
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RandomSelectionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesThePlotRowsOfEachRound() throws Exception {
		File plot = tmp.newFile(), sel = tmp.newFile();
		RandomSelection.runRandomSelection(AT, AG, AC, TAGS, 10, plot, tmp.newFile(), sel, -1);
		assertPlotRows(plot, 3);
		assertEquals(sentences(AC, true), sentences(sel, false));
	}
}
