/*
 * Saves word pairs by holding '*' on the entry at the top and lists them by holding '#'; each save
 * is confirmed by an alert reading text 42 plus the pair.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.utisoft.dict.Dict;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class TeacherTest extends DictHarness {

    private void addPair(String word, String top) throws Exception {
        addPair(word, top, "dolphin - r Delfin");
    }

    /**
     * Types the word, waits for its entry on top, holds '*' and checks the alert text, then
     * dismisses the alert and waits for the main screen so the next step starts there.
     */
    private void addPair(String word, String top, String pair) throws Exception {
        type(word);
        waitForTop(top);
        hold('*');
        assertEquals(Dict.texts[42] + pair, ((Alert)waitFor(Alert.class)).getString());
        command(Alert.DISMISS_COMMAND.getLabel());
        waitFor(MainScreen.class);
    }

    @Test
    public void relatedAddsTheEntryOnTopSourceLanguageFirst() throws Exception {
        addPair("dol", "dolphin");
        command("Swap direction");
        hold(dict.screen.leftKey);
        // On the German side the saved pair is still written English first.
        addPair("delf", "r Delfin \ndolphin");
    }

    @Test
    public void relatedKeepsTextBeforeAHintOnce() throws Exception {
        addPair("bea", "bear [beə] (animal)\nr Bär", "bear (animal) - r Bär");
    }

    @Test
    public void relatedWithNoEntryShowsTheNotice() throws Exception {
        hold('*');
        assertEquals(Dict.texts[64], ((Alert)waitFor(Alert.class)).getString());
    }

    @Test
    public void seeAlsoListsTheSavedPairs() throws Exception {
        addPair("dol", "dolphin");
        // The pair must still be listed after a restart, and only once.
        restart();
        hold('#');
        List list = (List)waitFor(List.class);
        assertEquals(1, list.size());
        assertEquals("dolphin - r Delfin", list.getString(0));
        command("Back");
        waitFor(MainScreen.class);
    }
}
