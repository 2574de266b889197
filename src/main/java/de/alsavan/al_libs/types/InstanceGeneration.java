package de.alsavan.al_libs.types;

import de.alsavan.al_libs.exceptions.ALLibsException;

import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.pipe.SerialPipes;
import edu.umass.cs.mallet.base.pipe.TokenSequence2FeatureVectorSequence;
import edu.umass.cs.mallet.base.types.FeatureVectorSequence;
import edu.umass.cs.mallet.base.types.Instance;
import edu.umass.cs.mallet.base.types.InstanceList;
import edu.umass.cs.mallet.base.types.LabelSequence;

import java.util.ArrayList;

/**
 * Makes mallet instances from sentences, one a sentence or one a token.
 */

public class InstanceGeneration {

    /**
     * method to make one instance a sentence, piped through a new SentencePipe and
     * TokenSequence2FeatureVectorSequence; the pipe is then taken from the returned list.
     * @param sentences the sentences to turn into instances
     * @param tags the labels to consider (the target alphabet grows from the labels read)
     * @return the instances, data a FeatureVectorSequence and target a LabelSequence
     */
    public static InstanceList makeSentenceInstances(ArrayList<Sentence> sentences, Tags tags) {
        // A new pipe each call, so every returned list has alphabets of its own, grown only from
        // these sentences.
        Pipe pipe = new SerialPipes(new Pipe[] {new SentencePipe(false),
                new TokenSequence2FeatureVectorSequence()});
        InstanceList instances = new InstanceList(pipe);
        for (int i = 0; i < sentences.size(); i++) {
            // The target is left empty: the pipe reads the labels from the "tok|POS||LABEL" text
            // and sets a LabelSequence.
            instances.add(new Instance(sentences.get(i).sentence, "", "", "", pipe));
        }
        return instances;
    }

    /**
     * method to make one instance a token out of sentence instances, for the classifiers.
     * @param tokenPipe the pipe that carries the alphabets of the sentence pipe (see TokenDummyPipe)
     * @param sentenceInstances the sentence instances
     * @return the token instances in sentence then token order, data a FeatureVector and target a Label
     * @throws ALLibsException if the data and target of a sentence instance differ in length
     */
    public static InstanceList makeTokenInstances(Pipe tokenPipe, InstanceList sentenceInstances) throws ALLibsException {
        // The list takes tokenPipe's alphabets; they must be the sentence list's, or the feature
        // indices of the vectors put in mean other features.
        InstanceList tokenInstances = new InstanceList(tokenPipe);
        for (int i = 0; i < sentenceInstances.size(); i++) {
            Instance instance = sentenceInstances.getInstance(i);
            FeatureVectorSequence data = (FeatureVectorSequence) instance.getData();
            LabelSequence target = (LabelSequence) instance.getTarget();
            if (data.size() != target.size())
                throw new ALLibsException("failed making token instances: sentence " + i
                        + " has " + data.size() + " tokens but " + target.size() + " labels.");
            for (int j = 0; j < data.size(); j++) {
                // Token j gets the j-th feature vector and the j-th label, so each list position
                // stands for a fixed sentence and token.
                tokenInstances.add(new Instance(data.getFeatureVector(j), target.getLabelAtPosition(j),
                        "", "", tokenPipe));
            }
        }
        return tokenInstances;
    }
}
