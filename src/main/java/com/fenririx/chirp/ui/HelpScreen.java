package com.fenririx.chirp.ui;

import com.fenririx.chirp.cs.Common;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.StringItem;

/**
 * Help screen. Has generic code to read a help file
 * and display text.
 */
public class HelpScreen extends Form implements CommandListener {
	/**
	 * Text field to display help contents
	 */
	private StringItem helpTextField = null;
	/**
	 * Display instance for focus switching
	 */
	private Display display = null;
	
	/**
	 * Close the help section
	 */
	private Command close = new Command("Close", Command.OK , 1);
	
	/**
	 * Screen to return to once user closes help screen
	 */
	private Screen returnScreen = null;
	
	private Vector stringItemPool = new Vector();
	
	/** 
	 * Initialize a help screen.
	 * @param display
	 */
	public HelpScreen(Display display) {
		super("Help");
		
		this.display = display;
		helpTextField = new StringItem("Help", null);
		this.append(helpTextField);
		this.addCommand(close);
		this.setCommandListener(this);
		
	}
	
	/**
	 * Displays a given help file. 
	 * File name should be path relative to the jar root.
	 * @param helpFile
	 * @param returnScreen
	 */
	public void showHelpScreen(String helpFile, Screen returnScreen) {
		// The form is shown before the file is read, so an error alert appears over it.
		display.setCurrent(this);
		this.returnScreen = returnScreen;
		
		// A missing resource yields a null stream. The first read then throws the
		// NullPointerException that is reported as a missing help file.
		InputStream is = Common.class.getResourceAsStream("/"+helpFile);
		String temp = "";
		int c;
		try {
			// Get the heading of the help screen
			while ((c = is.read()) != Common.CR && c != -1) {
				// Each byte becomes one char, so only single-byte text shows as written.
				temp += (char) c;
			}
			helpTextField.setLabel(temp);
			temp = "";
			
			// Get the actual text
			while ((c = is.read()) != -1) {
				temp += (char) c;
			}
			helpTextField.setText(temp);
			is.close();
		} catch (NullPointerException npe) {
			npe.printStackTrace();
			Alert a = new Alert("Error occured",
					"Unable to find help file " + helpFile, null, AlertType.ERROR);
			display.setCurrent(a);
		} catch (Exception e) {
			e.printStackTrace();
			Alert a = new Alert("Error occured", e.toString(), null, AlertType.ERROR);
			display.setCurrent(a);
		}		
	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public void commandAction(Command c, Displayable d) {
		if (c == close) {
			// returnScreen is null until showHelpScreen has run.
			display.setCurrent(returnScreen);
		}
	}
}
