/*
 * Runs NewALSimulator, and once MultiThreadedNewALSimulator, from a settings file built by
 * settings, which the other simulator tests share. It checks the disagreement file, one
 * tab-separated row per round, and the selection file. The first field of each row starts at 8 and
 * grows with each batch moved into aT.
 */
package de.alsavan.al_libs.simulation;

import static de.alsavan.al_libs.simulation.ALSelectionTest.*;
import static org.junit.Assert.assertEquals;

import de.alsavan.al_libs.utils.Settings;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NewALSimulatorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder(), tmp2 = new TemporaryFolder();

	/** the sample settings with the output files in the temporary folder */
	static Settings settings(TemporaryFolder tmp, String extra) throws Exception {
		File conf = tmp.newFile();
		FileWriter w = new FileWriter(conf);
		// Properties keep the last value of a repeated key, so extra, written after these
		// defaults, overrides them. STOP=-1 means Settings reads no stop files.
		w.write("ATFILE=" + AT.getAbsolutePath() + "\nACFILE=" + AC.getAbsolutePath() + "\nTAGS="
				+ TAGS.getAbsolutePath() + "\nBATCHSIZE=10\nMINSENTLEN=3\nCOMMITTEE=CRF,MEMM,ME\n"
				+ "TRAINPROP=1.0\nSAMPLINGFRAC=1.0\nDIS_METRIC=sentence_dis\nSTOP=-1\n" + extra);
		// The four output files go straight into the folder root under their key names, so two
		// runs in one test need two folders.
		for (String key : new String[] {"LOGFILE", "SELFILE", "DISFILE", "TIMESFILE"})
			w.write(key + "=" + new File(tmp.getRoot(), key).getAbsolutePath() + "\n");
		w.close();
		return new Settings(conf);
	}

	@Test
	public void writesADisagreementRowARoundAndSelectsEveryPoolSentenceOnce() throws Exception {
		Settings s = settings(tmp, "");
		NewALSimulator.runALSelection(s);
		List<String> dis = lines(s.DISFILE);
		// One row per round; 30 pool sentences at batch size 10 give three.
		assertEquals(3, dis.size());
		assertEquals(5, dis.get(0).split("\t").length);
		assertEquals("8", dis.get(0).split("\t")[0]);
		assertEquals(sentences(AC, true), sentences(s.SELFILE, false));
	}

	@Test
	public void bothSimulatorsSelectAmongTheSubsampleOnly() throws Exception {
		Settings s = settings(tmp, "SAMPLINGFRAC=0.3\n");
		NewALSimulator.runALSelection(s);
		// 9 of the 30 pool sentences are scored in the first round, and all 9 move to aT
		assertEquals("17", lines(s.DISFILE).get(1).split("\t")[0]);
		s = settings(tmp2, "SAMPLINGFRAC=0.3\n");
		MultiThreadedNewALSimulator.runALSelection(s);
		// The multi-threaded simulator must reach the same 17. It runs in tmp2 so it does not
		// overwrite the first run's output files.
		assertEquals("17", lines(s.DISFILE).get(1).split("\t")[0]);
	}
}
