/*
 * Pipes a raw sentence string through SentencePipe(false) and checks the tokens, their word, POS
 * and shape features, the target labels and the rebuilt source. It also checks the error for a
 * token without a POS tag.
 */
package de.alsavan.al_libs.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.umass.cs.mallet.base.types.Instance;
import edu.umass.cs.mallet.base.types.LabelSequence;
import edu.umass.cs.mallet.base.types.Token;
import edu.umass.cs.mallet.base.types.TokenSequence;

import org.junit.Test;

public class SentencePipeTest {

	@Test
	public void setsWordPosAndShapeFeaturesAndTrainsXAsO() {
		// Leading and doubled spaces yield no empty tokens, only two. The label X comes out as O
		// in the target.
		Instance inst = new SentencePipe(false).pipe(new Instance(" McD-99|NNP||X  a|DT||O", "", "", ""));
		TokenSequence ts = (TokenSequence) inst.getData();
		assertEquals(2, ts.size());
		Token t = ts.getToken(0);
		assertEquals("McD-99", t.getText());
		for (String f : new String[] {"W=McD-99", "POS=NNP", "WC=AaAx00", "BWC=AaAx0"})
			assertEquals(f, 1.0, t.getFeatureValue(f), 0);
		LabelSequence ls = (LabelSequence) inst.getTarget();
		assertEquals("O", ls.getLabelAtPosition(0).toString());
		// The source is the token texts, each followed by a space, without POS tags or labels.
		assertEquals("McD-99 a ", inst.getSource().toString());
	}

	@Test
	public void tokenWithoutPosFails() {
		try {
			// "Anna||PER" has a label but no "|POS" part.
			new SentencePipe(false).pipe(new Instance("Anna||PER", "", "", ""));
		} catch (IllegalStateException e) {
			assertTrue(e.getMessage().startsWith("A token has no POS tag"));
			return;
		}
		throw new AssertionError("no exception");
	}
}
