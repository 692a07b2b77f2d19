package unnamed;

import com.utisoft.dict.Dict;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Search thread.
 */
public final class LookupThread extends Thread {

	/**
	 * A match from a look-up.
	 */
	private static class Entry {
		/**
		 * Initializes class.
		 * 
		 * @param word the folded search string
		 * @param pointer the entry position in the dictionary file
		 */
		Entry(String word, int pointer) {
			// word is the folded query and pointer is the offset of the entry's length byte.
			this.word = word;
			this.pointer = pointer;
		}
		
		/**
		 * The folded search string.
		 */
		public String word;
		
		/**
		 * The entry position in the dictionary file.
		 */
		public int pointer;
	}
	
	
	/**
	 * The screen.
	 */
	private MainScreen screen;
	
	/**
	 * The dictionary.
	 */
	private Dict dict;
	
	/**
	 * Character map.
	 */
	private char[] charMap;
	
	/**
	 * Look-up results.
	 */
	private Vector matches;

	/**
	 * Whether the current look-up has been cancelled.
	 */
	private boolean cancelled = false;
	
	/**
	 * Whether cached matches are to be cleared before the next look-up.
	 */
	public boolean resetRequested = false;
	
	/**
	 * The current look-up dictionary state.
	 */
	private LookupState state = new LookupState(0);
	
	/**
	 * Dictionary file reader.
	 */
	private DictReader mainReader;
	
	/**
	 * Secondary reader for related entries.
	 */
	private DictReader subReader;
	
	/**
	 * The requested command.
	 */
	private int pendingCommand = 0;

	/**
	 * The current mode/command.
	 */
	private int currentCommand = 0;
	
	/**
	 * Constant for doing a lookup.
	 */
	final static int LOOKUP = 1;
	
	/**
	 * Constant for continuing a listing.
	 */
	final static int LIST = 2;
	
	/**
	 * A thread lock for synchronization.
	 */
	public Object lock = new Object();
	
	/**
	 * The query.
	 */
	public String query;
	
	
	/**
	 * Initializes the thread.
	 * 
	 * @param screen the screen
	 * @param dict the dictionary
	 */
	public LookupThread(MainScreen screen, Dict dict) {
		this.screen = screen;
		this.dict = dict;
		
		initCharMap();
		
		matches = new Vector();
		
		mainReader = new DictReader(this.dict);
		// There are two readers over the same dictionary, so reading related entries does not move
		// the main listing position.
		subReader = new DictReader(this.dict);
	}
	
