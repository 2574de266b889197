/*
 * Runs a pool-based active learning simulation in rounds. Each round builds sentence instances
 * from the labelled set aT and trains every committee member in its own TrainerThread. It then
 * turns the pool aC, or a random subsample of it, into test instances across three
 * TestdataGeneratorThreads, and scores each pool sentence by committee vote entropy. The batch
 * returned by doBatchSelection then moves from aC to aT, and disagreement statistics and per-phase
 * timings are written out. The main thread polls isAlive before reading any worker result, so
 * models and test data are read only after every thread of that phase has stopped.
 */
package de.alsavan.al_libs.simulation;

import de.alsavan.al_libs.exceptions.ALLibsException;
import de.alsavan.al_libs.exceptions.ConfigurationException;
import de.alsavan.al_libs.selection.Prediction;
import de.alsavan.al_libs.selection.SelectionStrategies;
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
 * simulates an active learning experiment, training the committee models and
 * generating the test data in multiple threads
 * 
 */
public class MultiThreadedNewALSimulator {

	/**
	 * Five-decimal formatter for the disagreement statistics, created anew by each runALSelection
	 * call; for example 0.123456 is written as 0.12346.
	 */
	static DecimalFormat df;

	/**
	 * Takes exactly one argument, the settings file; a wrong argument count or a
	 * ConfigurationException prints the problem and exits with status -1 before any data is read.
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
	 * Drives the whole simulation for the given settings. An ALLibsException from reading,
	 * training or prediction is caught at the end, printed, and ends the run; an
	 * IllegalStateException from moveSel is not caught here.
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
		// Any fraction below 1 turns on subsampling of the pool for testing and selection; 1 or
		// more uses the whole pool every round.
		boolean subsampling = false;
		if (settings.SAMPLINGFRAC < 1d) {
			subsampling = true;
			SimUtils.writeLog(settings.LOGFILE, "subsampling with frac: " + settings.SAMPLINGFRAC);
		}
		SimUtils.writeLog(settings.LOGFILE, "\n");
		
		try {
			// read data
			ArrayList<Sentence> aT = IOUtils.readCorpus(settings.ATFILE, settings.TAGS);
			ArrayList<Sentence> aC = IOUtils.readCorpus(settings.ACFILE, settings.TAGS);

			// Start and end timestamps for each phase; their differences in milliseconds go to the
			// times file under the labels traindata, training, testdata, testing and selection.
			long forAllLoopStart=0;
			long forAllLoopEnd=0;
			
			long trainStart=0;
			long trainEnd=0;
			
			long selectStart=0;
			long selectEnd=0;
			
			long testStart = 0;
			long testEnd = 0;
			
			long predictStart = 0;
			long predictEnd = 0;
			// Each pass is one round; the pool shrinks by the moved batch, so an emptied pool ends
			// the loop normally, while the break and the stop point end it early.
			while (aC.size() != 0) {

				SimUtils.writeLog(settings.LOGFILE, "__new iteration");
				System.err.println("____________new round_____________");
				
				forAllLoopStart = System.currentTimeMillis();
				
				/*
				 * create model on aT *
				 */
				SimUtils.writeLog(settings.LOGFILE, " making aT instances...");
				System.out.println("making traingn data");
				System.out.println("size of training data: " + aT.size());
				// The pipe of these sentence instances is reused for the pool instances and for
				// transducer prediction, so pool sentences go through the same feature pipeline as
				// the training data.
				InstanceList aTinstances = InstanceGeneration.makeSentenceInstances(aT, settings.TAGS);
				System.out.println("=== training data done");
				Pipe pipe = aTinstances.getPipe();

				/* initialize new pipes for dummyTargetAlphabet instances */
				Pipe dummyPipes = new SerialPipes(new Pipe[] { new TokenDummyPipe(aTinstances
						.getDataAlphabet(), aTinstances.getTargetAlphabet()) });

				// The traindata time spans from the loop start to here, so it covers building the
				// aT sentence instances and the dummy pipe.
				forAllLoopEnd = System.currentTimeMillis();
				SimUtils.writeTimes(settings.TIMESFILE, "traindata", forAllLoopEnd - forAllLoopStart);

				System.out.println("forcefully resolving NORMAL target alphabet...");
				System.out.println(aTinstances.getPipe().getTargetAlphabet());
				// Token-level copies of the aT instances, made through the dummy pipe, are what
				// the members listed in CLASSIFIERS train on; all other members get the sentence
				// instances.
				InstanceList aTtokenInstances = InstanceGeneration.makeTokenInstances(dummyPipes,
						aTinstances);
				System.out.println("forcefully resolving DUMMY target alphabet...");
				System.out.println(dummyPipes.getTargetAlphabet());

