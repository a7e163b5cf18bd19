/*
 * Starts the application and runs its main menu. startApp shows a four-entry implicit list kept in
 * Common.mainScreen, then makes sure the shared Log and Settings objects exist. Choosing an entry
 * creates the matching screen on first use, stores it in Common so it is reused, and shows it.
 * Other screens return to the menu through Common.mainScreen. The about form, Exit and Help are
 * handled in the same listener.
 */
package com.fenririx.chirp.ui;

import com.fenririx.chirp.cs.Common;
import com.fenririx.chirp.cs.Log;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Chirp extends MIDlet implements CommandListener {
	/**
	 * Obtained when the MIDlet is constructed and passed to every screen this class creates.
	 */
	private Display display = Display.getDisplay(this);
	
	// Commands.

	private Command exit;
	private Command back;
	private Command help;

	// Main Options.
	
	private static final int ADD_NEW_REPORT = 0;
	/**
	 * Selection indexes; they must match the order in which showMainScreen appends the entries.
	 */
	private static final int BROWSE_REPORTS = 1;
	private static final int SETTINGS = 2;
	private static final int ABOUT = 3;
	
	// Forms (Screens) of this app.
	private Form about = null;

	public Chirp() {
		// Exit and help sit on the main list and back sits on the about form; commandAction tells
		// them apart by object identity.
		back = new Command ("Back", Command.BACK, 1);
		exit = new Command ("Exit", Command.EXIT, 1);
		help = new Command ("Help", Command.HELP, 3);
	}
	
	private List showMainScreen() {
		// Builds the list only once, so later calls return the same list with its listener already
		// set.
		if (Common.mainScreen == null)
		{
			Common.mainScreen = new List ("Chirp", List.IMPLICIT);
			Common.mainScreen.append("Add new report", null); // Index = 0
			Common.mainScreen.append("Manage reports", null); // Index = 1
			Common.mainScreen.append("Settings", null); // Index = 2
			Common.mainScreen.append("About", null); // Index = 3
			
			Common.mainScreen.addCommand (exit);
			Common.mainScreen.addCommand(help);
			Common.mainScreen.setCommandListener (this);
		}

		 return Common.mainScreen;
	}
	
	private Displayable showAboutScreen() {
		Common.log.log (Log.ENTRY, Log.CHIRP_SHOWABOUTSCREEN, "");
		
		// Built on first request and kept in the about field, which commandAction also compares
		// against to handle its Back.
		if (about == null)
		{
			StringItem developedBy = new StringItem ("Developed By:", "Jane Doe");
			StringItem email = new StringItem("Email:", "chirp@maker.example", StringItem.HYPERLINK); // TODO: Set a custom font
			StringItem website = new StringItem("Website:", "http://www.maker.example/chirp", StringItem.HYPERLINK); // TODO: Set a custom font
			StringItem version = new StringItem("Version:", Common.CHIRP_VERSION);
			
			about = new Form ("About");
			about.append(developedBy);
			about.append(email);
			about.append(website);
			about.append(version);
			
			about.addCommand(back);
			about.setCommandListener (this);
		}
		
		Common.log.log (Log.EXIT, Log.CHIRP_SHOWABOUTSCREEN, "");
		return about;
	}

	protected void startApp() throws MIDletStateChangeException {
		// The menu is shown before Common.log is created. showMainScreen writes no log records,
		// and commandAction, which does, only runs on a later user selection.
		display.setCurrent(showMainScreen());
		
		// Instantiate the log object to be used across
		// in all redirections.
		if (Common.log == null)
			Common.log = new Log();
		
		// Settings is created here as well as lazily in commandAction, so it exists before the
		// menu is first used.
		if (Common.settingsScreen == null)
			Common.settingsScreen = new Settings (display);
			
		Common.log.log(Log.EXIT, Log.CHIRP_STARTAPP, "");
	}

	protected void pauseApp() {

	}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {

	}

	public void commandAction(Command command, Displayable displayable) {
		// An implicit list reports a choice as List.SELECT_COMMAND, so this branch covers every
		// menu entry.
		if (command == List.SELECT_COMMAND)
		{
			Common.log.log (Log.ENTRY, Log.CHIRP_CA_SELECT, String.valueOf(Common.mainScreen.getSelectedIndex()));

			// An index that matches no case, such as -1 when nothing is selected, changes no
			// screen but the exit record is still logged.
			switch (Common.mainScreen.getSelectedIndex()) {
			case ADD_NEW_REPORT:{
				if (Common.addNewReport == null)
					Common.addNewReport = new AddNewReport ("Add a new report", display);
	
				display.setCurrent (Common.addNewReport);
			}
			break;

			case BROWSE_REPORTS:
			{
				if (Common.manageReports == null)
					Common.manageReports = new ManageReports ("Manage Trip Reports", display);

				Common.manageReports.updateView(); // Update the view with the latest report.
				
				display.setCurrent(Common.manageReports);
			}
			break;
			
			case SETTINGS:
				{
					if (Common.settingsScreen == null)
						Common.settingsScreen = new Settings (display);

					display.setCurrent(Common.settingsScreen);
				}
				break;
	
			case ABOUT:
				display.setCurrent(showAboutScreen());
				break;
			}
			
			Common.log.log (Log.EXIT, Log.CHIRP_CA_SELECT, null);
		}
		
		// These are separate ifs rather than else-ifs; since the four commands are distinct
		// objects, each call matches at most one branch.
		if (displayable == about && command == back)
		{
			display.setCurrent(Common.mainScreen);
		}

		if (command == exit)
		{
			try {
				// The app calls its own destroyApp before notifyDestroyed, which tells the
				// platform the MIDlet has ended.
				destroyApp (true);
				this.notifyDestroyed();
			} catch (MIDletStateChangeException e) {
				e.printStackTrace();
			}
		}
		
		if (command == help)
		{
			if (Common.helpScreen == null)
				Common.helpScreen = new HelpScreen (display);
			
			// Help from the menu is given Common.mainScreen to go back to.
			Common.helpScreen.showHelpScreen("help/MainScreen", Common.mainScreen);
		}
	}
	
	public Display getDisplay () {
		return display;
	}
}
