package unnamed;

/**
 * One dictionary entry as it is read.
 */
public final class EntryBuffer {

	public StringBuffer key = new StringBuffer(), value = new StringBuffer();
	
	/**
	 * 0 plain, 1 link to the entry at code, 2 no definition.
	 */
	public int kind, code;
	
	/**
	 * Bytes of related-entry pointers left after the definition.
	 */
	public int consumed;
}
