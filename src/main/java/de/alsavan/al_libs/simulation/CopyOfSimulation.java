/*
 * Runs an active learning simulation from the command line on three corpora: an initial training
 * set, a pool and a gold set. Each round it retrains a CRF, an MEMM and a classifier on the
 * training sentences and scores every pool sentence by vote entropy over the three models'
 * predictions. It then moves a selected batch from the pool into the training set and evaluates
 * all three models on the gold set. Each round appends to a log file and a plot file and rewrites
 * four IOB files. The loop stops only once the pool is empty, so it depends on every batch moving
 * at least one sentence.
 */
package de.alsavan.al_libs.simulation;

import de.alsavan.al_libs.evaluation.Evaluator;
import de.alsavan.al_libs.evaluation.IOBEvaluator;
import de.alsavan.al_libs.evaluation.IOEvaluator;
import de.alsavan.al_libs.exceptions.ALLibsException;
import de.alsavan.al_libs.selection.Prediction;
import de.alsavan.al_libs.selection.SelectionStrategies;
import de.alsavan.al_libs.selection.Training;
import de.alsavan.al_libs.selection.VoteEntropy;
import de.alsavan.al_libs.types.InstanceGeneration;
import de.alsavan.al_libs.types.Sentence;
import de.alsavan.al_libs.types.Tags;
import de.alsavan.al_libs.types.TokenDummyPipe;
import de.alsavan.al_libs.utils.IOUtils;

