/*
 * Simulates random sentence selection for sequence labelling and measures how models improve as
 * the training data grows. main checks the arguments, clears the three output files and hands them
 * to runRandomSelection. runRandomSelection reads the training, pool and gold corpora once, then
 * loops until the pool is empty. Each round, moveRandom shifts a random batch from the pool list
 * into the training list in place, and the batch is appended to the selection file. CRF, MEMM and
 * ME models are then trained anew on the whole training list and scored on the gold corpus. Scores
 * go to the log file, and one row per model goes to the plot file.
 */
package de.alsavan.al_libs.simulation;

import de.alsavan.al_libs.evaluation.Evaluator;
import de.alsavan.al_libs.evaluation.IOBEvaluator;
import de.alsavan.al_libs.evaluation.IOEvaluator;
import de.alsavan.al_libs.exceptions.ALLibsException;
import de.alsavan.al_libs.selection.Prediction;
import de.alsavan.al_libs.selection.Training;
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

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Random;

/**
 * A simulation of random sentence selection.
 * This: <br>
 * - moves random sentences from pool data to training data <br>
 * - prints results to plot file <br>
 */
public class RandomSelection {

	/**
	 * wrapper for input parameters
	 * 
	 * @param args
	 */
	public static void main(String args[]) {
		// Eight arguments are required. A ninth, the subsampling fraction, is read only when
		// exactly nine are given; otherwise -1 is passed on.
		if (args.length < 8) {
			System.err
					.println("usage: RandomRun <aT> <aC> <aG> <tags> <batchsize> <plotFile> <logFile> <selFile> [subsampling fraction]");
			System.exit(-1);
		}
		File aT = new File(args[0]);
		File aC = new File(args[1]);
		File aG = new File(args[2]);
		File taglist = new File(args[3]);
		int batchsize = new Integer(args[4]).intValue();

		File plotFile = new File(args[5]);
		File logFile = new File(args[6]);
		File selFile = new File(args[7]);

		// All SimUtils writers open their files in append mode, so files left from an earlier run
		// are deleted first; otherwise new rows would follow the old ones.
		if (plotFile.isFile())
			plotFile.delete();
		if (logFile.isFile())
			logFile.delete();
		if (selFile.isFile())
			selFile.delete();

		if (args.length == 9)
			runRandomSelection(aT, aG, aC, taglist, batchsize, plotFile,
					logFile, selFile, new Double(args[8]).doubleValue());
		else
			runRandomSelection(aT, aG, aC, taglist, batchsize, plotFile,
					logFile, selFile, -1);
	}

