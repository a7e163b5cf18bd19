/*
 * Shows the log record store as text in one string item on a form. show() puts the form on screen
 * and then fills it from the store, and Close returns to the settings screen held in Common.
 */
package com.fenririx.chirp.ui;

import com.fenririx.chirp.cs.Common;
import com.fenririx.chirp.cs.Log;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * View Chirp's log
 */
class LogViewer extends Form implements CommandListener {
	/**
	 * Final return from the log viewer
	 */
	private Command close = new Command("Close", Command.CANCEL, 1);
	
	private StringItem logDisplay = new StringItem("Log", null);
	
	private Display display = null;

	/**
	 * Intialize log display
	 */
	public LogViewer(Display display) {
		super("Log Viewer");
		Common.log.log(Log.ENTRY,Log.LOGVIEWER_LOGVIEWER, null);
		this.display = display;

		this.addCommand(close);
		this.append(logDisplay);
		this.setCommandListener(this);
		Common.log.log(Log.EXIT,Log.LOGVIEWER_LOGVIEWER, null);
	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public void commandAction(Command c, Displayable d) {
		if (c == close) {
			Common.log.log(Log.EXIT,Log.LOGVIEWER_CA_CLOSE, null);
			display.setCurrent(Common.settingsScreen);
			Common.log.log(Log.EXIT,Log.LOGVIEWER_CA_CLOSE, null);
			return;
		}
	}

	/**
	 * Show this screen
	 */
	public void show() {
		Common.log.log(Log.EXIT,Log.LOGVIEWER_SHOW, null);
		display.setCurrent(this);

		
		// When the store is missing, the alert is shown and, once dismissed, the display moves to
		// the settings screen instead of an empty viewer.
		if (!Common.recordStoreExists(Common.LOG_RECORDSTORE)) {
			Common.log.log(Log.LOG,Log.LOGVIEWER_SHOW, "No log found");
			Alert a = new Alert("No log found", "No log found. Switch on logging first", null, AlertType.INFO);
			display.setCurrent(a, Common.settingsScreen);
			return;
		}
		try {
			RecordStore log = RecordStore.openRecordStore(Common.LOG_RECORDSTORE, false); // The log is already  a record store so just fetch the records
			// A null filter and comparator enumerate every record in an order the record store
			// chooses, so lines may not follow the order they were written.
			RecordEnumeration logRE = log.enumerateRecords(null, null, false);
			String textToDisplay="";
			while (logRE.hasNextElement()) {
				// Each record becomes one line using the platform default encoding; records "a"
				// and "b" give "a\nb\n".
				textToDisplay+=(new String(logRE.nextRecord()))+"\n";
			}
			logDisplay.setText(textToDisplay);			
			log.closeRecordStore();
			
		} catch (Exception e) {
			// With no next screen given, the display goes back to this viewer after the alert.
			Alert a = new Alert("Error displaying log", "Error displaying log "+e.toString(), null, null);
			display.setCurrent(a);
			Common.log.log(Log.EXCEPTION,Log.LOGVIEWER_SHOW, e.toString());
		}
		Common.log.log(Log.EXIT,Log.LOGVIEWER_SHOW, null);
	}

}