import edu.umass.cs.mallet.base.classify.Classifier;
import edu.umass.cs.mallet.base.fst.CRF4;
import edu.umass.cs.mallet.base.fst.MEMM;
import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.pipe.SerialPipes;
import edu.umass.cs.mallet.base.types.Instance;
import edu.umass.cs.mallet.base.types.InstanceList;
import edu.umass.cs.mallet.base.types.LabelAlphabet;
import edu.umass.cs.mallet.base.types.LabelSequence;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class CopyOfSimulation {

	public static void main(String[] args) {

		// Exactly seven arguments are accepted; any other count prints the usage line and exits
		// with -1.
		if(args.length != 7){
			System.err.println("usage: Simulation <aT> <aC> <aG> <tags> <batchsize> <plotFile> <logFile>");
			System.exit(-1);						
		}	

		File trainFile = new File(args[0]);
		File testFile = new File(args[1]);
		File goldFile = new File(args[2]);
		File tagFile = new File(args[3]);
		// A batch size that is not an integer makes this throw NumberFormatException before any
		// file is touched.
		int batchsize = new Integer(args[4]);
		File plotFile = new File(args[5]);
		File logFile = new File(args[6]);
		// delete them if given files exist
		if(plotFile.isFile()){
			plotFile.delete();
		}
		if(logFile.isFile()){
			logFile.delete();
		}
		runAL(trainFile, goldFile, testFile, tagFile, batchsize, plotFile, logFile);
	}

	static void runAL(File trainFile, File goldFile, File testFile, File tagFile, int batchsize, File plotFile, File logFile){

		try {
			Tags tags = new Tags(tagFile);
			ArrayList trainSentences = IOUtils.readCorpus(trainFile, tags);
			ArrayList goldSentences = IOUtils.readCorpus(goldFile, tags);
			ArrayList poolSentences = IOUtils.readCorpus(testFile, tags);

			// the loop: do-it-as-long-as-there-is-a-pool-to-choose-from 
			while(poolSentences.size() != 0){
				writeLog(logFile, "__new iteration");
				System.err.println("____________new round_____________");
				writeLog(logFile, " making aT instances...");

				// make instances from current trainfile (to access pipe)
				InstanceList trainingInstances = InstanceGeneration.makeSentenceInstances(trainSentences, tags);
				// The pipe is taken from the training instances and reused for the pool and gold
				// instances, so all three share one feature alphabet. It is rebuilt every round
				// because the training set grows.
				Pipe instancePipe = trainingInstances.getPipe(); 

				// Built from the training data and target alphabets; the same pipe must be passed
				// to both ME training and ME prediction.
				SerialPipes selectionInstancePipe = new SerialPipes(new Pipe[] {new TokenDummyPipe(trainingInstances.getDataAlphabet(), trainingInstances.getTargetAlphabet())});

				// train on aT
				writeLog(logFile, " training on aT...");
				CRF4 crf = Training.trainCRF(instancePipe, trainingInstances);
				MEMM memm = Training.trainMEMM(instancePipe, trainingInstances);
				Classifier me = Training.trainME(selectionInstancePipe, trainingInstances);

				// make instances from current pool (to access pipe)
				writeLog(logFile, " making aC instances...");
				// Pool instances are added in pool order, which the scoring loop relies on to pair
				// instance i with sentence i.
				InstanceList testInstances = new InstanceList(instancePipe);
				for (int i = 0; i < poolSentences.size(); i++) {
					Sentence s = (Sentence)poolSentences.get(i);
					testInstances.add(new Instance(s.sentence, "", "", "", instancePipe));	
				}

				// predict on aC
				writeLog(logFile, " predicting on aC...");
				VoteEntropy vEntropy = new VoteEntropy(tags);
				for (int i = 0; i < testInstances.size(); i++) {
					Instance testInstance = (Instance)testInstances.get(i);
					Sentence testSentence = (Sentence)poolSentences.get(i);

					// vote entropy, voter-committee
					testSentence.dis = vEntropy.getScore(Prediction.PredictCRF(instancePipe, crf, testInstance), Prediction.PredictMEMM(instancePipe, memm, testInstance), Prediction.PredictME(instancePipe, selectionInstancePipe, me, testSentence, testInstance));
				}
				// do selection
				ArrayList selected = SelectionStrategies.doBatchSelection(poolSentences, batchsize);
				writeLog(logFile, " selection: "+selected.toString());
				// Moving happens before evaluation, so the sentence and token counts written to
				// the plot already include this batch.
				moveSel(poolSentences, trainSentences, selected);

				// evaluate on aG
				writeLog(logFile, " evaluation on aG...");
				// Gold instances are rebuilt each round because the pipe they go through is new
				// each round.
				InstanceList goldInstances = new InstanceList(instancePipe);
				for (int i = 0; i < goldSentences.size(); i++) {
					Sentence s = (Sentence)goldSentences.get(i); 
					goldInstances.add(new Instance(s.sentence, "", "", "", instancePipe));
				}
				ArrayList goldLabelsIOB = new ArrayList();
				ArrayList predictCRF = new ArrayList();
				ArrayList predictMEMM = new ArrayList();
				ArrayList predictME = new ArrayList();

				ArrayList goldTokens = new ArrayList();
				for (int i = 0; i < goldInstances.size(); i++) {
					Instance goldInstance = (Instance)goldInstances.get(i);
					Sentence goldSentence = (Sentence)goldSentences.get(i);
					// The same single "O" entry is put before each sentence in all four lists, so
					// a position refers to the same token in every list, provided each sentence
					// contributes equally long lists.
					goldTokens.add("O");
					goldTokens.addAll(goldSentence.getTokens());

					goldLabelsIOB.add("O");
					goldLabelsIOB.addAll(getLabels(goldInstance));

					predictCRF.add("O");
					predictCRF.addAll(Prediction.PredictCRF(instancePipe, crf, goldInstance));

					predictMEMM.add("O");
					predictMEMM.addAll(Prediction.PredictMEMM(instancePipe, memm, goldInstance));

					predictME.add("O");
					predictME.addAll(Prediction.PredictME(instancePipe, selectionInstancePipe, me, goldSentence, goldInstance));

				}
				// get the evaluation scores
				Evaluator evaluator;
				// A tag type of exactly "IOB" selects the IOB evaluator; any other value falls
				// back to the IO evaluator.
				if (tags.type.equals("IOB")) {
					evaluator = new IOBEvaluator();
				} else {
					evaluator = new IOEvaluator();
				}

				double[] crf_scores = evaluator.evaluate(goldLabelsIOB, predictCRF);
				double[] memm_scores = evaluator.evaluate(goldLabelsIOB, predictMEMM);
				double[] me_scores = evaluator.evaluate(goldLabelsIOB, predictME);
				// get all informations
				DecimalFormat df = new DecimalFormat("0.00");
				// Score arrays are read as index 0 = recall, 1 = precision, 2 = F-score, matching
				// the R/P/F label.
				writeLog(logFile, " R/P/F for CRF: "+df.format(crf_scores[0])+"/"+df.format(crf_scores[1])+"/"+df.format(crf_scores[2]));
				writeLog(logFile, " R/P/F for MEMM: "+df.format(memm_scores[0])+"/"+df.format(memm_scores[1])+"/"+df.format(memm_scores[2]));
				writeLog(logFile, " R/P/F for ME: "+df.format(me_scores[0])+"/"+df.format(me_scores[1])+"/"+df.format(me_scores[2]));
				int numberSentences = trainSentences.size();
				int numberTokens = 0;
				float avgDis = 0;
				// sum of disagreement over the selected batch
				for (int i = 0; i < selected.size(); i++) {
					Sentence s = (Sentence)selected.get(i);
					avgDis += s.dis;
				}
				// number of tokens
				for (int i = 0; i < trainSentences.size(); i++) {
					Sentence s = (Sentence)trainSentences.get(i);
					numberTokens += s.getNrTokens();
				}
				// disagreement
				avgDis = (avgDis / selected.size());
				// write results
				writeIOB(goldTokens, predictCRF, new File("../data/eval_crf.iob"));
				writeIOB(goldTokens, predictMEMM, new File("../data/eval_memm.iob"));
				writeIOB(goldTokens, predictME, new File("../data/eval_me.iob"));
				writeIOB(goldTokens, goldLabelsIOB, new File("../data/eval_gold.iob"));

				writePlot(plotFile, crf_scores, memm_scores, me_scores, numberSentences, numberTokens, avgDis);		
			}		

		} catch (ALLibsException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts the instance's target LabelSequence into label strings through its own
	 * LabelAlphabet. The target must be a LabelSequence, otherwise the cast throws
	 * ClassCastException.
	 */
	static ArrayList getLabels(Instance instance){
		LabelSequence labels = (LabelSequence)instance.getTarget();
		LabelAlphabet labDict = (LabelAlphabet)labels.getAlphabet();
		ArrayList labs = new ArrayList();
		for (int i = 0; i < labels.size(); i++) {
			String lab = labDict.lookupLabel(labels.get(i)).toString();
			labs.add(lab);
		}
		return labs;
	}

	/**
	 * Moves items one by one using equals-based contains and remove, so only the first equal
	 * element in the complete set is taken. An item missing from the complete set throws
	 * IllegalStateException; items moved before it stay moved.
	 */
	static void moveSel(ArrayList completeSet, ArrayList trainingSet, ArrayList selection){
		for (int i = 0; i < selection.size(); i++) {
			if(completeSet.contains(selection.get(i))){
				trainingSet.add(selection.get(i));
				completeSet.remove(selection.get(i));
			}else{
				throw new IllegalStateException("cannot move specified object!");
			}
		}
	}


	/**
	 * Overwrites the file with one tab-separated token and label per line. The labels list must be
	 * at least as long as tokens, or get throws IndexOutOfBoundsException; an IOException is
	 * printed, not thrown.
	 */
	public static void writeIOB(ArrayList tokens, ArrayList labels, File out){
		try {
			FileWriter fw = new FileWriter(out);
			for (int i = 0; i < tokens.size(); i++) {
				fw.write(tokens.get(i)+"\t"+labels.get(i)+"\n");	
			}	
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the file in append mode for each call and adds one line; any exception is printed and
	 * the run continues.
	 */
	private static void writeLog(File logFile, String text){
		FileWriter fw;
		try {
			fw = new FileWriter(logFile, true);
			fw.write(text+"\n");
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends three rows per round, one per model, holding only the F-score (index 2) and the
	 * shared average disagreement, both to two decimal places.
	 */
	private static void writePlot(File plotFile, double[] crf_scores, double[] memm_scores, double[] me_scores, int numberSentences, int numberTokens, float avgDis){
		FileWriter fw;
		DecimalFormat df = new DecimalFormat("0.00");
		try {
			fw = new FileWriter(plotFile, true);
			// classifier, training sentences, training tokens, F-score, average disagreement
			fw.write("crf"+"\t"+numberSentences+"\t"+numberTokens+"\t"+df.format(crf_scores[2])+"\t"+df.format(avgDis)+"\n");
			fw.write("memm"+"\t"+numberSentences+"\t"+numberTokens+"\t"+df.format(memm_scores[2])+"\t"+df.format(avgDis)+"\n");
			fw.write("me"+"\t"+numberSentences+"\t"+numberTokens+"\t"+df.format(me_scores[2])+"\t"+df.format(avgDis)+"\n");
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
