package de.jalnelio.client;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Starts the program in a JVM of its own and ends it as a user does: "exit" clicks Anwendung →
 * Beenden, "close" closes the main window, "no" answers each dialog of the start with No.
 */
final class ExitDriver {

	/** Runs this driver with the way given, in the folder as working directory. */
	static Process start(File folder, String way) throws IOException {
		return new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), ExitDriver.class.getName(), way)
				.directory(folder).inheritIO().start();
	}

	/** Waits up to a minute for the driver's end, and ends it if it hangs. */
	static boolean ended(Process process) throws InterruptedException {
		boolean ended = process.waitFor(60, TimeUnit.SECONDS);
		process.destroyForcibly();
		return ended;
	}

	public static void main(String[] args) throws Exception {
		if (args[0].equals("no")) {
			// A dialog is answered only when it was already shown a round before. Answered at once,
			// a modal dialog shown from the main thread can close before its wait begins, and the
			// wait never ends.
			Thread answer = new Thread(() -> {
				JOptionPane seen = null;
				while (true) {
					for (Window window : Window.getWindows()) {
						JOptionPane pane = window.isShowing() ? Gui.find(window, JOptionPane.class, null) : null;
						if (pane != null && pane == seen) {
							SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.NO_OPTION));
						} else if (pane != null) {
							seen = pane;
						}
					}
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						return;
					}
				}
			});
			answer.setDaemon(true);
			answer.start();
		}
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
