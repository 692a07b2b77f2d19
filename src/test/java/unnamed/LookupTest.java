/*
 * Types words and checks what the result list shows: the first match with the entries after it,
 * "Not found", scrolling to the last entry of a side, swapping direction, and how entries without
 * a definition or with a link are drawn.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LookupTest extends DictHarness {

    @Test
    public void wordListsFirstMatchAndTheEntriesAfterIt() throws Exception {
        type("bre");
        waitForTop("bread [bred]\ns Brot \nbread roll \ns Brötchen \nbridge [brɪdʒ]\n");
    }

    @Test
    public void unknownWordIsNotFound() throws Exception {
        type("bx");
        assertEquals("Not found\n", waitForRows("Not found"));
    }

    @Test
    public void swapToASideWithoutTheWordShowsNotFound() throws Exception {
        type("bea");
        waitForTop("bear");
        command("Swap direction");
        waitForTop("Not found\n");
        assertPainted();
    }

    @Test
    public void scrollingListsFurtherEntriesUpToTheEndOfTheSide() throws Exception {
        type("d");
        // Before scrolling, the list stops short of the last entry, "thin".
        assertTrue(waitForRows("daughter").indexOf("thin ") < 0);
        // Sixty presses of key -2 with short pauses must move the list to the end of the side,
        // where the last rows are the "thin" entry.
        for (int i = 0; i < 60; i++) {
            key(-2);
            Thread.sleep(20);
        }
        assertTrue(waitForRows("thin [θɪn]").endsWith("thin [θɪn]\ndünn \n"));
    }

    @Test
    public void swapLooksTheWordUpOnTheOtherSide() throws Exception {
        type("da");
        waitForRows("daughter");
        command("Swap direction");
        assertEquals(2, dict.direction);
        waitForTop("Dankeschön \ncheers [tʃɪəz]\nthank you");
    }

    @Test
    public void longerWordStartsFromTheCachedPrefix() throws Exception {
        type("bread");
        waitForRows("bread [bred]");
        // Extending "bread" to "bread r" lands on "bread roll"; the three key presses after it
        // shorten the word again, and the top returns to "bread".
        type(" r");
        waitForTop("bread roll \ns Brötchen");
        key(8);
        key(8);
        key(8);
        waitForTop("bread [bred]");
    }

    @Test
    public void entryWithoutDefinitionShowsNoArticle() throws Exception {
        type("chee");
        waitForTop("cheers [tʃɪəz]\n(Dankeschön) \n");
        command("Swap direction");
        hold(-3);
        type("caf");
        waitForTop("s Café \ncafé");
        String rows = waitForRows("Dankeschön \ncheers");
        // The index must be above zero, so the "Dankeschön" row with "cheers" directly below it
        // comes after other rows, with no article line between them.
        assertTrue(rows, rows.indexOf("\nDankeschön \ncheers") > 0);
    }

    @Test
    public void linkShowsSeeAlsoThenTheLinkedEntry() throws Exception {
        type("dol");
        waitForTop("dolphin ['dɒlfɪn]\nr Delfin \nSee also:\n[image]\nr Delfin \ndolphin ['dɒlfɪn]\n");
        command("Swap direction");
        hold(-3);
        type("delp");
        waitForTop("r Delphin \ndolphin ['dɒlfɪn]\ndraußen \noutside");
    }
}
