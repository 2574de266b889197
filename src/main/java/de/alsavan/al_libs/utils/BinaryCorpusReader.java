package de.alsavan.al_libs.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;


class BinaryCorpusReader {

	// ------------------------------------------------------------------------
	// Constants

	// In corpus, first 8 bytes are the header. The only info in header is a
	// single integer nSD which holds the size of the sid_text_data field per block.
	// nSD is encoded as ascii int in the first 8 bytes
	static final int NSD_DEF_SIZE = 8;

	
	// ------------------------------------------------------------------------
	// Data types
	
	/* Binary Corpus Data Holder
	{	
		The file format looks like so:
		[HEADER_BLOCK] [DATA_BLOCK_1] [DATA_BLOCK_2] ... [DATA_BLOCK_M]
		
		the header block is an 8-byte field holding a decimal int nSD, the
		number of bytes of the sid_text_data field in each following block.
		
		The DATA_BLOCKs look like this:
		[sid_text] [id_number] [sid_text_data]
		
		where 
		sid_text is a 32-byte \0 terminated string field with the text id
		
		id_number is a 4-byte \0 terminated string field with the sentence id
		
		sid_text_data is an nSD-byte \0 terminated string field with
		space-separated pairs of entries
		*/

	
	// ------------------------------------------------------------------------
	// Stupid tools
	
	private static void OUT( String	s	) {System.out.println(s);}
	private static void ERR( String s	) {System.err.println(s);}


	// ------------------------------------------------------------------------
	// Tools to read (portions of) the corpus terms of header and
	// blocks of data


	// The only info in the corpus header is a single integer nSD which holds
	// the size of the sid_text_data field per block.
	// nSD is encoded as decimal integer in the first 8 bytes.
	// Also advances the file read-pointer.
	// Can fail with IO exception or parse-error (= init exception)
	// Return -1 = EOF(corpus) (-1 can't be returned otherwise)
	private static int readHeader( RandomAccessFile fIn ) 
	throws IOException, NumberFormatException
	{
		byte[] ab = new byte[NSD_DEF_SIZE];
		int rdbytes = fIn.read(ab);
		// A short read of the header is reported as -1 rather than an exception; open() turns it
		// into an EOF message.
		if (rdbytes != ab.length) {
			return -1;
		}
		String sStrip = stringFromBytearray(ab);
		int nSD_loc = -1;
		try {
			nSD_loc = Integer.parseInt(sStrip);
		} catch(Exception	e	) {
			throw new NumberFormatException("nSD field doesn't contain int");
		}
		// Zero and negative sizes are rejected so that every block has a non-empty data field and
		// the block size stays positive.
		if (nSD_loc < 1) {
			throw new NumberFormatException("nSD field doesn't contain int > 0");
		}
		return nSD_loc;
	}// from end nSD field (integer, 1st 8 bytes)


	//----------------------------------------------------------------------
	// Flexible sentence blacklist
	
	// Consumes TRSET data file (tid sid) -> set.
	private static String trset_read( 
		HashSet<String> hSetBlackl , String sFn_trset 
	) {
		System.out.println("reading: " + sFn_trset);
		// Clears the set first so it holds only this file's keys; on failure it may keep the lines
		// read before the error.
		hSetBlackl.clear();

		int iLin = 1;
		BufferedReader fin = null;
		try {
			fin = new BufferedReader( new FileReader(sFn_trset) );
			String sLin = null;
			while( (sLin = fin.readLine()) != null ) {
				// Splits on runs of spaces or tabs; any fields after the second are ignored, and a
				// blank line fails with the missing field message.
				String[] aH = sLin.split("[ \t]+");
				if (aH.length < 2) throw new Exception("Missing TID and/or SID");
				// A repeated tid/sid pair is treated as an error, so the set size counts distinct
				// blacklisted sentences.
				if (! hSetBlackl.add( aH[0] + " " + aH[1])) {
					throw new Exception("Double tid:sid key");
				}
				++iLin;
			}// while
		} catch (Exception	e	) {
			// iLin is the 1-based number of the line that failed, since it is only advanced after
			// a line was stored.
			return "Fail read trset (line " + iLin + "): " + e.getMessage();
		} finally {
			if (fin != null) {
				try { fin.close(); } catch(Exception	e	) {}
			}
		}
		return null;
	}// trset_read
	
	
	private static void trset_dump(HashSet<String> hSetBlackl) {
		OUT("Deleted:");
		Iterator itKey = hSetBlackl.iterator();
		while(itKey.hasNext()	) {
			OUT("  [" + ((String)	itKey.next()) + "]");
		}
	}// trset_dump
	
	
	private static boolean trset_contains(
		HashSet<String> hSetBlackl, final String sTidSid
	) {
		return hSetBlackl.contains(sTidSid);
	}// trset_contains
	

