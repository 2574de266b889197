package de.alsavan.al_libs.simulation;

import de.alsavan.al_libs.exceptions.ALLibsException;
import de.alsavan.al_libs.types.Sentence;

import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.types.Instance;
import edu.umass.cs.mallet.base.types.InstanceList;

import java.util.ArrayList;

/**
 * generates test data instances from the given sentences through the given
 * pipe in a separate thread.
 */
public class TestdataGeneratorThread extends Thread {

	private InstanceList newData;

	private ArrayList<Sentence> sentences;

	public TestdataGeneratorThread(Pipe pipe, ArrayList<Sentence> sentences) {
		this.sentences = sentences;
		// The list is tied to the given pipe, so the instances built in run use its alphabets.
		this.newData = new InstanceList(pipe);
	}

	public void run() {
		System.out.println("new thread started on data: " + sentences.size());
		for (int i = 0; i < sentences.size(); i++) {
			Sentence cs = sentences.get(i);
			// Each sentence is run through the pipe as it is added, so the returned list is
			// complete only after run has finished. The pipe's alphabets are shared by all
			// generator threads and grow with new tokens, so each thread pipes while holding
			// the pipe's lock.
			Instance inst;
			synchronized (newData.getPipe()) {
				inst = new Instance(cs.sentence, "", "", "", newData.getPipe());
			}
			newData.add(inst);
		}
		System.out.println("i am done now");
		System.out.println("thread alphabet: "
				+ newData.getPipe().getDataAlphabet().size());
		System.out.println("pipe: " + newData.getPipe().hashCode());
	}

	/**
	 * Returns the list as it stands; call it after join to get every instance.
	 */
	public InstanceList getData() throws ALLibsException {
		return newData;
	}

}