				SimUtils.writeLog(settings.LOGFILE, " training on aT, no of sentences: "
						+ aTinstances.size());
				int committeeSize = settings.COMMITTEE.length;
				Object[] committee = new Object[committeeSize];

				trainStart = System.currentTimeMillis();
				/*
				 * training is done in multiple threads, each one training one
				 * model simultaneously
				 */
				TrainerThread[] trainers = new TrainerThread[3];
				
				// Every member gets its own thread, started at once so the models train in
				// parallel; all threads share the same sentence pipe and the same instance lists.
				for (int i = 0; i < committeeSize; i++) {
					System.out.println(" TRAINING MODEL " + settings.COMMITTEE[i]);
					
					if (settings.CLASSIFIERS.contains(settings.COMMITTEE[i])) {
						trainers[i] = new TrainerThread(settings, settings.COMMITTEE[i], aTtokenInstances, pipe);
					} else {
						trainers[i] = new TrainerThread(settings, settings.COMMITTEE[i], aTinstances, pipe);
					}	
					trainers[i].start();	
					System.out.println("thread "+i + " started...");
				}
				
				// Spins until none of the trainer threads at indices 0, 1 and 2 is alive, so every
				// model read below is complete; the loop polls continuously instead of blocking.
				boolean checker = true;
				while (checker) {
					if (trainers[0].isAlive() || trainers[1].isAlive() || trainers[2].isAlive()) {
						checker = true;
					}
					else {
						checker = false;
					}
				}
				
				System.out.println("training of all three models done...");
				
				for(int i=0; i<committeeSize; i++) {
					
					// Models are collected in committee order, so committee[i] matches
					// settings.COMMITTEE[i] when the prediction loop casts and uses it.
					committee[i] = trainers[i].getModel();
				}

				trainEnd = System.currentTimeMillis();
				SimUtils.writeTimes(settings.TIMESFILE, "training", trainEnd-trainStart);
				/*
				 * ================================== TEST phase
				 * ===================================
				 */
				System.err.println("---- making aC instances ----");
				SimUtils.writeLog(settings.LOGFILE, " making aC instances...");

				testStart = System.currentTimeMillis();
				
				InstanceList aCinstances = new InstanceList(pipe);
				
				ArrayList<Sentence> subSample;
				// doSubsampling shuffles aC in place and keeps its leading entries, so
				// subSample.get(i) is the same sentence as aC.get(i); the prediction loop needs
				// this because it looks sentences up in aC by the index of aCinstances.
				if (subsampling) {
					System.out.println("subsampling...");
					subSample = doSubsampling(aC, settings.SAMPLINGFRAC);
				} else {
					subSample = aC;
				}
				
				// The sample is cut into three contiguous slices: the first two get size/3
				// sentences each and the last takes the rest. For example, 10 sentences give
				// ranges 0-3, 3-6 and 6-10, and sizeLast is 10 - 9 + 3 = 4. With fewer than three
				// sentences the first two slices are empty and the last holds everything.
				int numThreads = 3;
				TestdataGeneratorThread[] testdataGenerators= new TestdataGeneratorThread[numThreads];
				int sizePerThread=subSample.size()/numThreads;
				int sizeLast = subSample.size()-(sizePerThread*(numThreads))+sizePerThread;
						System.out.println(subSample.size()+" - "+sizePerThread+" - "+sizeLast);
				for(int i=0; i < testdataGenerators.length; i++) {
					
					ArrayList<Sentence> workToDistribute = new ArrayList<Sentence>();
					int start=0;
					int end=0;
					if(i < (numThreads-1))  {
						start=i*sizePerThread;
						end=((i+1)*sizePerThread);
						
					} else{
						start=i*sizePerThread;
						end=subSample.size();
						
					}
					
					for(int j=start; j < end ; j++) {
						workToDistribute.add(subSample.get(j));
					}
					System.out.println("round "+i+": " + workToDistribute.size());
					System.out.println(start+"-"+end);
					// Each generator gets a new list holding its slice of the shared Sentence
					// objects, plus the shared pipe, and starts at once.
					testdataGenerators[i] = new TestdataGeneratorThread(pipe, workToDistribute);
					testdataGenerators[i].start();
				}
				
				// The same polling wait as for training: pool data is gathered only after all
				// three generators have stopped.
				boolean generatorChecker = true;
				while(generatorChecker) {
					if(testdataGenerators[0].isAlive() || testdataGenerators[1].isAlive() || testdataGenerators[2].isAlive()) {
						generatorChecker=true;
					} else {
						generatorChecker=false;
					}
				}
				
