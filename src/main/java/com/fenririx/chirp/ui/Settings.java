/*
 * Presents the checklist and logging choices as two popup groups, loads their stored values when
 * constructed and writes them back on Save. Each setting is kept as a three-byte record in the
 * settings record store: a key byte, an '=' byte, then the value byte. The constructor fills
 * recordIDs with the record ID found for each key, and doSave uses those IDs to overwrite records
 * in place, adding a record only for a key with no known ID. The public checkListToUse and
 * logEnabled fields mirror the choice groups after a load or save, and the logging choice is also
 * pushed into Common.log. The other commands open the log viewer or export the log store to a
 * folder picked through a file browser.
 */
package com.fenririx.chirp.ui;

import com.fenririx.chirp.cs.Common;
import com.fenririx.chirp.cs.FileBrowserCallback;
import com.fenririx.chirp.cs.Log;

import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Settings Form
 * Manages checklist and logging settings
 */

public class Settings extends Form implements CommandListener, ItemStateListener {
	Display display = null;
	private ChoiceGroup checkListCG = new ChoiceGroup("Checklist", ChoiceGroup.POPUP);
	
	private ChoiceGroup logSettings = new ChoiceGroup("Logging", ChoiceGroup.POPUP);
	private LogViewer logViewer = null;
	
	private Command save = new Command("Save", Command.OK, 0);
	private Command back = new Command("Back", Command.BACK, 1);
	private Command viewLog = new Command("View Log", Command.OK, 3);
	private Command saveLog = new Command("Save Log", Command.OK, 4);
	
	private RecordStore settingsRecordStore;
	/**
	 * Maps each setting key, boxed as a Byte, to the Integer record ID holding it; it is filled on
	 * load and on the first save of a key, so later saves overwrite that record instead of adding
	 * another.
	 */
	private Hashtable recordIDs = new Hashtable();
	
	/**
	 * Index into checkLists; it stays 0 until a stored checklist record or a save sets it.
	 */
	public byte checkListToUse = 0;
	public boolean logEnabled = true;
	
	/**
	 * Key bytes written as byte 0 of each settings record; the constructor's switch and doSave
	 * must use the same values.
	 */
	public static final byte CHECKLIST_KEY = 0;
	public static final byte LOG_KEY = 1;
	
	/**
	 * Available checklists; the last one is
	 * the World checklist
	 */
	public String[] checkLists = new String[] {"India", "North America", "Great Britain", "Indonesia", "World" };
		
	public Settings(Display display) {
		super(Common.SETTINGS_TITLE);
		Common.log.log(Log.ENTRY, Log.SETTINGS_SETTINGS, "");
		
		this.display = display;
		
		// Populate checklists
		for (int i = 0; i < checkLists.length; i++)
			checkListCG.append(checkLists[i], null);

		
		// Logging can be switched off or on
		logSettings.append("Off", null);
		logSettings.append("On", null);
		
		this.append(checkListCG);
		this.append(logSettings);
		
		this.addCommand(save);
		this.addCommand(back);
		this.addCommand(viewLog);
		this.addCommand(saveLog);
		
		this.setCommandListener(this);
		this.setItemStateListener(this);
		
		// The store is created if absent, so a first run finds no records and the fields keep
		// their defaults; records whose first byte matches neither key are skipped by the switch.
		try {
			settingsRecordStore = RecordStore.openRecordStore(Common.SETTINGS_RECORDSTORE, true);
			
			RecordEnumeration allRecords = settingsRecordStore.enumerateRecords(null, null, false);
			int currentRecordId;
			byte[]currentRecord;
			
			while (allRecords.hasNextElement()) {
				currentRecordId = allRecords.nextRecordId();
				currentRecord = settingsRecordStore.getRecord(currentRecordId);
				
				// With the layout key, '=', value, byte 2 holds the value; if two records share a
				// key, the one enumerated later wins for both the value and the stored ID.
				switch (currentRecord[0]) {
					case CHECKLIST_KEY:
						// Apply checklist settings
						checkListToUse = currentRecord[2];
						// Record settings recordIDs
						recordIDs.put(new Byte(CHECKLIST_KEY), new Integer(currentRecordId));
						checkListCG.setSelectedIndex(currentRecord[2], true);
						Common.log.log(Log.LOG, Log.SETTINGS_SETTINGS, "Checklist = "+checkListToUse+" RID="+currentRecordId);
						break;
					case LOG_KEY:
						// Apply log settings
						logEnabled = (currentRecord[2] == 1);
						Common.log.logEnabled = logEnabled;
						recordIDs.put(new Byte(LOG_KEY), new Integer(currentRecordId));
						logSettings.setSelectedIndex(((logEnabled)? 1:0), true);
						Common.log.log(Log.LOG, Log.SETTINGS_SETTINGS, "Log = "+logEnabled+" RID="+currentRecordId);
						break;
				} // of switch
			} // of while(allRecords.hasNextElement)
			
			settingsRecordStore.closeRecordStore();
		} catch (Exception e) {
			// Settings applied before the failing record stay in effect, and the rest keep their
			// defaults.
			Common.log.log(Log.EXCEPTION, Log.SETTINGS_SETTINGS, e.toString());
			Alert alert = new Alert("Error", "Error occured while loading settings", null, AlertType.ERROR);
			display.setCurrent(alert);
		}
		Common.log.log(Log.EXIT, Log.SETTINGS_SETTINGS, "");
	}
	
