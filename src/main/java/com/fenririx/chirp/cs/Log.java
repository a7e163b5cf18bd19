package com.fenririx.chirp.cs;

import javax.microedition.rms.RecordStore;

/**
 * This class is used to log actions performed in the application into a recordstore on the 
 * phone's memory. This is used for logging or debugging problems that may occur while the user 
 * is using the application.<br>
 * For each entry in the log we maintain some initial parameters:
 *  1. Entry number, exit number, log information.
 *  2. Functionality. eg: (Settings, AddReport etc.)
 *  3. Where in which section of that functionality.
 *  4. Additional information.
 */
public class Log {
	/**
	 * The type char written right after the two-char entry number in each record.
	 */
	public static char ENTRY = 'E';
	public static char EXIT = 'X';
	public static char LOG = 'L';
	public static char EXCEPTION = 'Z';
	
	// Following entries are "Section" identifiers.
	// Chirp.java
	public final static char[] CHIRP_STARTAPP = {'A', 'A'};
	public final static char[] CHIRP_SHOWABOUTSCREEN = {'A', 'B'};
	public final static char[] CHIRP_CA_SELECT = {'A', 'C'};
	
	// Settings.java
	public final static char[] SETTINGS_SETTINGS = {'S', 'A'};
	public final static char[] SETTINGS_CA_SAVE = {'S', 'B'};
	public final static char[] SETTINGS_CA_BACK = {'S', 'C'};
	public final static char[] SETTINGS_DOSAVE = {'S', 'D'};
	public final static char[] SETTINGS_CA_VIEWLOG = {'S', 'E'};
	
	// LogViewer.java
	public final static char[] LOGVIEWER_LOGVIEWER = {'L', 'A'};
	public final static char[] LOGVIEWER_CA_CLOSE = {'L', 'B'};
	public final static char[] LOGVIEWER_SHOW = {'L', 'C'};
	
	// AddNewReport.java
	public final static char[] ADDREPORT_ADDREPORT = {'R', 'A'};
	public final static char[] ADDREPORT_CA_NEXT = {'R', 'B'};	
	
	/**
	 * This counter runs "AA", "AB" … "AZ", then "BA". It is per Log instance and restarts at each
	 * new instance.
	 */
	private char[] logEntryNumber = {'A', 'A'};	
	
	public boolean logEnabled = false;
	
	public void log (char logType, char[] fid, String text)
	{
		// Logging is off by default, and nothing is printed or stored while it is off.
		if (logEnabled == false)
			return;
		
        String sDataToLog = "";
        // Record layout: entry number, type, section, then the optional text. For example "AB" +
        // 'E' + "RA" gives "ABERA".
        try {
        	// 1. Log the log entry number.
        	sDataToLog += String.valueOf (logEntryNumber); // Log entry for this comand.

        	// 2. Log what the log message is.
        	sDataToLog += logType;

        	// 3. Log the Program Name and function name.
        	sDataToLog += String.valueOf (fid);

        	// 4. Log the miscellaneous text message (if any).
        	if (text != null)
        		sDataToLog += text;
        	
        	System.out.println (sDataToLog);
        	
        	// 5. Finally deposit the data in the RecordStore.
        	RecordStore rs = RecordStore.openRecordStore (Common.LOG_RECORDSTORE, true);
        	
        	// The length passed is the byte count, so text with multi-byte characters is stored
        	// whole.
        	rs.addRecord (sDataToLog.getBytes(), 0, sDataToLog.getBytes().length);
        	rs.closeRecordStore();
        	
        	// The counter advances only after the record is stored. Any failure is silently
        	// ignored and leaves the counter unchanged.
        	if (logEntryNumber[1] == 'Z')
        	{
        		logEntryNumber[0] += 1;
        		logEntryNumber[1] = 'A';
        	}
        	else
        		logEntryNumber[1] += 1;
        }
        catch (Exception ex)
        {
        }
    }	
}
