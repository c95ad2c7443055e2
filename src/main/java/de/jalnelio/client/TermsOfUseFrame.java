/*
 * Opens nutzungsbedingungen.html, resolved against the working directory, with the desktop's
 * default handler. Without that it runs xdg-open. Each failure calls severeError with its own
 * code.
 */
package de.jalnelio.client;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

public class TermsOfUseFrame {
	public TermsOfUseFrame() {
		Launcher.setUncaugthExeptionHandler();
		init();
	}
	
	public void init() {
		Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
		if(desktop!=null && desktop.isSupported(Desktop.Action.OPEN)) {
		    try {
				desktop.open(new File("nutzungsbedingungen.html"));
			} catch (IOException e) {
				Launcher.severeError(320);
			}
		} else {
			try {
	            Process process = Runtime.getRuntime().exec("xdg-open nutzungsbedingungen.html");
	            // waitFor blocks until xdg-open exits; a nonzero exit is reported with code 321.
	            int exitcode = process.waitFor();
	            if(exitcode!=0) Launcher.severeError(321);
	        } catch (IOException e) {
	        	Launcher.severeError(322);
	        } catch (InterruptedException e) {
	        	Launcher.severeError(323);
	        }
		}
	}
}