	// ------------------------------------------------------------------------
	// Tools to extract a null terminated simple-char-only tool
	
	private static String stringFromBytearray( byte[] ab ) {
		int iEnd = 0;
		while((iEnd < ab.length) && (ab[iEnd] != 0)) ++iEnd;
		// Decodes with the platform default charset.
		return new String(ab, 0, iEnd);
	}


	//----------------------------------------------------------------------------------------
	// ranaom helpers: GCD,  coprimes

	// Euclidean algorithm (remainder based)
	// assert( (a>0) && (b>0) )
	private static int gcd( int a , int b , boolean _bVerbose ) {
		assert( a > 0 );
		assert( b > 0 );
		// Swapping puts the larger value first, though the loop would also work without it since
		// a%b with a<b just swaps them on the first pass.
		if (a < b) {
			int itemp = a;
			a = b;
			b = itemp;
		}
		// Each pass replaces (a, b) by (b, a mod b) until the remainder is 0; e.g. gcd(12, 8): 12
		// 8 -> 1 4, then 8 4 -> 2 0, result 4.
		while(true) {
			int intQuot = a/b;
			int intRest = a%b;
			if (_bVerbose)
			{
				OUT(""+a+" "+b+" -> "+intQuot+" "+intRest);
			}
			if (intRest == 0) return b;
			a    = b;
			b = intRest;
		}
	}// gcd


	// assert( iStart < nSentences )
	// return -1 if fails, otherwise result is < nSentences, > 0, probably !=1
	private static int findRelPrime(int iStart, int nSentences, boolean _bVerbose) {
		assert(iStart > 0);
		assert(nSentences > 0);
		assert(iStart < nSentences);
		// now 0 < iStart < nSentences
		if (gcd(nSentences, iStart, false) == 1) {
			assert(iStart > 0);
			return iStart;
		}
		// probe neigh-border around iStart by +-1, +-2, ...
		int iDd = 1; // dist to iStart
		while(true) {
			final int iHi = iStart + iDd;
			final int iLo = iStart - iDd;
			// Fails only once both sides run out of range. Since iLo is checked with > 0, the
			// value 0 is never returned; iLo=0 is skipped because gcd needs both arguments
			// positive.
			if ((iHi >= nSentences) && (iLo < 0)) {
				return -1;
			}

			if ((iHi < nSentences) && (_bVerbose))	OUT("Test iHi=" + iHi);
			// Calls gcd even when iHi has passed nSentences; a coprime value that large can be
			// returned from here, outside the asserted range.
			if (gcd(nSentences, iHi, false) == 1) {
				assert(iHi > 0);
				return iHi;
			}
			if ((iLo > 0) && (_bVerbose))	OUT("Test iLo=" + iLo);
			if ((iLo > 0) && (gcd(nSentences, iLo, false) == 1)) {
				assert(iLo > 0);
				return iLo;
			}
			++iDd;
		}
	}// findRelPrime


	//----------------------------------------------------------------------------------------
	
	// "tid sid" followed by "a|b||X" for each pair of stdata entries
	private static String createOutString( Block blk ) {
		StringBuffer sb = new StringBuffer();
		sb.append(stringFromBytearray(blk.abTextID));
		sb.append(" ");
		sb.append(stringFromBytearray(blk.abSentID));
		sb.append(" ");
		// Now everything consecutive from REST of stdata
		String sAux = stringFromBytearray(blk.abSTData);
		// Entries come in pairs of table then key, so an odd count or a double space would break
		// the pairing; the asserts check only the count.
		String[] a = sAux.split(" ");
		assert(a.length > 0);
		assert((a.length % 2) == 0);
		final int iLen = a.length / 2;
		for(int ixTab = 0; ixTab < iLen; ++ixTab	) {
			String tb = a[2*ixTab + 0];
			String ky = a[2*ixTab + 1];
			assert(! ky.contains("|"));
			// A table holding the pipe would collide with the separator in the output, so that
			// pair is left out entirely.
			if (tb.contains("|")) continue; // reserved char for alt-separator, skip if sothing like 'cps:|||||'
			sb.append(tb);
			sb.append("|");
			sb.append(ky);
			sb.append("||X ");
		}// for a[]
		int iLoc = sb.length();
		// The last appended char is always the space from the id or a pair, which is trimmed; e.g.
		// "t1 7 pos|NN||X".
		assert((iLoc > 0) && (sb.charAt(iLoc-1) == ' '));
		return sb.substring(0, iLoc-1);
	}// createOutString
	
	
	
