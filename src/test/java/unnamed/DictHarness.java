package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.utisoft.dict.Dict;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.device.ui.CommandUI;

/**
 * Starts the MIDlet in MicroEmulator without a window, with the project's JAD and a record store
 * in memory, and drives its screens as the phone does.
 */
public abstract class DictHarness {

    protected Dict dict;

    @Before
    public void start() throws Exception {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                                    "com.utisoft.dict.Dict", "--propertiesjad", "Dict.jad"});
        attach();
    }

    private void attach() throws Exception {
        for (int i = 0; i < 100 && !(MIDletBridge.getCurrentMIDlet() instanceof Dict); i++) {
            Thread.sleep(50);
        }
        dict = (Dict)MIDletBridge.getCurrentMIDlet();
        waitFor(MainScreen.class);
    }

    /**
     * Exits the MIDlet and starts it again on the same record store.
     */
    protected void restart() throws Exception {
        command("Exit");
        assertTrue(!(MIDletBridge.getCurrentMIDlet() instanceof Dict));
        ((Common)MIDletBridge.getMicroEmulator()).initMIDlet(true);
        attach();
    }

    protected DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(dict).getDisplayAccess();
    }

    protected Displayable current() {
        return display().getCurrent();
    }

    /**
     * Waits until the current screen is of this type, and returns it.
     */
    protected Displayable waitFor(Class type) throws Exception {
        for (int i = 0; i < 200 && !type.isInstance(current()); i++) {
            Thread.sleep(50);
        }
        assertTrue("current is " + current(), type.isInstance(current()));
        return current();
    }

    /**
     * Waits until the input box holds the text; keys reach the screen through the emulator's
     * event queue.
     */
    protected void waitForText(String text) throws Exception {
        for (int i = 0; i < 100 && !dict.screen.inputBox.text.equals(text); i++) {
            Thread.sleep(20);
        }
        assertEquals(text, dict.screen.inputBox.text);
    }

    protected void key(int code) {
        display().keyPressed(code);
        display().keyReleased(code);
    }

    /**
     * Holds a key down until it repeats.
     */
    protected void hold(int code) {
        display().keyPressed(code);
        display().keyRepeated(code);
        display().keyReleased(code);
    }

    protected void type(String s) {
        for (int i = 0; i < s.length(); i++) {
            key(s.charAt(i));
        }
    }

    /**
     * Chooses the command with this label on the current screen.
     */
    protected void command(String label) {
        java.util.Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command c = ((CommandUI)commands.elementAt(i)).getCommand();
            if (c.getLabel().equals(label)) {
                display().commandAction(c, current());
                return;
            }
        }
        fail("no command " + label + " on " + current());
    }

    /**
     * Sets one choice on the settings form and takes the form with OK.
     */
    protected void setting(int item, int index, boolean on) throws Exception {
        command(Dict.texts[4]);
        Form form = (Form)waitFor(Form.class);
        ((ChoiceGroup)form.get(item)).setSelectedIndex(index, on);
        command(Dict.texts[7]);
        waitFor(MainScreen.class);
    }

    /**
     * The rows of the screen, one line each; an image shows as [image].
     */
    protected String rows() {
        StringBuffer sb = new StringBuffer();
        synchronized (dict.screen.messages) {
            for (int i = 0; i < dict.screen.messages.size(); i++) {
                Object o = dict.screen.messages.elementAt(i);
                if (o instanceof Alert) {
                    Alert a = (Alert)o;
                    sb.append(a.text == null ? "[image]" : a.text);
                    if (a.endsLine) {
                        sb.append('\n');
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Waits until the rows hold the text, and returns them.
     */
    protected String waitForRows(String text) throws Exception {
        String rows = rows();
        for (int i = 0; i < 100 && rows.indexOf(text) < 0; i++) {
            Thread.sleep(50);
            rows = rows();
        }
        assertTrue(rows, rows.indexOf(text) >= 0);
        return rows;
    }

    /**
     * Waits until the rows begin with the text.
     */
    protected void waitForTop(String text) throws Exception {
        String rows = rows();
        for (int i = 0; i < 100 && !rows.startsWith(text); i++) {
            Thread.sleep(50);
            rows = rows();
        }
        assertTrue(rows, rows.startsWith(text));
    }

    /**
     * Checks that the display shows what the screen holds: one more repaint changes no pixel.
     */
    protected void assertPainted() throws Exception {
        Thread.sleep(300);
        int[] shown = pixels();
        dict.screen.repaint();
        dict.screen.serviceRepaints();
        assertArrayEquals(shown, pixels());
    }

    private int[] pixels() throws Exception {
        DeviceDisplay display = DeviceFactory.getDevice().getDeviceDisplay();
        Field field = display.getClass().getDeclaredField("context");
        field.setAccessible(true);
        EmulatorContext context = (EmulatorContext)field.get(display);
        BufferedImage image = (BufferedImage)((J2SEMutableImage)context.getDisplayComponent()
                .getDisplayImage()).getImage();
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }
}
