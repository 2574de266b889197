package de.alsavan.al_libs.selection;

import de.alsavan.al_libs.exceptions.ALLibsException;
import de.alsavan.al_libs.types.InstanceGeneration;

import edu.umass.cs.mallet.base.classify.Classifier;
import edu.umass.cs.mallet.base.classify.ClassifierTrainer;
import edu.umass.cs.mallet.base.classify.MaxEntTrainer;
import edu.umass.cs.mallet.base.classify.NaiveBayesTrainer;
import edu.umass.cs.mallet.base.fst.CRF4;
import edu.umass.cs.mallet.base.fst.MEMM;
import edu.umass.cs.mallet.base.fst.MultiSegmentationEvaluator;
import edu.umass.cs.mallet.base.fst.Transducer;
import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.types.InstanceList;

/**
 * Class for training of mallet transducer or classifier models.
 */

public class Training {

    /**
     * method to train a Transducer (CRF or MEMM) model.
     * The model together with a given Pipe is used to predict labels for new given sequences.
     * 
     * @param transducerType Indicates the type of transducer model to use (CRF or MEMM) - configuration (setting in the alconfig file).
     * @param pipe The pipe that is given to mallet algorithm to deal with instances.
     * @param trainingSet The training instances that are used to train the transducer.
     * @return The trained transducer (of type Transducer), that can be used to predict labels for new sequences.
     * @throws ALLibsException
     */
    public static Transducer trainTransducer(String transducerType, Pipe pipe, InstanceList trainingSet) throws ALLibsException {
        //trains the CRF/MEMM. In order to predict new data, this model together with the corresponding pipe must be provided
        Transducer t = null;
        // Type names are matched exactly and case-sensitively against "CRF" and "MEMM".
        if (transducerType.equals("CRF")) t = trainCRF(pipe, trainingSet);
        else if (transducerType.equals("MEMM")) t = trainMEMM(pipe, trainingSet);
        else {
            // Anything else fails fast rather than returning a null model.
            throw new ALLibsException("unknown transducer type: " + transducerType);       
        }
        return t;
    }

    /**
     * method to train a (mallet) classifier (ME or NB) model.
     * The model together with a given Pipe is used to predict labels for new given instances.
     * 
     * @param classifierType Indicates the type of classifier model to use (ME or NB) - configuration (setting in the alconfig file).
     * @param pipe The pipe that is given to mallet algorithm to deal with instances (e.g. used by trainME).
     * @param trainingInstanceList The training instances that are used to train the classifier.
     * @return The trained classifier (of type Classifier), that can be used to predict labels for new instances.
     * @throws ALLibsException
     */
    public static Classifier trainClassifier(String classifierType, Pipe pipe, InstanceList trainingInstanceList) throws ALLibsException {
        // Accepts only "ME" or "NB", compared case-sensitively.
        Classifier c = null;
        if(classifierType.equals("ME"))
            c = trainME(pipe, trainingInstanceList);
        else if(classifierType.equals("NB"))
            c = trainNB(pipe, trainingInstanceList);
        else{
            throw new ALLibsException("unknown classifier type: "+classifierType);
        }
        return c;
    }

    /**
     * trains a CRF model.
     * Documentation can be found at "http://mallet.cs.umass.edu/api/".
     * @param pipe The pipe used to transform the instances before traiing.
     * @param trainingInstances The training instances that are used to train the classifier.
     * @return The trained CRF4 model.
     */
    public static CRF4 trainCRF(Pipe pipe, InstanceList trainingInstances) {
        // Train a CRF
        // if there were any features that should only be considered if they
        // occurred a certain times, use the method crf.selectProperFeatures(), see mallet-api documentation page 5!
        // Possible later feature: use own evaluator (for validation)

        CRF4 crf = new CRF4(pipe, null);

        // this only works, if all labels occur at least once in the training data
        crf.addStatesForLabelsConnectedAsIn(trainingInstances);

        // Iteration limit of 99999 effectively trains until convergence; the final argument trains
        // first on 20%, 50% and 80% subsets before the full set, and no validation or test set is
        // used.
        crf.train(trainingInstances, (InstanceList) null, (InstanceList) null, (MultiSegmentationEvaluator) null, 99999, 10, new double[] { 0.2, 0.5, 0.8 });
        return crf;
    }

    /**
     * method to train a MEMM model.
     * Documentation can be found at "http://mallet.cs.umass.edu/api/".
     * @param pipe The pipe used to transform the instances before traiing.
     * @param trainingInstances The training instances that are used to train the classifier.
     * @return The trained MEMM model.
     */
    public static MEMM trainMEMM(Pipe pipe, InstanceList trainingInstances) {        
        // Train a MEMM
        // maxIterations:   Train at most this number of iterations before stopping (be aware:  more training may be better).
        // these parameters are only used if they are given, could be set to null too. (e.g. see trainCRF for several evaluators)
        // Possible later feature: use own evaluator
        MEMM memm = new MEMM(pipe, null);
        // this only works, if all labels occur at least once in the training data
        memm.addStatesForLabelsConnectedAsIn(trainingInstances);
        // No iteration limit beyond 99999 and no evaluator, so training runs to convergence with
        // no held-out check.
        memm.train(trainingInstances, (InstanceList) null, (InstanceList) null, (MultiSegmentationEvaluator) null, 99999);
        return memm;
    }

    /**
     * method to train a (mallet) MaxEnt Classifier model.
     * Documentation can be found at "http://mallet.cs.umass.edu/api/".
     * @param pipe The pipe used to transform the instances before traiing.
     *@param rawInstances The training instances that are used to train the classifier.
     * @return The trained ME classifier.
     * @throws ALLibsException
     */
    public static Classifier trainME(Pipe pipe, InstanceList rawInstances) throws ALLibsException {
        //Classifiers train on every token of the text!
        //-> seperate features (vector) for every token, target labels have to be provided for every token!
        InstanceList tokenInstances = InstanceGeneration.makeTokenInstances(pipe, rawInstances);

        // Trains on token instances, so prediction must build token instances with the same pipe.
        ClassifierTrainer trainer = new MaxEntTrainer();
        // The four nulls omit validation, test, evaluator and initial classifier.
        Classifier classifier = trainer.train(tokenInstances, null, null, null, null);

        return classifier;
    }


    /**
     * method to train a (mallet) NaiveBayes Classifier model.
     * Documentation can be found at "http://mallet.cs.umass.edu/api/".
     * @param pipe The pipe used to transform the instances before traiing.
     *@param rawInstances The training instances that are used to train the classifier.
     * @return The trained NaiveBayes classifier.
     * @throws ALLibsException
     */
    public static Classifier trainNB(Pipe pipe, InstanceList rawInstances) throws ALLibsException {
        // Token instances must come from the same pipe later passed to prediction, or features
        // will not line up.
        InstanceList tokenInstances = InstanceGeneration.makeTokenInstances(pipe, rawInstances);

        ClassifierTrainer trainer = new NaiveBayesTrainer();

        // Uses the trainer's defaults with no validation data.
        Classifier classifier = trainer.train(tokenInstances);

        return classifier;
    }

}