	// ------------------------------------------------------------------------
	// Access to a corpus file
	
	private static class Corpus {
	
		private String m_infile;
		private RandomAccessFile m_f;
		private int m_nSD;
		private int m_blocksize;
	
		public Corpus(String _infile) {
			m_infile = _infile;
			m_f = null;
			m_nSD = -1;
			m_blocksize = -1;
		}// <init>
	
	
		// ------------------------------------------------------------------------
		
		// init corpus, open the corpus as file, read the header info
		// return null (success), or error description
		public String open() {
			RandomAccessFile	fIn = null;
			try {
				fIn = new RandomAccessFile( m_infile , "r" );
			} catch(Exception	e	) {
				return "Fail open corpus file: " + e.getMessage();
			}
	
			int nSD_loc = -1;
			try {
				nSD_loc = readHeader(fIn);
			} catch(Exception	e	) {
				try { fIn.close(); } catch(Exception	e2	) {}
				return "IOError reading header: " + e.getMessage();
			}
			if (nSD_loc < 0) {
				try { fIn.close(); } catch(Exception	e	) {}
				return "Fail read: EOF in header";
			}// read corpus header
			
			m_f = fIn;
			m_nSD = nSD_loc;
			// Each block is 32 bytes of text id, 4 of sentence id and nSD of data; e.g. nSD=500
			// gives 536.
			m_blocksize = Block.SIZE_TEXTID + Block.SIZE_SENTID + m_nSD;
			return null;
		}// open
	
		// ------------------------------------------------------------------------
		
		// Release the corpus file; m_f is kept non-null.
	    public void close() {
			// close() leaves m_f set, so the getters' non-null asserts still pass after closing
			// even though reads would fail.
			assert(m_f != null);
			assert(m_nSD > 0);
			assert(m_blocksize > 0);
			try {
				m_f.close();
			} catch(Exception	e	) {}
		}// close
	

		// ------------------------------------------------------------------------
		
		// return nSD, a positive int
		public int getNSD() {
			assert(m_f != null);
			assert(m_nSD > 0);
			assert(m_blocksize > 0);
			return m_nSD;
		}// getNSD
	
	
		// Number of whole blocks after the header
		public int getNSentences() throws IOException {
			assert(m_f != null);
			assert(m_nSD > 0);
			assert(m_blocksize > 0);
		    // Trailing bytes that do not fill a whole block are ignored; e.g. length 8+3*536+100
		    // gives 3.
		    return (int)((m_f.length() - NSD_DEF_SIZE) / m_blocksize);
		}// getNSentences
	
	
		// ------------------------------------------------------------------------
			
		// create a block sized for this corpus
		public Block makeBlock() {
			assert(m_f != null);
			assert(m_nSD > 0);
			assert(m_blocksize > 0);
			return new Block(m_nSD); 
		}// makeBlock
	
	
		// ------------------------------------------------------------------------
		
		// read request sentence into user-maintained block
		// return false if the block is blacklisted, true otherwise
		// may throw exceptions
		public boolean getSentence( int ixSentence, HashSet<String> hSetBlackl, Block blk ) 
		throws IOException { 
			assert(m_f != null);
			assert(m_nSD > 0);
			assert(m_blocksize > 0);

			// retrieve sentence from absolute position
			final long posByte = NSD_DEF_SIZE + (long) m_blocksize * ixSentence;
			m_f.seek(posByte);
			if (! blk.read(m_f) ) {
				throw new IOException("block.read beyond file end");
			}
			// Check blacklist, skip
			final String sS = stringFromBytearray(blk.abTextID);
			final String sI = stringFromBytearray(blk.abSentID);
			// The key is "tid sid" with one space, the same form trset_read stores, so blacklist
			// lines split on tabs or several spaces still match.
			return ( ! trset_contains(hSetBlackl, sS+" "+sI));
		}// getSentence
	
	}// class Corpus
	
	
	// ----------------------------------------------------------------------------
	// Data Block
	
	private static class Block	{
	
		public final static int SIZE_TEXTID = 32;
		public final static int SIZE_SENTID = 4;
	
		// size of the following sid_text_data block in bytes
		private int size_stdata;	
		// total size of the block (ALL 3 elements) in bytes
		private int size_block;	
		public byte[] abTextID;
		public byte[] abSentID;
		public byte[] abSTData;
	
