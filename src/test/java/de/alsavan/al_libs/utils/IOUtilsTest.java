/*
 * Checks that IOUtils.readCorpus turns each non-blank corpus line into a Sentence holding tid, sid
 * and token text, and that it rejects malformed lines. Each test builds its input files in a
 * per-test temporary folder.
 */
package de.alsavan.al_libs.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.alsavan.al_libs.exceptions.ALLibsException;
import de.alsavan.al_libs.types.Sentence;
import de.alsavan.al_libs.types.Tags;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IOUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** writes the text to a new file in the temporary folder */
	public static File write(TemporaryFolder tmp, String text) throws Exception {
		File f = tmp.newFile();
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}

	/**
	 * Writes into this instance's folder; the static form lets SettingsTest reuse it with its own
	 * folder.
	 */
	private File write(String text) throws Exception {
		return write(tmp, text);
	}

	@Test
	public void readsSentencesAndMapsUnknownLabelsToO() throws Exception {
		Tags tags = new Tags(write("O\nPER\n"));
		// LOC and X are not listed in the tags file, so they come back as O. The blank line yields
		// no sentence, and the tab and double space still split t1 and 2 apart.
		ArrayList<Sentence> s = IOUtils.readCorpus(
				write("t1 1 Anna|NNP||PER saw|VBD||O Rome|NNP||LOC\n\nt1\t2  Go|VB||X\n"), tags);
		assertEquals(2, s.size());
		assertEquals("t1", s.get(0).tid);
		assertEquals("1", s.get(0).sid);
		assertEquals("Anna|NNP||PER saw|VBD||O Rome|NNP||O", s.get(0).sentence);
		assertEquals("2", s.get(1).sid);
		assertEquals("Go|VB||O", s.get(1).sentence);
	}

	@Test
	public void lineWithTwoFieldsFails() throws Exception {
		File f = write("t1 1 a|DT||O\nt1 2\n");
		try {
			IOUtils.readCorpus(f, new Tags(write("O\n")));
			fail();
		} catch (ALLibsException e) {
			// The message must name both the file path and the 1-based number of the line that
			// holds only two fields.
			assertTrue(e.getMessage().contains(f.toString()) && e.getMessage().contains("line 2"));
		}
	}
}
