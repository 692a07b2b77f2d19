/*
 * Runs the web search against a local search server on port 8090, and checks that with no server
 * listening an error alert appears and lookups still work after it.
 */
package unnamed;

import com.utisoft.dict.Dict;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.Socket;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

public class WebSearchTest extends DictHarness {

    @Test
    public void webSearchShowsTheServersResults() throws Exception {
        // Starts stubs/SearchServer.java with the running JVM's own java launcher, on port 8090.
        Process server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin"
                                            + File.separator + "java", "stubs/SearchServer.java", "8090")
            .inheritIO().start();
        try {
            // Polls up to 100 times, 100 ms apart, until the port accepts a connection; after
            // about ten seconds it goes on anyway.
            for (int i = 0; i < 100; i++) {
                try {
                    new Socket("localhost", 8090).close();
                    break;
                } catch (java.io.IOException e) {
                    Thread.sleep(100);
                }
            }
            type("brea");
            waitForText("brea");
            command("Web search");
            // Results read as word and translation on alternate lines; after the swap the German
            // word comes first.
            waitForTop("breakfast \nFrühstück \nbread \nBrot \n");
            command("Swap direction");
            hold(dict.screen.leftKey);
            type("br");
            waitForText("br");
            command("Web search");
            waitForTop("Brot \nbread \nBruder \nbrother \nbraun \nbrown \n");
        } finally {
            server.destroy();
        }
    }

    @Test
    public void webSearchWithTheServerDownShowsTheError() throws Exception {
        type("brea");
        waitForText("brea");
        command("Web search");
        assertEquals(Dict.texts[44], ((Alert)waitFor(Alert.class)).getString());
        command(Alert.DISMISS_COMMAND.getLabel());
        waitFor(MainScreen.class);
        hold(dict.screen.leftKey);
        type("dol");
        waitForTop("dolphin");
    }
}
