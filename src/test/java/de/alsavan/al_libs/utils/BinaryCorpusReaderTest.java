/*
 * Reads a binary corpus of fixed-size blocks with BinaryCorpusReader, skipping the blocks listed
 * in a blacklist file. It checks that each block becomes one line, "tid sid" followed by
 * word|POS||X tokens, that ids are unique, and that a ratio argument limits how many blocks are
 * read.
 */
package de.alsavan.al_libs.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BinaryCorpusReaderTest {

	static final File CORPUS = new File("data/corpus.bin"), TRSET = new File("data/trset.txt");

	@Test
	public void readsARatioOfTheBlocksThatAreNotBlacklisted() throws Exception {
		// 12 blocks, 2 of them blacklisted
		ArrayList<String> all = BinaryCorpusReader.readCorpus(CORPUS, TRSET, 1.0f, false, false);
		assertEquals(10, all.size());
		HashSet<String> ids = new HashSet<String>();
		for (String line : all) {
			// Each line is an id, a number and at least one token whose label is X.
			assertTrue(line, line.matches("\\S+ \\d+( [^ |]+\\|[^ |]+\\|\\|X)+"));
			ids.add(line.split(" ")[0] + " " + line.split(" ")[1]);
		}
		assertEquals(10, ids.size());
		assertFalse(ids.contains("text1 2") || ids.contains("text3 4"));
		assertTrue(ids.contains("text1 1"));
		// A ratio of 0.35 over the 10 readable blocks gives 3 lines.
		assertEquals(3, BinaryCorpusReader.readCorpus(CORPUS, TRSET, 0.35f, false, false).size());
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void theArrayVariantReadsEachBlockOnceWhen37Divide() throws Exception {
		File corpus = tmp.newFile(), trset = tmp.newFile();
		RandomAccessFile f = new RandomAccessFile(corpus, "rw");
		// The file has an 8-byte header holding "8", then 37 blocks of 44 bytes: a 32-byte text
		// id, a 4-byte sentence id and 8 bytes of token text, each zero-padded by copyOf.
		f.write(Arrays.copyOf("8".getBytes(), 8));
		for (int i = 0; i < 37; i++) {
			f.write(Arrays.copyOf("t".getBytes(), 32));
			f.write(Arrays.copyOf(("" + i).getBytes(), 4));
			f.write(Arrays.copyOf("a DT".getBytes(), 8));
		}
		f.close();
		String[] arr = BinaryCorpusReader.readCorpus_intoArr(corpus.getPath(), trset.getPath(), 1.0f, false, false);
		// The blacklist file is empty, so the sentence ids 0 to 36 must give 37 distinct lines,
		// one per block.
		assertEquals(37, new HashSet<String>(Arrays.asList(arr)).size());
	}
}
