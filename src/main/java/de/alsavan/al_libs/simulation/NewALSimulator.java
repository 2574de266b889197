/*
 * Runs the same pool-based active learning loop in a single thread. Each round builds sentence
 * instances from the labelled set aT and trains every committee member in turn, on all of aT or on
 * a seeded random part of it. It then wraps each pool sentence, or each sentence of a subsample,
 * in an instance and scores it by committee vote entropy. The batch from doBatchSelection moves
 * from aC to aT while statistics and the selection are written out. Rounds repeat until the pool
 * is empty, nothing is selectable, or the stop point is passed.
 */
package de.alsavan.al_libs.simulation;

import de.alsavan.al_libs.exceptions.ALLibsException;
import de.alsavan.al_libs.exceptions.ConfigurationException;
import de.alsavan.al_libs.selection.Prediction;
import de.alsavan.al_libs.selection.SelectionStrategies;
import de.alsavan.al_libs.selection.Training;
import de.alsavan.al_libs.selection.VoteEntropy;
import de.alsavan.al_libs.types.InstanceGeneration;
import de.alsavan.al_libs.types.Sentence;
import de.alsavan.al_libs.types.TokenDummyPipe;
import de.alsavan.al_libs.utils.IOUtils;
import de.alsavan.al_libs.utils.Settings;

import edu.umass.cs.mallet.base.classify.Classifier;
import edu.umass.cs.mallet.base.fst.Transducer;
import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.pipe.SerialPipes;
import edu.umass.cs.mallet.base.types.Instance;
import edu.umass.cs.mallet.base.types.InstanceList;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * simulates a whole active learning experiment
 * 
 */
public class NewALSimulator {

	/**
	 * Five-decimal formatter for the statistics line, reassigned at the start of each run; for
	 * example 0.5 is written as 0.50000.
	 */
	static DecimalFormat df;

	/**
	 * Takes exactly one argument, the settings file; a wrong count or a ConfigurationException
	 * exits with status -1 before any data is read.
	 */
	public static void main(String[] args) {
		// get setting
		if (args.length != 1) {
			System.err.println("usage: NewALSimulatior <settingsFile>");
			System.exit(-1);
		}
		File settingFile = new File(args[0]);
		Settings settings = null;
		try {
			settings = new Settings(settingFile);
		} catch (ConfigurationException e) {
			System.err.println(e.getMessage() + "\n");
			e.printStackTrace();
			System.exit(-1);
		}

		runALSelection(settings);
	}

