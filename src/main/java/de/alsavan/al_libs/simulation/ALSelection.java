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

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * This is the class which runs the whole active learning simulation. The steps are:<br>
 * <ul>
 * <li> train on aT
 * <li> predict on aC
 * <li> do selection
 * <li> evaluate on aG
 * </ul>
 *
 */

public class ALSelection {
	
	/**
	 * Sentences shorter than this are passed to the batch selection as its minimum length, so very
	 * short pool sentences are treated apart from the rest.
	 */
	private static final int minSentenceLength = 3;

	public static void main(String[] args) {

		// Eight positional arguments are required; a ninth, if present, is read as the subsampling
		// fraction, and anything beyond nine is ignored because only length 9 turns subsampling
		// on.
		if(args.length < 8){
			System.err.println("usage: Simulation <aT> <aC> <aG> <tags> <batchsize> <plotFile> <logFile> <selFile> [subsampling fraction]");
			System.exit(-1);						
		}	
		// the files we need
		File trainFile = new File(args[0]);
		File testFile = new File(args[1]);
		File goldFile = new File(args[2]);
		File tagFile = new File(args[3]);
		// The batch size is parsed as an int and a non-numeric value throws NumberFormatException
		// before any file is touched.
		int batchsize = new Integer(args[4]);
		File plotFile = new File(args[5]);
		File logFile = new File(args[6]);
		File selFile = new File(args[7]);
		
		// delete them if given files exist
		if(plotFile.isFile()){
			plotFile.delete();
		}
		if(logFile.isFile()){
			logFile.delete();
		}
		if(selFile.isFile()){
			selFile.delete();
		}
		
		// do we run with subsampling
		if(args.length == 9){
			// The fraction is parsed as a double; a value of zero or below disables subsampling
			// inside runALSelection.
			runALSelection(trainFile, goldFile, testFile, tagFile, batchsize, plotFile, logFile, selFile, new Double(args[8]));			
		}else{
			// Passing -1 marks "no subsampling", since only a fraction greater than zero switches
			// it on.
			runALSelection(trainFile, goldFile, testFile, tagFile, batchsize, plotFile, logFile,selFile, -1);	
		}
	}
	
/**
 * runs the simulation until the pool is empty
 * @param trainFile
 * @param goldFile
 * @param testFile
 * @param tagFile
 * @param batchsize
 * @param plotFile
 * @param logFile
 * @param selFile
 * @param samplingFrac	if this is set a subsampling step is used instead of complete corpus (higher than 0 and lower than 1.0 based on fraction)
 */
	static void runALSelection(File trainFile, File goldFile, File testFile, File tagFile, int batchsize, File plotFile, File logFile, File selFile, double samplingFrac){
		
		// write a log message at the beginning
		SimUtils.writeLog(logFile, "\n");
		SimUtils.writeLog(logFile, "AL simulation, properties:");
		SimUtils.writeLog(logFile, "batchsize: "+batchsize);
		SimUtils.writeLog(logFile, "init data: "+trainFile.toString());
		SimUtils.writeLog(logFile, "pool data: "+testFile.toString());
		SimUtils.writeLog(logFile, "gold data: "+goldFile.toString());
		boolean subsampling = false;
		// Any positive fraction enables subsampling; values of 1.0 or more are not rejected and
		// then take the whole pool after shuffling.
		if(samplingFrac > 0){
			subsampling = true;
			SimUtils.writeLog(logFile, "subsampling with frac: "+samplingFrac);
		}
		SimUtils.writeLog(logFile, "\n");
		
		try {
			// init the ner labels
			Tags tags = new Tags(tagFile);
			// read in the data, as sentence list 
			ArrayList trainSentences = IOUtils.readCorpus(trainFile, tags);
			ArrayList goldSentences = IOUtils.readCorpus(goldFile, tags);
			ArrayList poolSentences = IOUtils.readCorpus(testFile, tags);

			// the loop: do-it-as-long-as-there-is-a-pool-to-choose-from 
			while(poolSentences.size() != 0){
				SimUtils.writeLog(logFile, "__new iteration");
				System.err.println("____________new round_____________");
				SimUtils.writeLog(logFile, " making aT instances...");

				// make instances from current trainfile (to access pipe)
				InstanceList trainingInstances = InstanceGeneration.makeSentenceInstances(trainSentences, tags);
				// The pipe is rebuilt from the grown training set each round, so test and gold
				// instances must be made after this line with this pipe to share its alphabets.
				Pipe instancePipe = trainingInstances.getPipe(); 

				// The maximum entropy classifier gets its own pipe over the same data and target
				// alphabets, so its labels line up with the sequence models' labels.
				SerialPipes selectionInstancePipe = new SerialPipes(new Pipe[] {new TokenDummyPipe(trainingInstances.getDataAlphabet(), trainingInstances.getTargetAlphabet())});

				// train on aT
				SimUtils.writeLog(logFile, " training on aT...");
				CRF4 crf = Training.trainCRF(instancePipe, trainingInstances);
				MEMM memm = Training.trainMEMM(instancePipe, trainingInstances);
				Classifier me = Training.trainME(selectionInstancePipe, trainingInstances);

				// make instances from current pool (to access pipe)
				SimUtils.writeLog(logFile, " making aC instances...");
				ArrayList testSentences;
				InstanceList testInstances = new InstanceList(instancePipe);
				if(subsampling){
					// The subsample is drawn from a shuffled pool, so only these sentences get a
					// fresh disagreement score, and the selection is made among them.
					testSentences = doSubsampling(poolSentences, samplingFrac);
					for (int i = 0; i < testSentences.size(); i++) {
						Sentence s = (Sentence)testSentences.get(i);
						testInstances.add(new Instance(s.sentence, "", "", "", instancePipe));	
					}
					SimUtils.writeLog(logFile, " subsampled testdata: "+testInstances.size());
				}else{
					testSentences = poolSentences;
					for (int i = 0; i < testSentences.size(); i++) {
						Sentence s = (Sentence)testSentences.get(i);
						testInstances.add(new Instance(s.sentence, "", "", "", instancePipe));	
					}
					SimUtils.writeLog(logFile, " complete testdata: "+testInstances.size());			
				}

				// predict on aC (calculate disagreement)
				SimUtils.writeLog(logFile, " predicting on aC...");
				VoteEntropy vEntropy = new VoteEntropy(tags);
				// Instances and sentences are paired by index, which holds because both lists were
				// filled in the same order just above.
				for (int i = 0; i < testInstances.size(); i++) {
					Instance testInstance = (Instance)testInstances.get(i);
					Sentence testSentence = (Sentence)testSentences.get(i);

					// vote entropy, voter-committee
					testSentence.dis = vEntropy.getScore(Prediction.PredictCRF(instancePipe, crf, testInstance),
							Prediction.PredictMEMM(instancePipe, memm, testInstance),
							Prediction.PredictME(instancePipe, selectionInstancePipe, me, testSentence, testInstance));

				}
				// do batch-selection among the sentences scored this round
				ArrayList selected = SelectionStrategies.doBatchSelection(testSentences, batchsize, minSentenceLength);
				// the run ends when every sentence left in the pool is too short to be selected
				if (selected.size() == 0 && SelectionStrategies.doBatchSelection(poolSentences, 1, minSentenceLength).size() == 0) break;
				SimUtils.writeLog(logFile, " selection: "+selected.toString());
				// move selected sentences to training set
				moveSel(poolSentences, trainSentences, selected);

				// write sel file
				SimUtils.writeSel(selFile, selected);

				// evaluate on aG
				SimUtils.writeLog(logFile, " evaluation on aG...");
				// Gold instances are rebuilt each round because the pipe changes with every new
				// training set.
				InstanceList evalInstances = new InstanceList(instancePipe);
				for (int i = 0; i < goldSentences.size(); i++) {
					Sentence s = (Sentence)goldSentences.get(i); 
					evalInstances.add(new Instance(s.sentence, "", "", "", instancePipe));
				}
				// lists of labels for evaluation
				ArrayList goldLabelsIOB = new ArrayList();
				ArrayList predictCRF = new ArrayList();
				ArrayList predictMEMM = new ArrayList();
				ArrayList predictME = new ArrayList();

				ArrayList predictTokens = new ArrayList();
				for (int i = 0; i < evalInstances.size(); i++) {
					Instance evalInstance = (Instance)evalInstances.get(i);
					Sentence evalSentence = (Sentence)goldSentences.get(i);
					// An "O" is put before every sentence in all four lists so that sentences are
					// kept apart and a chunk cannot run across a sentence boundary; the lists stay
					// the same length.
					predictTokens.add("O");
					predictTokens.addAll(evalSentence.getTokens());

					goldLabelsIOB.add("O");
					goldLabelsIOB.addAll(SimUtils.getLabels(evalInstance));

					predictCRF.add("O");
					predictCRF.addAll(Prediction.PredictCRF(instancePipe, crf, evalInstance));

					predictMEMM.add("O");
					predictMEMM.addAll(Prediction.PredictMEMM(instancePipe, memm, evalInstance));

					predictME.add("O");
					predictME.addAll(Prediction.PredictME(instancePipe, selectionInstancePipe, me, evalSentence, evalInstance));

				}
				// get the evaluation scores
				Evaluator evaluator;
				// Chunk scoring depends on the tag scheme: "IOB" tags get the IOB evaluator and
				// every other scheme falls back to IO.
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
				// Each score array is read as recall, precision and F-score at indices 0, 1 and 2.
				SimUtils.writeLog(logFile, " R/P/F for CRF: "+df.format(crf_scores[0])+"/"+df.format(crf_scores[1])+"/"+df.format(crf_scores[2]));
				SimUtils.writeLog(logFile, " R/P/F for MEMM: "+df.format(memm_scores[0])+"/"+df.format(memm_scores[1])+"/"+df.format(memm_scores[2]));
				SimUtils.writeLog(logFile, " R/P/F for ME: "+df.format(me_scores[0])+"/"+df.format(me_scores[1])+"/"+df.format(me_scores[2]));
				int numberSentencesTrain = trainSentences.size();
				int numberTokensTrain = 0;
				float avgDis = 0;
				// sum of disagreement over the selected batch
				for (int i = 0; i < selected.size(); i++) {
					Sentence s = (Sentence)selected.get(i);
					avgDis += s.dis;
				}
				// number of tokens
				for (int i = 0; i < trainSentences.size(); i++) {
					Sentence s = (Sentence)trainSentences.get(i);
					numberTokensTrain += s.getNrTokens();
				}
				// disagreement
				avgDis = (avgDis / selected.size());
				// some diversity metrics
				float nrChunks = evaluator.getChunks(SimUtils.getLabels(selected)).size();
				// Diversity is the number of chunks per selected sentence; for example 12 chunks
				// in 8 sentences give 1.5. An empty selection divides by zero here and gives NaN
				// or infinity.
				float diversity = nrChunks / selected.size();
				// write results
				SimUtils.writePlot(plotFile, crf_scores, memm_scores, me_scores, numberSentencesTrain, numberTokensTrain, avgDis, diversity);		
			}		
		} catch (ALLibsException e) {
			e.printStackTrace();
		}
	}

