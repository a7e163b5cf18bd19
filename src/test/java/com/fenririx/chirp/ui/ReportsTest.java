/*
 * Drives the report screens on the shared phone: the checks on Add new report and the header
 * records it writes, a search under a chosen checklist, the listing in Manage reports, View with
 * its ticker and deletion, and deleting a whole report. Records are read straight from the store
 * named after the report through Phone.records, in the order the record enumeration yields them.
 * The expected lists follow that order, which puts the newest sighting first. Each test uses its
 * own report names because the record stores and the Common screens stay alive across tests and
 * test classes.
 */
package com.fenririx.chirp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenririx.chirp.cs.Common;

import java.util.Arrays;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Adding reports and sightings, and managing, viewing and deleting reports.
 */
public class ReportsTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void newReportWritesItsHeadersAndRefusesEmptyOrTakenNames() throws Exception {
		Phone.menu("Add new report");
		AddNewReport form = (AddNewReport) Phone.waitFor(Common.addNewReport);
		((TextField) form.get(0)).setString("Sultanpur National Park and Wetland");
		// setString alone does not notify the form's item state listener in MIDP, so the call is
		// made by hand; the long place then fills the filename field cut to its first 32
		// characters.
		form.itemStateChanged(form.get(0));
		assertEquals("Sultanpur National Park and Wetl", ((TextField) form.get(3)).getString());
		((TextField) form.get(0)).setString("");
		((TextField) form.get(3)).setString("Creek");
		// An empty place is refused even though a filename is set.
		Phone.press(form, "Next");
		Phone.alert("Place is empty");
		((TextField) form.get(0)).setString("Creek");
		((TextField) form.get(3)).setString("");
		// Then an empty filename is refused even though a place is set.
		Phone.press(form, "Next");
		Phone.alert("Filename is empty");

		// addReport opens Add new report again and refills place, participants and filename, so
		// the values left above do not matter.
		Phone.addReport("Creek", "Creek");
		// Reading the date from form assumes addReport filled this same Common.addNewReport
		// screen, whose date the header record must hold.
		String date = ((DateField) form.get(1)).getDate().toString();
		assertEquals(Arrays.asList("Participants:Ann, Bo", "Start Date/Time: " + date, "Place: Creek", "Header Field Count: 4"),
				Phone.records("Creek"));
		// Add a sighting now writes its sightings into the Creek store.
		assertEquals("Creek", Common.addSighting.recordStoreName);

