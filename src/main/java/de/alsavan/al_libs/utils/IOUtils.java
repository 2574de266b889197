package de.alsavan.al_libs.utils;

import de.alsavan.al_libs.exceptions.ALLibsException;
import de.alsavan.al_libs.types.Sentence;
import de.alsavan.al_libs.types.Tags;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * methods to read corpora from files
 */
public class IOUtils {

	// the outside label, given to labels that are not in the tag set
	private static final String OUTSIDE_LABEL = "O";

	/**
	 * reads a corpus file with one sentence a line in the form
	 * "tid sid tok1|POS1||LABEL1 tok2|POS2||LABEL2 ..."
	 * 
	 * @param f
	 *            the corpus file
	 * @param tags
	 *            the labels to consider, any other label becomes "O"
	 * @return the sentences of the file, in file order
	 * @throws ALLibsException
	 *             if the file can not be read or a line has less than three fields
	 */
	public static ArrayList<Sentence> readCorpus(File f, Tags tags) throws ALLibsException {
		ArrayList<Sentence> sentences = new ArrayList<Sentence>();
		int lineNr = 0;
		try {
			BufferedReader r = new BufferedReader(new FileReader(f));
			String line;
			while ((line = r.readLine()) != null) {
				lineNr++;
				// Blank lines are skipped but still counted, so lineNr in messages is the file
				// line.
				if (line.trim().length() == 0)
					continue;
				// Splitting the trimmed line on runs of tabs and spaces gives no empty fields; the
				// first two are tid and sid.
				String[] fields = line.trim().split("[\t ]+");
				if (fields.length < 3) {
					r.close();
					throw new ALLibsException("failed reading corpus " + f + ": line " + lineNr
							+ " has less than three fields");
				}
				StringBuffer tokens = new StringBuffer();
				for (int i = 2; i < fields.length; i++) {
					String token = fields[i];
					// map labels outside the tag set to the outside label
					int sep = token.indexOf("||");
					// The label is all after the first "||": "Rome|NNP||MISC" becomes
					// "Rome|NNP||O" if MISC is not in tags; a token without "||" stays as is.
					if (sep > -1 && !tags.contains(token.substring(sep + 2)))
						token = token.substring(0, sep + 2) + OUTSIDE_LABEL;
					// Tokens are rejoined with single spaces, whatever separated them in the file.
					if (i > 2)
						tokens.append(" ");
					tokens.append(token);
				}
				sentences.add(new Sentence(fields[0], fields[1], tokens.toString()));
			}
			r.close();
		} catch (IOException e) {
			throw new ALLibsException("failed reading corpus " + f + ": " + e.getMessage());
		}
		return sentences;
	}
}
