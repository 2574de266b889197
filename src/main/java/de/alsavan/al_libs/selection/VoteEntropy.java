package de.alsavan.al_libs.selection;

import de.alsavan.al_libs.exceptions.ALLibsException;
import de.alsavan.al_libs.types.Tags;

import java.util.ArrayList;

/**
 * Class to calculate voting entropy.
 */

public class VoteEntropy {

    Tags tags;
    /**
     * Tokens labelled this by all three models are skipped in calculateEntityVE.
     */
    static final String OUTSIDE_LABEL = "O";

    /** Creates a new instance of VoteEntropy */
    public VoteEntropy(Tags tags) {
        // The tag set defines which labels count as votes; labels outside it add no entropy.
        this.tags=tags;
    }

    /**
     * calculates the Vote Entropy of a sentence based on the entropy of the single tags (averages over all tokens of the single sentence).
     * @param pred1 Predictions of the sentence for the first model.
     * @param pred2 Predictions of the sentence for the second model.
     * @param pred3 Predictions of the sentence for the third model.
     * @return Vote Entropy score of the single sentence.
     * @throws ALLibsException
     */
    public double calculateSentenceVE(ArrayList<String> pred1, ArrayList<String> pred2, ArrayList<String> pred3) throws ALLibsException {
        // PROBLEM: Sentence length (more tokens with VE=0)
        double result=0, VE;

        //sentence length
        int nrTokens = pred1.size();

        // Lengths are not checked here; pred2 or pred3 shorter than pred1 throws
        // IndexOutOfBoundsException.
        for (int i=0; i<nrTokens; i++){
            VE = getTokenVoteEntropy(pred1.get(i), pred2.get(i), pred3.get(i));
            result += VE;
        }

        //VE of the single sentence
        if(result != 0) result = result/nrTokens;
        // An empty sentence returns 0 because the division is skipped when the sum is 0.
        return result;
    }

    /**
     * calculates the Vote Entropy of a sentence based on the entropy of the single tags of entity tokens (averages over non-ZeroEntropy only).
     * @param pred1 Predictions of the sentence for the first model.
     * @param pred2 Predictions of the sentence for the second model.
     * @param pred3 Predictions of the sentence for the third model.
     * @return Vote Entropy score of the single sentence.
     * @throws ALLibsException
     */
    public double calculateEntityVE(ArrayList<String> pred1, ArrayList<String> pred2, ArrayList<String> pred3) throws ALLibsException {
        // Entity score averages only over tokens where at least one model predicts a non-outside
        // label.
        double result=0, VE;
        //check number of predictions
        if(pred1.size() == pred2.size() && pred2.size() == pred3.size()){
            //sentence length
            int nrTokens = pred1.size();
            // If every token is outside, the count stays 0 and the result stays 0, avoiding
            // division by zero.
            int nrTerEntTokens=0;

            for (int i=0; i<nrTokens; i++){
                if(pred1.get(i).equals(OUTSIDE_LABEL) && pred2.get(i).equals(OUTSIDE_LABEL) && pred3.get(i).equals(OUTSIDE_LABEL))
                    //no entity, predicted by no classifier
                    continue;
                else{
                    VE = getTokenVoteEntropy(pred1.get(i), pred2.get(i), pred3.get(i));
                    result += VE;
                    nrTerEntTokens++;
                }
            }
            //VE of the single sentence
            if(result>0) result = result/nrTerEntTokens;
        }
        else throw new ALLibsException("calculating disagreement failed: models provide different number of labels.");
        return result;
    }

    /**
     * calculates the Vote Entropy for a single token using the (three) predicted labels of the single tag of the sentence.
     * @param label1 First label of the token.
     * @param label2 Second label of the token.
     * @param label3 Third(?) label of the token.
     * @return The Vote Entropy of the token.
     */
    public double getTokenVoteEntropy(String label1, String label2, String label3){
        // Fixed at three votes, matching n = 3 in the list overload.
        ArrayList list = new ArrayList();
        list.add(label1);
        list.add(label2);
        list.add(label3);
        return getTokenVoteEntropy(list);
    }

