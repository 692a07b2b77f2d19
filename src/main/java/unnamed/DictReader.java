package unnamed;

import com.utisoft.dict.Dict;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the dictionary data resource, /dict.bin. Its first three bytes, low byte first, give the
 * offset where the entries of direction 2 begin; the entries of direction 1 stand before them.
 * The reader reads one side at a time: past the end of the side that the last seek went to,
 * read() gives -1.
 */
public final class DictReader {

	/**
	 * While true, read() keeps the bytes it reads; once it is false again, the next reads hand
	 * those bytes back before reading on, unless mark() has dropped them.
	 */
	public boolean pending = false;
	
	private Dict dict;
	private InputStream in;
	
	/**
	 * Offset of the next byte in the stream, and the end of the current side.
	 */
	private int position, end;
	
	/**
	 * Where direction 2 begins.
	 */
	private int split;
	
	/**
	 * Kept bytes; an entry is at most 255 bytes long.
	 */
	private int[] kept = new int[256];
	private int keptCount = 0, replayed = 0;
	
	/**
	 * @param dict the dictionary, whose class loads the resource
	 */
	public DictReader(Dict dict) {
		this.dict = dict;
	}
	
	/**
	 * Moves to an offset in the file, opening it again when the offset lies behind.
	 * 
	 * @param offset the offset
	 */
	public void seek(int offset) {
		mark();
		if (in == null || offset < position) {
			close();
			in = dict.getClass().getResourceAsStream("/dict.bin");
			position = 0;
			end = 3;
			split = next() | next() << 8 | next() << 16;
		}
		end = offset < split ? split : Integer.MAX_VALUE;
		skip(offset - position);
	}
	
	/**
	 * @return the next byte, 0-255, or -1 at the end
	 */
	public int read() {
		if (!pending && replayed < keptCount) {
			return kept[replayed++];
		}
		if (!pending) {
			mark();
		}
		int b = next();
		if (pending) {
			kept[keptCount++] = b;
		}
		return b;
	}
	
	/**
	 * Skips bytes in the stream.
	 * 
	 * @param n how many
	 */
	public void skip(int n) {
		while (n-- > 0 && next() != -1) {
		}
	}
	
	/**
	 * Drops the kept bytes.
	 */
	public void mark() {
		keptCount = 0;
		replayed = 0;
	}
	
	/**
	 * Closes the file; a later seek opens it again.
	 */
	public void close() {
		try {
			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
		}
		in = null;
	}
	
	private int next() {
		if (in == null || position >= end) {
			return -1;
		}
		try {
			int b = in.read();
			if (b != -1) {
				position++;
			}
			return b;
		} catch (IOException e) {
			return -1;
		}
	}
}
