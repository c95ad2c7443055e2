/*
 * Starts the application and handles fatal errors. The static block loads version data, creates
 * the registry of threads that have an exception handler, and derives the database file name. Each
 * severeError and severeErrorDB variant builds a report with getLines, shows a message, offers to
 * save the report through save and saveDialog, and then exits with the error code as status;
 * severeErrorLocked only shows a message and exits. main installs the handler, creates and
 * initialises the database when its file is missing, rejects an unusable file, and opens the main
 * window.
 */
package de.jalnelio.client;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;

public class Launcher {

	/**
	 * Threads that already have the handler installed, so each thread gets it once.
	 */
	public static ArrayList<Thread> threads;
	public static final String DB_NAME;

	static {
		LicenceData.getVersionData();
		threads = new ArrayList<Thread>();
		// Spaces become underscores, e.g. an app name My App gives Standard_My_App.db, resolved
		// against the working directory.
		DB_NAME = "Standard_" + LicenceData.appName.replace(" ", "_") +".db";
	}
	
	public static void severeError(int errorCode) {

		String lines = getLines(errorCode, null);
		String text = Msg.getSevereError(errorCode);
		Component parent = null;
		// The dialog is anchored to the contract table only while the window is shown; otherwise
		// it has no parent and appears on its own.
		if (ClientWindow.frame != null && ClientWindow.frame.isVisible() &&
			ClientWindow.getContractTable() != null) parent = ClientWindow.getContractTable();
		JOptionPane.showMessageDialog(parent, text, "Fehler", JOptionPane.ERROR_MESSAGE);
		save(lines);
		// The process exit status equals the error code.
		System.exit(errorCode);
	}
	
	public static void severeError(int errorCode, Throwable t) {
		
		String lines = getLines(errorCode, t);
		String text = Msg.getSevereError(errorCode);
		Component parent = null;
		if (ClientWindow.frame != null && ClientWindow.frame.isVisible() &&
			ClientWindow.getContractTable() != null) parent = ClientWindow.getContractTable();	
		JOptionPane.showMessageDialog(parent, text, "Fehler", JOptionPane.ERROR_MESSAGE);
		save(lines);
		System.exit(errorCode);
	}
	
	public static void severeErrorDB(int errorCode) {
		
		String lines = getLines(errorCode, null);
		// Database errors use a fixed text and no parent window, because main can call this before
		// any window exists.
		String text = "Fehler beim Zugriff auf die Datenbank (Fehlercode " + errorCode + ").";	
		JOptionPane.showMessageDialog(null, text, "Fehler", JOptionPane.ERROR_MESSAGE);
		save(lines);
		System.exit(errorCode);
	}
	
	public static void severeErrorDBCreate(int errorCode, Throwable t) {
		
		String lines = getLines(errorCode, t);
		String text = "Fehler beim Erstellen der Datenbank (Fehlercode " + errorCode + ").";
		JOptionPane.showMessageDialog(null, text, "Fehler", JOptionPane.ERROR_MESSAGE);
		save(lines);
		System.exit(errorCode);
	}
	
	public static void severeErrorLocked() {
		
		String text = "Eine andere Instanz der Anwendung ist bereits aktiv.";
		JOptionPane.showMessageDialog(null, text, "Fehler", JOptionPane.ERROR_MESSAGE);
		// The exit status 231 is fixed and no report is offered.
		System.exit(231);
	}

	/**
	 * Returns a report header of name, version, build, timestamp and code, followed by at most
	 * three stack frames from this package.
	 */
	public static String getLines(int errorCode, Throwable t) {
		
		String lines = "";
		lines += LicenceData.appName + " (Version " + LicenceData.appVersion + " " + LicenceData.appBuild + ")\n";
		SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		String reportDate = sdf.format(new Date());
		lines += reportDate + " Fehlerbericht (Code=" + errorCode + ")\n";
		StackTraceElement[] st;
		if (t != null) {
			st = t.getStackTrace();
			lines += t.toString() + "\n";
		}
		else st = Thread.currentThread().getStackTrace();
		int count = 0;
		for (StackTraceElement e : st) {
			// Frames must contain jalnelio.client after position zero; frames of getLines,
			// severeError and the uncaught handler are skipped and not counted.
			if (e.toString().indexOf("jalnelio.client") > 0) {
				if (e.toString().contains("Launcher.getLines")) continue;
				if (e.toString().contains("Launcher.severeError")) continue;
				if (e.toString().contains("jalnelio.client.Launcher") && e.toString().contains("uncaughtException")) continue;
				// The package prefix and .java are removed, e.g.
				// de.jalnelio.client.ClientWindow.open(ClientWindow.java:88) becomes
				// ClientWindow.open(ClientWindow:88).
				lines += e.toString().substring(e.toString().indexOf("jalnelio.client.")).replace("jalnelio.client.", "").replace(".java", "") + "\n";
				count++;
			}
			// Checked after each frame, so scanning stops as soon as three frames are kept.
			if (count == 3) break;
		}
		return lines;
	}

