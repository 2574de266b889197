package de.alsavan.al_libs.simulation;

import de.alsavan.al_libs.types.Sentence;

import edu.umass.cs.mallet.base.types.Instance;
import edu.umass.cs.mallet.base.types.LabelAlphabet;
import edu.umass.cs.mallet.base.types.LabelSequence;

import java.io.File;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * utility methods for the simulations
 */
public class SimUtils {

	/**
	 * appends a line to a log file
	 * 
	 * @param logFile
	 *            short description file
	 * @param line
	 *            String to write
	 */
	static void writeLog(File logFile, String line) {
		try {
			// Opened in append mode and closed on each call, so each line is on disk at once;
			// write errors are only printed.
			FileWriter out = new FileWriter(logFile, true);
			out.write(line + "\n");
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * writes a batch of sentences to a selection file
	 * 
	 * @param selFile
	 *            selection file
	 * @param selected
	 *            batch of sentences
	 */
	static void writeSel(File selFile, ArrayList<Sentence> selected) {
		try {
			FileWriter out = new FileWriter(selFile, true);
			for (int i = 0; i < selected.size(); i++) {
				// Each sentence is written in its raw form, one per line.
				out.write(selected.get(i).sentence + "\n");
			}
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * writes tid, sid and sentence of the selected sentences
	 * @param PPDFile
	 * @param selected selected sentences
	 */
	static void writePPD(File PPDFile, ArrayList<Sentence> selected) {
		try {
			FileWriter out = new FileWriter(PPDFile, true);
			for (int i = 0; i < selected.size(); i++) {
				out.write(selected.get(i).tid+" "+selected.get(i).sid+" "+selected.get(i).sentence + "\n");
			}
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * writes ids and their dis-scores for current batch
	 * 
	 * @param disFile
	 *            issue file
	 * @param trainingSize
	 *            number of training sentences
	 * @param discrep
	 *            IDs + issues
	 */
	static void writeDis(File disFile, int trainingSize, String discrep) {
		try {
			FileWriter out = new FileWriter(disFile, true);

			out.write(trainingSize + "\t" + discrep + "\n");
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * writes runtimes to file
	 * 
	 * @param timesFile
	 * @param method
	 * @param time
	 */
	static void writeTimes(File timesFile, String method, long time) {
		try {
			FileWriter out = new FileWriter(timesFile, true);

			out.write(method + "\t" + time + "\n");
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * writes results to plot file
	 * 
	 * @param plotFile
	 *            plot file
	 * @param crfResults
	 *            CRF recall, precision & f-score
	 * @param memmResults
	 *            MEMM recall, precision & f-score
	 * @param meResults
	 *            ME recall, precision & f-score
	 * @param nrADocs
	 * @param nrATokens
	 * @param cost
	 * @param coverage
	 */
	static void writePlot(File plotFile, double[] crfResults,
			double[] memmResults, double[] meResults, int nrADocs,
			int nrATokens, float cost, float coverage) {
		try {
			// A US locale fixes the decimal point as "." whatever the default locale, so the plot
			// columns parse the same everywhere.
			DecimalFormat df = (DecimalFormat) NumberFormat
					.getNumberInstance(new Locale("en",
							"US"));
			df.setMaximumFractionDigits(4);
			FileWriter out = new FileWriter(plotFile, true);
			// crf results
			out.write("crf" + "\t" + nrADocs + "\t" + nrATokens + "\t"
					+ df.format(crfResults[2]) + "\t" + df.format(cost) + "\t"
					+ df.format(coverage) + "\n");
			out.write("memm" + "\t" + nrADocs + "\t" + nrATokens + "\t"
					+ df.format(memmResults[2]) + "\t" + df.format(cost) + "\t"
					+ df.format(coverage) + "\n");
			out.write("me" + "\t" + nrADocs + "\t" + nrATokens + "\t"
					+ df.format(meResults[2]) + "\t" + df.format(cost) + "\t"
					+ df.format(coverage) + "\n");
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * given a batch of sentences, returns a list of all IOB labels
	 * 
	 * @param batch
	 *            batch of sentences
	 * @return array with labels
	 */
	static ArrayList getLabels(ArrayList<Sentence> batch) {
		ArrayList labels = new ArrayList();
		for (int i = 0; i < batch.size(); i++) {
			// Tokens are space-separated; each is expected to hold at least three fields split on
			// runs of "|", the third being the label, otherwise indexing throws.
			String[] tmp = batch.get(i).sentence.split(" ");
			for (int k = 0; k < tmp.length; k++) {
				String l = tmp[k].split("[|]+")[2];
				labels.add(l);
			}
			// An "O" follows every sentence, so the list is longer than the token count by the
			// number of sentences.
			labels.add("O");
		}
		return labels;
	}

	/**
	 * extract label sequence from given instance
	 * 
	 * @param inst
	 *            instance
	 * @return list with label sequence
	 */
	static ArrayList<String> getLabels(Instance inst) {
		// The instance target must be a LabelSequence; labels are turned back into strings through
		// its own alphabet.
		LabelSequence goldSeq = (LabelSequence) inst.getTarget();
		LabelAlphabet dict = (LabelAlphabet) goldSeq.getAlphabet();
		ArrayList<String> golds = new ArrayList<String>();
		for (int k = 0; k < goldSeq.size(); k++) {
			golds.add(dict.lookupLabel(goldSeq.get(k)).toString());
		}
		return golds;
	}
}
