/*
 * Opens hilfe.html from the working directory in the system's default program, falling back to
 * xdg-open when the desktop cannot open files; each kind of failure reports its own error code,
 * and no window is created here.
 */
package de.jalnelio.client;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

/**
 * Oeffnet die Hilfe-Datei im Standardprogramm.
 */
public class HelpFrame {
	public HelpFrame() {
		Launcher.setUncaugthExeptionHandler();
		this.init();
	}

	public void init() {
		// eigentliches Oeffnen
		Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;

		if (desktop != null && desktop.isSupported(Desktop.Action.OPEN)) {
			try {
				desktop.open(new File("hilfe.html"));
			}
			catch (IOException e) {
				Launcher.severeError(316);
			}
		}
		else {
			// fuer Linux hoffnungsvoll mit 'xdg'
			try {
				// exec with one string splits the command at whitespace; waitFor blocks the caller
				// until xdg-open exits.
				Process process = Runtime.getRuntime().exec("xdg-open hilfe.html");
				int exitcode = process.waitFor();
				if (exitcode != 0) {
					Launcher.severeError(317);
				}
			}
			catch (IOException e) {
				Launcher.severeError(318);
			}
			catch (InterruptedException e) {
				Launcher.severeError(319);
			}
		}
	}
}
