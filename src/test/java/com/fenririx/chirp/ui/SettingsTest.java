/*
 * Checks that Settings saves the checklist and logging choices so that a newly built Settings
 * reads the latest ones, and that View Log and Save Log show and write the log. Each save goes
 * through the form's Save command and waits for the success alert. The log tests turn logging on
 * first so the save they make is recorded. The saved checklist stays in force for other tests on
 * the shared phone.
 */
package com.fenririx.chirp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenririx.chirp.cs.Common;
import com.fenririx.chirp.cs.Log;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Settings, and viewing and saving the log.
 */
public class SettingsTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	/**
	 * checkList is a ChoiceGroup index; logging "On" selects index 1 and any other text selects
	 * index 0.
	 */
	private static void save(Settings settings, int checkList, String logging) throws Exception {
		((ChoiceGroup) settings.get(0)).setSelectedIndex(checkList, true);
		ChoiceGroup log = (ChoiceGroup) settings.get(1);
		log.setSelectedIndex(logging.equals("On") ? 1 : 0, true);
		Phone.press(settings, "Save");
		Phone.alert("Save successful");
	}

	@Test
	public void theLastSavedSettingsAreReadAtTheNextStart() throws Exception {
		// Deleting the settings store first makes the record count below depend only on this
		// test's two saves.
		RecordStore.deleteRecordStore(Common.SETTINGS_RECORDSTORE);
		// Settings is built straight from the display instead of opened from the menu, so each new
		// instance reads the stored settings when it is constructed.
		Settings settings = new Settings(Phone.chirp.getDisplay());
		save(settings, 1, "On");
		assertEquals(1, new Settings(Phone.chirp.getDisplay()).checkListToUse);

		save(settings, 2, "Off");
		Settings next = new Settings(Phone.chirp.getDisplay());
		assertEquals(2, next.checkListToUse);
		assertEquals(2, ((ChoiceGroup) next.get(0)).getSelectedIndex());
		assertEquals(false, next.logEnabled);
		// After the store was deleted, the two saves leave exactly two records, and the latest
		// choice is the one read back.
		assertEquals(2, Phone.records(Common.SETTINGS_RECORDSTORE).size());
	}

	@Test
	public void viewLogShowsTheLoggedEntries() throws Exception {
		Phone.menu("Settings");
		// Logging is switched on in this save, so the save's exit is written to the log shown
		// next.
		save((Settings) Phone.waitFor(Common.settingsScreen), 0, "On");
		Phone.press(Common.settingsScreen, "View Log");
		LogViewer viewer = (LogViewer) Phone.waitFor(d -> d instanceof LogViewer);
		String log = ((StringItem) viewer.get(0)).getText();
		// A log line is the Log.EXIT text followed by the numeric code and a newline.
		assertTrue(log, log.contains(Log.EXIT + String.valueOf(Log.SETTINGS_DOSAVE) + "\n"));
	}

	@Test
	public void saveLogWritesTheLogToTheChosenFolder() throws Exception {
		Phone.menu("Settings");
		save((Settings) Phone.waitFor(Common.settingsScreen), 0, "On");
		Phone.press(Common.settingsScreen, "Save Log");
		FileSystemBrowser browser = (FileSystemBrowser) Phone.waitFor(d -> d instanceof FileSystemBrowser);
		Phone.highlight(browser, "c/");
		Phone.press(browser, "Save here");
		Phone.alert("Save successful");
		// The log file is named ChirpLog, with no extension.
		String saved = Phone.read("c/ChirpLog");
		// Here the expected code is Log.SETTINGS_CA_SAVE, not the Log.SETTINGS_DOSAVE checked by
		// the View Log test.
		assertTrue(saved, saved.contains(Log.EXIT + String.valueOf(Log.SETTINGS_CA_SAVE) + "\n"));
	}
}
