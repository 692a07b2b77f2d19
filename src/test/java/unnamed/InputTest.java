/*
 * Drives the main screen through key presses and the text box, and checks the typed text and the
 * top rows of the result list after each step. Each test waits on screen text rather than fixed
 * delays, except where a pause is the point of the check.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

public class InputTest extends DictHarness {

    private static final String infoTop = "[image]\nEN-DE";

    @Test
    public void keypadTypesByMultiTapAndLooksUpAsYouType() throws Exception {
        key('2');
        key('2');
        key('2');
        // The right key ends the 'c' picked by three presses, so the next '2' begins a new letter
        // and the text becomes "ca".
        key(dict.screen.rightKey);
        key('2');
        waitForText("ca");
        // Pause before '8' so the pending letter settles first.
        Thread.sleep(1100);
        key('8');
        waitForText("cat");
        waitForTop("cat [kæt]\ne Katze");
    }

    @Test
    public void clearDeletesALetterAndHoldingItTheWord() throws Exception {
        type("bru");
        waitForTop("brush");
        key(dict.screen.leftKey);
        waitForText("br");
        waitForTop("bread [bred]");
        hold(dict.screen.leftKey);
        waitForText("");
        waitForTop(infoTop);
    }

    @Test
    public void fireLooksUpWhenAutoSearchIsOff() throws Exception {
        setting(4, 0, false);
        type("bre");
        // Waits a moment so that an automatic lookup would have shown up by now; the info lines
        // must still be on top.
        Thread.sleep(300);
        assertTrue(rows().startsWith(infoTop));
        key(dict.screen.fireKey);
        waitForTop("bread [bred]");
    }

    @Test
    public void textBoxInputLooksUpOnOk() throws Exception {
        setting(4, 1, true);
        key('b');
        TextBox box = (TextBox)waitFor(TextBox.class);
        box.setString("Bre");
        command("Select");
        waitFor(MainScreen.class);
        waitForText("bre");
        waitForTop("bread [bred]");
    }

    @Test
    public void unregisteredCopyLooksUpNoWordFromF() throws Exception {
        type("g");
        waitForTop("The unregistered");
        Thread.sleep(300);
        assertTrue(rows(), rows().indexOf("garden") < 0);
    }
}
