package com.fenririx.chirp.ui;

import com.fenririx.chirp.cs.Common;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

/**
 * Plugs into AddSighting to show search
 * results and add the selected entry.
 */
class SearchResultScreen extends List implements CommandListener {
	private Command back = new Command("Back", Command.BACK, 1);
	
	private Display display = null;
	
	/**
	 * Name of the record store to which the
	 * selected entry is added.
	 */
	public String recordStoreName = "";

	/**
	 * Initializes the search result screen
	 * @param display
	 */
	public SearchResultScreen(Display display) {
		super("Search Result", List.IMPLICIT);
		this.display = display;
		
		this.addCommand(back);
		this.setCommandListener(this);		
	}



	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public void commandAction(Command c, Displayable d) {
		if (c == back) {
			display.setCurrent(Common.addSighting);
			return;
		} else if (c == List.SELECT_COMMAND) {
			String textToAdd = this.getString(this.getSelectedIndex());
			// Empty entries are ignored.
			if (textToAdd.length() > 0) {
				try {
					// Opened without creating it, so the report store must already exist. The
					// shared handle is closed again right after the write.
					Common.tripLog = RecordStore.openRecordStore(recordStoreName, false);
					Common.tripLog .addRecord(textToAdd.getBytes(), 0, textToAdd.getBytes().length);
					Common.tripLog .closeRecordStore();
					Alert alert = new Alert("Chirp", "Record added successfully", null,
							AlertType.CONFIRMATION);
					Common.addSighting.resetView();
					// The confirmation returns to a cleared AddSighting screen.
					display.setCurrent(alert, Common.addSighting);
				} catch (Exception e) {
					e.printStackTrace();
					Alert a = new Alert("Error while writing to database",
							"Error while writing to record. " + e.getMessage(),
							null, AlertType.ERROR);
					try {
						// A failure to close, such as a store that never opened, is ignored.
						Common.tripLog.closeRecordStore();
					} catch (Exception dum) {
					}
					display.setCurrent(a);
					return;
				}
			}
		}
	}	
}
