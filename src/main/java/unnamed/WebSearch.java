/*
 * Runs each web lookup on a thread of its own, so the network wait does not block the caller.
 * search stores the word and starts a thread that runs run, which reads that field. run fetches
 * the reply and clears the screen's messages while holding their lock, as InputBox.search does. It
 * then adds a source and a translation row for each result line. A failed fetch shows an error
 * alert and leaves the rows as they were.
 */
package unnamed;

import com.utisoft.dict.Dict;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Looks a word up on the search server named by the JAD attribute Search-URL, in a thread of its
 * own, and shows the results as a lookup does. The server answers in UTF-8, one
 * "word&lt;TAB&gt;translation" line for each result.
 */
public final class WebSearch implements Runnable {

    private Dict dict;
    private MainScreen screen;
    private String word;

    public WebSearch(Dict dict, MainScreen screen) {
        this.dict = dict;
        this.screen = screen;
    }

    public void search(String word) {
        this.word = word;
        new Thread(this).start();
    }

    public void run() {
        String reply;
        try {
            // The URL is the Search-URL base plus the encoded word and the direction; for example
            // "ab c" in direction 1 gives "?q=ab%20c&dir=1".
            HttpConnection c = (HttpConnection)Connector.open(dict.getAppProperty("Search-URL")
                    + "?q=" + encode(word) + "&dir=" + dict.direction);
            InputStream in = c.openInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                bytes.write(b);
            }
            in.close();
            c.close();
            // The reply is decoded in one piece, so multi-byte UTF-8 characters are never split.
            reply = new String(bytes.toByteArray(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            dict.showError(Dict.texts[44]);
            return;
        }
        // Locked as InputBox.search locks it, so the clear and the scroll reset happen together
        // for other threads.
        synchronized (screen.messages) {
            screen.messages.removeAllElements();
            screen.scrollOffset = 0;
        }
        boolean found = false;
        int start = 0;
        while (start < reply.length()) {
            int stop = reply.indexOf('\n', start);
            if (stop < 0) {
                stop = reply.length();
            }
            String line = reply.substring(start, stop);
            int tab = line.indexOf('\t');
            // Lines with no tab, or with an empty word before it, are skipped; trim removes a
            // trailing carriage return, so "Haus\thouse\r" yields "house".
            if (tab > 0) {
                screen.addTranslation(line.substring(0, tab), "", true);
                screen.addTranslation(line.substring(tab + 1).trim(), "", false);
                found = true;
            }
            start = stop + 1;
        }
        // When no line had a result, the bold "Not found" text is shown instead.
        if (!found) {
            screen.addMessage(new Alert(Dict.texts[18], true));
        }
        screen.repaint();
    }

    /**
     * URL-encodes a word as UTF-8.
     */
    private static String encode(String s) throws java.io.UnsupportedEncodingException {
        StringBuffer sb = new StringBuffer();
        byte[] bytes = s.getBytes("UTF-8");
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            // Only ASCII letters and digits pass through unchanged; every other byte, including
            // each byte of a multi-byte character, is percent-encoded.
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')) {
                sb.append((char)b);
            } else {
                // OR-ing 0x100 forces three hex digits before the first is dropped; for example,
                // byte 0x05 gives "105", then "%05", and 0x20 gives "%20". The hex digits come out
                // in lower case.
                sb.append('%').append(Integer.toHexString(0x100 | b).substring(1));
            }
        }
        return sb.toString();
    }
}
