package unnamed;

/**
 * A position in the dictionary file.
 */
public final class LookupState {

	public int pointer;

	public LookupState(int pointer) {
		this.pointer = pointer;
	}
}
