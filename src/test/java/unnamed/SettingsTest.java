/*
 * Checks that a setting changes the next lookup, that leaving the settings form with Back discards
 * a change made in it, that settings survive a restart, and that a bad registration code is
 * refused.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.utisoft.dict.Dict;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

public class SettingsTest extends DictHarness {

    @Test
    public void articleSettingChangesTheNextLookupAndBackKeepsIt() throws Exception {
        setting(2, 2, true);
        type("bre");
        waitForTop("bread [bred]\ndas Brot");
        command(Dict.texts[4]);
        Form form = (Form)waitFor(Form.class);
        ((javax.microedition.lcdui.ChoiceGroup)form.get(2)).setSelectedIndex(0, true);
        command("Back");
        waitFor(MainScreen.class);
        type("ad ");
        waitForTop("bread roll \ndas Brötchen");
        setting(2, 0, true);
        type("r");
        waitForTop("bread roll \nBrötchen");
    }

    @Test
    public void settingsAreKeptAcrossARestart() throws Exception {
        setting(2, 2, true);
        restart();
        type("bre");
        waitForTop("bread [bred]\ndas Brot");
    }

    @Test
    public void invalidCodeShowsTheErrorAndStaysUnregistered() throws Exception {
        command("Register");
        waitFor(Form.class);
        command("Register");
        ((TextBox)waitFor(TextBox.class)).setString("abcdefghijed1zz");
        command("OK");
        waitFor(Form.class);
        // A refused code shows the form titled with text 14, and leaves the match mode at 0 and
        // the stored key empty.
        assertEquals(Dict.texts[14], current().getTitle());
        assertEquals(0, MainScreen.matchMode);
        assertEquals("", dict.settings.registrationKey);
    }
}