		int getSize_stdata() { return size_stdata; }				
		int getSize_block()	 { return size_block; }
	
	
		// ctor. It needs to know how much data there is in field3
		public Block( int _size_stdata ) {
			size_stdata = _size_stdata;
			// The assert runs after the assignment but before the arrays are sized, so a zero size
			// fails here when assertions are on.
			assert(size_stdata > 0);
			size_block = SIZE_TEXTID + SIZE_SENTID + size_stdata;
	
			abTextID = new byte[SIZE_TEXTID];
			abSentID = new byte[SIZE_SENTID];
			abSTData = new byte[_size_stdata];
		}// <init>
	
	
		public boolean read( RandomAccessFile fIn ) 
		throws IOException
		{
			// Each field is read with a single read call, so a short read returns false for the
			// whole block and the following fields are not read.
			if (fIn.read(abTextID) != SIZE_TEXTID) {
				return false;
			}
			if (fIn.read(abSentID) != SIZE_SENTID) {
				return false;
			}
			if (fIn.read(abSTData) != size_stdata) {
				return false;
			}
			return true;
		}// read
	
	
	
		public void dump() 
		{
			OUT("textID = [" + stringFromBytearray(abTextID) + "]");
			OUT("sentID = [" + stringFromBytearray(abSentID) + "]");
			OUT("stdata = [" + stringFromBytearray(abSTData) + "]");
		}// dump
	
	}// class Block
	

	
	// =============================================================================
	// Two-version reader:
	// (1) create long String ArrayList with items like "tid sid wlst"
	// (2) create a String array with the same items
	//
	// trset = ready as set<String> with disallowed strings "tid sid"
	

	// Returns a list of output strings, each coming from a non-blacklisted block,
	// in randomly permuted order of the corpus.
	// trsetFile   blacklist (2 fields per line, space/tab-separated, tid then sid)
	// throws an exception with the error description on failure
	
