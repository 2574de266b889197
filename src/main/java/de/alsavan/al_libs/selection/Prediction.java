package de.alsavan.al_libs.selection;

import de.alsavan.al_libs.exceptions.ALLibsException;
import de.alsavan.al_libs.types.InstanceGeneration;
import de.alsavan.al_libs.types.Sentence;

import edu.umass.cs.mallet.base.classify.Classifier;
import edu.umass.cs.mallet.base.fst.CRF4;
import edu.umass.cs.mallet.base.fst.MEMM;
import edu.umass.cs.mallet.base.fst.Transducer;
import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.types.Instance;
import edu.umass.cs.mallet.base.types.InstanceList;
import edu.umass.cs.mallet.base.types.Sequence;

import java.util.ArrayList;

/**
 * class to predict labels for given data instances
 */

public class Prediction {
    
    /**
     * method to predict labels for given instance using a mallet CRF or MEMM transducer.
     * @param pipe The pipe that is given to mallet algorithm to deal with instances (e.g. used by Training.TrainTransducer).
     * @param t The transducer that is used e.g. to predict labels for given sequence.
     * @param instance The respective instance that is used by the transducer (of type edu.umass.cs.mallet.base.types.Sequence).
     * @return An array of the predicted labels.
     * @throws ALLibsException
     */
    public static ArrayList predictTransducer(Pipe pipe, Transducer t, Instance instance) throws ALLibsException {
        ArrayList predictedLabels = new ArrayList();
        // The instance data must already be a Sequence produced by the pipe; any other type fails
        // here with a ClassCastException.
        Sequence input = (Sequence)instance.getData();       
        
        // Delegates to the transducer's own decoding, so CRF4 and MEMM both work through this
        // single entry point.
        Sequence output = t.transduce(input);
        for (int i=0; i<output.size(); i++) {
            // Every output element is cast to String; a transducer emitting other label objects
            // fails here.
            predictedLabels.add((String)output.get(i));
        }
        return predictedLabels;

    }

    /**
     *  method to predic labels for given instance using a mallet CRF transducer.
     * @param pipe The pipe that is given to mallet algorithm to deal with instances (e.g. used by trainCRF()).
     * @param crf The CRF transducer that is used e.g. to predict labels for given sequence.
     * @param instance The respective instance that is used by the CRF transducer.
     * @return An array of the predicted labels.
     */
    public static ArrayList PredictCRF(Pipe pipe, CRF4 crf, Instance instance) {
       ArrayList predictedLabels = new ArrayList();
       Sequence input = (Sequence)instance.getData();

       // Decodes the single best Viterbi path; the output has one label per input position.
       Sequence output = crf.viterbiPath(input).output();
       for (int i=0; i<output.size(); i++) {
           predictedLabels.add((String)output.get(i));           
       }

       return predictedLabels;
    }

    /**
     *  method to predic labels for given instance using a mallet MEMM transducer.
     * @param pipe The pipe that is given to mallet algorithm to deal with instances (e.g. used by trainMEMM()).
     * @param memm The MEMM transducer that is used e.g. to predict labels for given sequence.
     * @param instance The respective instance that is used by the MEMM transducer.
     * @return An array of the predicted labels.
     */
    public static ArrayList PredictMEMM(Pipe pipe, MEMM memm, Instance instance){
       ArrayList predictedLabels = new ArrayList();
       Sequence input = (Sequence)instance.getData();

       // Same Viterbi decoding as PredictCRF, so labels line up one to one with input tokens.
       Sequence output = memm.viterbiPath(input).output();
       for (int i=0; i<output.size(); i++) {
           predictedLabels.add((String)output.get(i));
       }

       return predictedLabels;
    }


    /**
     * method to predict labels for given instance using a mallet Classifier (classifies every token!).
     * @param rawInstancePipe The pipe that is used to generate the instance that has to be transformed further.
     * @param tokenInstancePipe The pipe that is given to mallet algorithm to generate token instances (different for ME and NB).
     * @param classifier The classifier that is used to classify the instance.
     * @param sentence One sentence of the instance used to check the number of tokens of the generated token instances.
     * @param instance The respective instance that is used by the classifier.
     * @return An array of the predicted labels.
     * @throws ALLibsException
     */
    public static ArrayList predictClassifier(Pipe rawInstancePipe, Pipe tokenInstancePipe, Classifier classifier, Sentence sentence, Instance instance) throws ALLibsException {
        ArrayList predictedLabels = new ArrayList();
        //1.) split sequence into tokens to determine the number of tokens
        String[] tokens = sentence.sentence.split(" ");
        //2.a) transform instance (InstanceList) using the pipe:
        InstanceList instances = new InstanceList(rawInstancePipe);
        // Adding the instance runs it through rawInstancePipe, which must match the pipe used at
        // training time.
        instances.add(instance);
        //2.b) makeTokenInstances: change feature vectors to token instances
        InstanceList tokenInstances = InstanceGeneration.makeTokenInstances(tokenInstancePipe, instances);

        // Token count comes from splitting on single spaces, so double spaces or leading spaces
        // produce empty tokens and trigger this mismatch.
        if(tokenInstances.size() != tokens.length)
            throw new ALLibsException("failed predicting with classifier: number of tokens incorrect.");

        // Each token is classified on its own, so no label context flows between neighbouring
        // tokens.
        for (int i=0; i<tokenInstances.size(); i++){
            //classify instance (every token separately):
            predictedLabels.add(classifier.classify(tokenInstances.get(i)).getLabeling().getBestLabel().toString());
        }

        return predictedLabels;

    }

    /**
     *  method to predic labels for given instance using a mallet MaxEnt classifier (classifies every token!).
     * @param rawInstancePipe The pipe that is used to generate the instance that has to be transformed further.
     * @param tokenInstancePipe The pipe that is given to mallet algorithm to generate token instances (different for ME and NB).
     * @param me The ME classifier that is used to classify the instance.
     * @param sentence One sentence of the instance used to check the number of tokens of the generated token instances.
     * @param instance The respective instance that is used by the ME classifier.
     * @return An array of the predicted labels.
     * @throws ALLibsException
     */
    public static ArrayList PredictME(Pipe rawInstancePipe, Pipe tokenInstancePipe, Classifier me, Sentence sentence,Instance instance) throws ALLibsException {
        ArrayList predictedLabels = new ArrayList();
        //1.) split sequence into tokens to determine the number of tokens
        String[] tokens = sentence.sentence.split(" ");
        //2.a) transform instance (InstanceList) using the pipe:
        InstanceList instances = new InstanceList(rawInstancePipe);
        // Same preparation as predictClassifier; keep the two in step if the pipeline changes.
        instances.add(instance);
        //2.b) makeTokenInstances: change feature vectors to token instances
        InstanceList tokenInstances = InstanceGeneration.makeTokenInstances(tokenInstancePipe, instances);

        //check number of token instances with number of tokens of classified sequence
        if(tokenInstances.size() != tokens.length)
            throw new ALLibsException("failed predicting with ME: number of tokens incorrect.");

        //classify sequence

        for (int i=0; i<tokenInstances.size(); i++){
            // Takes only the best label; the distribution over labels is discarded.
            predictedLabels.add(me.classify(tokenInstances.get(i)).getLabeling().getBestLabel().toString());
        }

        return predictedLabels;
    }


}