		Phone.press(Common.addSighting, "Done");
		Phone.menu("Add new report");
		// Next is pressed without refilling, so the fields still name Creek and the taken name is
		// refused.
		Phone.press(Phone.waitFor(Common.addNewReport), "Next");
		Phone.alert("File exists");
		// The refused attempt added nothing, and Creek still holds only its four header records.
		assertEquals(4, Phone.records("Creek").size());
	}

	@Test
	public void searchUsesTheChosenChecklistAndAddsThePickedBird() throws Exception {
		// Checklist index 1 is saved before the report is made; the choice stays in force for
		// later tests on the shared phone.
		Phone.menu("Settings");
		Phone.waitFor(Common.settingsScreen);
		((ChoiceGroup) Common.settingsScreen.get(0)).setSelectedIndex(1, true);
		Phone.press(Common.settingsScreen, "Save");
		Phone.addReport("Park", "Park");

		((TextField) Common.addSighting.get(0)).setString("robin");
		Phone.press(Common.addSighting, "Search");
		List results = (List) Phone.waitFor(d -> d instanceof SearchResultScreen);
		// Besides the checklist's match, the typed text itself also appears as an entry.
		assertEquals(Arrays.asList("American Robin", "robin"), Phone.entries(results));
		Phone.highlight(results, "American Robin");
		((SearchResultScreen) results).commandAction(List.SELECT_COMMAND, results);
		Phone.alert("Chirp");
		// The picked name is the Park store's first enumerated record, ahead of its headers.
		assertEquals("American Robin", Phone.records("Park").get(0));
	}

	@Test
	public void manageReportsListsReportsButNotTheSettingsOrTheLog() throws Exception {
		// Creates the log store if it is missing, so the listing has a log store it must leave
		// out.
		RecordStore.openRecordStore(Common.LOG_RECORDSTORE, true).closeRecordStore();
		Phone.addReport("Dune", "Dune");
		Phone.menu("Manage reports");
		Phone.waitFor(Common.manageReports);
		java.util.List<String> reports = Phone.entries(Common.manageReports);
		assertTrue(reports.toString(), reports.contains("Dune"));
		assertFalse(reports.contains("ChirpSettings"));
		assertFalse(reports.contains("ChirpLog"));

		// With the list emptied, View has nothing selected and must leave Manage reports shown.
		Common.manageReports.deleteAll();
		Phone.press(Common.manageReports, "View");
		// Checked straight after the press with no wait, so this asserts that no other screen was
		// put up.
		assertSame(Common.manageReports, Phone.current());
	}

	@Test
	public void viewListsSightingsWithHeadersInTheTickerAndDeletesTheSelectedOne() throws Exception {
		Phone.addReport("Lake", "Lake");
		Phone.addSighting("Grebe", "Grebe");
		Phone.addSighting("Coot", "Coot");
		// manage highlights Lake and returns Common.manageReports, on which View is pressed.
		Phone.press(Phone.manage("Lake"), "View");
		ViewReport view = (ViewReport) Phone.waitFor(Common.viewReport);
		assertEquals("Lake", view.getTitle());
		// Sightings are listed newest first, the reverse of the order they were added.
		assertEquals(Arrays.asList("Coot", "Grebe"), Phone.entries(view));
		String ticker = view.getTicker().getString();
		assertTrue(ticker, ticker.contains("Place: Lake\n") && ticker.contains("Participants:Ann, Bo\n"));
		// The ticker carries the header fields but not the field count record.
		assertFalse(ticker, ticker.contains("Header Field Count"));

		// Index 0 is Coot, the newest sighting.
		view.setSelectedIndex(0, true);
		Phone.press(view, "Delete Selected");
		assertEquals(Arrays.asList("Grebe"), Phone.entries(view));
		// After the deletion, the store's first two records are the remaining sighting followed by
		// the participants header.
		assertEquals(Arrays.asList("Grebe", "Participants:Ann, Bo"), Phone.records("Lake").subList(0, 2));
	}

	@Test
	public void viewingAReportWithoutSightingsAfterAnotherShowsItsOwnTitleAndClosesIt() throws Exception {
		// River gets a sighting and Bay none, so viewing River first leaves data in the shared
		// view that viewing Bay must replace.
		Phone.addReport("River", "River");
		Phone.addSighting("Heron", "Heron");
		Phone.addReport("Bay", "Bay");
		Phone.press(Phone.manage("River"), "View");
		Phone.waitFor(Common.viewReport);
		Phone.press(Common.viewReport, "Back");
		Phone.waitFor(Common.manageReports);
		Phone.highlight(Common.manageReports, "Bay");
		Phone.press(Common.manageReports, "View");

		// These read the shared view right after the press, without waiting for a screen.
		assertEquals("Bay", Common.viewReport.getTitle());
		assertNull(Common.viewReport.getTicker());
		assertEquals(0, Common.viewReport.size());
		// getNumRecords must throw RecordStoreNotOpenException, showing that Common.tripLog was
		// closed once Bay was shown.
		try {
			Common.tripLog.getNumRecords();
			fail("Bay is still open");
		} catch (RecordStoreNotOpenException e) {
		}
	}

	@Test
	public void deleteRemovesTheReportEvenAfterItsNameWasRefused() throws Exception {
		Phone.addReport("Pond", "Pond");
		// A second report checks that Delete removes only the highlighted one.
		Phone.addReport("Marsh", "Marsh");
		Phone.menu("Add new report");
		AddNewReport form = (AddNewReport) Phone.waitFor(Common.addNewReport);
		((TextField) form.get(3)).setString("Pond");
		Phone.press(form, "Next");
		Phone.alert("File exists");

		Phone.press(Phone.manage("Pond"), "Delete");
		assertFalse(Phone.entries(Common.manageReports).contains("Pond"));
		assertTrue(Phone.entries(Common.manageReports).contains("Marsh"));
		// The record store itself must be gone, not just its list entry.
		assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("Pond"));
	}
}