	public static ArrayList<String> readCorpus( File corpusFile, File trsetFile, float selectionRatio, boolean verbose, boolean verboseTrset ) throws Exception{
		ArrayList al = new ArrayList<String>();
		// Both paths are made absolute first, so a relative name resolves against the process
		// working directory.
		String errMsg = readCorpus_filenames(al, corpusFile.getAbsolutePath(), trsetFile.getAbsolutePath(), selectionRatio, verbose, verboseTrset);
		if (errMsg != null) {
			throw new Exception(errMsg);
		} else {
			return al;
		}
	}// readCorpus

	
	// return null means okay, otherwise error description
	static String readCorpus_filenames(
		ArrayList<String> al 
		,
		String sFn_corpus
		, 
		String sFn_trset
		, 
		float prob
		,
		boolean verbose // basic summary information
		,
		boolean verboseTrset // very verbose trset info
	) {	
		assert(0.0f <= prob && prob <= 1.0f);
		al.clear();
		
		// -- read the blacklist file into hash
		HashSet<String> hSetBlackl = null;
		hSetBlackl = new HashSet<String>();
		String sEmsgTrset = trset_read(hSetBlackl, sFn_trset);
		if (sEmsgTrset != null) {
			return "Fail trset_read: " + sEmsgTrset;
		}
		if (verboseTrset) trset_dump(hSetBlackl);
		
		
		// -- Open old-style corpus manually
		RandomAccessFile fIn = null;
		try {
			// This handle is opened next to the one inside Corpus; both are closed at the end.
			fIn = new RandomAccessFile(sFn_corpus, "r");
		} catch (Exception	e	) {
			return "Fail open corpusfile: " + e.getMessage();
		}

		Corpus corpus = new Corpus( sFn_corpus );
		// Returns an error string instead of throwing, so the caller prefixes it and passes it up
		// as its own result.
		String sMsg = corpus.open(); // fails if nSD_loc < 0
		if (sMsg != null) {
			try { fIn.close(); } catch(Exception	e	) {}
			return ("Fail corpus.open: " + sMsg);
		}

		if (verbose) OUT("nSD = " + corpus.getNSD());

		try {
			final int nSentences	= corpus.getNSentences();
			if (verbose) OUT("nSentences = " + nSentences);
						
			// -- needed from other sources: nDiscarded
			final int nDiscarded	= hSetBlackl.size();
			// nFree assumes every blacklist key matches a block in the corpus; keys naming absent
			// sentences make nFree smaller than the real count of accepted blocks, and duplicates
			// are already rejected by trset_read.
			final int nFree = nSentences - nDiscarded;
			if (verbose) {
				OUT("nDel=" + nDiscarded + " nNonDel=" + nFree);
			}
			assert(nFree >= 0);
			// Rounds down; e.g. nFree=95 and prob=0.1 gives 9. prob=0 selects nothing and leaves
			// the list empty.
			final int nSelect = (int)(((float)nFree) * prob);
			assert(0 <= nSelect && nSelect <= nFree);
			if (verbose) OUT("nSel = " + nSelect);


			// Random sequence: 
			// uniform iStart, nAdd (coprimes)
			Random rang = new Random(System.currentTimeMillis());
			// nextInt throws IllegalArgumentException when nSentences is 0, i.e. a corpus holding
			// the header only, and that exception is not caught here.
			final int iStart = rang.nextInt(nSentences);
			final int nAdd0_lo = (int)(0.1 * nSentences);
			final int nAdd0_hi = (int)(0.9 * nSentences);
			// Holds only for nSentences of roughly 10 or more; e.g. nSentences=5 gives nAdd0_lo=0,
			// and nextInt fails when nAdd0_hi equals nAdd0_lo.
			assert (0 < nAdd0_lo) && (nAdd0_lo < nAdd0_hi) && (nAdd0_hi < nSentences);
			// Uniform in [nAdd0_lo, nAdd0_hi); e.g. nSentences=100 gives a value from 10 to 89.
			final int nAdd0 = nAdd0_lo + rang.nextInt(nAdd0_hi - nAdd0_lo);
			final int nAdd = findRelPrime(nAdd0, nSentences, verboseTrset);
			if (nAdd < 0) {
				return "Fail findRelPrime";
			}
			if (verbose) OUT("iStart = " + iStart + " ;  nAdd0 = " + nAdd0 + " ;  nAdd = " + nAdd);

			// -- standard object for sentence reading
			Block blk = corpus.makeBlock();

			// iterate template
			int ct = 0;	// unique credit counter (total count)
			int ix = iStart; // sentence absolute sentence index in corpus
			while (ct < nSelect) {
				boolean bOk = corpus.getSentence(ix, hSetBlackl, blk);
				if (! bOk) {
					if (verboseTrset) {
						OUT("DELETED: " + ct + " : " + ix + "------");
						blk.dump();
					}
				} else { // has acceptable sid -->also print and step ct
					if (verboseTrset) {
						OUT("Read " + ct + " : " + ix + "------");
						blk.dump();
					}
					if (verbose) if (ct % 4096 == 0) System.out.print(".");
					al.add( createOutString(blk) );
					++ct;
				}
				// Stepping by nAdd modulo nSentences visits every index exactly once per
				// nSentences steps only because nAdd is coprime to nSentences; e.g. nSentences=10,
				// nAdd=3 from 0 gives 0,3,6,9,2,5,8,1,4,7. The loop ends only once nSelect
				// accepted blocks are found, so it relies on nSelect not exceeding the
				// non-blacklisted blocks present.
				ix = (ix + nAdd) % nSentences;
			}// while iter nSelect counter
		} catch (IOException e) {
			return "Read error: " + e.getMessage();
		} finally {
			// close the separately opened corpus file and the corpus
			try { fIn.close(); } catch(Exception	e	) {}
			corpus.close();
		}
		
		if (verbose) OUT("OK");
		return null;
	}// readCorpus_filenames
	

	
	// ------------------------------------------------------------------------
	// Variant which uses an array instead

