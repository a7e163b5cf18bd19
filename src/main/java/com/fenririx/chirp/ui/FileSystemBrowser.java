package com.fenririx.chirp.ui;

import com.fenririx.chirp.cs.FileBrowserCallback;

import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * A basic File system browser for Chirp. 
 */
public class FileSystemBrowser extends List implements CommandListener {
	/**
	 * Back command
	 */
	private Command back = new Command("Back", Command.BACK, 3);
	
	/**
	 * Save in the selected location
	 */
	private Command saveHere = new Command("Save here", Command.OK, 2);
	
	/**
	 * Go to folder
	 */
	private Command open = new Command("Open", Command.OK, 1);
	
	/**
	 * Control transfers to this screen
	 * upon clicking the back key
	 */
	private Displayable returnScreen = null;

	
	private Display display = null;
	/**
	 * Current directory listing
	 */
	private Enumeration dirList = null;
	
	/**
	 * Current file path that is selected
	 */
	public String filePath = "file:///";
	
	public static final int EXPORT_AS_HTML = 0;
	public static final int EXPORT_AS_TEXT = 1;

	private FileBrowserCallback fbcb = null;

	/**
	 * Intitialize the file system browser
	 * @param title
	 * @param display
	 * @param returnScreen
	 * @param callBack
	 */
	public FileSystemBrowser(String title, Display display, Displayable returnScreen, FileBrowserCallback callBack) {
		super(title, List.IMPLICIT);
		
		this.display = display;
		
		// Without the FileConnection API this property is null. The alert is shown, but
		// construction still goes on.
		if (System.getProperty("microedition.io.file.FileConnection.version") == null) {
            Alert a = new Alert("File system not supported",
                    "File system not supported on your phone",
                    null, AlertType.ERROR);
            display.setCurrent(a);
		}

		this.returnScreen = returnScreen;
		fbcb = callBack;
		
		this.addCommand(back);
		this.addCommand(saveHere);
		this.setCommandListener(this);
		// The select key sends open, so picking an entry always navigates. Saving needs the
		// separate Save here command.
		this.setSelectCommand(open);
		
		dirList = FileSystemRegistry.listRoots();
		
		while (dirList.hasMoreElements()) {
			this.append((String) dirList.nextElement(), null);
		}
	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public void commandAction(Command c, Displayable d) {
		if (c == back) {
			display.setCurrent(returnScreen);
			return;
		} else if (c == saveHere || c == open) {
			// An entry that cannot be listed, such as a file, leaves the browser in this folder.
			String listedPath = filePath;
			try {
				// Determine if the "../" got selected
				boolean oneLevelUpSelected = this.getSelectedIndex() == 0 && !filePath.equalsIgnoreCase("file:///");
				
				// Save here passes the folder being listed plus the highlighted entry, and stays in
				// that folder. On "../" it only moves up.
				if (c == saveHere && !oneLevelUpSelected) {
					fbcb.fileBrowserCallback(filePath + this.getString(this.getSelectedIndex()));
					return;
				} 
				
				if (oneLevelUpSelected) {
					if (filePath.endsWith("/")) {
						filePath = filePath.substring(0, filePath.length() - 1);
					}
					filePath = filePath.substring(0, filePath.lastIndexOf('/') + 1);
				} else {
					filePath = filePath + this.getString(this.getSelectedIndex());
				}
				System.out.println(filePath);
				
				// Update the enumeration. The old entries are cleared once the new ones are read.
				if (filePath.equalsIgnoreCase("file:///")) {
					dirList = FileSystemRegistry.listRoots();
					this.deleteAll();
				} else {
					FileConnection fc = (FileConnection) Connector.open(filePath);
					try {
						dirList = fc.list();
					} finally {
						fc.close();
					}
					this.deleteAll();
					// Added first so it stays at index 0.
					this.append("../", null);
				}
				
				while (dirList.hasMoreElements()) {
					this.append((String) dirList.nextElement(), null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Alert a = new Alert(this.filePath, e.getMessage(), null, AlertType.ERROR);
				filePath = listedPath;
				display.setCurrent(a);
			}
		}
	}
	
	/**
	 * Make this screen visible and switch focus
	 */
	public void show() {
		// The next selection is resolved from the roots again.
		filePath = "file:///";
		display.setCurrent(this);
	}
}
