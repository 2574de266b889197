/*
 * Trains one sequence model or classifier on a sample of the given instances in its own thread.
 * run picks the sample and sets at most one model field. getModel, called once the thread has
 * finished, returns the field that matches the model's kind in Settings, or throws if neither
 * field was set.
 */
package de.alsavan.al_libs.simulation;

import de.alsavan.al_libs.exceptions.ALLibsException;
import de.alsavan.al_libs.selection.Training;
import de.alsavan.al_libs.utils.Settings;

import edu.umass.cs.mallet.base.classify.Classifier;
import edu.umass.cs.mallet.base.classify.MaxEntTrainer;
import edu.umass.cs.mallet.base.classify.NaiveBayesTrainer;
import edu.umass.cs.mallet.base.fst.Transducer;
import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.types.InstanceList;

import java.util.Random;

/**
 * samples the fraction of training data specified in Settings and trains the
 * model on it; getModel fails if the training failed.
 */
public class TrainerThread extends Thread {
	
	Classifier classifierModel = null;
	Transducer transducerModel = null;
	
	private InstanceList traindata;
	
	private Pipe pipe;
	
	private String model;
	
	private Settings settings;
	
	/**
	 * The constructor only stores its arguments; all the work happens in run.
	 */
	public TrainerThread (Settings settings, String model, InstanceList traindata, Pipe pipe){
		this.settings = settings;
		this.model = model;
		this.traindata = traindata;
		this.pipe = pipe;
	}
	
	public void run(){
		long seed = System.currentTimeMillis()*1000;
		
		InstanceList trainSample = null;
		// A first proportion of 1.0 trains on the whole list. Otherwise the list is split at
		// random by TRAINPROP and only the first part is used, so {0.5, 0.5} trains on about half.
		if (settings.TRAINPROP[0] == 1.0)
			trainSample = traindata;
		else{
			InstanceList[] tmp = traindata.split(new Random(seed),settings.TRAINPROP);
			trainSample = tmp[0];
		}
		System.out.println("*** training model on data of size: "+trainSample.size()+" ***");
		try {
			// Transducer names go to Training.trainTransducer, and of the other names only "ME"
			// and "NB" are trained. Any other name leaves both fields null, and so does a training
			// exception, which is printed and dropped.
			if (settings.TRANSDUCERS.contains(model))
				transducerModel = Training.trainTransducer(model, pipe, trainSample);
			// classifiers get token instances, so they are trained on the sample directly
			else if (model.equals("ME"))
				classifierModel = new MaxEntTrainer().train(trainSample, null, null, null, null);
			else if (model.equals("NB"))
				classifierModel = new NaiveBayesTrainer().train(trainSample);
		} catch (ALLibsException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Call only after run has completed, for example after join, since the model fields are set by
	 * run alone.
	 */
	public Object getModel() throws ALLibsException{
		// Throws unless run has set a model field.
		if ((transducerModel == null) && (classifierModel == null))
			throw new ALLibsException("ERR: training "+model+" failed");
		
		if (settings.CLASSIFIERS.contains(model))
			return classifierModel;
		else
			return transducerModel;
	}

}
