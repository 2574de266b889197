package de.alsavan.al_libs.utils;

import de.alsavan.al_libs.exceptions.ALLibsException;
import de.alsavan.al_libs.exceptions.ConfigurationException;
import de.alsavan.al_libs.types.Tags;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

/**
 * the settings of a simulation, read from a properties file whose keys are the field names
 */
public class Settings {

	public File ATFILE, ACFILE, LOGFILE, SELFILE, DISFILE, TIMESFILE;
	public Tags TAGS;
	public int BATCHSIZE, MINSENTLEN;
	// "entity_dis" scores entity vote entropy, anything else sentence vote entropy
	public String DIS_METRIC;
	public String[] COMMITTEE;
	public double[] TRAINPROP;
	public double SAMPLINGFRAC;
	// if above -1, the pools are written to the stop files once aT holds more sentences
	public int STOP = -1;
	public File STOP_INITFILE, STOP_POOLFILE;

	// the model names that Training knows
	public ArrayList<String> CLASSIFIERS = new ArrayList<String>(Arrays.asList("ME", "NB"));
	public ArrayList<String> TRANSDUCERS = new ArrayList<String>(Arrays.asList("CRF", "MEMM"));

	private Properties props = new Properties();

	/**
	 * reads the settings from a properties file
	 * 
	 * @param f
	 *            the settings file
	 * @throws ConfigurationException
	 *             if the file can not be read, a key is missing or a value does not parse
	 */
	public Settings(File f) throws ConfigurationException {
		try {
			FileInputStream in = new FileInputStream(f);
			props.load(in);
			in.close();
		} catch (IOException e) {
			throw new ConfigurationException("failed reading settings file " + f + ": " + e.getMessage());
		}
		// Keys read through get are required, as get throws when one is missing.
		ATFILE = new File(get("ATFILE"));
		ACFILE = new File(get("ACFILE"));
		LOGFILE = new File(get("LOGFILE"));
		SELFILE = new File(get("SELFILE"));
		DISFILE = new File(get("DISFILE"));
		TIMESFILE = new File(get("TIMESFILE"));
		File tagFile = new File(get("TAGS"));
		try {
			TAGS = new Tags(tagFile);
		} catch (ALLibsException e) {
			throw new ConfigurationException("TAGS: " + e.getMessage());
		}
		DIS_METRIC = get("DIS_METRIC");
		// Commas with optional blanks around them separate the names: "CRF, MEMM ,ME" gives CRF,
		// MEMM and ME.
		COMMITTEE = get("COMMITTEE").split("[\t ]*,[\t ]*");
		// key names the setting being parsed, so the message tells which value failed to parse.
		String key = "";
		try {
			key = "BATCHSIZE";
			BATCHSIZE = Integer.parseInt(get(key));
			key = "MINSENTLEN";
			MINSENTLEN = Integer.parseInt(get(key));
			key = "SAMPLINGFRAC";
			SAMPLINGFRAC = Double.parseDouble(get(key));
			key = "TRAINPROP";
			String[] parts = get(key).split("[\t ]*,[\t ]*");
			TRAINPROP = new double[parts.length];
			for (int i = 0; i < parts.length; i++)
				TRAINPROP[i] = Double.parseDouble(parts[i]);
			key = "STOP";
			// STOP is optional: getProperty checks for it without the exception get would throw.
			if (props.getProperty(key) != null)
				STOP = Integer.parseInt(get(key));
		} catch (NumberFormatException e) {
			throw new ConfigurationException("value of " + key + " does not parse: " + e.getMessage());
		}
		if (STOP > -1) {
			STOP_INITFILE = new File(get("STOP_INITFILE"));
			STOP_POOLFILE = new File(get("STOP_POOLFILE"));
		}
	}

	private String get(String key) throws ConfigurationException {
		String value = props.getProperty(key);
		if (value == null)
			throw new ConfigurationException("missing setting: " + key);
		// Properties.load drops leading blanks of a value but keeps trailing ones, hence the trim.
		return value.trim();
	}

	/**
	 * returns the settings as read, one "KEY=value" a line
	 */
	public String toString() {
		StringBuffer out = new StringBuffer();
		// Keys are sorted so the output order is stable; values appear untrimmed, as read.
		Iterator<String> keys = new TreeSet<String>(props.stringPropertyNames()).iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			out.append(key + "=" + props.getProperty(key) + "\n");
		}
		return out.toString();
	}
}
