/*
 * Checks the info lines shown on start and the About form, which lists the dictionary name, word
 * count and data note, and returns to the main screen on OK.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class StartTest extends DictHarness {

    @Test
    public void startShowsInfoLines() {
        assertEquals("[image]\nEN-DE Mini (1)\nVersion 2.03\nFeatures: none\nUnregistered version\n"
                     + "www.vendor.example\n", rows());
    }

    @Test
    public void aboutShowsTheDictionaryAndBackReturns() throws Exception {
        command("About");
        Form about = (Form)waitFor(Form.class);
        String text = ((StringItem)about.get(0)).getText();
        assertTrue(text, text.indexOf(" 2.03 EN-DE Mini (1)\n76 words\n") > 0);
        assertTrue(text, text.indexOf("Data: English-German sample dictionary, 76 words.") > 0);
        // The About text must not carry the "benchmark: -123" line.
        assertTrue(text, text.indexOf("benchmark: -123") < 0);
        command("OK");
        waitFor(MainScreen.class);
    }
}