	static String[] readCorpus_intoArr(
		String sFn_corpus
		, 
		String sFn_trset
		, 
		float prob
		,
		boolean verbose // basic summary information
		,
		boolean verboseTrset // very verbose trset info
	) throws Exception	{	
		assert(0.0f <= prob && prob <= 1.0f);
		
		// -- read the blacklist file into hash
		HashSet<String> hSetBlackl = null;
		{
			hSetBlackl = new HashSet<String>();
			String sEmsgTrset = trset_read(hSetBlackl, sFn_trset);
			if (sEmsgTrset != null) {
				throw new Exception("Fail trset_read: " + sEmsgTrset);
			}
		}
		if (verboseTrset) trset_dump(hSetBlackl);
		
		
		// -- Open old-style corpus manually
		RandomAccessFile fIn = null;
		try {
			fIn = new RandomAccessFile(sFn_corpus, "r");
		} catch (Exception	e	) {
			throw new Exception("Fail open corpusfile: " + e.getMessage());
		}

		Corpus corpus = new Corpus( sFn_corpus );
		String sMsg = corpus.open(); // fails if nSD_loc < 0
		if (sMsg != null) {
			try { fIn.close(); } catch(Exception	e	) {}
			throw new Exception("Fail corpus.open: " + sMsg);
		}

		if (verbose) OUT("nSD = " + corpus.getNSD());

		String[] arr;
		try {
			final int nSentences	= corpus.getNSentences();
			if (verbose) OUT("nSentences = " + nSentences);
						
			// -- needed from other sources: nDiscarded
			final int nDiscarded	= hSetBlackl.size();
			final int nFree = nSentences - nDiscarded;
			if (verbose) OUT("nDel=" + nDiscarded + " nNonDel=" + nFree);
			assert(nFree >= 0);
			final int nSelect = (int)(((float)nFree) * prob);
			assert(0 <= nSelect && nSelect <= nFree);
			if (verbose) OUT("nSel = " + nSelect);
			arr = new String[nSelect];

			final int iStart = (new Random()).nextInt(nSentences);
			int nAdd =  37;// fixed step, or the next one coprime to nSentences
			while (gcd(nSentences, nAdd, false) != 1) ++nAdd;
			if (verbose) OUT("iStart = " + iStart + " ;  nAdd = " + nAdd);

			// -- standard object for sentence reading
			Block blk = corpus.makeBlock();

			// iterate template
			int ct = 0;	// unique credit counter (total count)
			int ix = iStart; // sentence absolute sentence index in corpus
			while (ct < nSelect) {
				boolean bOk = corpus.getSentence(ix, hSetBlackl, blk);
				if (! bOk) {
					if (verboseTrset) {
						OUT("DELETED: " + ct + " : " + ix + "------");
						blk.dump();
					}
				} else { // has acceptable sid -->also print and step ct
					if (verboseTrset) {
						OUT("Read " + ct + " : " + ix + "------");
						blk.dump();
					}
					if (verbose) if (ct % 4096 == 0) System.out.print(".");
					arr[ct] = createOutString(blk);
					++ct;
				}
				// The step is coprime to nSentences, so the walk visits every index once per
				// nSentences steps; e.g. nSentences=74 steps by 39 instead of 37.
				ix = (ix + nAdd) % nSentences;
			}// while iter nSelect counter
		} catch (IOException e) {
			throw new Exception("Read error: " + e.getMessage());
		} finally {
			// close the separately opened corpus file and the corpus
			try { fIn.close(); } catch(Exception	e	) {}
			corpus.close();
		}
		
		if (verbose) OUT("OK");
		
		return arr;
	}// readCorpus_intoArr
	
	
	// ===========================================================================
	// Main
	
	private static void usage() {
		ERR("Usage: CorpusReader1 corpusdatafile at_txt_file f WHAT [-v]");
		ERR("where");
		ERR("   f in [0.0,1.0] = rand-selected portion of corpus");
		ERR("   WHAT = 't' (test), 'l' (ArrayList), or 'a' (array)");
	}


	@SuppressWarnings("null")
	public static void main(	String[] saArg	) {

		if (saArg.length < 4) {
			usage();
			System.exit(-1);
		}
		String sFn_corpus = saArg[0];
		String sFn_trset  = saArg[1];
		Float prob = 0.1f;
		{
			String ss = saArg[2];
			try {
				prob = Float.parseFloat(ss);
			} catch(Exception	e	) {
				usage();
				System.exit(-1);
			}
			// NaN fails both comparisons, so it also lands in usage.
			if (!((0.0f <= prob) && (prob <= 1.0f	))) {
				usage();
				System.exit(-1);
			}
		}
		// Only the first character is looked at; any other first letter makes main return without
		// exiting explicitly.
		char what = saArg[3].charAt(0);
		
		boolean bVerbose = false;
		// Any fifth argument turns on verbose output, whatever its text.
		if (saArg.length > 4) {
			bVerbose = true;
		}
		
		if (what == 't') {
			boolean bOk = __test3(sFn_corpus, sFn_trset, prob, bVerbose);
			System.exit(bOk ? 0 : -1);
		} else if (what == 'l') {
			ArrayList al = new ArrayList<String>();
			String sMsg = readCorpus_filenames(al, sFn_corpus, sFn_trset, prob, bVerbose, false);
			if (sMsg != null) {
				ERR(	"Fail readCorpus: " + sMsg	);
				System.exit(	-1	);
			}
			if (bVerbose) {
				OUT("Output: ");
				for(	Object	o	: al ) {
					String sLin = (String)(o);
					OUT(" . [" + sLin + "]");
				}
			}
			System.exit(	0	);
		} else if (what == 'a') {
			String[] arr = null;
			try {
				arr = readCorpus_intoArr(
					sFn_corpus, sFn_trset, prob, bVerbose, false
				);
			} catch(Exception	e	) {
				ERR(	"Fail readCorpus: " + e.getMessage()	);
				System.exit(	-1	);
			}
			if (bVerbose) {
				OUT("Output: ");
				for (int ixLin = 0; ixLin < arr.length; ++ixLin) {
					String sLin = arr[ixLin];
					OUT(" . [" + sLin + "]");
				}
			}
			System.exit(	0	);
		}			
	}// main
	
	
	// ---------------------------------------------------------------------------
	// Tests

	
	// read the header and the first block
	private static boolean __test1( String sFn_corpus, boolean bVerbose	) {
		RandomAccessFile fIn = null;
		try {
			fIn = new RandomAccessFile(sFn_corpus, "r");
		} catch (Exception	e	) {
			ERR("Fail open corpusfile: " + e.getMessage());
			return false;
		}

		try {
			// read header
			int nSD_loc = readHeader(fIn);
			// EOF is only reported; the code goes on and creating a block with -1 then trips the
			// assert when assertions are on.
			if (nSD_loc < 0) {
				ERR("fail read: EOF in header");
			}
			OUT("nSD = " + nSD_loc);

			Block blk = new Block(nSD_loc);

			// attempt read 1 
			boolean bOk = blk.read(fIn);
			if (! bOk) ERR("fail read: EOF");
			blk.dump();

		} catch (IOException e) {
			ERR("error fail read");
			e.printStackTrace();
		}
		
		try { fIn.close(); } catch(Exception	e	) {}
		OUT("OK");
		return true;
	}// __test1
	
	