				System.out.println("data threads finished..");
				
				// Results are appended in thread order 0, 1, 2, which follows the slice order of
				// subSample.
				for(int i=0; i < testdataGenerators.length; i++) {
					aCinstances.add(testdataGenerators[i].getData());
				}
				
				System.out.println("testingdata made: "+aCinstances.size());
				System.out.println("overall data alphabet: "+aCinstances.getDataAlphabet().size());
				
				/* NOTE: check if data alphabet is correct at here */
				/* NOTE: take possible incorrectness out at here */
				for(int i=0; i < aCinstances.size(); i++) {
					Instance instance = (Instance) aCinstances.get(i);
					System.out.println(instance.getSource().toString());
				}
				
				testEnd = System.currentTimeMillis();
				SimUtils.writeTimes(settings.TIMESFILE, "testdata", testEnd-testStart);
				System.err.println("---- predicting on aC ----");
				SimUtils.writeLog(settings.LOGFILE, " predicting on aC...");
				VoteEntropy ve = new VoteEntropy(settings.TAGS);
				// Running sums of the scores and of their squares give the mean and standard
				// deviation after the loop without a second pass; perfect_agree counts sentences
				// scored exactly 0.
				float dis_sum = 0f;
				float dis_sqsum = 0f;
				int perfect_agree = 0;

				predictStart = System.currentTimeMillis();
				for (int i = 0; i < aCinstances.size(); i++) {
					Instance theInstance = (Instance) aCinstances.get(i);
					Sentence theSentence = aC.get(i);
					ArrayList[] pr_ve = new ArrayList[committeeSize];

					// Each member predicts with the routine for its kind: classifiers also need
					// the dummy pipe and the Sentence, transducers only the sentence pipe and the
					// instance. A name in neither list ends the run through ALLibsException.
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
				predictEnd = System.currentTimeMillis();
				SimUtils.writeTimes(settings.TIMESFILE, "testing", predictEnd-predictStart);
				/*
				 * selection + statistics
				 */
				selectStart = System.currentTimeMillis();
				// Selection draws from subSample, whose Sentence objects are the scored ones held
				// in aC, so moveSel can find each selected sentence in aC.
				ArrayList<Sentence> selSet = SelectionStrategies.doBatchSelection(subSample,
						settings.BATCHSIZE, settings.MINSENTLEN);
				// the run ends when every sentence left in the pool is too short to be selected
				if (selSet.size() == 0 && SelectionStrategies.doBatchSelection(aC, 1, settings.MINSENTLEN).size() == 0) break;

				SimUtils.writeLog(settings.LOGFILE, " selection: " + selSet.toString());

				/* get statistic values, i.e. mean and sd of disagreement */
				float dis_mean = 0f;
				float dis_sd = 0f;
				// Population variance is computed as E[x^2] - mean^2, and Math.max keeps a
				// slightly negative float result from making sqrt return NaN. Example: scores 0.2
				// and 0.4 give mean 0.3, 0.2/2 - 0.09 = 0.01 and an sd of 0.1.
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
				// The line is keyed by the aT size before the batch moves, so it describes the
				// committee trained on that many sentences.
				SimUtils.writeDis(settings.DISFILE, aT.size(), dataLine);

				/* adding selected sentences to aT, deleting from aC */
				moveSel(aC, aT, selSet);
				// The selection file is written after the move, in the order doBatchSelection
				// returned.
				SimUtils.writeSel(settings.SELFILE, selSet);
				
				selectEnd = System.currentTimeMillis();
				SimUtils.writeTimes(settings.TIMESFILE, "selection", selectEnd-selectStart);
				
				/*
				 * if stop point is set and reached the algorithm stops writing
				 * current pools into the file set in the settings
				 */
				if (settings.STOP > -1 && aT.size() > settings.STOP) {
					// aT.size() must exceed STOP, not merely reach it. Both current pools are then
					// written and the process exits with status -1 instead of returning.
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
		// entry. A selected sentence missing from aC stops the move with an IllegalStateException,
		// after the earlier ones have already been moved.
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
		// Lines are driven by the size of a, so b must hold at least that many elements; an
		// IOException is printed rather than thrown.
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
	 * Shuffles inputList in place with an unseeded Random, which reorders the caller's list, then
	 * returns its first floor(n * fraction) entries, with at least one. For example, 25 sentences
	 * at 0.1 give 2.
	 */
	private static ArrayList<Sentence> doSubsampling(ArrayList<Sentence> inputList,
			double fraction) {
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
