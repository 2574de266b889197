/*
 * Checks that Tags takes its type from a tag file: a file with a B- line is IOB, otherwise IO.
 * Blank lines are skipped, and a file with no labels fails.
 */
package de.alsavan.al_libs.types;

import static org.junit.Assert.assertEquals;

import de.alsavan.al_libs.exceptions.ALLibsException;
import de.alsavan.al_libs.utils.IOUtilsTest;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TagsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(String text) throws Exception {
		return IOUtilsTest.write(tmp, text);
	}

	@Test
	public void aBLineMakesTheTagSetIOB() throws Exception {
		assertEquals("IO", new Tags(write("O\nPER\n")).type);
		Tags iob = new Tags(write("O\n\nB-PER\nI-PER\n"));
		assertEquals("IOB", iob.type);
		// The blank line is skipped, so O, B-PER and I-PER make three tags.
		assertEquals(3, iob.nrTags());
	}

	@Test(expected = ALLibsException.class)
	public void fileWithoutLabelsFails() throws Exception {
		new Tags(write("\n\n"));
	}
}
