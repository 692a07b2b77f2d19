/*
 * Keeps the user's word list in memory and in the record store "teacher", with one UTF-8 "a - b"
 * record for each pair. The constructor loads the stored records in ID order, and addPair appends
 * to both the Vector and the store. Dict.loadTeacher creates this object on first need.
 * showSeeAlso displays the pairs in a List whose Back command returns to the main screen.
 */
package unnamed;

import com.utisoft.dict.Dict;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

/**
 * The word list: the pairs that the user added, kept in the record store "teacher", one
 * "a - b" record each.
 */
public final class Teacher implements CommandListener {

    private static final Command
        backCommand = new Command(Dict.texts[20], Command.BACK, 0);

    private Dict dict;
    private MainScreen screen;
    private Vector pairs = new Vector();

    /**
     * Reads the saved pairs.
     */
    public Teacher(Dict dict, MainScreen screen) {
        this.dict = dict;
        this.screen = screen;
        try {
            RecordStore store = RecordStore.openRecordStore("teacher", true);
            // Walks record IDs from 1 to one below the next free ID, which is the order in which
            // addPair added them.
            for (int id = 1; id < store.getNextRecordID(); id++) {
                // Decoded as UTF-8 to match the encoding used in addPair.
                pairs.addElement(new String(store.getRecord(id), "UTF-8"));
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps and saves the pair, a first.
     */
    public void addPair(MainScreen screen, String a, String b) {
        // For example, a "Haus" and b "house" give "Haus - house".
        String pair = a + " - " + b;
        // The pair goes into memory first, so it appears in the list for this session even if the
        // store write fails.
        pairs.addElement(pair);
        try {
            RecordStore store = RecordStore.openRecordStore("teacher", true);
            byte[] data = pair.getBytes("UTF-8");
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The notice returns to the screen passed in.
        dict.showNotice(Dict.texts[42] + pair, screen);
    }

    /**
     * Shows the pairs, one line each.
     */
    public void showSeeAlso() {
        // In an IMPLICIT list, selecting an item fires List.SELECT_COMMAND, which commandAction
        // ignores.
        List list = new List(Dict.texts[43], List.IMPLICIT);
        for (int i = 0; i < pairs.size(); i++) {
            list.append((String)pairs.elementAt(i), null);
        }
        list.addCommand(backCommand);
        list.setCommandListener(this);
        dict.display.setCurrent(list);
    }

    public void commandAction(Command c, Displayable d) {
        // Back is the only command acted on.
        if (c == backCommand) {
            dict.display.setCurrent(screen);
        }
    }
}
