/*
 * Builds the MIDlet's shared objects on the first start and shows the main screen on every start.
 * startApp first reads the device flags from JAD attributes, then creates Settings, Registration,
 * MainScreen, the lookup thread and WebSearch. Each of these is handed this MIDlet, so they reach
 * one another through its public fields. The teacher is left null until loadTeacher builds it on
 * first need and replays the command that asked for it. The other classes read the texts table by
 * its numeric index, for example Dict.texts[19] in InputBox.
 */
package com.utisoft.dict;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.LookupThread;
import unnamed.MainScreen;
import unnamed.Registration;
import unnamed.Settings;
import unnamed.Teacher;
import unnamed.WebSearch;

/**
 * The MIDlet. Builds the settings, the dictionary information, the screen and the threads once,
 * and shows the screen.
 */
public final class Dict extends MIDlet {

	/**
	 * The UI strings, in English.
	 */
	public static String[] texts = {
		/* 0 */ "Unregistered version",
		/* 1 */ "Registered:",
		/* 2 */ "Swap direction",
		/* 3 */ "Exit",
		/* 4 */ "Settings",
		/* 5 */ "Register",
		/* 6 */ "About",
		/* 7 */ "OK",
		/* 8 */ "Resume",
		/* 9 */ "words",
		/* 10 */ "Data: ",
		/* 11 */ "Registration code",
		/* 12 */ "Registered",
		/* 13 */ "Thank you for registering. All words and features are now available.",
		/* 14 */ "Invalid code",
		/* 15 */ "The registration code is not valid. Please check it and try again.",
		/* 16 */ "Help",
		/* 17 */ "Type a word with the keypad or the keyboard; the dictionary lists it and the words after it. "
			+ "Scroll with up and down, delete with clear, and hold clear to start again. "
			+ "Hold * to add the word on top to your word list, hold # to see the list. "
			+ "The unregistered version looks up words from A to E. To register, choose Register and enter your code.",
		/* 18 */ "Not found",
		/* 19 */ "The unregistered version looks up only words from A to E.",
		/* 20 */ "Back",
		/* 21 */ "Font size",
		/* 22 */ "Phonetic font",
		/* 23 */ "Small",
		/* 24 */ "Medium",
		/* 25 */ "Large",
		/* 26 */ "Articles",
		/* 27 */ "None",
		/* 28 */ "Letter",
		/* 29 */ "der, die, das",
		/* 30 */ "Word pairs",
		/* 31 */ "Info",
		/* 32 */ "A pocket dictionary for your phone. Type the beginning of a word to see it and its translations.",
		/* 33 */ "Source word first",
		/* 34 */ "full",
		/* 35 */ "limited",
		/* 36 */ "Target word first",
		/* 37 */ "Input",
		/* 38 */ "Search as you type",
		/* 39 */ "Text box input",
		/* 40 */ "Select",
		/* 41 */ "Word",
		/* 42 */ "Added to the word list: ",
		/* 43 */ "Word list",
		/* 44 */ "Web search failed.",
		/* 45 */ "",
		/* 46 */ "",
		/* 47 */ "",
		/* 48 */ "Installation pending",
		/* 49 */ "Web search",
		/* 50 */ "",
		/* 51 */ "",
		/* 52 */ "Type a word first.",
		/* 53 */ "",
		/* 54 */ "Related",
		/* 55 */ "See also",
		/* 56 */ "",
		/* 57 */ "",
		/* 58 */ "",
		/* 59 */ "The unregistered version searches the web only for words from A to E.",
		/* 60 */ "Version ",
		/* 61 */ "Features: ",
		/* 62 */ "Add-on",
		/* 63 */ "none",
		/* 64 */ "There is no word on the screen.",
		/* 65 */ "",
		/* 66 */ "",
		/* 67 */ "See also:"
	};

	/**
	 * Null until the first startApp call sets it.
	 */
	public Display display;
	public Settings settings;
	public Registration info;
	public MainScreen screen;
	public LookupThread lookupThread;
	public WebSearch webSearch;
	/**
	 * Null until loadTeacher.
	 */
	public Teacher teacher;
	/**
	 * 1 translates from the source language, 2 from the target language.
	 */
	public int direction = 1;
	public boolean installPending = false;

	/**
	 * Device flags, each set by a JAD attribute of the same name with the value "true".
	 */
	public boolean negativeKeyCodes, sonyEricssonKeys, hasScrollbar, czechKeyboard, reducedQwerty,
		qwertyKeys, extendedKeyCodes, altClearKey;

	protected void startApp() {
		// The screen doubles as the "already built" flag, because startApp runs again on each
		// resume and the objects and the lookup thread must be made only once.
		if (screen == null) {
			display = Display.getDisplay(this);
			// The flags are read before any object is constructed, so they already hold their
			// final values when the constructors below run.
			negativeKeyCodes = isSet("negativeKeyCodes");
			sonyEricssonKeys = isSet("sonyEricssonKeys");
			hasScrollbar = isSet("hasScrollbar");
			czechKeyboard = isSet("czechKeyboard");
			reducedQwerty = isSet("reducedQwerty");
			qwertyKeys = isSet("qwertyKeys");
			extendedKeyCodes = isSet("extendedKeyCodes");
			altClearKey = isSet("altClearKey");
			settings = new Settings(this);
			info = new Registration();
			screen = new MainScreen(this);
			// The lookup thread is started here and keeps running for the life of the MIDlet;
			// InputBox.search hands it work through postCommand.
			lookupThread = new LookupThread(screen, this);
			lookupThread.start();
			webSearch = new WebSearch(this, screen);
		}
		// This runs on every start, including resumes, so returning from a pause always brings
		// back the main screen.
		display.setCurrent(screen);
	}

	protected void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	private boolean isSet(String attribute) {
		// getAppProperty gives null for a missing attribute, and calling equals on the literal
		// turns that into false; values such as "TRUE" or "yes" are also false.
		return "true".equals(getAppProperty(attribute));
	}

	/**
	 * Creates the teacher, which reads its saved pairs, then performs the command that needed it.
	 */
	public void loadTeacher(MainScreen screen, Command c) {
		// The Teacher constructor reads every saved pair from its record store before the command
		// is replayed.
		teacher = new Teacher(this, screen);
		// The command is run again now that teacher is non-null, with the screen standing in as
		// the source displayable.
		screen.commandAction(c, screen);
	}

	public void showError(String text) {
		// With no next displayable given, MIDP returns to the screen that was current once the
		// alert is dismissed.
		display.setCurrent(new javax.microedition.lcdui.Alert(null, text, null, AlertType.ERROR));
	}

	public void showWarning(String text) {
		display.setCurrent(new javax.microedition.lcdui.Alert(null, text, null, AlertType.WARNING));
	}

	/**
	 * An information alert, then the given screen.
	 */
	public void showNotice(String text, Displayable next) {
		// The next screen is shown once the alert is dismissed or times out.
		display.setCurrent(new javax.microedition.lcdui.Alert(null, text, null, AlertType.INFO), next);
	}
}
