/*
 * Runs CheckTime on the sample settings and checks that its log begins with the Settings.toString
 * output and contains lines naming the batch size and the disagreement metric.
 */
package de.alsavan.al_libs.simulation;

import static org.junit.Assert.assertTrue;

import de.alsavan.al_libs.utils.Settings;

import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CheckTimeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void logsTheSettingsAndProperties() throws Exception {
		Settings s = NewALSimulatorTest.settings(tmp, "");
		CheckTime.runALSelection(s);
		String log = new String(Files.readAllBytes(s.LOGFILE.toPath()));
		assertTrue(log, log.startsWith(s.toString()));
		// 10 and sentence_dis are the BATCHSIZE and DIS_METRIC values written by
		// NewALSimulatorTest.settings.
		assertTrue(log, log.contains("batchsize: 10\ndisagreement metric: sentence_dis\n"));
	}
}
