package unnamed;

/**
 * The text of one listed entry, kept beside its rows for the teacher.
 */
public final class TranslationEntry {

    public static final int sourceType = 0, targetType = 1;

    public int type;
    public String text;

    public TranslationEntry(int type, String text) {
        this.type = type;
        this.text = text;
    }
}
