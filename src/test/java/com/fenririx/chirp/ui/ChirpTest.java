/*
 * Checks, on the one Chirp instance that every test class shares through Phone, that the main menu
 * lists its four entries, that About shows the version and returns to the main menu, and that Help
 * from the main menu, Add new report and Add a sighting each shows its own heading and text. Every
 * step drives a screen through Phone and then waits for the expected screen before asserting,
 * because Phone.waitFor polls the display for up to about three seconds instead of assuming a
 * command changes it at once.
 */
package com.fenririx.chirp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenririx.chirp.cs.Common;

import java.util.Arrays;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main menu, About and the help screens.
 */
public class ChirpTest {
	@BeforeClass
	public static void start() throws Exception {
		// Phone.start returns at once when Chirp is already running, so each test class can call
		// it and all of them share one phone, its record stores and its files.
		Phone.start();
	}

	@Test
	public void mainMenuIsShownAtStart() {
		// shownAtStart was captured when the phone first showed a screen, before any test moved
		// it, so this holds whatever order the tests run in.
		assertSame(Common.mainScreen, Phone.shownAtStart);
		assertEquals(Arrays.asList("Add new report", "Manage reports", "Settings", "About"), Phone.entries(Common.mainScreen));
	}

	@Test
	public void aboutShowsTheVersionAndGoesBack() throws Exception {
		Phone.menu("About");
		Form about = (Form) Phone.waitFor(d -> "About".equals(d.getTitle()));
		// Index 3 is the fourth item of the About form, so this depends on the form's item order.
		assertEquals("1.4.0", ((StringItem) about.get(3)).getText());
		// Back is looked up among Chirp's own Command fields and sent to Chirp's listener with the
		// About form as the source.
		Phone.chirp.commandAction(Phone.command(Phone.chirp, "Back"), about);
		Phone.waitFor(Common.mainScreen);
	}

	@Test
	public void eachHelpScreenShowsItsHeadingAndTextAndCloses() throws Exception {
		// Fails with the shown screen's class and title if an earlier test left the phone
		// elsewhere, since Help is sent with the main menu as its source.
		Phone.waitFor(Common.mainScreen);
		Phone.chirp.commandAction(Phone.command(Phone.chirp, "Help"), Common.mainScreen);
		assertHelp("Chirp", "Add new report");
		Phone.press(Common.helpScreen, "Close");
		Phone.waitFor(Common.mainScreen);

		Phone.menu("Add new report");
		Phone.press(Phone.waitFor(Common.addNewReport), "Help");
		assertHelp("Add a new report", "Place");
		Phone.press(Common.helpScreen, "Close");
		Phone.waitFor(Common.addNewReport);

		// addReport fills Add new report and presses Next, leaving Add a sighting shown for the
		// new Hill report; the help opened below is not closed.
		Phone.addReport("Hill", "Help hill");
		Phone.press(Common.addSighting, "Help");
		assertHelp("Add a sighting", "Search");
	}

	/**
	 * Reads the first item of the shared help screen, whose label must be the heading and whose
	 * text must contain the phrase; the full text is the failure message, so a mismatch shows what
	 * the help said.
	 */
	private static void assertHelp(String heading, String text) throws Exception {
		Phone.waitFor(Common.helpScreen);
		Item help = Common.helpScreen.get(0);
		assertEquals(heading, help.getLabel());
		assertTrue(((StringItem) help).getText(), ((StringItem) help).getText().contains(text));
	}
}