	// read all blocks sequentially
	private static boolean __test2( String sFn_corpus, boolean bVerbose	) {
		RandomAccessFile fIn = null;
		try {
			fIn = new RandomAccessFile(sFn_corpus, "r");
		} catch (Exception	e	) {
			ERR("Fail open corpusfile: " + e.getMessage());
			return false;
		}

		try {
			// read header
			int nSD_loc = readHeader(fIn);
			if (nSD_loc < 0) {
				ERR("fail read: EOF in header");
			}
			OUT("nSD = " + nSD_loc);
			int nBlockTot = 0;
			Block blk = new Block(nSD_loc);

			// Stops at the first block that cannot be read whole, so a trailing partial block is
			// not counted.
			while(blk.read(fIn)	) {
				if (bVerbose)	blk.dump();
				
				++nBlockTot;
				if (! bVerbose) {
					if ((nBlockTot % 8192) == 0)	System.out.print(".");
				}
			}// while reading blocks

			OUT("Done");
			OUT("nBlockTot = " + nBlockTot);
		} catch (IOException e) {
			ERR("error fail read");
			e.printStackTrace();
		}
		
		try { fIn.close(); } catch(Exception	e	) {}
		OUT("OK");
		return true;
	}// __test2
	
	
	// ------------------------------------------------------------------------
	// Now do the same through the 'Corpus' object only

	private static boolean __test2_useCorpusObj( 
		String sFn_corpus
		,
		String sFn_trset
		,
		boolean bVerbose	
	) {
		RandomAccessFile fIn = null;

		HashSet<String> hSetBlackl = null;
		hSetBlackl = new HashSet<String>();
		String sEmsgTrset = trset_read(hSetBlackl, sFn_trset);
		if (sEmsgTrset != null) {
			ERR("Fail trset_read: " + sEmsgTrset);
			return false;
		}
		if (bVerbose)	trset_dump(hSetBlackl);

		
		fIn = null;
		try {
			fIn = new RandomAccessFile(sFn_corpus, "r");
		} catch (Exception	e	) {
			ERR("Fail open corpusfile: " + e.getMessage());
			return false;
		}


		Corpus corpus = new Corpus( sFn_corpus );
		String sMsg = corpus.open(); // fails if nSD_loc < 0
		if (sMsg != null) {
			ERR("Fail to open corpus: " + sMsg);
			return false;
		}

		OUT("nSD = " + corpus.getNSD());

		try { 
			final int nSentences	= corpus.getNSentences();
			OUT("nSentences = " + nSentences);
			Block blk = corpus.makeBlock();
			
			for (int ixSentence = 0; ixSentence < nSentences; ++ixSentence) {
				// retrieve sentence from absolute position
				boolean bOk = corpus.getSentence(ixSentence, hSetBlackl, blk);
				if (bVerbose) {
					OUT("Read " + ixSentence + "------");
					blk.dump();
					if (! bOk)	OUT("ix=" + ixSentence + ": **deleted**");
				} else {
					// Prints a dot every 8192 sentences as progress when not verbose.
					if (ixSentence % 8192 == 0) {
						System.out.print(".");
					}
				}
			}// for ixSentence

			OUT("Done");
		} catch(IOException	e	) {
			ERR("error fail read: " + e.getMessage());
			e.printStackTrace();
		}		

		try { fIn.close(); } catch(Exception	e	) {}// reader close
		OUT("OK");
		return true;
	}// __test2_useCorpusObj
	
	
	// ------------------------------------------------------------------------
	// test 3: the permuted retrieval
	
