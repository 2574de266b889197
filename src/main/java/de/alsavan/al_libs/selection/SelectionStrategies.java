package de.alsavan.al_libs.selection;

import de.alsavan.al_libs.types.Sentence;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Class used to select instances for labeling.
 * Different strategies to select the instances are given.
 */

public class SelectionStrategies {
    
    /**
     * Static and shared by all callers; concurrent selections overwrite each other's count.
     */
    private static int omittedSentences = 0;

    /**
     * selects element with the highest statistical values. Sentences are simply selected based on their score (expected shortest occurence, disagreement rate) and nothing else.
     * Can be applied to instances with respect to SENTENCEs or ENTITYs.
     * @param scoredSentences Array of Sentence objects with respective Score.
     * @param n Number of items to select.
     * @return An array of the n elements with the highest statistical values.
     */
    public static ArrayList<Sentence> doBatchSelection(ArrayList<Sentence> scoredSentences, int n) {
        // Sorts the caller's list in place; ordering follows Sentence's compareTo, so "best" means
        // whatever sorts first.
        ArrayList<Sentence> result = new ArrayList<Sentence>();
        // Sort the scoredSentences
        Collections.sort(scoredSentences);
        
        // Add the best sentences to the result
        if (n > scoredSentences.size()) n = scoredSentences.size();
        // n is capped at the list size, so an oversized request returns every sentence; a negative
        // n returns an empty list.
        for (int i=0; i<n;i++) result.add(scoredSentences.get(i));
        return result;
    }

    
    /**
     * selects only so many sentences with the highest scores that dependent on (another) minimum sentence length threshold.
     * Can be applied to instances with respect to SENTENCEs or ENTITYs.
     * @param scoredSentences Array of Sentence objects with respective Score.
     * @param n Number of items to select.
     * @param minSentenceLength The minimum length of the sentences that can be selected for labeling.
     * @return An array of the selected sentences.
     */
    public static ArrayList<Sentence> doBatchSelection(ArrayList<Sentence> scoredSentences, int n, int minSentenceLength) {        
        
        // Reset on every call, so getOmittedSentences reports only the most recent selection.
        omittedSentences = 0;
        ArrayList<Sentence> result = new ArrayList<Sentence>();
        // Sort the scoredSentences
        Collections.sort(scoredSentences);
        // Capping n does not guarantee n results: short sentences may leave fewer than n eligible.
        if (n > scoredSentences.size()) n = scoredSentences.size();
        
        // Add the best sentences to the result that have at least the minimum sentence length
        int counter = 0;
        // Stops once n are found or the list is exhausted; skipped sentences counted before the
        // stop are all that is reported.
        while (result.size() < n && counter < scoredSentences.size()) {
            if(scoredSentences.get(counter).getNrTokens() >= minSentenceLength)
                result.add(scoredSentences.get(counter));
            else
                omittedSentences++;
            counter++;
        }
        return result;
    }

    /**
     * returns the number of sentences that were omitted during the selection process.
     * @return The number of omitted sentences.
     */
    public static int getOmittedSentences(){
        // Only meaningful after the three-argument doBatchSelection; the two-argument variant
        // never updates it.
        return omittedSentences;
    }
    
}
