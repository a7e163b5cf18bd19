package com.fenririx.chirp.ui;

import com.fenririx.chirp.cs.Common;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

/**
 * Searches the chosen checklist and hands the matches to SearchResultScreen, which writes to
 * recordStoreName.
 */
public class AddSighting extends Form  implements CommandListener, ItemCommandListener {

	Display display = null;
	
	// GUI Elements.
	private TextField birdName = new TextField ("Bird's name", "", 75, TextField.INITIAL_CAPS_SENTENCE);
	private SearchResultScreen searchResultWindow = null;
	private Ticker ticker = new Ticker ("Type any few chars of a bird's name to search");
	
	private Command search = new Command ("Search", Command.OK, 1);
	private Command done = new Command ("Done", Command.BACK, 2);
	/**
	 * Help has BACK type with the lowest priority here.
	 */
	private Command help = new Command ("Help", Command.BACK, 9);
	
	private StringItem searchStrItem = new StringItem ("", "Search", Item.BUTTON); 

	/**
	 * Name of the recordstore where this form should be writing the sightings to.<p>
	 * Note: This recordstore should already be created and is unique.
	 */
	public String recordStoreName = "";
	
	public AddSighting(Display disp) {
		super(Common.ADD_SIGHTING_TITLE);
		
		display = disp;
		
		append (birdName);
		
		setTicker (ticker);
		
		addCommand (done);
		addCommand (help);
		// The phone may not let the Search button take focus, so Search is a form command too.
		addCommand (search);
		
		append (searchStrItem);
		// Pressing the Search button goes to the item command handler below.
		searchStrItem.setDefaultCommand (search);
		searchStrItem.setItemCommandListener (this);
		
		setCommandListener (this);
	}

	/**
	 * 
	 * @see javax.microedition.lcdui.CommandListener#commandAction(Command, Displayable)
	 */
	public void commandAction(Command c, Displayable d) {
		try {
			if (c == search)
			{
				if (searchResultWindow == null)
					searchResultWindow = new SearchResultScreen(display);
				
				searchResultWindow.setTitle("Search Result for " + birdName.getString());
				// The name must be set before the results are shown so that a chosen bird goes to
				// the right store.
				searchResultWindow.recordStoreName = recordStoreName; // Pass the record store name to the search results.

				// A failure here is shown as an alert by the catch below, before the results
				// screen is displayed.
				Vector searchResult = Common.findBirdsContaining (birdName.getString());
				// Results from the previous search are cleared.
				searchResultWindow.deleteAll();
				display.setCurrent (searchResultWindow);
				
				for (int i=0; i<searchResult.size(); i++)
				{
					searchResultWindow.append ((String) searchResult.elementAt(i), null);
				}
	
				// The typed name itself is always offered as the last choice.
				searchResultWindow.append (birdName.getString() , null);
			}
			

			// These are separate ifs, not else-ifs; each command matches only one of them.
			if (c == done)
			{
				display.setCurrent (Common.mainScreen);
			}

			if (c == help)
			{
				if (Common.helpScreen == null)
					Common.helpScreen = new HelpScreen(display);
				
				// Leaving help returns to the main screen, not to this form.
				Common.helpScreen.showHelpScreen("help/AddSightings",Common.mainScreen);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			Alert alert = new Alert ("Error occured.", ex.getMessage(), null, AlertType.ERROR );

			try
			{
				// This closes whichever store tripLog holds; a failure to close is ignored.
				Common.tripLog.closeRecordStore();						
			}
			catch (Exception dum)
			{
			}
			display.setCurrent (alert);
		}
	}
	
	/**
	 * This should be called before showing this view.
	 */
	public void resetView ()
	{
		birdName.setString (""); // Empty the string.
		display.setCurrentItem(birdName); // Set the focus on the editable field.
	}
	
	/**
	 * @see javax.microedition.lcdui.ItemCommandListener#commandAction(Command, Item)
	 */
	public void commandAction(Command c, Item item) {
		// Any item command runs a search. The displayable passed in is unused and may still be
		// null.
		commandAction (search, searchResultWindow);
	}
}