	private static boolean __test3( 
		String sFn_corpus
		,
		String sFn_trset
		,
		float prob
		,
		boolean bVerbose	
	) {
		RandomAccessFile fIn = null;

		HashSet<String> hSetBlackl = null;
		hSetBlackl = new HashSet<String>();
		String sEmsgTrset = trset_read(hSetBlackl, sFn_trset);
		if (sEmsgTrset != null) {
			ERR("Fail trset_read: " + sEmsgTrset);
			return false;
		}
		if (bVerbose)  trset_dump(hSetBlackl);

		// The blacklist is printed here every time, in addition to the verbose dump above.
		trset_dump(hSetBlackl);

		
		fIn = null;
		try {
			fIn = new RandomAccessFile(sFn_corpus, "r");
		} catch (Exception	e	) {
			ERR("Fail open corpusfile: " + e.getMessage());
			return false;
		}


		Corpus corpus = new Corpus( sFn_corpus );
		String sMsg = corpus.open(); // fails if nSD_loc < 0
		if (sMsg != null) {
			ERR("Fail corpus.open: " + sMsg);
			try { fIn.close(); } catch(Exception	e	) {}
			return false;
		}

		OUT("nSD = " + corpus.getNSD());

		boolean bReadOk = true;
		try { 
			// read away allowed blocks in permuted order
			// perm = determined by seq of nAdd
			final int nSentences	= corpus.getNSentences();
			OUT("nSentences = " + nSentences);
			
			// -- needed from other sources: nDiscarded
			final int nDiscarded	= hSetBlackl.size();
			final int nFree = nSentences - nDiscarded;
			OUT("nDel=" + nDiscarded + " nNonDel=" + nFree);
			assert(nFree >= 0);
			final int nSelect = (int)(((float)nFree) * prob);
			assert(0 <= nSelect && nSelect <= nFree);
			OUT("nSel = " + nSelect);
			
			// Random sequence: 
			// uniform iStart, nAdd (coprimes)
			Random rang = new Random();
			final int iStart = rang.nextInt(nSentences);
			final int nAdd0_lo = (int)(0.1 * nSentences);
			final int nAdd0_hi = (int)(0.9 * nSentences);
			assert(
				(0 < nAdd0_lo) && (nAdd0_lo < nAdd0_hi) && (nAdd0_hi < nSentences)
			);
			final int nAdd0 = nAdd0_lo + rang.nextInt(nAdd0_hi - nAdd0_lo);
			final int nAdd = findRelPrime(nAdd0, nSentences, bVerbose);
			if (nAdd < 0) {
				ERR("Fail findRelPrime");
				return false;
			}
			OUT("iStart = " + iStart + " ;  nAdd0 = " + nAdd0 + " ;  nAdd = " + nAdd);
			
			Block blk = corpus.makeBlock();
			
			// iterate template
			int ct = 0;	// unique credit counter (total count)
			int ix = iStart; // sentence absolute sentence index in corpus
			while (ct < nSelect) {
				// retrieve sentence from absolute position
				boolean bOk = corpus.getSentence(ix, hSetBlackl, blk);
				if (! bOk) {
					if (bVerbose) {
 						OUT("DELETED: " + ct + " : " + ix + "------");
						blk.dump();
					}
				} else { // has acceptable sid -->also print and step ct
					if (bVerbose) {
   						OUT("Read " + ct + " : " + ix + "------");
						blk.dump();
					} else {
						if (ct % 4096 == 0) {
								System.out.print(".");
						}
					}
					++ct;
				}
				ix = (ix + nAdd) % nSentences;
			}// while iter nSelect counter

		} catch(IOException	e	) {
			ERR("error fail read: " + e.getMessage());
			e.printStackTrace();
			bReadOk = false;
		}		

		
		// ------------------------------------------------------------------

		try { fIn.close(); } catch(Exception	e	) {}// reader close
		corpus.close();
		if (! bReadOk) return false;
		OUT("OK");
		return true;
	}// test3
	
	
}// class BinaryCorpusReader