	/**
	 * Caught ALLibsException is printed and ends the run; an IllegalStateException from moveSel
	 * passes through uncaught.
	 */
	static void runALSelection(Settings settings) {
		if (settings == null) System.exit(-1);

		df = new DecimalFormat("0.00000");

		SimUtils.writeLog(settings.LOGFILE, settings.toString());
		SimUtils.writeLog(settings.LOGFILE, "AL simulation, properties:");
		SimUtils.writeLog(settings.LOGFILE, "batchsize: " + settings.BATCHSIZE);
		SimUtils.writeLog(settings.LOGFILE, "disagreement metric: " + settings.DIS_METRIC);
		SimUtils.writeLog(settings.LOGFILE, "init data: " + settings.ATFILE);
		SimUtils.writeLog(settings.LOGFILE, "pool data: " + settings.ACFILE);
		if (settings.STOP > -1) {
			SimUtils.writeLog(settings.LOGFILE, "stop point set to: " + settings.STOP);
			SimUtils.writeLog(settings.LOGFILE, "stop init file: " + settings.STOP_INITFILE);
			SimUtils.writeLog(settings.LOGFILE, "stop pool file: " + settings.STOP_POOLFILE);
		}
		boolean subsampling = false;
		// A fraction below 1 turns on pool subsampling; anything else tests on the whole pool.
		if (settings.SAMPLINGFRAC < 1d) {
			subsampling = true;
			SimUtils.writeLog(settings.LOGFILE, "subsampling with frac: " + settings.SAMPLINGFRAC);
		}
		SimUtils.writeLog(settings.LOGFILE, "\n");
		
		try {
			// read data
			ArrayList<Sentence> aT = IOUtils.readCorpus(settings.ATFILE, settings.TAGS);
			ArrayList<Sentence> aC = IOUtils.readCorpus(settings.ACFILE, settings.TAGS);

			// Each pass is one round; moving the selected batch shrinks the pool until it is
			// empty.
			while (aC.size() != 0) {

				SimUtils.writeLog(settings.LOGFILE, "__new iteration");
				System.err.println("____________new round_____________");
				/*
				 * create model on aT *
				 */
				SimUtils.writeLog(settings.LOGFILE, " making aT instances...");

				InstanceList aTinstances = InstanceGeneration.makeSentenceInstances(aT, settings.TAGS);
				// This pipe, and the dummy pipe built from its data and target alphabets, are
				// passed to both training and prediction, so every member works with the alphabets
				// built from aT.
				Pipe pipe = aTinstances.getPipe();

				/* initialize new pipes for dummyTargetAlphabet instances */
				SerialPipes dummyPipes = new SerialPipes(new Pipe[] { new TokenDummyPipe(aTinstances
						.getDataAlphabet(), aTinstances.getTargetAlphabet()) });

				SimUtils.writeLog(settings.LOGFILE, " training on aT, no of sentences: "
						+ aTinstances.size());
				int committeeSize = settings.COMMITTEE.length;
				Object[] committee = new Object[committeeSize];

				// Members are trained one after another. The seed is read from the clock inside
				// the loop, so members trained in different milliseconds draw different random
				// splits.
				for (int i = 0; i < committeeSize; i++) {
					System.out.println(" TRAINING MODEL " + settings.COMMITTEE[i]);
					/* NOTE: train models with different trainingdata by toying with seed and trainingdata-size*/
					long seed = System.currentTimeMillis() * 1000; 
					
									
					System.out.println("-------------- SEED: "+seed);
					/*
					 * make different training data sets out of aT
					 * NOTE: this depends on 'trainingProportion'-setting
					 */
					InstanceList trainingData = null;

					/*
					 * if training proporions are defined different training proportions for different 
					 * model types are used.
					 */
					if (settings.TRAINPROP[0] == 1.0) {
						// A first proportion of exactly 1.0 means training on all of aT. Otherwise
						// split shuffles with the seeded Random and divides by TRAINPROP, and only
						// the first part is used; for example {0.8, 0.2} trains on about 80
						// percent of the sentences.
						trainingData = aTinstances;
					} else {
						trainingData = aTinstances.split(new Random(seed), settings.TRAINPROP)[0];
					}

					long before = System.currentTimeMillis();
					
					// Classifiers are trained with the dummy pipe and transducers with the
					// sentence pipe; any other name ends the run through ALLibsException.
					if (settings.CLASSIFIERS.contains(settings.COMMITTEE[i])) {
						committee[i] = Training.trainClassifier(settings.COMMITTEE[i], dummyPipes,
								trainingData);
					} else if (settings.TRANSDUCERS.contains(settings.COMMITTEE[i])) {
						committee[i] = Training.trainTransducer(settings.COMMITTEE[i], pipe,
								trainingData);
					} else {
						throw new ALLibsException("unknown transducer type: "
								+ settings.COMMITTEE[i]);
					}
					
					long now = System.currentTimeMillis();					
					// Duration is in whole seconds by integer division, so anything under 1000 ms
					// is logged as 0.
					SimUtils.writeLog(settings.LOGFILE, "training"+settings.COMMITTEE[i] + " took: "
							+ ((now - before) / 1000) + " sec");
				}

				/*
				 * ================================== TEST phase ===================================
				 */
				System.err.println("---- making aC instances ----");
				SimUtils.writeLog(settings.LOGFILE, " making aC instances...");
				
				InstanceList aCinstances = new InstanceList(pipe);
				ArrayList<Sentence> subSample = aC;
				// With subsampling, doSubsampling has shuffled aC in place and subSample is its
				// prefix. In both branches aCinstances.get(i) therefore comes from aC.get(i),
				// which the scoring loop relies on.
				if (subsampling) {
					subSample = doSubsampling(aC, settings.SAMPLINGFRAC);
					for (int i = 0; i < subSample.size(); i++) {
						Sentence theSentence = subSample.get(i);
						// Each instance wraps the raw sentence with empty target, name and source
						// strings and is processed by the aT pipe.
						Instance theInstance = new Instance(theSentence.sentence, "", "", "", pipe);
						aCinstances.add(theInstance);
					}
					SimUtils.writeLog(settings.LOGFILE, " subsampled testdata: "
							+ aCinstances.size());
				} else {

					for (int i = 0; i < aC.size(); i++) {
						Sentence theSentence = aC.get(i);
						Instance theInstance = new Instance(theSentence.sentence, "", "", "", pipe);
						aCinstances.add(theInstance);
					}
					SimUtils.writeLog(settings.LOGFILE, " complete testdata: " + aCinstances.size());
				}

				System.err.println("---- predicting on aC ----");
				SimUtils.writeLog(settings.LOGFILE, " predicting on aC...");
				VoteEntropy ve = new VoteEntropy(settings.TAGS);
				// Running sums of the scores and their squares feed the mean and standard
				// deviation later; perfect_agree counts sentences scored exactly 0.
				float dis_sum = 0f;
				float dis_sqsum = 0f;
				int perfect_agree = 0;
	
				for (int i = 0; i < aCinstances.size(); i++) {
					Instance theInstance = (Instance) aCinstances.get(i);
					Sentence theSentence = aC.get(i);
					ArrayList[] pr_ve = new ArrayList[committeeSize];
					
					for (int j = 0; j < committeeSize; j++) {

						if (settings.CLASSIFIERS.contains(settings.COMMITTEE[j])) {
							pr_ve[j] = Prediction.predictClassifier(pipe, dummyPipes,
									((Classifier) (committee[j])), theSentence, theInstance);
						} else if (settings.TRANSDUCERS.contains(settings.COMMITTEE[j])) {
							pr_ve[j] = Prediction.predictTransducer(pipe, ((Transducer) (committee[j])),
									theInstance);
						} else {
							throw new ALLibsException("unknown transducer type: "
									+ settings.COMMITTEE[j]);
						}

					}

					/* calculate disagreement on sentence and save it in object */
					if (settings.DIS_METRIC.equals("entity_dis")) {
						// Only the first three predictions enter the score, and the result is
						// stored on the Sentence, where the batch mean reads it back.
						theSentence.dis = ve.calculateEntityVE(pr_ve[0], pr_ve[1], pr_ve[2]);
						SimUtils.writeLog(settings.LOGFILE, "entity dis" + theSentence.dis);
					} else {
						theSentence.dis = ve.calculateSentenceVE(pr_ve[0], pr_ve[1], pr_ve[2]);
						SimUtils.writeLog(settings.LOGFILE, "sentence dis" + theSentence.dis);
					}
					dis_sum += theSentence.dis;
					dis_sqsum += theSentence.dis * theSentence.dis;
					if (theSentence.dis == 0) {
						perfect_agree += 1;
					}
				}
	
				/*
				 * selection + statistics
				 */
				ArrayList<Sentence> selSet = SelectionStrategies.doBatchSelection(subSample,
						settings.BATCHSIZE, settings.MINSENTLEN);
				// the run ends when every sentence left in the pool is too short to be selected
				if (selSet.size() == 0 && SelectionStrategies.doBatchSelection(aC, 1, settings.MINSENTLEN).size() == 0) break;
	
				SimUtils.writeLog(settings.LOGFILE, " selection: " + selSet.toString());
				
				/* get statistic values, i.e. mean and sd of disagreement */
				float dis_mean = 0f;
				float dis_sd = 0f;
				// Population variance is computed as E[x^2] - mean^2 and clamped at 0, so float
				// rounding cannot make sqrt return NaN. Example: scores 0.1 and 0.3 give mean 0.2,
				// 0.05 - 0.04 = 0.01 and an sd of 0.1.
				dis_mean = dis_sum / aCinstances.size();
				dis_sd = (float) Math.sqrt(Math.max(0f, (dis_sqsum / aCinstances.size()) - dis_mean * dis_mean));
				float dis_batchMean = 0f;
				for (int i = 0; i < selSet.size(); i++) {
					dis_batchMean += selSet.get(i).dis;
				}
				dis_batchMean = dis_batchMean / selSet.size();
				// Share of scored sentences with zero disagreement; for example, 3 of 12 gives
				// 0.25.
				float agreement = ((float) perfect_agree) / ((float) aCinstances.size());
				String dataLine = df.format(dis_batchMean) + "\t" + df.format(dis_mean) + "\t"
						+ df.format(dis_sd) + "\t" + df.format(agreement);
				// The line is keyed by the aT size before the batch moves, matching the committee
				// that produced these scores.
				SimUtils.writeDis(settings.DISFILE, aT.size(), dataLine);
	
				/* adding selected sentences to aT, deleting from aC */
				moveSel(aC, aT, selSet);
				// The selection is written after it has been moved into aT.
				SimUtils.writeSel(settings.SELFILE, selSet);
								
				/*
				 * if stop point is set and reached the algorithm stops
				 * writing current pools into the file set in the settings
				 */
				if (settings.STOP > -1 && aT.size() > settings.STOP) {
					// STOP must be exceeded, not merely reached. Both pools are written and the
					// process exits with status -1.
					SimUtils.writeLog(settings.LOGFILE, "stop point reached, writing: "
							+ settings.STOP_INITFILE + ", " + settings.STOP_POOLFILE);
					SimUtils.writePPD(settings.STOP_INITFILE, aT);
					SimUtils.writePPD(settings.STOP_POOLFILE, aC);
					System.exit(-1);
				}
			}

		} catch (ALLibsException e) {
			e.printStackTrace();
		}
	}

