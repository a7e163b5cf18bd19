/*
 * Collects the details of a new trip report and starts that report as its own record store. The
 * form holds the place, start date, participants and store name. Next checks that the place and
 * the name are not empty, creates the store only if no store of that name exists, writes four
 * header records through Common.tripLog and closes it. It then hands the name to the shared
 * AddSighting screen and shows that screen. Back and Help lead to shared screens, and editing the
 * place or the date refills the name field.
 */
package com.fenririx.chirp.ui;

import com.fenririx.chirp.cs.Common;
import com.fenririx.chirp.cs.Log;

import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * Acts as its own command listener and item listener, so both soft-key commands and field edits
 * come back to this object.
 */
public class AddNewReport extends Form implements CommandListener, ItemStateListener {
	 
	// Controls on this form.
	private TextField place = new TextField ("Place:", "", 50, TextField.INITIAL_CAPS_SENTENCE );
	private DateField date = new DateField ("Start Date:", DateField.DATE_TIME);
	private TextField saveAs = new TextField ("Save Report as:", "", 32, TextField.INITIAL_CAPS_SENTENCE );
	private TextField participants = new TextField ("Particpants", "", 100, TextField.INITIAL_CAPS_WORD);
	
	private Command back = new Command ("Back", Command.BACK, 2);
	/**
	 * Next has priority 1, the lowest number and so the highest importance of the three commands
	 * on this form.
	 */
	private Command next = new Command ("Next", Command.OK, 1);
	private Command help = new Command ("Help", Command.HELP, 4);
		
	/**
	 * Used to show alerts and to switch screens; it is also passed to AddSighting and HelpScreen
	 * when they are first created.
	 */
	public Display display = null;
	
	public AddNewReport(String title, Display disp) {
		super(title);
		
		// Entry and exit records bracket the construction; they reach the log record store only
		// when Common.log has logging enabled.
		Common.log.log(Log.ENTRY, Log.ADDREPORT_ADDREPORT, null);
		
		append (place);
		append (date);
		append (participants);
		append (saveAs);
		date.setDate(new Date()); // Set the current date in the date field;
		
		addCommand (back);
		addCommand (next);
		addCommand (help);
		setCommandListener (this);
		setItemStateListener (this);
		
		display = disp;
		
		Common.log.log(Log.EXIT, Log.ADDREPORT_ADDREPORT, null);
	}
	
	public void commandAction(Command command, Displayable displayable) {
		// Read once before the command is checked, so the same name is used for the existence
		// check, the new store and AddSighting.
		String fileName = saveAs.getString();
		
		if (command == next)
		{
			Common.log.log(Log.ENTRY, Log.ADDREPORT_CA_NEXT, place.getString());
			
			// The checks run place first, so with both fields empty only the place warning
			// appears; each alert returns to this form afterwards.
			if (place.getString().length() == 0)
			{
				Alert alert = new Alert ("Place is empty", "Please enter the place", null, AlertType.WARNING );
				display.setCurrent(alert);
			}
			else if (fileName.length() == 0)
			{
				Alert alert = new Alert ("Filename is empty", "Please enter a valid file name", null, AlertType.WARNING );
				display.setCurrent(alert);				
			}
			else
			{
				try
				{
					// Check if this file with this name exists. If already exists, we won't overwrite so throw an error.
					if (Common.recordStoreExists(fileName) == false)
					{
						// With create set to true the store is built; the existence check above
						// keeps an earlier report from being added to.
						Common.tripLog = RecordStore.openRecordStore (fileName, true);
						
						// Header records go in a fixed order: field count, place, start date,
						// participants. Each is a label constant, a colon and the value, stored in
						// the platform's default byte encoding.
						String temp = Common.HDR_HEADER_COUNT + ": " + String.valueOf (Common.HEADER_FIELD_COUNT);
						Common.tripLog.addRecord(temp.getBytes(), 0, temp.getBytes().length);
						temp = Common.HDR_PLACE + ": " + place.getString();
						Common.tripLog.addRecord(temp.getBytes(), 0, temp.getBytes().length);
						temp = Common.HDR_START_DATE_TIME + ": " + date.getDate().toString();
						Common.tripLog.addRecord(temp.getBytes(), 0, temp.getBytes().length);
						temp = Common.HDR_PARTICIPANTS + ":" + participants.getString(); 
						Common.tripLog.addRecord(temp.getBytes(), 0, temp.getBytes().length);
						
						// Closed before moving on; AddSighting gets only the store name, not this
						// open handle.
						Common.tripLog.closeRecordStore();
					}
					else
					{
						Alert alert = new Alert ("File exists", "File already exists. Choose another name. ", null, AlertType.ERROR );
						display.setCurrent (alert);
						// Returns without showing AddSighting, so the user stays on this form
						// after the alert to choose another name.
						return;
					}
						
					// One AddSighting is kept in Common and reused for every report, so resetView
					// clears it before it is shown for the new store.
					if (Common.addSighting == null)
						Common.addSighting = new AddSighting(display);
					
					Common.addSighting.resetView();
					Common.addSighting.recordStoreName = fileName; // Pass the record store name to the AddSighting screen.
					
					display.setCurrent(Common.addSighting); // Bring up the AddSighting screen.
					
					Common.log.log(Log.EXIT, Log.ADDREPORT_CA_NEXT, null);
				}
				catch (Exception e)
				{
					// Any failure from the record store calls lands here, and the exit log record
					// is still written.
					Alert alert = new Alert ("Error", "Error occured: " + e.getMessage(), null, AlertType.ERROR );
					
					try
					{
						// Closing may throw if no store was opened or it is already closed; that
						// is ignored so the alert is still shown.
						Common.tripLog.closeRecordStore();						
					}
					catch (Exception dum)
					{
					}
					
					display.setCurrent(alert);
					Common.log.log(Log.EXIT, Log.ADDREPORT_CA_NEXT, null);
				}				
			}
		}// if (command == next)
		else if (command == back)
		{
			// The form object stays in Common and Chirp reuses it, so the typed values are still
			// there the next time it is opened.
			display.setCurrent (Common.mainScreen);
		}
		else if (command == help)
		{
			if (Common.helpScreen == null)
				Common.helpScreen = new HelpScreen(display);
			
			// Passes this form as the second argument, where AddSighting and the main screen pass
			// Common.mainScreen.
			Common.helpScreen.showHelpScreen("help/AddReport", this);
		}
	}
	
	public void itemStateChanged(Item item) {

		// Changing the place or the date copies the place into saveAs. This replaces whatever name
		// was typed there. A place longer than saveAs allows is cut to its first 32 chars.
		if (item == place || item == date)
		{
			// For example, an 18-char place gives min(18, 32) = 18 and is copied whole.
			saveAs.setString(place.getString().substring(0, Math.min(place.getString().length(), saveAs.getMaxSize()))); // Set the name of the place:
		}
	}
}