	public void commandAction(Command command, Displayable displayable) {
		if (command == save) {
			Common.log.log(Log.ENTRY, Log.SETTINGS_CA_SAVE, null);
			// A failed save shows doSave's error alert instead of the confirmation.
			if (doSave()) {
				Alert alert = new Alert("Save successful", "Settings saved successfully", null, AlertType.CONFIRMATION);
				// The confirmation is shown first, then the display moves on to the main screen.
				display.setCurrent(alert, Common.mainScreen);
			}
			Common.log.log(Log.EXIT, Log.SETTINGS_CA_SAVE, null);
		} else if (command == back) {
			Common.log.log(Log.ENTRY, Log.SETTINGS_CA_BACK, null);
			display.setCurrent(Common.mainScreen);
			Common.log.log(Log.EXIT, Log.SETTINGS_CA_BACK, null);
		} else if (command == viewLog) {
			Common.log.log(Log.ENTRY, Log.SETTINGS_CA_VIEWLOG, null);
			// One LogViewer is created on first use and reused afterwards.
			logViewer = (logViewer == null)? new LogViewer(display) : logViewer;
			logViewer.show();
			Common.log.log(Log.EXIT, Log.SETTINGS_CA_VIEWLOG, null);
		} else if (command == saveLog) {
			Common.log.log(Log.ENTRY, Log.SETTINGS_CA_VIEWLOG, null);
			// Runs with the path the browser returns; only a directory is accepted, and the log
			// store is exported as text to a file named ChirpLog appended directly to that path.
			FileBrowserCallback callBack = new FileBrowserCallback() {
				public void fileBrowserCallback(String pathSelected) {
					try {
						
						FileConnection fc = (FileConnection) Connector.open(pathSelected);
						
						// Check if fc is a directory
						if ( !fc.isDirectory()) {
							// Show error message and choose a different directory
							Alert alert = new Alert("Choose a directory", "Looks like you've chosen a file. Pick a folder instead.", null, AlertType.ERROR);
							display.setCurrent(alert);
							fc.close();
							return;
						}
						
						fc.close();
						pathSelected += "ChirpLog";
						Common.exportToFile(Common.LOG_RECORDSTORE, pathSelected, Common.TEXT);
						
						Alert alert = new Alert("Save successful", "Log saved to "+ pathSelected, null, AlertType.CONFIRMATION);
						display.setCurrent(alert);
					} catch (Exception e) {
						e.printStackTrace();
						
						Alert alert = new Alert("Error occured while writing to " + pathSelected, e.getMessage(), null, AlertType.ERROR);
						display.setCurrent(alert);
					}
				}
			};
			
			FileSystemBrowser FSB = new FileSystemBrowser("Choose location to save", display, this, callBack);
			
			FSB.show();
			Common.log.log(Log.EXIT, Log.SETTINGS_CA_VIEWLOG, null);
		}
	}
	