	/**
	 * Runs the thread.
	 */
	public final void run() {
		// Waits only when nothing is pending, so a command posted during a search is taken on the
		// next pass without blocking.
		while (true) {
			// Wait for command from the screen
			if (pendingCommand == 0) {
				currentCommand = 0;
			
				synchronized (lock) {
					try {
						System.gc();
						// Checked again under the lock, so a command posted since the check above
						// is not missed.
						if (pendingCommand == 0) lock.wait();
					} catch (java.lang.IllegalMonitorStateException e) {
						System.out.println("wait(): We don't own this monitor.");
					} catch (java.lang.InterruptedException e) {
						System.out.println("Thread interrupted while sleeping.");
					} catch (java.lang.IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
			}
			
			// Cleared before the new command runs, so a cancel aimed at the previous search does
			// not stop this one.
			cancelled = false;
			currentCommand = pendingCommand;
			pendingCommand = 0;
			// Do requested action
			switch (currentCommand) {
			case LOOKUP:
				// The text is read when the command runs, not when it is posted, so several quick
				// posts all search the latest input.
				query = screen.inputBox.text;
				runSearch();
				break;
			case LIST:
				continueListing();
				break;
			}
		}
	}
	
	/**
	 * Sends a command to the thread.
	 * 
	 * @param command the command
	 */
	public final void postCommand(int command) {
		if (command == LOOKUP) {
			// A running search or listing sees this at its next check and stops before the new
			// query begins.
			cancelled = true;
		}
		this.pendingCommand = command;
	
		synchronized (lock) {
			try {
				lock.notify();
			} catch (java.lang.IllegalMonitorStateException e) {
				System.out.println("notify(): We don't own this monitor.");
			}
		}
	}
	
	/**
	 * Lists some words from the dictionary beginning from the entry specified
	 * by user input.
	 */
	private void runSearch() {
		try {
			// Clear screen text
			synchronized (screen.messages) {
				// Cleared under the lock on messages, which the screen shares.
				screen.messages.removeAllElements();
				screen.scrollOffset = 0;
			}
			
			// A zero pointer tells continueListing there is nothing to list until a search
			// succeeds.
			state.pointer = 0;
			
			// An empty query shows the info lines and leaves the match cache as it is.
			if (query.length() == 0) {
				screen.buildInfoLines();
				screen.repaint();
				return;
			}
			
			// Was reset requested?
			if (resetRequested) {
				// Cached positions are dropped before any of them can seed this search.
				clearMatches();
				resetRequested = false;
			}
			
			// Search for current input word
			boolean foundword = startSearch(query, mainReader);
			if (cancelled) return;
			if (foundword) {
				listEntries(mainReader, true);
			} else {
				// Nothing found
				Alert alert = new Alert(Dict.texts[18], true);
				alert.type = 2;
				screen.addMessage(alert);
				screen.repaint();
			}
		} catch (OutOfMemoryError e) {
			// The message list is emptied first, freeing its lines so the alert can be allocated.
			synchronized (screen.messages) {
				screen.messages.removeAllElements();
				screen.scrollOffset = 0;
			}
			screen.addMessage(new Alert("Out of memory"));
			screen.repaint();
		}
	}
	
	/**
	 * Continues with listing subsequent entries after the user has scrolled
	 * down.
	 */
	private void continueListing() {
		// No more entries
		if (state.pointer == 0) {
			return;
		}
		listEntries(mainReader, true);
	}
	
	/**
	 * Initializes character map.
	 */
	private void initCharMap() {
		charMap = new char[256];
		for (int i = 0; i <= 255; i++) charMap[i] = (char) i;
		
		charMap[1] = '\u0252';
		charMap[2] = '\u0259';
		charMap[3] = '\u028c';
		charMap[4] = '\u0254';
		charMap[5] = '\u028a';
		charMap[6] = '\u026a';
		charMap[7] = '\u0283';
		charMap[8] = '\u0292';
		charMap[10] = '\u014b';
		charMap[11] = '\u03b8';
		charMap[14] = '\u011f';
		charMap[15] = '\u0130';
		charMap[16] = '\u0131'; // lowercase dotless i
		
		charMap[129] = '\u00ff';
		charMap[130] = '\u00c0'; // A grave
		charMap[131] = '\u00c3'; // A tilde
		charMap[132] = '\u00c5'; // A ring
		charMap[133] = '\u00c6'; // AE
		charMap[134] = '\u00c8'; // E grave
		charMap[135] = '\u00ca'; // E circle
		charMap[136] = '\u00cc'; // I grave
		charMap[137] = '\u00cf'; // I diaeresis
		charMap[138] = '\u00d1'; // N tilde
		charMap[139] = '\u00d2'; // O grave
		charMap[140] = '\u00d5'; // O tilde
		charMap[141] = '\u00d8'; // O slash
		charMap[142] = '\u00d9'; // U grave
		charMap[143] = '\u00db'; // U circle
		charMap[144] = '\u00de'; // Thorn
		charMap[145] = '\u00e0'; // a grave
		charMap[146] = '\u00e3'; // a tilde
		charMap[147] = '\u00e5'; // a ring
		charMap[148] = '\u00e6'; // ae
		charMap[149] = '\u00e8'; // e grave
		charMap[150] = '\u00ea'; // e circle
		charMap[151] = '\u00ec'; // i grave
		charMap[152] = '\u00ef'; // i diaeresis
		charMap[153] = '\u00f0'; // Eth
		charMap[154] = '\u00f1'; // n tilde
		charMap[155] = '\u00f2'; // o grave
		charMap[156] = '\u00f5'; // o tilde
		charMap[157] = '\u00f8'; // o slash
		charMap[158] = '\u00f9'; // u grave
		charMap[159] = '\u00fb'; // u circle
		charMap[160] = '\u00fe'; // thorn
		
		// Upper half of ISO-8859-2
		charMap[161] = '\u0104'; charMap[162] = '\u02d8'; charMap[163] = '\u0141';
		charMap[164] = '\u00a4'; charMap[165] = '\u013d'; charMap[166] = '\u015a';
		charMap[167] = '\u00a7'; charMap[168] = '\u00a8'; charMap[169] = '\u0160';
		charMap[170] = '\u015e'; charMap[171] = '\u0164'; charMap[172] = '\u0179';
		charMap[173] = '\u00ad'; charMap[174] = '\u017d'; charMap[175] = '\u017b';
		charMap[176] = '\u00b0'; charMap[177] = '\u0105'; charMap[178] = '\u02db';
		charMap[179] = '\u0142'; charMap[180] = '\u00b4'; charMap[181] = '\u013e';
		charMap[182] = '\u015b'; charMap[183] = '\u02c7'; charMap[184] = '\u00b8';
		charMap[185] = '\u0161'; charMap[186] = '\u015f'; charMap[187] = '\u0165';
		charMap[188] = '\u017a'; charMap[189] = '\u02dd'; charMap[190] = '\u017e';
		charMap[191] = '\u017c'; charMap[192] = '\u0154'; charMap[193] = '\u00c1';
		charMap[194] = '\u00c2'; charMap[195] = '\u0102'; charMap[196] = '\u00c4';
		charMap[197] = '\u0139'; charMap[198] = '\u0106'; charMap[199] = '\u00c7';
		charMap[200] = '\u010c'; charMap[201] = '\u00c9'; charMap[202] = '\u0118';
		charMap[203] = '\u00cb'; charMap[204] = '\u011a'; charMap[205] = '\u00cd';
		charMap[206] = '\u00ce'; charMap[207] = '\u010e'; charMap[208] = '\u0110';
		charMap[209] = '\u0143'; charMap[210] = '\u0147'; charMap[211] = '\u00d3';
		charMap[212] = '\u00d4'; charMap[213] = '\u0150'; charMap[214] = '\u00d6';
		charMap[215] = '\u00d7'; charMap[216] = '\u0158'; charMap[217] = '\u016e';
		charMap[218] = '\u00da'; charMap[219] = '\u0170'; charMap[220] = '\u00dc';
		charMap[221] = '\u00dd'; charMap[222] = '\u0162'; charMap[223] = '\u00df';
		charMap[224] = '\u0155'; charMap[225] = '\u00e1'; charMap[226] = '\u00e2';
		charMap[227] = '\u0103'; charMap[228] = '\u00e4'; charMap[229] = '\u013a';
		charMap[230] = '\u0107'; charMap[231] = '\u00e7'; charMap[232] = '\u010d';
		charMap[233] = '\u00e9'; charMap[234] = '\u0119'; charMap[235] = '\u00eb';
		charMap[236] = '\u011b'; charMap[237] = '\u00ed'; charMap[238] = '\u00ee';
		charMap[239] = '\u010f'; charMap[240] = '\u0111'; charMap[241] = '\u0144';
		charMap[242] = '\u0148'; charMap[243] = '\u00f3'; charMap[244] = '\u00f4';
		charMap[245] = '\u0151'; charMap[246] = '\u00f6'; charMap[247] = '\u00f7';
		charMap[248] = '\u0159'; charMap[249] = '\u016f'; charMap[250] = '\u00fa';
		charMap[251] = '\u0171'; charMap[252] = '\u00fc'; charMap[253] = '\u00fd';
		charMap[254] = '\u0163'; charMap[255] = '\u02d9';
	}
	
	/**
	 * Determines the Unicode equivalent for a character code from the
	 * dictionary file.
	 * 
	 * @param code code
	 * @return equivalent character
	 */
	private char mapChar(int code) {
		// Codes outside 0..255, such as -1 at end of file, are shown as '#'.
		if (code < 0 || code > 255) {
			return '#';
		}
		
		return charMap[code];
	}
	
	/**
	 * Maps an accented letter to its non-accented lowercase equivalent.
	 * 
	 * @param accented an accented character
	 * @return its non-accented equivalent
	 */
	public static char foldAccent(char accented) {
		// The result always lies in '`'..'z': the table strips accents, case is lowered, and every
		// other character, digits and spaces included, collapses to '`'. That range is the
		// 27-letter alphabet the index file is keyed on.
		char c = accented;
		
		switch (accented) {
		case 'À': case 'Á': case 'Â': case 'Ã':
		case 'Ä': case 'Å': case 'Æ': c = 'A'; break;
		
		case 'Ç': c = 'C'; break;
		
		case 'È': case 'É': case 'Ê': case 'Ë': c = 'E'; break;
		case 'Ì': case 'Í': case 'Î': case 'Ï': c = 'I'; break;
		
		case 'Ñ': c = 'N';	break;
		case 'Ò': case 'Ó': case 'Ô': case 'Õ':
		case 'Ö': case 'Ø': c = 'O'; break;
		case 'Ù': case 'Ú': case 'Û': case 'Ü': c = 'U'; break;
		case 'Ý': c = 'Y'; break;
		case 'Þ': c = 'T'; break;
		case 'ß': c = 's'; break;
		
		case 'à': case 'á': case 'â': case 'ã':
		case 'ä': case 'å': case 'æ': c = 'a'; break;
		
		case 'ç': c = 'c'; break;
		
		case 'è': case 'é': case 'ê': case 'ë': c = 'e'; break;
		case 'ì': case 'í': case 'î': case 'ï': c = 'i'; break;
		
		case 'ð': c = 'e'; break;
		case 'ñ': c = 'n'; break;
		
		case 'ò': case 'ó': case 'ô': case 'õ':
		case 'ö': case 'ø': c = 'o'; break;
		
		case 'ù': case 'ú': case 'û': case 'ü': c = 'u'; break;
		case 'ý': c = 'y'; break;
		case 'þ': c = 't'; break;
		case 'ÿ': c = 'y'; break;
		
		case '\u0102': c = 'A'; break;
		case '\u0103': c = 'a'; break;
		case '\u0104': c = 'A'; break;
		case '\u0105': c = 'a'; break;
		case '\u0106': c = 'C'; break;
		case '\u0107': c = 'c'; break;
		case '\u010c': c = 'C'; break;
		case '\u010d': c = 'c'; break;
		case '\u010e': c = 'D'; break;
		case '\u010f': c = 'd'; break;
		case '\u0110': c = 'D'; break;
		case '\u0111': c = 'd'; break;
		case '\u0118': c = 'E'; break;
		case '\u0119': c = 'e'; break;
		case '\u011a': c = 'E'; break;
		case '\u011b': c = 'e'; break;
		case '\u011f': c = 'g'; break; // Turkish g with breve
		case '\u0130': c = 'I'; break; // Capital I with dot
		case '\u0131': c = 'i'; break; // Lowercase dotless i
		case '\u0139': c = 'L'; break;
		case '\u013a': c = 'l'; break;
		case '\u013d': c = 'L'; break;
		case '\u013e': c = 'l'; break;
		case '\u0141': c = 'L'; break;
		case '\u0142': c = 'l'; break;
		case '\u0143': c = 'N'; break;
		case '\u0144': c = 'n'; break;
		case '\u0147': c = 'N'; break;
		case '\u0148': c = 'n'; break;
		case '\u0150': c = 'O'; break;
		case '\u0151': c = 'o'; break;
		case '\u0154': c = 'R'; break;
		case '\u0155': c = 'r'; break;
		case '\u0158': c = 'R'; break;
		case '\u0159': c = 'r'; break;
		case '\u015a': c = 'S'; break;
		case '\u015b': c = 's'; break;
		case '\u015e': c = 'S'; break;
		case '\u015f': c = 's'; break;
		case '\u0160': c = 'S'; break;
		case '\u0161': c = 's'; break;
		case '\u0162': c = 'T'; break;
		case '\u0163': c = 't'; break;
		case '\u0164': c = 'T'; break;
		case '\u0165': c = 't'; break;
		case '\u016e': c = 'U'; break; // Capital U ring
		case '\u016f': c = 'u'; break; // Lowercase u ring
		case '\u0170': c = 'U'; break;
		case '\u0171': c = 'u'; break;
		case '\u0179': c = 'Z'; break;
		case '\u017a': c = 'z'; break;
		case '\u017b': c = 'Z'; break;
		case '\u017c': c = 'z'; break;
		case '\u017d': c = 'Z'; break;
		case '\u017e': c = 'z'; break;
		}
		
		// Lowering comes after the table, so capital forms fold like small ones, e.g. 'Ä' -> 'A'
		// -> 'a'.
		char lower = Character.toLowerCase(c);
		// Anything outside a-z maps to '`'
		if (lower < '`' || lower > 'z') {
			lower = '`';
		}
		return lower;
	}
	
	/**
	 * Maps all symbols in a string to their non-accented equivalents.
	 * 
	 * @param str the string
	 * @return the string mapped
	 */
	private static String foldString(String str) {
		// One folded character per input character, so positions in the folded and the raw query
		// line up.
		StringBuffer sb = new StringBuffer();
		
		for (int i = 0; i < str.length(); i++) {
			sb.append(foldAccent(str.charAt(i)));
		}
		return sb.toString();
	}

	/**
	 * Gets the file pointer for a word's begin from a file index.
	 * 
	 * @param word the word to search
	 * @param state the state containing a to-be pointer
	 * @return <code>true</code> if found
	 */
	private boolean lookupIndex(String word, LookupState state) {
		// The index is keyed by the first two characters, so a one-letter word is padded with '`',
		// the value foldAccent gives every non-letter.
		if (word.length() < 2) {
			word += "```";
		}
		
		// The word is already folded, so every character lies in '`'..'z' and encodes to exactly
		// one byte.
		byte[] arr = word.getBytes();
		
		byte indOf1 = arr[0];
		byte indOf2 = arr[1];
		
		try {
			DataInputStream fis = new DataInputStream(
				getClass().getResourceAsStream(
						"/index" + dict.direction + ".bin"));
		
			// Folded characters run from '`' to 'z', 27 values, so each two-letter prefix owns one
			// 3-byte slot in the index file. For "ab" the slot is (97-96)*27 + (98-96) = 29, which
			// starts at byte 87.
			final int charAmt = 'z' - '`' + 1;
			// Determine the index
			int index = (indOf1 - '`') * charAmt
					+ (indOf2 - '`');
			// Seek the index
			fis.skip(index * 3);
			
			// Read the pointer
			state.pointer = 0;
			// The pointer is stored low byte first. The value 16777215, with all three bytes set,
			// is the one that makes this method report no match.
			state.pointer |= fis.read() & 0xff;
			state.pointer |= (fis.read() & 0xff) << 8;
			state.pointer |= (fis.read() & 0xff) << 16;
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Found?
		if (state.pointer != 16777215) return true;
		return false;
	}
	
	/**
	 * Validates purchase code.
	 * 
	 * @param code the code
	 * @param r the <code>Registration</code> for the dictionary
	 * @return 0 if the code is not valid,
	 * 		1 if the code is valid,
	 * 		2 if the code is valid and has a 'b' at position 11
	 */
	public static int validateCode(String code, Registration r) {
		// After lowercasing, the code must be 15 characters of a-z or 0-9. Positions 12 and 13
		// repeat the prefix's first two characters, and position 14 must not be below its third.
		// Positions 6-10 hold checksums over the other ten characters, and a 'b' at position 11
		// gives 2.
		code = code.toLowerCase();
		final int codeLen = 15;
		final int cLen = code.length();
		
		// Length
		if (cLen != codeLen) return 0;
		
		// Only allow a-z and 0-9
		for (int i = 0; i < code.length(); i++) {
			char c = code.charAt(i);
			if (!(c >= 'a' && c <= 'z') && !Character.isDigit(c)) return 0;
		}
		// Check prefix
		String pref = r.prefix.toLowerCase();
		// The prefix must have at least three characters.
		if (!(code.charAt(codeLen - 3) == pref.charAt(0)
			&& code.charAt(codeLen - 2) == pref.charAt(1))) return 0;

		// Check prefix number
		if (code.charAt(codeLen - 1) < pref.charAt(2)) return 0;
		
		// Only ASCII letters and digits remain, so each character is one byte.
		byte[] bytes = code.getBytes();
		int[] num = new int[5];
		// The checksums start at 0, 16, 32, 48 and 64.
		for (int i = 0; i < num.length; i++) num[i] = i * 0x10;
		
		// Compute checksums over all characters except positions 6-10
		for (int i = 0; i < code.length(); i++) {
			if (i > 5 && i < 11) continue;
			byte b = bytes[i];
			
			num[0] += (int) b;
			if (b == bytes[i]) num[1] -= b * 2;
			for (int j = 1; j <= 1; j++) {
				num[2] += (int) b * i;
				if (j > 0) {
					num[3] += (int) b * 5;
				} else {
					System.err.println("Display too small!");
				}
				num[4] += (int) b * 3;
			}
		}
		
		// Positions 6-10 must hold the checksums as letters
		byte[] newbytes = new byte[5];
		for (int i = 0; i < newbytes.length; i++) {
			// Each checksum becomes a letter by its absolute value mod 26. A sum of -1000 gives
			// 1000 % 26 = 12, the letter 'm'.
			newbytes[i] = (byte) ((Math.abs(num[i]) % 26) + (int) 'a');
		}
		
		String acode = new String(newbytes);
		if (!acode.equals(code.substring(6, 11))) return 0;
		
		if (code.charAt(11) == 'b') return 2;
		return 1;
	}
	
	/**
	 * Looks up the longest cached match that is a prefix of a word.
	 * 
	 * @param val the word
	 * @param state the state containing the pointer
	 * @return <code>true</code> if found
	 */
	private boolean findMatch(String val, LookupState state) {
		// Picks the longest cached word that is a prefix of val. With "ab" and "abc" cached and
		// val "abcd", the scan starts at the entry for "abc". A cached word at least as long as
		// val counts only if it is equal to val.
		int longest = 0;
		
		String sub = "";
		
		Enumeration en = matches.elements();
		
		while (en.hasMoreElements()) {
			Entry e = (Entry) en.nextElement();
    		if (e.word.length() > longest) {
    			if (val.length() > e.word.length() && e.word.length() > 0) {
    				try {
    					sub = val.substring(0, e.word.length());
    				}
    				catch (IndexOutOfBoundsException exc) {
    				}
    			}
    			else {
    				sub = val;
    			}
        		
    			if (e.word.equals(sub)) {
    				state.pointer = e.pointer;
        			longest = e.word.length();
    			}
    		}
		}
		
		if (longest > 0) return true;
		return false;
	}
	
	/**
	 * Trims match list so it includes only matches up to a particular length.
	 * 
	 * @param length the maximum length
	 */
	private void trimMatches(int length) {
		// Runs backwards, so a removal does not shift the elements still to visit.
		for (int i = matches.size() - 1; i >= 0; i--) {
			Entry e = (Entry) matches.elementAt(i);
			if (e.word.length() > length) {
				matches.removeElementAt(i);
			}
		}
	}
	
	/**
	 * Clears all matches.
	 */
	private void clearMatches() {
		matches.removeAllElements();
	}
	
	/**
	 * Searches the dictionary file for the first entry beginning with a string.
	 * 
	 * @param word the string to search
	 * @param reader a file reader
	 * @return <code>true</code> if found
	 */
	private boolean startSearch(String word, DictReader reader) {
		try {
			String folded = foldString(word);
			
			// Keeps only cached words shorter than the query. For "abc" it keeps "ab" and drops
			// "abc", so a word that is found again is added once, not twice.
			trimMatches(folded.length() - 1);
			
			if (folded.length() == 0) {
				// No text
				state.pointer = 0;
				return false;
			}
			
			state.pointer = 0;
			// Start from a cached match or from the file index
			if (!findMatch(folded, state) && !lookupIndex(folded, state)) {
				state.pointer = 0;
				return false;
			}
			
			// From here on, state.pointer is the file offset of the next byte to read, and entry
			// is the offset of the current entry's length byte.
			reader.seek(state.pointer);
			
			// Position in the search string
			int pos = 0;
			int entry = state.pointer;
			// 0 -> entry length, 1 -> comparing headword, 2 -> skip to next entry
			int phase = 0;
			int entryLen = 0;
			int bytes = 0;
			
			reader.pending = true;
			while (true) {
				if (cancelled) {
					state.pointer = 0;
					reader.close();
					return false;
				}
				
				// Read next byte
				int datbyte = reader.read();
				
				state.pointer++;
				bytes++;
				
				if (phase == 0) {
					// An entry's first byte is its total length, this byte included, since bytes
					// counts it when phase 2 skips entryLen - bytes.
					entryLen = datbyte;
					phase = 1;
					continue;
				}
				
				if (phase == 1) {
					char ch = mapChar(datbyte);
					char c = foldAccent(ch);

					// The headword is below the query at this position, or it ended with a tab
					// first, so this entry cannot match and the rest of it is skipped.
					if (folded.charAt(pos) > c || c == '\t') {
						phase = 2;
						reader.mark();
						reader.pending = false;
						continue;
					}
					// Entries are scanned in ascending folded order, so once a headword character
					// is above the query's, no later entry can match.
					if (folded.charAt(pos) < c) {
						// Passed the place where the word would be
						state.pointer = 0;
						reader.close();
						return false;
					}
					char queryChar = word.charAt(pos);
					// A query character outside 'a'..'z' must equal the dictionary character
					// exactly. A plain letter matches any accented form that folds to it.
					if ((queryChar < 'a' || queryChar > 'z') && queryChar != ch) {
						phase = 2;
						reader.mark();
						reader.pending = false;
						continue;
					}
					// Only the query's length is compared, so the first entry whose headword
					// starts with the query is returned.
					if (folded.length() == pos + 1) {
						// Found entire search string
						state.pointer = entry;
						// Single-character queries are never cached, so the cache only holds words
						// of two or more characters.
						if (folded.length() > 1) {
							matches.addElement(new Entry(folded, entry));
						}
						reader.pending = false;
						return true;
					}
					pos++;
				}
				if (phase == 2) {
					reader.skip(entryLen - bytes);
					state.pointer += entryLen - bytes;
					
					entry = state.pointer;
					pos = 0;
					bytes = 0;
					phase = 0;
					reader.pending = true;
				}
				
				// End of file, not found
				if (datbyte == -1) {
					reader.close();
					return false;
				}
			}
		} catch (Exception e) {
			state.pointer = 0;
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Lists entries from the reader's current position.
	 * 
	 * @param reader the dictionary reader
	 * @param limit whether to keep listing until enough lines are queued,
	 * 		otherwise only one entry is listed
	 */
	private void listEntries(DictReader reader, boolean limit) {
		try {
			// Main entries use one definition option and related entries in readEntries use the
			// other, chosen by dict.direction.
			boolean readDefinition = dict.direction == 1 ?
					dict.info.showFirstDefinitions : dict.info.showSecondDefinitions;
			
			EntryBuffer ent = new EntryBuffer();
			
			while (true) {
				// "Smooth" scrolling
				if (screen.scrollRemaining() > 10 && limit) {
					return;
				}
				
				if (cancelled) {
					reader.close();
					return;
				}

				try {
					// Advances by the entry length, so state.pointer stays nonzero while entries
					// remain.
					state.pointer += readEntry(reader, readDefinition, ent);
					
					if (cancelled) {
						reader.close();
						return;
					}
					
					// Add text to screen array
					screen.addTranslation(ent.key.toString(),
						ent.value.toString(), true);
					
					// Add related entries
					readEntries(reader, ent.remaining);
					
					screen.repaint();
				} catch (EOFException exc) {
					// Last entry
					break;
				}
				
				// Only get one normally
				if (!limit) break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the entry at the reader's current position.
	 * 
	 * @param reader the dictionary reader
	 * @param readDefinition whether to read the definition too
	 * @param ent the buffer to fill
	 * @return the entry length given by its first byte
	 * @throws EOFException at the end of the file
	 */
	private int readEntry(DictReader reader, boolean readDefinition,
			EntryBuffer ent) throws EOFException {
		int entryLen = 0;
			
		try {
			int readcount = 0;
			int datbyte = 0;
			
			entryLen = reader.read();
			readcount++;
			
			if (entryLen == -1) {
				throw new EOFException();
			}
			
			ent.kind = 0;
			
			int len = ent.key.length();
			// The buffers are reused across calls, so the key is emptied here.
			if (len > 0) ent.key.delete(0, len);
			
			// Headword
			while (true) {
				datbyte = reader.read();
				readcount++;
				
				if (datbyte == -1) throw new EOFException();
				
				// A tab ends the headword. 0x11 ends it with a link to another entry (kind 1).
				// 0x12 marks kind 2.
				if (datbyte == '\t') {
					break;
				} else if (datbyte == 0x11) {
					// Link to another entry
					int pointer = 0;
					// The link pointer is three bytes, low byte first.
					pointer |= reader.read() & 0xff;
					pointer |= (reader.read() & 0xff) << 8;
					pointer |= (reader.read() & 0xff) << 16;
					readcount += 3;
					
					ent.kind = 1;
					ent.link = pointer;
					break;
				} else if (datbyte == 0x12) {
					ent.kind = 2;
					// Kind 2 entries never read a definition, even when one is requested.
					readDefinition = false;
					continue;
				}
				
				ent.key.append(mapChar(datbyte));
			}
			
			// Clear definition
			len = ent.value.length();
			if (len > 0) ent.value.delete(0, len);
			
			// Definition
			if (readDefinition) {
				while (true) {
					datbyte = reader.read();
					readcount++;
					
					if (datbyte == -1) {
						throw new EOFException();
					}
					
					if (datbyte == '\t') {
						break;
					}
					
					ent.value.append(mapChar(datbyte));
				}
			}
			
			// Remaining bytes of the entry
			ent.remaining = entryLen - readcount;
			
			return entryLen;
		} catch (EOFException e) {
			throw e;
		} catch (IOException ex) {
		} catch (StringIndexOutOfBoundsException ex2) {
			// Invalid string index
		}
		return entryLen;
	}
	
	/**
	 * Reads the related entries whose 3-byte pointers follow an entry.
	 * 
	 * @param reader the dictionary reader
	 * @param pointerBytes the number of pointer bytes
	 * @throws EOFException at the end of the file
	 */
	private void readEntries(DictReader reader, int pointerBytes)
	throws EOFException {
		boolean readDefinition = this.dict.direction == 1 ?
			this.dict.info.showSecondDefinitions : this.dict.info.showFirstDefinitions;
		
		EntryBuffer ent = new EntryBuffer();
		
		// Each related entry is a 3-byte file offset, low byte first. Six pointer bytes give two
		// entries.
		for (int i = 0; i < pointerBytes; i += 3) {
			if (cancelled) return;
			
			int pointer = 0;
			pointer |= reader.read() & 0xff;
			pointer |= (reader.read() & 0xff) << 8;
			pointer |= (reader.read() & 0xff) << 16;
			 
			// Related entries are read with subReader, so mainReader stays at the next main entry.
			this.subReader.seek(pointer);
			
			try {
				readEntry(this.subReader, readDefinition, ent);
			} catch (EOFException e) {
			}
			
			if (cancelled) return;

			if (ent.kind == 1) {
				Alert alert = new Alert(Dict.texts[67]);
				alert.dismissable = false;
				alert.type = 5;
				
				screen.addMessage(alert);

				Alert open = new Alert(screen.seeAlsoImage);
				open.type = 1;
				open.timeout = 0;
				screen.addMessage(open);
				
				// A fresh reader lists the linked entry, so neither mainReader nor subReader loses
				// its position.
				DictReader newReader = new DictReader(this.dict);
				newReader.seek(ent.link);
				
				listEntries(newReader, false);
				newReader.close();
			} else if (ent.kind == 2) {
				// Shown in parentheses
				this.screen.addTranslation("(" + ent.key.toString() + ")",
					ent.value.toString(), false);
			} else if (ent.kind == 0) {
				// Plain entry
				this.screen.addTranslation(ent.key.toString(),
					ent.value.toString(), false);
			}
		}
	}
	
}
