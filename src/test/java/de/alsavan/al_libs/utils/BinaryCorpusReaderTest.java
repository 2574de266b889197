package de.alsavan.al_libs.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import org.junit.Test;

public class BinaryCorpusReaderTest {

	static final File CORPUS = new File("data/corpus.bin"), TRSET = new File("data/trset.txt");

	@Test
	public void readsARatioOfTheBlocksThatAreNotBlacklisted() throws Exception {
		// 12 blocks, 2 of them blacklisted
		ArrayList<String> all = BinaryCorpusReader.readCorpus(CORPUS, TRSET, 1.0f, false, false);
		assertEquals(10, all.size());
		HashSet<String> ids = new HashSet<String>();
		for (String line : all) {
			assertTrue(line, line.matches("\\S+ \\d+( [^ |]+\\|[^ |]+\\|\\|X)+"));
			ids.add(line.split(" ")[0] + " " + line.split(" ")[1]);
		}
		assertEquals(10, ids.size());
		assertFalse(ids.contains("text1 2") || ids.contains("text3 4"));
		assertTrue(ids.contains("text1 1"));
		assertEquals(3, BinaryCorpusReader.readCorpus(CORPUS, TRSET, 0.35f, false, false).size());
	}
}
