/*
 * Holds the user's preferences and stores them as a single record in the record store "settings".
 * The constructor reads the fields in exactly the order that save writes them, so a field added to
 * one must be added to the other at the same place. prepareForm must run before the form is shown,
 * because commandAction reads the ChoiceGroups it creates. On OK the new values are saved and the
 * main screen is told to rebuild its fonts and commands. runBenchmark times one sequential read of
 * the dictionary data through DictReader.
 */
package unnamed;

import com.utisoft.dict.Dict;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The user's settings, kept in the record store "settings", and the form that changes them.
 */
public final class Settings implements CommandListener {

    /**
     * The stored indexes fontSize and phoneticFont select from this array; for example, index 1
     * gives Font.SIZE_MEDIUM.
     */
    private static final int[] fontSizes = {Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE};

    /**
     * Both commands are created once and shared, because commandAction tells them apart by
     * identity with ==.
     */
    private static final Command
        okCommand = new Command(Dict.texts[7], Command.OK, 0);

    private static final Command
        backCommand = new Command(Dict.texts[20], Command.BACK, 1);

    private Dict dict;

    /**
     * Empty until a code is accepted.
     */
    public String registrationKey = "";

    private boolean autoSearch = true, textBoxInput = false;
    /**
     * Indexes into fontSizes.
     */
    private int fontSize = 1, phoneticFont = 1;
    /**
     * articleMode follows the three choices None, Letter and der-die-das; pairOrder follows
     * source-first (0) and target-first (1).
     */
    private int articleMode = 1, pairOrder = 0;

    public Form form;
    private ChoiceGroup fontChoice, phoneticChoice, articleChoice, pairChoice, inputChoice;

    /**
     * Reads the stored settings; the defaults stand when there are none yet.
     */
    public Settings(Dict dict) {
        this.dict = dict;
        try {
            // Passing true creates an empty store on the first run, where getNumRecords is 0 and
            // the field defaults stay.
            RecordStore store = RecordStore.openRecordStore("settings", true);
            if (store.getNumRecords() > 0) {
                // save adds a record only while the store is empty, so the settings always live in
                // record ID 1.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                // Same order as save: key, two booleans, then four ints.
                registrationKey = in.readUTF();
                autoSearch = in.readBoolean();
                textBoxInput = in.readBoolean();
                fontSize = in.readInt();
                phoneticFont = in.readInt();
                articleMode = in.readInt();
                pairOrder = in.readInt();
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(registrationKey);
            out.writeBoolean(autoSearch);
            out.writeBoolean(textBoxInput);
            out.writeInt(fontSize);
            out.writeInt(phoneticFont);
            out.writeInt(articleMode);
            out.writeInt(pairOrder);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("settings", true);
            // The first save adds the record, which gets ID 1; every later save overwrites that
            // same record.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    public boolean isAutoSearch() {
        return autoSearch;
    }

    public boolean isTextBoxInput() {
        return textBoxInput;
    }

    /**
     * @return one of Font.SIZE_SMALL, SIZE_MEDIUM and SIZE_LARGE
     */
    public int getFontSize() {
        return fontSizes[fontSize];
    }

    public int getPhoneticFont() {
        return fontSizes[phoneticFont];
    }

    /**
     * @return 0 no article, 1 the letter, 2 der, die or das
     */
    public int getArticleMode() {
        return articleMode;
    }

    /**
     * @return 0 the source language's word first, 1 the target language's
     */
    public int getPairOrder() {
        return pairOrder;
    }

    /**
     * Builds the form with the current values.
     */
    public void prepareForm() {
        String[] sizes = {Dict.texts[23], Dict.texts[24], Dict.texts[25]};
        // The groups are built anew on each call, so the form starts from the current field values
        // and not from an earlier, cancelled edit.
        fontChoice = new ChoiceGroup(Dict.texts[21], ChoiceGroup.EXCLUSIVE, sizes, null);
        fontChoice.setSelectedIndex(fontSize, true);
        phoneticChoice = new ChoiceGroup(Dict.texts[22], ChoiceGroup.EXCLUSIVE, sizes, null);
        phoneticChoice.setSelectedIndex(phoneticFont, true);
        articleChoice = new ChoiceGroup(Dict.texts[26], ChoiceGroup.EXCLUSIVE,
                                        new String[] {Dict.texts[27], Dict.texts[28], Dict.texts[29]}, null);
        articleChoice.setSelectedIndex(articleMode, true);
        pairChoice = new ChoiceGroup(Dict.texts[30], ChoiceGroup.EXCLUSIVE,
                                     new String[] {Dict.texts[33], Dict.texts[36]}, null);
        pairChoice.setSelectedIndex(pairOrder, true);
        // This is a MULTIPLE group, so its index 0 (search as you type) and index 1 (text box
        // input) are switched independently.
        inputChoice = new ChoiceGroup(Dict.texts[37], ChoiceGroup.MULTIPLE,
                                      new String[] {Dict.texts[38], Dict.texts[39]}, null);
        inputChoice.setSelectedIndex(0, autoSearch);
        inputChoice.setSelectedIndex(1, textBoxInput);
        form = new Form(Dict.texts[4]);
        form.append(fontChoice);
        form.append(phoneticChoice);
        form.append(articleChoice);
        form.append(pairChoice);
        form.append(inputChoice);
        form.addCommand(okCommand);
        form.addCommand(backCommand);
        form.setCommandListener(this);
    }

    /**
     * OK takes the choices, saves them, and the screen uses them at once; Back changes nothing.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            // The indexes of the EXCLUSIVE groups are stored as they are, in the ranges that the
            // getters expect.
            fontSize = fontChoice.getSelectedIndex();
            phoneticFont = phoneticChoice.getSelectedIndex();
            articleMode = articleChoice.getSelectedIndex();
            pairOrder = pairChoice.getSelectedIndex();
            autoSearch = inputChoice.isSelected(0);
            textBoxInput = inputChoice.isSelected(1);
            save();
            // The screen rebuilds its fonts and commands from the new values before it is
            // repainted and shown.
            dict.screen.initFonts();
            dict.screen.updateCommands();
        }
        // Both OK and Back end here, so the main screen always comes back.
        dict.screen.repaint();
        dict.display.setCurrent(dict.screen);
    }

    /**
     * Times reading the dictionary data.
     * 
     * @return the time in milliseconds
     * @throws BenchmarkException when nothing could be read
     */
    public long runBenchmark() throws BenchmarkException {
        long start = System.currentTimeMillis();
        DictReader reader = new DictReader(dict);
        // seek(0) opens the resource and reads its 3-byte header, which leaves position at 3;
        // skip(-3) then does nothing. When the header's split is above 0, end becomes split, so
        // only the direction-1 entries are read.
        reader.seek(0);
        int count = 0;
        // pending is false, so each read() drops the kept bytes and returns the next stream byte
        // until -1.
        while (reader.read() != -1) {
            count++;
        }
        reader.close();
        // A missing resource makes every next() return -1, so the count stays 0; an empty side
        // also gives 0.
        if (count == 0) {
            throw new BenchmarkException("No dictionary data");
        }
        return System.currentTimeMillis() - start;
    }
}
