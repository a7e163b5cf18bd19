/*
 * Exports one report, Wetland with a single Teal sighting made in the class setup, through the
 * file browser as text and as HTML, and checks how each written file starts and ends. It also
 * checks that a second text export to the same folder is refused and leaves the file as it was.
 * Finally it checks that Save here or Open on a plain file is refused while the browser stays in
 * the listed folder. Files land under Phone.FILE_SYSTEM, which Phone.start empties only once for
 * the whole run, so these file names must not clash with other tests.
 */
package com.fenririx.chirp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenririx.chirp.cs.Common;

import java.io.File;

import javax.microedition.lcdui.Alert;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Exporting reports through the file browser.
 */
public class ExportTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		// addReport sets the participants to "Ann, Bo", which both export checks below expect.
		Phone.addReport("Wetland", "Wetland");
		// The one sighting, so each exported body ends with Teal before its footer.
		Phone.addSighting("Teal", "Teal");
	}

	/**
	 * Highlights Wetland in Manage reports, presses the export command of that label and returns
	 * the file browser it shows.
	 */
	private static FileSystemBrowser export(String format) throws Exception {
		Phone.press(Phone.manage("Wetland"), format);
		return (FileSystemBrowser) Phone.waitFor(d -> d instanceof FileSystemBrowser);
	}

	@Test
	public void exportsAsTextAndAsHtmlAndRefusesAnExistingFile() throws Exception {
		FileSystemBrowser browser = export("Export as text");
		Phone.highlight(browser, "c/");
		Phone.press(browser, "Save here");
		Phone.alert("Save successful");
		String text = Phone.read("c/Wetland.txt");
		// Only the start and the end are compared because the start date/time between them is the
		// moment the report was created.
		assertTrue(text, text.startsWith("Place: Wetland\nStart Date/Time: "));
		// The two empty lines between Teal and the footer are part of the expected text layout.
		assertTrue(text, text.endsWith("\nParticipants:Ann, Bo\nTeal\n\n\n" + Common.TEXT_FOOTER));

		browser = export("Export as HTML");
		Phone.highlight(browser, "c/");
		Phone.press(browser, "Save here");
		Phone.alert("Save successful");
		String html = Phone.read("c/Wetland.html");
		assertTrue(html, html.startsWith("<title>Trip report for : Wetland\n</title><html> <h2> Place: Wetland\n<br><br>Start Date/Time: "));
		assertTrue(html, html.endsWith("<br><br>Participants:Ann, Bo\n<br> <br> <br> </h2><li>Teal\n</li><br><br>" + Common.HTML_FOOTER + "</html>"));

		// Repeats the first export into c/, where Wetland.txt now exists.
		browser = export("Export as text");
		Phone.highlight(browser, "c/");
		Phone.press(browser, "Save here");
		Alert refused = Phone.alert("Error occured while writing to file:///c/Wetland.txt");
		assertEquals("File already exists", refused.getString());
		// The refused export must leave the earlier file's contents untouched.
		assertEquals(text, Phone.read("c/Wetland.txt"));
	}

	@Test
	public void saveHereOrOpenOnAFileStaysInTheListedFolder() throws Exception {
		// Makes a folder and a plain file straight on disk under e/ before the browser lists that
		// folder.
		new File(Phone.FILE_SYSTEM, "e/trips").mkdirs();
		new File(Phone.FILE_SYSTEM, "e/a.txt").createNewFile();
		FileSystemBrowser browser = export("Export as text");
		Phone.highlight(browser, "e/");
		Phone.press(browser, "Open");
		Phone.highlight(browser, "a.txt");
		// With a file highlighted, Save here is refused with an alert and Open shows an alert
		// titled with the file's URL; the browser stays in e/, so trips/ can still be highlighted
		// afterwards.
		Phone.press(browser, "Save here");
		Phone.alert("Choose a directory");
		Phone.press(browser, "Open");
		Phone.alert("file:///e/a.txt");

		Phone.highlight(browser, "trips/");
		Phone.press(browser, "Save here");
		Phone.alert("Save successful");
		// The export went into the chosen subfolder, not into e/ itself.
		assertTrue(Phone.read("e/trips/Wetland.txt").contains("Teal\n"));
	}
}
