package de.alsavan.al_libs.evaluation;

import de.alsavan.al_libs.exceptions.EvaluationException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Interface for the evaluation component.
 * 
 * The relative instance(s) for the pipelines are used to calculate several metrics (recall, precision, F-score...)
 * by comparing the predicted labels with the true/gold labels of the given test set.
 */

public interface Evaluator {

    /**
     * @param testInstances Instances to evaluate.
     * The instances are used by the pipelines, they are the same, because no feature has changed in the different pipelines.
     * 
     * @return An array (one entry per pipeline) of the respective overall performance of the pipelines, represented by (here) F1-score.
     * 
     * @throws EvaluationException
     */
    double[] evaluate(ArrayList pipes, ArrayList testInstances) throws EvaluationException;
    /**
     * The returned string names which evaluator this is; how callers use it is decided elsewhere,
     * so keep it stable once chosen.
     */
    public String getType();

    /**
     * chunks holds for every chunk type (e.g. "PER" or "ALL") the chunks, where every chunk is represented by a Set of the tokens that belong to the chunk.
     * This method is useful for classifiers.
     */
    public HashMap getChunks(ArrayList instances);
}
