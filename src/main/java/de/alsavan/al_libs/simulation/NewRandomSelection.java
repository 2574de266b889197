package de.alsavan.al_libs.simulation;

import de.alsavan.al_libs.exceptions.ALLibsException;
import de.alsavan.al_libs.types.Sentence;
import de.alsavan.al_libs.types.Tags;
import de.alsavan.al_libs.utils.IOUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * A simulation of random sentence selection.
 * This: <br>
 * - moves random sentences from pool data to training data <br>
 * - writes the moved sentences to the selection file <br>
 */
public class NewRandomSelection {

	/**
	 * wrapper for input parameters
	 * 
	 * @param args
	 */
	public static void main(String args[]) {
		// Exactly six arguments are required; any other count prints the usage line and exits with
		// status -1 before any file is touched.
		if (args.length != 6) {
			System.err
					.println("usage: RandomRun <aT> <aC> <tags> <batchsize> <logFile> <selFile> ");
			System.exit(-1);
		}
		File aT = new File(args[0]);
		File aC = new File(args[1]);
		File taglist = new File(args[2]);
		int batchsize = new Integer(args[3]).intValue();

		File logFile = new File(args[4]);
		File selFile = new File(args[5]);

		// Log and selection files are written in append mode later, so stale files from an earlier
		// run are deleted first to keep runs from mixing.
		if (logFile.isFile())
			logFile.delete();
		if (selFile.isFile())
			selFile.delete();

		runRandomSelection(aT, aC, taglist, batchsize, logFile, selFile);
	}

	/**
	 * decides N sentences at random and moves them to training data
	 * 
	 * @param aT
	 * @param aC
	 * @param taglist
	 * @param batchsize
	 * @param logFile
	 * @param selFile
	 */
	static void runRandomSelection(File aT, File aC, File taglist,
			int batchsize, File logFile, File selFile) {
		// log properties
		SimUtils.writeLog(logFile, "\n");
		SimUtils.writeLog(logFile, "Random simulation, properties:");
		SimUtils.writeLog(logFile, "batchsize: " + batchsize);
		SimUtils.writeLog(logFile, "init data: " + aT.toString());
		SimUtils.writeLog(logFile, "pool data: " + aC.toString());
		SimUtils.writeLog(logFile, "\n");

		try {
			Tags tl = new Tags(taglist);
			// read corpora
			ArrayList<Sentence> aTdata = IOUtils.readCorpus(aT, tl);
			ArrayList<Sentence> aCdata = IOUtils.readCorpus(aC, tl);

			// Each round removes at least one sentence from a non-empty pool, so the loop ends
			// once the pool is drained; a batchsize of zero or less never shrinks it and loops
			// forever.
			while (aCdata.size() != 0) {
				SimUtils.writeLog(logFile, "__new iteration");
				System.err.println("____________new round_____________");

				// move sentences from aC to aT
				ArrayList<Sentence> diff = moveRandom(aCdata, aTdata, batchsize);
				// Selections are appended per round, so the selection file lists batches in the
				// order they were moved.
				SimUtils.writeSel(selFile, diff);
				System.err.println("nr of moved sentences: " + diff.size());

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
		// Reseeded from the clock on every call, so runs are not reproducible; two calls in the
		// same millisecond draw the same sequence.
		Random seed = new Random(System.currentTimeMillis());
		ArrayList<Sentence> moved = new ArrayList<Sentence>();
		// Clamping means the last batch takes whatever is left, e.g. batchsize 10 with 7 pooled
		// sentences moves 7.
		if (batchsize > aC.size())
			batchsize = aC.size();

		for (int i = 0; i < batchsize; i++) {
			if (aC.size() != 0) {
				int random = seed.nextInt(aC.size());
				// The same element is added to aT and to the returned list before removal; the
				// index is only valid until the remove that follows.
				aT.add(aC.get(random));
				moved.add(((Sentence) aC.get(random)));
				aC.remove(random);
			}

		}
		return moved;
	}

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
