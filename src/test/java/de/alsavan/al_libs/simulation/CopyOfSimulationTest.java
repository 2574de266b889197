/*
 * Runs CopyOfSimulation.runAL on the sample files at batch size 10 and checks that the plot has
 * crf, memm and me rows for three rounds.
 */
package de.alsavan.al_libs.simulation;

import static de.alsavan.al_libs.simulation.ALSelectionTest.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CopyOfSimulationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesThePlotRowsOfEachRound() throws Exception {
		File plot = tmp.newFile();
		CopyOfSimulation.runAL(AT, AG, AC, TAGS, 10, plot, tmp.newFile());
		assertPlotRows(plot, 3);
	}
}
