/*
 * Builds sentence instances from two labelled sentences and splits them into token instances
 * through a TokenDummyPipe that shares the sentence alphabets. It checks that the tokens keep
 * sentence-then-token order and that each keeps its label and word feature.
 */
package de.alsavan.al_libs.types;

import static org.junit.Assert.assertEquals;

import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.types.FeatureVector;
import edu.umass.cs.mallet.base.types.Instance;
import edu.umass.cs.mallet.base.types.InstanceList;

import java.util.ArrayList;

import org.junit.Test;

public class InstanceGenerationTest {

	@Test
	public void makesOneTokenInstanceATokenWithItsLabel() throws Exception {
		ArrayList<Sentence> s = new ArrayList<Sentence>();
		s.add(new Sentence("t", "1", "Anna|NNP||PER sleeps|VBZ||O"));
		s.add(new Sentence("t", "2", "Rome|NNP||LOC"));
		InstanceList sentences = InstanceGeneration.makeSentenceInstances(s, null);
		// The token pipe must carry the alphabets of the sentence instances, or the labels and
		// feature indices of the token instances would not line up with them.
		Pipe tokenPipe = new TokenDummyPipe(sentences.getDataAlphabet(), sentences.getTargetAlphabet());
		InstanceList tokens = InstanceGeneration.makeTokenInstances(tokenPipe, sentences);

		assertEquals(3, tokens.size());
		String[] labels = {"PER", "O", "LOC"};
		String[] words = {"W=Anna", "W=sleeps", "W=Rome"};
		for (int i = 0; i < 3; i++) {
			Instance token = tokens.getInstance(i);
			assertEquals(labels[i], token.getLabeling().getBestLabel().toString());
			FeatureVector fv = (FeatureVector) token.getData();
			// The word feature, "W=" plus the token text, must have value 1.0 at its index in the
			// shared data alphabet.
			assertEquals(1.0, fv.value(sentences.getDataAlphabet().lookupIndex(words[i])), 0);
		}
	}
}