    /**
     * calculates the Vote Entropy for a single token using the (three) predicted labels of the single tag of the sentence.
     * This should be implemented for multiclass labels.
     * @param labels The predicted labels of the token.
     * @return The Vote Entropy of the token.
     */
    public double getTokenVoteEntropy(ArrayList<String> labels){
        //the number of classifiers used. Each classifier provides one label per token.
        int n = 3;
        double result = 0;
        // Normalising by log2(3) maps full disagreement to 1: one vote each for three tags gives
        // -3*(1/3)*log2(1/3)/log2(3) = 1; unanimous votes give 0.
        int nrLabels, totalLabels = n, nrClasses;
        //voting entropy of the single token
        double VE=0, sum1=0, sum2=0;
        //all tags:
        String[] allTags = tags.getTags();
        // Extra labels in the list still divide by n = 3, so only three-label lists give correct
        // frequencies.
        nrClasses = allTags.length;

        for (int i=0; i<nrClasses; i++){
            //calculates the votes for each tag (labels n times)
            nrLabels = 0;
            for (String label : labels) {
                if(label.equals(allTags[i]))
                    nrLabels++;
            }
            // Zero-vote tags are skipped because 0*log(0) would produce NaN.
            double votes = (double)nrLabels/n;

            //algorithm: first the frequency of the class is determined, second part: more general!
            if(votes != 0)
                result += votes*log(2, votes);

        }
        //calculation of VE
        VE = -1/log(2, totalLabels)*result;

        return VE;
    }

    private double log(double base, double x){
        // Change of base; log(2, x) is the base-2 logarithm.
        return (Math.log(x)/(Math.log(base)));
    }

    /**
     * calculates the score of a sentence (used for selection), by calculating the average Vote Entropy for each token of the sentence.
     *
     * @param prediction1 First label of the sentence.
     * @param prediction2 Second label of the sentence.
     * @param prediction3 Third(?) label of the sentence.
     * @return The Vote Entropy score of the sentence.
     * @throws ALLibsException
     */
    public double getScore(ArrayList prediction1, ArrayList prediction2, ArrayList prediction3) throws ALLibsException {
        // Same per-token formula as getTokenVoteEntropy, inlined; two models agreeing and one
        // differing give about 0.58.
        int n = 3;
        if (prediction1.size() != prediction2.size() || prediction1.size() != prediction3.size())
            throw new ALLibsException("calculating disagreement failed: models provide different number of labels.");
        double result = 0, sum1 = 0, sum2 = 0;
        int nrLabels, nrTokens = prediction1.size(), totalLabels = n;
        String l1, l2, l3;
        //all tags:
        String[] allTags = tags.getTags();
        int nrClasses = allTags.length;

        //voting entropy of the single token
        double VE;

        for (int i = 0; i < nrTokens; i++) {
            VE=0;
            sum1=0;
            l1 = (String) prediction1.get(i);
            l2 = (String) prediction2.get(i);
            l3 = (String) prediction3.get(i);

            //Entropy for each token...
            for (int j = 0; j < nrClasses; j++) {
                //calculates the votes for each tag (labels n times)
                //algorithm: first the frequency of the class is determined, second part: more general!

                nrLabels = 0;
                if (l1.equals(allTags[j]))
                    nrLabels++;

                if (l2.equals(allTags[j]))
                    nrLabels++;

                if (l3.equals(allTags[j]))
                    nrLabels++;

                double votes = (double)nrLabels/n;

                //this implementation also works for multiclasses.
                if(votes != 0)
                    sum1 += votes*log(2, votes);

            }
            //calculation of VE
            VE = -1/log(2, totalLabels)*sum1;
            
            sum2 += VE;
        }

        //VE of the single sentence
        if(sum2 != 0) result=sum2/nrTokens;

        return result;
    }
    
}
