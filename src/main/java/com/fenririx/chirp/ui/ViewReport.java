package com.fenririx.chirp.ui;

import com.fenririx.chirp.cs.Common;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class ViewReport extends List implements CommandListener
{
	private Display display = null;
	private String fileName = null;
	private Command back = new Command("Back", Command.BACK, 1);
	private Command delete = new Command("Delete Selected", Command.OK, 2);
	private Command addMore = new Command("Add sightings", Command.OK, 1);
	
	private Vector recordIDs = null;
	
	/**
	 * Constructor
	 * @param title
	 * @param disp
	 */
	public ViewReport (String title, Display disp)
	{
		// MULTIPLE lets several sightings be marked and deleted together.
		super(title, List.MULTIPLE);
		this.display = disp;
		this.fileName = title;
		this.addCommand(back);
		this.addCommand(addMore);
		this.addCommand(delete);
		this.setCommandListener(this);
	} // of ViewReport(String, Display)

	public void commandAction(Command c, Displayable d)
	{
		if (c == back)
		{
			display.setCurrent(Common.manageReports);
		}
		else if (c == addMore)
		{
			if (Common.addSighting == null)
			{
				Common.addSighting = new AddSighting(display);
			}
			
			// The shared AddSighting form is pointed at this report's record store before it is
			// shown.
			Common.addSighting.recordStoreName = this.fileName;
			display.setCurrent(Common.addSighting);
		}
		else if (c == delete)
		{
			// Delete selected items
			try
			{
				for (int i = 0; i < this.size(); i++)
				{
					if (isSelected(i))
					{
						Common.tripLog = RecordStore.openRecordStore(this.fileName, false);
						// recordIDs holds one ID per list item in the same order, so index i maps
						// item i to its record.
						Common.tripLog.deleteRecord(((Integer)recordIDs.elementAt(i)).intValue());
						Common.tripLog.closeRecordStore();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Alert alert = new Alert("Unable to delete", "Unable to delete record", null, AlertType.ERROR);
				
				try
				{
					// Close failures are ignored so the error alert is still shown.
					Common.tripLog.closeRecordStore();
				}
				catch (Exception e2)
				{
				}
				display.setCurrent(alert);
			}
			
			// Bring up view
			updateView(fileName);
		} // of if... else if ...
	} // of commandAction(Command, Displayable)
	
	/**
	 * Updates the List from the file associated with it
	 *
	 */
	public void updateView(String reportName)
	{
		try
		{
			this.deleteAll();
			
			int count = 0;
			this.fileName = reportName;
			
			Common.tripLog = RecordStore.openRecordStore(fileName, false);
			RecordEnumeration listOfSightings = Common.tripLog.enumerateRecords(null, null, false);
			
			// With four records or fewer nothing is listed; the list is already cleared, the
			// previous report's ticker goes and the store is closed again.
			if (listOfSightings.numRecords() <= Common.HEADER_FIELD_COUNT)
			{
				this.setTicker(null);
				this.setTitle(fileName);
				Common.tripLog.closeRecordStore();
				return;
			}
			else
			{
				recordIDs = new Vector();
				String record = null;
				String tickerText = new String();
				
				while (listOfSightings.hasNextElement())
				{
					recordIDs.addElement(new Integer(listOfSightings.nextRecordId()));
				}
				
				// The second pass reads records in the same order the IDs were collected, which
				// keeps both sequences aligned.
				listOfSightings.reset();
				
				while (listOfSightings.hasNextElement())
				{
					record = new String(listOfSightings.nextRecord());
					if (Common.isHeader(record))
					{
						// Header records are not listed; they go to the ticker
						recordIDs.removeElementAt(count--);
						
						// The field-count header is left out of the ticker.
						if (!record.startsWith(Common.HDR_HEADER_COUNT))
							tickerText += record + "\n";
					}
					else
					{
						// Record is not a Header
						this.append(record, null);
					}
					
					count++;
				}
				
				System.out.println(tickerText);
				
				for (int i = 0; i < recordIDs.size(); i++)
				{
					System.out.println(recordIDs.elementAt(i));
				}
				
				this.setTicker(new Ticker(tickerText));
				this.setTitle(fileName);
				
				listOfSightings.destroy();				
				Common.tripLog.closeRecordStore();
			} // of if (logfile has > 4 records)...else{}
		} // of try{}
		catch (Exception e)
		{
			e.printStackTrace();
			Alert alert = new Alert("Error while viewing.", e.getMessage(), null, AlertType.ERROR);
			
			try
			{
				// Close failures are ignored so the error alert is still shown.
				Common.tripLog.closeRecordStore();
			}
			catch (Exception e2)
			{
			}
			display.setCurrent(alert);
			return;
		} // of catch(Exception)
	} // of updateView(String)
} // of class ViewReport
