package de.jalnelio.client;

import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

/**
 * Starts the program in a JVM of its own and ends it as a user does: "exit" clicks Anwendung →
 * Beenden, "close" closes the main window.
 */
final class ExitDriver {

	public static void main(String[] args) throws Exception {
		Launcher.main(new String[0]);
		SwingUtilities.invokeAndWait(() -> {
			if (args[0].equals("exit")) {
				MenuBar.exit.doClick();
			} else {
				ClientWindow.frame.dispatchEvent(new WindowEvent(ClientWindow.frame, WindowEvent.WINDOW_CLOSING));
			}
		});
	}
}