	/**
	 * moves Sentence objects specified by 'selSet' from 'aC' to 'aT'
	 */
	static void moveSel(ArrayList<Sentence> aC, ArrayList<Sentence> aT, ArrayList<Sentence> selSet) {
		// Both the check and the removal go by equals, and remove drops only the first equal
		// entry. A sentence missing from aC throws after the earlier sentences have already moved.
		for (int i = 0; i < selSet.size(); i++) {
			if (aC.contains(selSet.get(i))) {
				aT.add(selSet.get(i));
				aC.remove(selSet.get(i));
			} else {
				throw new IllegalStateException("cannot move specified object!");
			}
		}
	}

	/**
	 * writes the elements of 'a' and 'b' pairwise, tab separated, one pair
	 * per line into 'outFile'
	 */
	public static void writeIOB(ArrayList a, ArrayList b, File outFile) {
		// The size of a sets the line count, so b must be at least as long; an IOException is
		// printed, not thrown.
		try {
			FileWriter fw = new FileWriter(outFile);
			for (int i = 0; i < a.size(); i++) {
				StringBuffer line = new StringBuffer();
				line.append(a.get(i) + "\t" + b.get(i) + "\n");
				fw.write(line.toString());
			}
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shuffles inputList in place with an unseeded Random and returns its first floor(n *
	 * fraction) entries, at least one; for example, 9 sentences at 0.5 give 4.
	 */
	private static ArrayList<Sentence> doSubsampling(ArrayList<Sentence> inputList, double fraction) {
		ArrayList<Sentence> output = new ArrayList<Sentence>();
		Collections.shuffle(inputList, new Random());
		int size = (int) (inputList.size() * fraction);
		if (size < 1) size = 1;
		
		for (int i = 0; i < inputList.size(); i++) {
			if (output.size() < size) {
				output.add(inputList.get(i));
			} else {
				return output;
			}
		}
		return output;
	}
}
