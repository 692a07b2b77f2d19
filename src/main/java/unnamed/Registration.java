package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * What this copy of the dictionary holds, read from the resource /info.txt: one "name=value"
 * line each.
 */
public final class Registration {

    /**
     * Two-letter language codes, such as EN and DE.
     */
    public String sourceLanguage = "", targetLanguage = "";
    /**
     * At least three characters; the third is the level letter.
     */
    public String edition = "";
    public String revision = "";
    public int wordCount;
    public boolean hasAddon;
    /**
     * At least three characters; registration codes end with it.
     */
    public String prefix = "";
    /**
     * Whether the entries of direction 1, and of direction 2, carry a definition.
     */
    public boolean showFirstDefinitions, showSecondDefinitions;

    public Registration() {
        StringBuffer text = new StringBuffer();
        try {
            InputStream in = getClass().getResourceAsStream("/info.txt");
            int c;
            while ((c = in.read()) != -1) {
                text.append((char)c);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String lines = text.toString();
        int start = 0;
        while (start < lines.length()) {
            int stop = lines.indexOf('\n', start);
            if (stop < 0) {
                stop = lines.length();
            }
            String line = lines.substring(start, stop).trim();
            int eq = line.indexOf('=');
            if (eq > 0) {
                set(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
            start = stop + 1;
        }
    }

    private void set(String name, String value) {
        boolean yes = value.equals("true");
        if (name.equals("sourceLanguage")) {
            sourceLanguage = value;
        } else if (name.equals("targetLanguage")) {
            targetLanguage = value;
        } else if (name.equals("edition")) {
            edition = value;
        } else if (name.equals("revision")) {
            revision = value;
        } else if (name.equals("wordCount")) {
            wordCount = Integer.parseInt(value);
        } else if (name.equals("hasAddon")) {
            hasAddon = yes;
        } else if (name.equals("prefix")) {
            prefix = value;
        } else if (name.equals("showFirstDefinitions")) {
            showFirstDefinitions = yes;
        } else if (name.equals("showSecondDefinitions")) {
            showSecondDefinitions = yes;
        }
    }
}
