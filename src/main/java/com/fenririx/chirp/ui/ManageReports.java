/*
 * Lists the record stores that hold trip reports and lets the user view, extend, delete or export
 * the highlighted one. Viewing and adding pass the store name to screens shared through Common.
 * Export opens a FileSystemBrowser with this object as both return screen and callback, and
 * fileBrowserCallback then writes the file. The list stays empty until updateView fills it.
 */
package com.fenririx.chirp.ui;

import com.fenririx.chirp.cs.Common;
import com.fenririx.chirp.cs.FileBrowserCallback;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

/**
 * Manages trip reports. Uses ViewReport
 * to view reports.
 */
public class ManageReports extends List implements CommandListener, FileBrowserCallback {
	/**
	 * Delete a report.
	 */
	private Command deleteReport = new Command("Delete", Command.OK, 4); 
	
	/**
	 * Start a new sighting in the currently selected report
	 */
	private Command addToReport = new Command("Add sightings", Command.OK, 3); 
	
	/**
	 * View the currently selected report. Uses ViewReport
	 * to view reports.
	 */
	private Command viewReport = new Command("View", Command.OK, 1);

	/**
	 * Go back to main screen
	 */
	private Command back = new Command("Back", Command.BACK, 1);

	/**
	 * Export the selected report as text file
	 */
	private Command exportAsText = new Command("Export as text", Command.OK, 9);
	
	/**
	 * Export the selected report as HTML file
	 */
	private Command exportAsHTML = new Command("Export as HTML", Command.OK, 9);

	private Command yes = new Command("Yes", Command.OK, 1);

	private Command no = new Command("No", Command.OK, 1);

	/**
	 * A new browser is made for each export, so every export starts at the file system roots.
	 */
	private FileSystemBrowser FSBrowser;
	
	
	private Display display = null;
	
	/**
	 * Common.HTML or Common.TEXT
	 */
	private int exportType;

	public ManageReports(String title, Display display) {
		super(title, List.IMPLICIT);
		
		this.display = display;
		
		this.addCommand(viewReport);
		this.addCommand(addToReport);
		this.addCommand(deleteReport);
		this.addCommand(back);
		this.addCommand(exportAsText);
		this.addCommand(exportAsHTML);
		this.setCommandListener(this);
		this.setSelectCommand(viewReport);
	}
	
	public void updateView() {
		this.deleteAll();
		// Every record store of this suite counts as a report except the settings and log stores.
		String[] listOfReports = RecordStore.listRecordStores();
		for (int i = 0; i < listOfReports.length; i++) {
			// Hardcoding that the report name cannot be 'ChirpSettings' or 'ChirpLog'
			if (!listOfReports[i].equals(Common.SETTINGS_RECORDSTORE) && !listOfReports[i].equals(Common.LOG_RECORDSTORE)) {
				this.append(listOfReports[i], null);
			}
		}
	}

	public void commandAction(Command c, Displayable d) {
		if (c == back) {
			display.setCurrent(Common.mainScreen);
			return;
		} else if (c == viewReport) {
			// An empty list has no selected report to view.
			if (this.getSelectedIndex() == -1) {
				return;
			}
			// The view screen is built once with the first chosen name and reused; its updateView
			// reloads it for each later selection.
			if (Common.viewReport == null) { 
				Common.viewReport = new ViewReport(this.getString(this.getSelectedIndex()), display);
			}
			Common.viewReport.updateView(this.getString(this.getSelectedIndex()));
			display.setCurrent(Common.viewReport); 
			return;
		} else if (c == deleteReport) {
			// The shared trip store is closed first because an open record store cannot be
			// deleted; any failure here, including a null store, is ignored.
			try {
				Common.tripLog.closeRecordStore();
			} catch (Exception e) {
			}
			try {
				// With an empty list getString(-1) throws and the error alert is shown; the list
				// is refreshed either way.
				RecordStore.deleteRecordStore(this.getString(this.getSelectedIndex()));
			} catch (Exception e) {
				e.printStackTrace();
				Alert a = new Alert("Error deleting", e.toString(), null, AlertType.ERROR);
				display.setCurrent(a);
			}
			this.updateView();
		} else if (c == addToReport) {
			try {
			if (Common.addSighting == null) {
				Common.addSighting  = new AddSighting(display);
			}
			Common.addSighting.resetView();
			// Tells the sighting screen which report receives new entries; with an empty list
			// getString throws and the alert below is shown.
			Common.addSighting.recordStoreName = this.getString(this.getSelectedIndex());
			display.setCurrent(Common.addSighting);
			} catch (Exception e) {
				Alert a = new Alert("Error adding to sighting", e.getMessage(), null, AlertType.ERROR);
				display.setCurrent(a);
			}
			return;
		} else if (c == exportAsHTML || c == exportAsText) { 
			// Show the file system browser
			exportType = c == exportAsHTML ? Common.HTML : Common.TEXT;
			try {
				// This screen is both where Back in the browser returns and the callback that
				// receives the chosen path.
				FSBrowser = new FileSystemBrowser("Select a folder to save", display, this, this);
				FSBrowser.show();
			} catch (Exception e) {
				Alert a = new Alert("Error while exporting", e.getMessage(), null, AlertType.ERROR);
				display.setCurrent(a);
				return;
			}
		}  
	}

	/**
	 * The path is the browser's folder plus its highlighted entry; anything that is not a
	 * directory is rejected with an alert.
	 */
	public void fileBrowserCallback(String path) {
		try {
			FileConnection fc = (FileConnection) Connector.open(path);
			if (!fc.isDirectory()) {
				Alert a = new Alert("Choose a directory", "Looks like you've chosen a file. Pick a folder instead.",
						null, AlertType.ERROR);
				display.setCurrent(a);
				fc.close();
				return;
			}
			fc.close();
			path += this.getString(this.getSelectedIndex());
			path += (exportType == Common.HTML ? ".html": ".txt");
			Common.exportToFile(this.getString(this.getSelectedIndex()), path, exportType);
			Alert a = new Alert("Save successful", "Report saved to " + path, null, AlertType.CONFIRMATION);
			display.setCurrent(a);
		} catch (Exception e) {
			e.printStackTrace();
			// The title shows the path as far as it was built, with or without the extension.
			Alert a = new Alert("Error occured while writing to " + path, e.getMessage(), null, AlertType.ERROR);
			display.setCurrent(a);
		}
	}
}
