package de.alsavan.al_libs.evaluation;

import de.alsavan.al_libs.exceptions.EvaluationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Evaluator for IO labels: a chunk is a maximal run of equal labels other than "O".
 */
public class IOEvaluator implements Evaluator {

    /**
     * IOBEvaluator overrides getChunks without this label; there any label lacking "B-" or "I-" is
     * outside.
     */
    static final String OUTSIDE_LABEL = "O";

    /**
     * method to compare predicted chunks with gold chunks.
     * @param gold the gold labels, sentences kept apart by "O" entries.
     * @param predicted the predicted labels, as many as gold labels.
     * @return recall, precision and F1 over chunks; a ratio whose denominator is 0 is 0.
     * @throws EvaluationException if the lists differ in length.
     */
    public double[] evaluate(ArrayList gold, ArrayList predicted) throws EvaluationException {
        if (gold.size() != predicted.size())
            throw new EvaluationException("evaluation failed: " + gold.size() + " gold labels but "
                    + predicted.size() + " predicted labels.");
        HashMap goldChunks = getChunks(gold);
        HashMap predictedChunks = getChunks(predicted);
        int correct = 0;
        Iterator it = predictedChunks.keySet().iterator();
        while (it.hasNext()) {
            Object tokens = it.next();
            // A predicted chunk counts only if gold has a chunk of the very same positions and
            // type; a missing gold key gives null, which equals no type.
            if (predictedChunks.get(tokens).equals(goldChunks.get(tokens)))
                correct++;
        }
        double recall = ratio(correct, goldChunks.size());
        double precision = ratio(correct, predictedChunks.size());
        // F1 = 2RP/(R+P): R 1/3 and P 1/2 give (1/3)/(5/6) = 0.4; with R and P both 0, ratio
        // returns 0, not NaN.
        double f1 = ratio(2 * recall * precision, recall + precision);
        return new double[] {recall, precision, f1};
    }

    private static double ratio(double a, double b) {
        if (b == 0)
            return 0;
        return a / b;
    }

    public String getType() {
        return "IO";
    }

    /**
     * method to find the chunks of a list of labels.
     * @param labels the labels.
     * @return for every chunk the Set of its token positions, mapped to its type.
     */
    public HashMap getChunks(ArrayList labels) {
        ArrayList<Set<Integer>> sets = new ArrayList<Set<Integer>>();
        ArrayList<String> types = new ArrayList<String>();
        Set<Integer> chunk = null;
        for (int i = 0; i < labels.size(); i++) {
            String label = (String) labels.get(i);
            if (label.equals(OUTSIDE_LABEL)) {
                chunk = null;
                continue;
            }
            // A change of label opens a new chunk, so "PER LOC" is two chunks; chunk is non-null
            // only after i = 0, so get(i - 1) stays in range.
            if (chunk == null || !label.equals(labels.get(i - 1))) {
                chunk = new HashSet<Integer>();
                sets.add(chunk);
                types.add(label);
            }
            chunk.add(i);
        }
        return toChunks(sets, types);
    }

    /**
     * maps each complete chunk to its type; a set becomes a key only once complete, as a key
     * must not change its hash code.
     */
    static HashMap toChunks(ArrayList<Set<Integer>> sets, ArrayList<String> types) {
        HashMap chunks = new HashMap();
        for (int i = 0; i < sets.size(); i++)
            chunks.put(sets.get(i), types.get(i));
        return chunks;
    }
}
