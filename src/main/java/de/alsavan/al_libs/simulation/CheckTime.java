package de.alsavan.al_libs.simulation;

import de.alsavan.al_libs.exceptions.ALLibsException;
import de.alsavan.al_libs.exceptions.ConfigurationException;
import de.alsavan.al_libs.types.InstanceGeneration;
import de.alsavan.al_libs.types.Sentence;
import de.alsavan.al_libs.utils.IOUtils;
import de.alsavan.al_libs.utils.Settings;

import edu.umass.cs.mallet.base.pipe.Pipe;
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
 * Measures how long reading the pool corpus (aC) and turning it into instances takes.
 */

public class CheckTime {

	static DecimalFormat df;

	public static void main(String[] args) {

		if(args.length != 1){
			System.err.println("usage: NewALSimulatior <settingsFile>");
			System.exit(-1);						
		}	
		Settings ss = null;
		File settingsFile = new File(args[0]);
		// read in settings
		try {
			ss = new Settings(settingsFile);
		} catch (ConfigurationException e) {
			System.err.println(e.getMessage()+"\n");
			e.printStackTrace();
			System.exit(-1);

		}
		runALSelection(ss);
	}

	/**
	 * reads the pool and builds its instances, printing the time each step takes
	 */
	static void runALSelection(Settings ss){

		if(ss == null)
			System.exit(-1);

		// for log output to 5 decimal places
		df = new DecimalFormat("0.00000");
		// write a log message at the beginning (copy of given settings file)
		SimUtils.writeLog(ss.LOGFILE, ss.toString());
		SimUtils.writeLog(ss.LOGFILE, "AL simulation, properties:");
		SimUtils.writeLog(ss.LOGFILE, "batchsize: "+ss.BATCHSIZE);
		SimUtils.writeLog(ss.LOGFILE, "disagreement metric: "+ss.DIS_METRIC);
		SimUtils.writeLog(ss.LOGFILE, "init data: "+ss.ATFILE);
		SimUtils.writeLog(ss.LOGFILE, "pool data: "+ss.ACFILE);
		// if a stop iteration is set we write some extra info to the log
		if(ss.STOP > -1){
			SimUtils.writeLog(ss.LOGFILE, "stop point set to: "+ss.STOP);
			SimUtils.writeLog(ss.LOGFILE, "stop init file: "+ss.STOP_INITFILE);
			SimUtils.writeLog(ss.LOGFILE, "stop pool file: "+ss.STOP_POOLFILE);
		}
		// if subsampling is set
		boolean subsampling = false;
		// Subsampling is on for any fraction below 1.0, including zero or negative values, which
		// is not the rule used in ALSelection.
		if(ss.SAMPLINGFRAC < 1.0){
			subsampling = true;
			SimUtils.writeLog(ss.LOGFILE, "subsampling with frac: "+ss.SAMPLINGFRAC);
		}
		SimUtils.writeLog(ss.LOGFILE, "\n");
		
		try {
			// read in the data, as sentence list 
			ArrayList<Sentence> trainSentences = IOUtils.readCorpus(ss.ATFILE, ss.TAGS);

			// make instances from current trainfile (to access pipe)
			InstanceList trainingInstances = InstanceGeneration.makeSentenceInstances(trainSentences, ss.TAGS);
			Pipe instancePipe = trainingInstances.getPipe(); 

			long start;
			long stop;

			// time reading the pool
			start = System.currentTimeMillis();
			ArrayList<Sentence> testSentences = IOUtils.readCorpus(ss.ACFILE, ss.TAGS);
			stop = System.currentTimeMillis();
			System.out.println(" # reading aC took: "+(stop-start));

			// time making the pool instances
			InstanceList testInstances = new InstanceList(instancePipe);
			start = System.currentTimeMillis();
			for (int i = 0; i < testSentences.size(); i++) {
				// The stop values set inside the loop are overwritten before they are printed;
				// only the total after the loop is reported.
				stop = System.currentTimeMillis();
				Sentence testSentence = testSentences.get(i);
				testInstances.add(new Instance(testSentence.sentence, "", "", "", instancePipe));
				stop = System.currentTimeMillis();
			}	
			stop = System.currentTimeMillis();
			System.out.println(" # making instances took: "+(stop-start));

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
			// This throws IllegalStateException on the first selected item that is not in the
			// complete set, and items moved before that point stay moved.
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
					fw.write(tokens.get(i)+"\t"+labels.get(i)+"\n");	
				}	
				fw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		private static ArrayList<Sentence> doSubsampling(ArrayList<Sentence> sentences, double fraction){
			ArrayList subsample = new ArrayList();
			// The input list is shuffled in place, and at least one sentence is always returned
			// unless the input is empty.
			Collections.shuffle(sentences, new Random());
			int size = (int) (sentences.size() * fraction);
			if(size < 1)
				size = 1;
			for (int i = 0; i < sentences.size() && subsample.size() < size; i++) {
				subsample.add(sentences.get(i));
			}
			return subsample;
		}


	}