	/**
	 * sentence-based movement of selected sentences from complete set to training set
	 * @param completeSet
	 * @param trainingSet
	 * @param selection
	 */
		static void moveSel(ArrayList completeSet, ArrayList trainingSet, ArrayList selection){
			// Items are moved one by one in selection order, and remove takes out the first equal
			// element, so duplicates in the pool are moved once for each time they are selected.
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
		 * write data in plain IOB format (only one token and label per row) to specified file
		 * @param tokens
		 * @param labels
		 * @param out
		 */
		public static void writeIOB(ArrayList tokens, ArrayList labels, File out){
			try {
				FileWriter fw = new FileWriter(out);
				for (int i = 0; i < tokens.size(); i++) {
					// Tokens and labels are matched by index; a label list shorter than the token
					// list throws IndexOutOfBoundsException partway through the file.
					fw.write(tokens.get(i)+"\t"+labels.get(i)+"\n");	
				}	
				fw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		private static ArrayList<Sentence> doSubsampling(ArrayList<Sentence> sentences, double fraction){
			ArrayList subsample = new ArrayList();
			// The caller's list is shuffled in place, so the pool order changes as a side effect.
			Collections.shuffle(sentences, new Random());
			// The size is truncated and at least 1; for example 45 sentences at fraction 0.1 give
			// 4, and 5 sentences at 0.1 still give 1.
			int size = (int) (sentences.size() * fraction);
			if(size < 1)
				size = 1;
			for (int i = 0; i < sentences.size() && subsample.size() < size; i++) {
				subsample.add(sentences.get(i));
			}
			return subsample;
		}
				

	}
