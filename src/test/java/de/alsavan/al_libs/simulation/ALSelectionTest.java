/*
 * Runs ALSelection end to end on the sample files under data, writing into temporary folders, and
 * checks its plot, log and selection files. The other simulator tests reuse its file constants and
 * helpers. Equal sorted lists of pool sentences and selected lines show that the selection holds
 * exactly the pool's sentences, each as often as in the pool.
 */
package de.alsavan.al_libs.simulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.alsavan.al_libs.utils.IOUtilsTest;
import de.alsavan.al_libs.utils.Settings;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ALSelectionTest {

	/**
	 * These paths are relative, so the tests must run with the project root as working directory.
	 */
	static final File AT = new File("data/aT.txt"), AC = new File("data/aC.txt"),
			AG = new File("data/aG.txt"), TAGS = new File("data/tags.def"), CONF = new File("data/al.conf");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder(), tmp2 = new TemporaryFolder();

	static List<String> lines(File f) throws Exception {
		return Files.readAllLines(f.toPath());
	}

	/** the sentences of a corpus file or selection file, sorted */
	static List<String> sentences(File f, boolean corpus) throws Exception {
		List<String> out = new ArrayList<String>();
		// Corpus lines read "tid sid tokens". Splitting into at most three parts keeps the tokens
		// whole, so they can be compared with whole selection-file lines.
		for (String line : lines(f))
			out.add(corpus ? line.split(" ", 3)[2] : line);
		Collections.sort(out);
		return out;
	}

	/** asserts that the plot file has a crf, a memm and an me row for each of the rounds */
	static void assertPlotRows(File plot, int rounds) throws Exception {
		List<String> rows = lines(plot);
		assertEquals(3 * rounds, rows.size());
		// Rows cycle crf, memm, me. With 3 rounds, rows 0, 3 and 6 must start with "crf" and a
		// tab.
		for (int i = 0; i < rows.size(); i++)
			assertTrue(rows.get(i), rows.get(i).startsWith(new String[] {"crf\t", "memm\t", "me\t"}[i % 3]));
	}

	@Test
	public void movesThePoolIntoTrainingAndScoresEachRound() throws Exception {
		File plot = tmp.newFile(), log = tmp.newFile(), sel = tmp.newFile();
		ALSelection.runALSelection(AT, AG, AC, TAGS, 10, plot, log, sel, -1);
		// aC holds 30 sentences (see NewALSimulatorTest), so batch size 10 gives three rounds.
		assertPlotRows(plot, 3);
		assertEquals(sentences(AC, true), sentences(sel, false));
		String text = new String(Files.readAllBytes(log.toPath()));
		assertTrue(text.contains(" R/P/F for CRF: ") && text.contains(" R/P/F for MEMM: ")
				&& text.contains(" R/P/F for ME: "));
	}

	@Test
	public void subsamplingStillEmptiesThePool() throws Exception {
		File plot = tmp.newFile(), log = tmp.newFile(), sel = tmp.newFile();
		ALSelection.runALSelection(AT, AG, AC, TAGS, 10, plot, log, sel, 0.3);
		assertEquals(sentences(AC, true), sentences(sel, false));
		String text = new String(Files.readAllBytes(log.toPath()));
		assertTrue(text.contains(" subsampled testdata: 9"));
		// the first batch is chosen among the 9 sentences scored, not the whole pool
		String first = text.substring(text.indexOf(" selection: ")).split("\n")[0];
		// Counting the ", "-separated entries on the first selection log line gives 9, that is 30
		// × 0.3.
		assertEquals(9, first.split(", ").length);
	}

	@Test(timeout = 60000)
	public void theSimulatorsEndWhenOnlySentencesTooShortToSelectAreLeft() throws Exception {
		// Sentence 2 has two tokens, too short to select. The timeout fails any simulator that
		// keeps waiting for it instead of ending.
		File pool = IOUtilsTest.write(tmp, "p 1 Anna|NNP||PER met|VBD||O Paul|NNP||PER .|.||O\np 2 Hi|UH||O .|.||O\n");
		File plot = tmp.newFile(), log = tmp.newFile(), sel = tmp.newFile();
		ALSelection.runALSelection(AT, AG, pool, TAGS, 10, plot, log, sel, -1);
		// Only the four-token sentence is selected, by each of the three simulators.
		assertEquals(1, lines(sel).size());
		Settings s = NewALSimulatorTest.settings(tmp, "ACFILE=" + pool.getAbsolutePath() + "\n");
		NewALSimulator.runALSelection(s);
		assertEquals(1, lines(s.SELFILE).size());
		// A second folder is needed because settings places the output files at fixed names in the
		// folder root.
		s = NewALSimulatorTest.settings(tmp2, "ACFILE=" + pool.getAbsolutePath() + "\n");
		MultiThreadedNewALSimulator.runALSelection(s);
		assertEquals(1, lines(s.SELFILE).size());
	}
}
