package de.alsavan.al_libs.evaluation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Evaluator for IOB labels: a chunk starts at "B-X", or at an "I-X" that does not continue a
 * chunk of type X, and takes the "I-X" that follow; its type is X.
 */
public class IOBEvaluator extends IOEvaluator {

    public String getType() {
        return "IOB";
    }

    /**
     * method to find the chunks of a list of IOB labels.
     * @param labels the labels.
     * @return for every chunk the Set of its token positions, mapped to its type.
     */
    public HashMap getChunks(ArrayList labels) {
        ArrayList<Set<Integer>> sets = new ArrayList<Set<Integer>>();
        ArrayList<String> types = new ArrayList<String>();
        Set<Integer> chunk = null;
        String type = null;
        for (int i = 0; i < labels.size(); i++) {
            String label = (String) labels.get(i);
            // An "I-X" opens a chunk unless X is the running type; type is null after "O", so "O
            // I-LOC" opens a LOC chunk.
            if (label.startsWith("B-") || (label.startsWith("I-") && !label.substring(2).equals(type))) {
                type = label.substring(2);
                chunk = new HashSet<Integer>();
                sets.add(chunk);
                types.add(type);
            } else if (!label.startsWith("I-")) {
                type = null;
                continue;
            }
            // chunk is set here: an "I-X" only gets past the test above when type, set together
            // with a chunk, equals X.
            chunk.add(i);
        }
        return toChunks(sets, types);
    }
}