	private boolean doSave() {
		Common.log.log(Log.ENTRY, Log.SETTINGS_DOSAVE, null);
		// Save all settings
		// Checklist
		checkListToUse = (byte) checkListCG.getSelectedIndex();
		
		// Logging
		logEnabled = logSettings.getString(logSettings.getSelectedIndex()).equalsIgnoreCase("On");
		// Logging is decided by the selected label, so picking "On" yields true and value byte 1;
		// the logger is switched at once, even if the store write below fails.
		Common.log.logEnabled = logEnabled;
		
		// Commit all changes to record store
		boolean saved = false;
		try {
			// One buffer serves both records; this works because the checklist record is written
			// before the buffer is refilled for the log key.
			byte[] temp = new byte[3];
			
			temp[0] = CHECKLIST_KEY;
			temp[1] = '=';
			temp[2] = checkListToUse;
			
			settingsRecordStore = RecordStore.openRecordStore(Common.SETTINGS_RECORDSTORE, true);
			
			int recordId = Integer.MAX_VALUE;
			
			try 
			{
				// With no stored ID for this key, get returns null and intValue throws, so the
				// catch adds a new record instead of setting one, and keeps its ID for the next save.
				recordId = ((Integer)recordIDs.get(new Byte(CHECKLIST_KEY))).intValue();
				Common.log.log(Log.LOG, Log.SETTINGS_DOSAVE, temp+"RID="+recordId);
				settingsRecordStore.setRecord(recordId, temp, 0, 3);
			}
			catch (Exception nfe) {
				recordIDs.put(new Byte(CHECKLIST_KEY), new Integer(settingsRecordStore.addRecord(temp, 0, 3)));
			}
			
			// The same update-or-add step as for the checklist record, now for the logging key.
			temp[0] = LOG_KEY;
			temp[1] = '=';
			temp[2] = (byte)((logEnabled)?1:0);
			
			recordId = Integer.MAX_VALUE;
			
			try 
			{
				recordId = ((Integer)recordIDs.get(new Byte(LOG_KEY))).intValue();
				Common.log.log(Log.LOG, Log.SETTINGS_DOSAVE, temp+"RID="+recordId);
				settingsRecordStore.setRecord(recordId, temp, 0, 3);
			}
			catch (Exception nfe) {
				recordIDs.put(new Byte(LOG_KEY), new Integer(settingsRecordStore.addRecord(temp, 0, 3)));
			}
			
			settingsRecordStore.closeRecordStore();
			// Reached only when both records were written and the store closed; any exception
			// leaves saved false, so commandAction shows no confirmation.
			saved = true;
		} catch (Exception e) {
			e.printStackTrace();
			
			Alert alert = new Alert("Error", "Error occured while saving settings: "+ e.getMessage(), null, AlertType.ERROR);
			try {
				// A failure to close, such as a store that never opened, is ignored.
				settingsRecordStore.closeRecordStore();
			} catch (Exception dum) {
			}
			display.setCurrent(alert);
		}
		Common.log.log(Log.EXIT, Log.SETTINGS_DOSAVE, null);
		return saved;
	}

	public void itemStateChanged(Item item) {
		if (item == checkListCG) {
			// The last entry, index 4, is World, which gets a warning as soon as it is picked; the
			// choice is not stored until Save.
			if (checkListCG.getSelectedIndex() == checkLists.length-1) {
				Alert alert = new Alert("World checklist selected", "World checklist - search may take long time.", null, AlertType.WARNING);
				display.setCurrent(alert);
			}
		}			
	}
	
}