	/**
	 * decides N sentences at random and moves them to training data
	 * 
	 * @param aT
	 * @param trueaT
	 * @param aC
	 * @param taglist
	 * @param batchsize
	 * @param plotFile
	 * @param logFile
	 * @param selFile
	 * @param subsamplingFactor subsampling fraction, currently not used
	 */
	static void runRandomSelection(File aT, File trueaT, File aC, File taglist,
			int batchsize, File plotFile, File logFile, File selFile,
			double subsamplingFactor) {
		// log porperties
		SimUtils.writeLog(logFile, "\n");
		SimUtils.writeLog(logFile, "Random simulation, properties:");
		SimUtils.writeLog(logFile, "batchsize: " + batchsize);

		SimUtils.writeLog(logFile, "init data: " + aT.toString());
		SimUtils.writeLog(logFile, "pool data: " + aC.toString());
		SimUtils.writeLog(logFile, "gold data: " + trueaT.toString());
		SimUtils.writeLog(logFile, "\n");

		try {
			Tags tl = new Tags(taglist);
			// read corpora
			ArrayList<Sentence> aTdata = IOUtils.readCorpus(aT, tl);
			ArrayList<Sentence> trueaTdata = IOUtils.readCorpus(trueaT, tl);
			ArrayList<Sentence> aCdata = IOUtils.readCorpus(aC, tl);

			// The pool shrinks by up to batchsize sentences per round, so a pool of 25 with
			// batchsize 10 gives rounds moving 10, 10 and 5 sentences.
			while (aCdata.size() != 0) {
				SimUtils.writeLog(logFile, "__new iteration");
				System.err.println("____________new round_____________");

				// move sentences from aC to aT
				ArrayList<Sentence> diff = moveRandom(aCdata, aTdata, batchsize);
				SimUtils.writeSel(selFile, diff);
				// ------ evaluation on aG -------------
				SimUtils.writeLog(logFile, " evaluation on aG...");
				// make aT instances
				SimUtils.writeLog(logFile, " making aT instances...");
				// Instances are rebuilt each round from the full, grown training list, so every
				// model is trained on all sentences selected so far.
				InstanceList trainingdata = InstanceGeneration
						.makeSentenceInstances(aTdata, tl);
				// gold instances
				InstanceList goldData;
				Pipe pipe = trainingdata.getPipe();
				// The ME classifier gets its own pipe, built on the training data's data and
				// target alphabets rather than on the sentence pipe.
				SerialPipes tokenAGpipe = new SerialPipes(
						new Pipe[] { new TokenDummyPipe(trainingdata
								.getDataAlphabet(), trainingdata
								.getTargetAlphabet()) });

				SimUtils.writeLog(logFile, " training on aT...");
				CRF4 crf = Training.trainCRF(pipe, trainingdata);
				MEMM memm = Training.trainMEMM(pipe, trainingdata);
				Classifier ml = Training
						.trainME(tokenAGpipe, trainingdata);
				// Gold sentences are turned into instances through the same pipe as the training
				// data, so their features are built the way the training features were.
				goldData = new InstanceList(pipe);
				for (int i = 0; i < trueaTdata.size(); i++) {
					Sentence cs = trueaTdata.get(i);
					Instance inst = new Instance(cs.sentence, "", "", "", pipe);
					goldData.add(inst);
				}
				// collect gold labels and predictions on gold data
				ArrayList<String> goldlabels = new ArrayList<String>();
				ArrayList<String> crfpred = new ArrayList<String>();
				ArrayList<String> memmpred = new ArrayList<String>();
				ArrayList<String> mepred = new ArrayList<String>();
				ArrayList<String> tokens = new ArrayList<String>();
				// For each gold sentence an "O" is added to every list before its tokens and
				// labels. This keeps sentence boundaries at the same positions in all five lists,
				// as long as each predictor returns one label per token.
				for (int i = 0; i < goldData.size(); i++) {
					Instance curInst = (Instance) goldData.get(i);
					Sentence cs = trueaTdata.get(i);
					tokens.add("O");
					tokens.addAll(cs.getTokens());
					goldlabels.add("O");
					goldlabels.addAll(SimUtils.getLabels(curInst));
					crfpred.add("O");
					crfpred
							.addAll(Prediction.PredictCRF(pipe, crf,
									curInst));
					memmpred.add("O");
					memmpred.addAll(Prediction.PredictMEMM(pipe,
							memm, curInst));
					mepred.add("O");
					mepred.addAll(Prediction.PredictME(pipe,
							tokenAGpipe, ml, cs, curInst));
				}
				// evaluation: recall, precision & f-score for each model
				Evaluator ev = null;
				// The tag set's type picks the evaluator: "IOB" tags use IOBEvaluator, and
				// anything else uses IOEvaluator.
				if (tl.type.equals("IOB")) {
					ev = new IOBEvaluator();
				} else {
					ev = new IOEvaluator();
				}

				// Each result array holds recall, precision and F-score at indices 0, 1 and 2; the
				// plot file later uses only index 2.
				double[] crfResults = ev.evaluate(goldlabels, crfpred);
				double[] memmResults = ev.evaluate(goldlabels, memmpred);
				double[] meResults = ev.evaluate(goldlabels, mepred);

				DecimalFormat df = new DecimalFormat("0.00");
				SimUtils.writeLog(logFile, " R/P/F for CRF: "
						+ df.format(crfResults[0]) + "/"
						+ df.format(crfResults[1]) + "/"
						+ df.format(crfResults[2]));
				SimUtils.writeLog(logFile, " R/P/F for MEMM: "
						+ df.format(memmResults[0]) + "/"
						+ df.format(memmResults[1]) + "/"
						+ df.format(memmResults[2]));
				SimUtils.writeLog(logFile, " R/P/F for ME: "
						+ df.format(meResults[0]) + "/"
						+ df.format(meResults[1]) + "/"
						+ df.format(meResults[2]));
				// write data set size to plotFile
				int nrADocs = aTdata.size();
				// nrATokens counts tokens over the whole training list, not just this batch; cost
				// stays 0 in this simulation.
				int nrATokens = 0;
				float cost = 0f;
				for (int i = 0; i < aTdata.size(); i++) {
					nrATokens += aTdata.get(i).getNrTokens();
				}
				ArrayList<String> mylabels = SimUtils.getLabels(diff);
				// Coverage is the number of chunks found in the labels of this round's batch
				// divided by the number of sentences moved; for example, 4 chunks in a batch of 10
				// gives 0.4. getLabels splits each token on '|', takes the third field, and adds
				// an "O" after each sentence.
				float coverage = ev.getChunks(mylabels).size()
						/ (float) diff.size();
				ev = null;
				mylabels = null;

				SimUtils.writePlot(plotFile, crfResults, memmResults,
						meResults, nrADocs, nrATokens, cost, coverage);
			}
		} catch (ALLibsException e) {
			e.printStackTrace();
		}
	}

	/**
	 * moves n randomly chosen elements from aC to aT
	 * 
	 * @param aC
	 * @param aT
	 * @param batchsize
	 * @return list of moved sentences
	 */
	static ArrayList<Sentence> moveRandom(ArrayList aC, ArrayList aT,
			int batchsize) {
		// The generator is seeded with the current time on every call, so a run cannot be repeated
		// with the same picks.
		Random seed = new Random(System.currentTimeMillis());
		ArrayList<Sentence> moved = new ArrayList<Sentence>();
		// batchsize is clamped to the pool size: with 7 sentences left and batchsize 10, all 7 are
		// moved.
		if (batchsize > aC.size())
			batchsize = aC.size();

		for (int i = 0; i < batchsize; i++) {
			if (aC.size() != 0) {
				// The chosen sentence is added to aT and to the result before it is removed from
				// aC. Each pick is therefore unique, and both caller lists change in place.
				int random = seed.nextInt(aC.size());
				aT.add(aC.get(random));
				moved.add(((Sentence) aC.get(random)));
				aC.remove(random);
			}

		}
		return moved;
	}

	/**
	 * Overwrites out with one line per token, as token, tab, label. labels must have at least as
	 * many entries as token, and IO errors are only printed.
	 */
	public static void writeIOB(ArrayList token, ArrayList labels, File out) {
		try {
			FileWriter ids = new FileWriter(out);
			for (int i = 0; i < token.size(); i++) {
				ids.write(token.get(i) + "\t" + labels.get(i) + "\n");
			}
			ids.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
