package com.fenririx.chirp.ui;

import com.fenririx.chirp.cs.Common;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Chirp once on MicroEmulator's headless phone and works its screens as a user's keys would.
 */
final class Phone {
	/** The phone's file system: file:///c/ is FILE_SYSTEM/c. */
	static final File FILE_SYSTEM = new File(System.getProperty("user.home"), ".microemulator/filesystem");

	static Chirp chirp;
	static Displayable shownAtStart;

	static synchronized void start() throws Exception {
		if (chirp != null)
			return;
		if (FILE_SYSTEM.exists()) {
			try (Stream<java.nio.file.Path> paths = Files.walk(FILE_SYSTEM.toPath())) {
				paths.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
			}
		}
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
				"--impl", "org.microemu.cldc.file.FileSystem", "com.fenririx.chirp.ui.Chirp"});
		chirp = (Chirp) MIDletBridge.getCurrentMIDlet();
		shownAtStart = waitFor(d -> true);
	}

	static Displayable current() {
		return chirp.getDisplay().getCurrent();
	}

	/** Waits until the phone shows a screen that passes the test, and returns it. */
	static Displayable waitFor(Predicate<Displayable> shown) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			Displayable d = current();
			if (d != null && shown.test(d))
				return d;
			Thread.sleep(10);
		}
		Displayable d = current();
		throw new AssertionError("Not shown; the phone shows " + (d == null ? null : d.getClass().getName() + " " + d.getTitle()));
	}

	static Displayable waitFor(Displayable screen) throws InterruptedException {
		return waitFor(d -> d == screen);
	}

	static Alert alert(String title) throws InterruptedException {
		return (Alert) waitFor(d -> d instanceof Alert && title.equals(d.getTitle()));
	}

	/** The command of that label that the listener holds. */
	static Command command(Object listener, String label) throws Exception {
		for (Class c = listener.getClass(); c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.getType() == Command.class) {
					field.setAccessible(true);
					Command command = (Command) field.get(listener);
					if (command != null && command.getLabel().equals(label))
						return command;
				}
			}
		}
		throw new AssertionError("No command " + label);
	}

	static void press(Displayable screen, String label) throws Exception {
		((CommandListener) screen).commandAction(command(screen, label), screen);
	}

	/** Picks an entry of the main menu. */
	static void menu(String entry) throws Exception {
		highlight(Common.mainScreen, entry);
		chirp.commandAction(List.SELECT_COMMAND, Common.mainScreen);
	}

	static void highlight(List list, String entry) {
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).equals(entry)) {
				list.setSelectedIndex(i, true);
				return;
			}
		}
		throw new AssertionError(entry + " is not listed");
	}

	static ArrayList<String> entries(List list) {
		ArrayList<String> entries = new ArrayList<>();
		for (int i = 0; i < list.size(); i++)
			entries.add(list.getString(i));
		return entries;
	}

	/** Fills in Add new report and presses Next; Add a sighting is shown for the new report. */
	static void addReport(String place, String name) throws Exception {
		menu("Add new report");
		AddNewReport form = (AddNewReport) waitFor(d -> d instanceof AddNewReport);
		((TextField) form.get(0)).setString(place);
		((TextField) form.get(2)).setString("Ann, Bo");
		((TextField) form.get(3)).setString(name);
		press(form, "Next");
		waitFor(Common.addSighting);
	}

	/** Searches on Add a sighting and picks the result; Add a sighting is shown again. */
	static void addSighting(String search, String result) throws Exception {
		AddSighting form = Common.addSighting;
		((TextField) form.get(0)).setString(search);
		form.commandAction(command(form, "Search"), form.get(1));
		List results = (List) waitFor(d -> d instanceof SearchResultScreen);
		highlight(results, result);
		((CommandListener) results).commandAction(List.SELECT_COMMAND, results);
		alert("Chirp");
	}

	/** Opens Manage reports and highlights the report. */
	static ManageReports manage(String report) throws Exception {
		menu("Manage reports");
		waitFor(Common.manageReports);
		highlight(Common.manageReports, report);
		return Common.manageReports;
	}

	/** A file of the phone's file system, e.g. c/a.txt. */
	static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(FILE_SYSTEM, path).toPath()));
	}

	static ArrayList<String> records(String store) throws Exception {
		ArrayList<String> records = new ArrayList<>();
		RecordStore rs = RecordStore.openRecordStore(store, false);
		RecordEnumeration e = rs.enumerateRecords(null, null, false);
		while (e.hasNextElement())
			records.add(new String(e.nextRecord()));
		rs.closeRecordStore();
		return records;
	}
}
