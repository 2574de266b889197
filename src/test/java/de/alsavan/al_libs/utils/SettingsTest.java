/*
 * Checks that Settings reads a KEY=VALUE file into typed public fields and leaves the optional
 * STOP setting at -1 when it is absent. It also checks that Settings throws a
 * ConfigurationException naming the offending key when one is missing or malformed. Each test
 * fills the FULL template with the path of a freshly written tags file, then edits the text.
 */
package de.alsavan.al_libs.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.alsavan.al_libs.exceptions.ConfigurationException;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SettingsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Holds every key the tests treat as required. %s takes the tags file path, and the failure
	 * cases are made by string replacement on this text.
	 */
	static final String FULL = "ATFILE=aT.txt\nACFILE=aC.txt\nTAGS=%s\nLOGFILE=log\nSELFILE=sel\n"
			+ "DISFILE=dis\nTIMESFILE=times\nBATCHSIZE=10\nMINSENTLEN=3\nCOMMITTEE=CRF,MEMM,ME\n"
			+ "TRAINPROP=0.8,0.2\nSAMPLINGFRAC=0.5\nDIS_METRIC=entity_dis\n";

	private File write(String text) throws Exception {
		return IOUtilsTest.write(tmp, text);
	}

	@Test
	public void readsEveryKeyIntoItsField() throws Exception {
		String tags = write("O\nB-PER\nI-PER\n").getPath();
		// The B- and I- tags in this file lead to a tag set of type IOB.
		Settings s = new Settings(write(String.format(FULL, tags)
				+ "STOP=20\nSTOP_INITFILE=init\nSTOP_POOLFILE=pool\n"));
		assertEquals(new File("aT.txt"), s.ATFILE);
		assertEquals(new File("times"), s.TIMESFILE);
		assertEquals("IOB", s.TAGS.type);
		assertEquals(10, s.BATCHSIZE);
		assertEquals(3, s.MINSENTLEN);
		assertArrayEquals(new String[] {"CRF", "MEMM", "ME"}, s.COMMITTEE);
		assertArrayEquals(new double[] {0.8, 0.2}, s.TRAINPROP, 0);
		assertEquals(0.5, s.SAMPLINGFRAC, 0);
		assertEquals("entity_dis", s.DIS_METRIC);
		assertEquals(20, s.STOP);
		assertEquals(new File("pool"), s.STOP_POOLFILE);
		assertTrue(s.toString().contains("BATCHSIZE=10\n"));
		// Without the three STOP keys, the stop value stays -1.
		assertEquals(-1, new Settings(write(String.format(FULL, tags))).STOP);
	}

	@Test
	public void missingKeyOrBadValueFailsNamingIt() throws Exception {
		String tags = write("O\n").getPath();
		String[][] cases = {{"BATCHSIZE=10\n", ""}, {"SAMPLINGFRAC=0.5", "SAMPLINGFRAC=half"},
				{"DIS_METRIC=entity_dis\n", "DIS_METRIC=x\nSTOP=5\nSTOP_INITFILE=i\n"}};
		String[] names = {"BATCHSIZE", "SAMPLINGFRAC", "STOP_POOLFILE"};
		for (int i = 0; i < cases.length; i++) {
			try {
				new Settings(write(String.format(FULL, tags).replace(cases[i][0], cases[i][1])));
				fail(names[i]);
			} catch (ConfigurationException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(names[i]));
			}
		}
	}
}