	public static void save(String lines) {
		
		// Declining skips the file dialog; the calling severeError still exits afterwards.
		int option = JOptionPane.showConfirmDialog(ClientWindow.frame, Msg.get("Feherbericht speichern?"), "Speichern?", JOptionPane.YES_NO_OPTION);
		if (option == JOptionPane.YES_OPTION) {
			try {
				byte[] textBytes = lines.getBytes("UTF-8");
				// The report is saved as UTF-8 with prefix error_report and extension txt.
				saveDialog(textBytes, "error_report", "txt");
			} catch (UnsupportedEncodingException e) {
				severeError(295, e);
			}
		}
	}
	
	/**
	 * Uses the prefix export and discards whether the write happened.
	 */
	public static void saveDialog(byte[] bytes, String extension) {
		saveDialog(bytes, "export", extension);
	}
	
	/**
	 * Returns true only after writing; cancelling, a non-file path, an unwritable file or a
	 * declined overwrite return false, and an input/output failure exits with code 294.
	 */
	public static boolean saveDialog(byte[] bytes, String prefix, String extension) {
		
		try {
			JFileChooser exporter = new JFileChooser();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
			String dateString = format.format(new Date());
			File file = new File(prefix + "_" + dateString +"." + extension);
			exporter.setSelectedFile(file);
			int returnVal = exporter.showSaveDialog(ClientWindow.frame);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				file = exporter.getSelectedFile();
				Component parent = null;
				if (ClientWindow.frame != null && 
					ClientWindow.frame.isVisible() &&
					ClientWindow.getContractTable() != null) parent = ClientWindow.getContractTable();
				if(file.exists()){
					if(!file.isFile()){
						JOptionPane.showMessageDialog(parent, "Keine Datei.", "Fehler", JOptionPane.ERROR_MESSAGE);
						return false;
					} else if(!file.canWrite()){
						JOptionPane.showMessageDialog(parent, "Datei kann nicht beschrieben werden.", "Fehler", JOptionPane.ERROR_MESSAGE);
						return false;
					} else {
						int option = JOptionPane.showConfirmDialog(parent, Msg.get("Datei existiert. Überschreiben?"), "Überschreiben?", JOptionPane.YES_NO_OPTION);
						if (!(option == JOptionPane.YES_OPTION)) return false;
						FileUtils.writeByteArrayToFile(file, bytes);
					}
				} else {
					FileUtils.writeByteArrayToFile(file, bytes);
				}
				return true;
			}
		} catch (IOException e) {
			severeError(294, e);
		}
		return false;
	}
	
	/**
	 * Stacktrace
	 */
	
	public static void setUncaugthExeptionHandler() {
		
		// The handler is set per thread, so each thread needing it must call this; repeated calls
		// from one thread are ignored.
		if (threads.contains(Thread.currentThread())) return;
		threads.add(Thread.currentThread());
		Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
		    @Override
		    public void uncaughtException(Thread t, Throwable e) {
		    	// Any uncaught exception on a registered thread becomes fatal error 100.
		    	severeError(100, e);
		    }
		});
	}
	
	/* Launcher */
	
	public static void main(String[] args) {

		setUncaugthExeptionHandler();
		
		// Datenbank
		File db = new File(DB_NAME);
		// Only a missing file triggers creation, logging and initial data; an existing file is
		// used as it is.
		if (!db.exists()) {
			DatabaseUtils.create();
			DatabaseUtils.log("Datenbank erstellt");
			DatabaseUtils.init();
		}
		// A directory with the database name, or an unreadable file, exits with code 101.
		if (!db.canRead() || !db.isFile()) severeErrorDB(101);
		// Fenster starten
		DatabaseUtils.log("Anwendungsfenster wird geöffnet");
		new ClientWindow(null);
	}
}
