package unnamed;

/**
 * One dictionary entry as it is read.
 */
public final class EntryBuffer {

	public StringBuffer key = new StringBuffer(), value = new StringBuffer();
	
	/**
	 * 0 plain, 1 link to the entry at offset link, 2 no definition.
	 */
	public int kind, link;
	
	/**
	 * Bytes of related-entry pointers left after the definition.
	 */
	public int remaining;
}
