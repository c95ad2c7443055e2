/*
 * Checks the main window's menu actions other than contract editing: the licence window, the demo
 * version notice, the help and terms pages, and ending the program. Each test starts from
 * Gui.reset, reaches Swing components on the event thread through Gui.edt and closes message boxes
 * through Gui.ok or Gui.answer.
 */
package de.jalnelio.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ApplicationJobsTest {

	@BeforeEach
	void reset() throws Exception {
		Gui.reset();
	}

	static void type(Window window, String field, String text) {
		Gui.edt(() -> Gui.find(window, JTextField.class, field).setText(text));
	}

	static boolean editable(Window window, String field) {
		return Gui.edt(() -> Gui.find(window, JTextField.class, field).isEditable());
	}

	@Test
	void licenceCodeUnlocksFieldsButWrongDataIsRefused() throws Exception {
		Gui.click(MenuBar.full);
		Window window = Gui.window("Vertragsverwaltung - Vollversion freischalten");
		// A licence text this short leaves the name fields locked and save disabled; with a
		// leading 1 and 32 hex characters only the company field opens, with a leading 2 the name
		// fields open too.
		type(window, "licence", "2abc");
		assertFalse(editable(window, "fistname"));
		assertFalse(Gui.edt(() -> Gui.button(window, "save").isEnabled()));

		type(window, "licence", "1" + "0123456789abcdef".repeat(2));
		assertTrue(editable(window, "company"));
		assertFalse(editable(window, "fistname"));

		type(window, "licence", "2" + "0123456789abcdef".repeat(2));
		assertTrue(editable(window, "fistname"));
		assertTrue(editable(window, "lastname"));
		type(window, "fistname", "Erika");
		type(window, "lastname", "Mustermann");
		// Saving the filled form is refused with a message; no licence is stored and the contract
		// limit stays at 10.
		Gui.click(Gui.button(window, "save"));
		assertEquals("Die Angaben sind nicht gültig.", Gui.ok());
		assertEquals(0, LicenceData.count());
		assertEquals(10, ClientWindow.limit);

		// The message box appears while setText runs, so the change is posted with invokeLater
		// instead of waiting on it, and Gui.ok then closes the box; afterwards the company field
		// is locked again.
		SwingUtilities.invokeLater(() -> Gui.find(window, JTextField.class, "licence").setText("3" + "0123456789abcdef".repeat(2)));
		assertEquals("Die Angaben sind nicht gültig.", Gui.ok());
		assertFalse(editable(window, "company"));
	}

	@Test
	void demoVersionWindowShowsNameAndVersion() throws Exception {
		Gui.click(MenuBar.demoversion);
		Window window = Gui.window("Vertragsverwaltung - Demoversion");
		List<String> labels = new ArrayList<>();
		for (JLabel label : EditorJobsTest.all(window, JLabel.class)) {
			labels.add(label.getText());
		}
		assertEquals(List.of("Vertragsverwaltung (Version 1.0)", "Demoversion"), labels);
	}

	@Test
	void helpAndTermsAreHandedToTheDefaultProgram() throws Exception {
		File opened = new File("opened.txt");
		for (String page : new String[] { "hilfe.html", "nutzungsbedingungen.html" }) {
			// Each page is copied from two folders up into the working folder, and opened.txt is
			// deleted first so the wait only ends on a fresh write naming that page's absolute
			// path; the short sleep lets the writer finish after the file appears.
			Files.copy(new File("../../" + page).toPath(), new File(page).toPath(), StandardCopyOption.REPLACE_EXISTING);
			opened.delete();
			Gui.click(page.equals("hilfe.html") ? MenuBar.help : MenuBar.termsofuse);
			Gui.waitFor(page, () -> opened.exists());
			Thread.sleep(200);
			assertEquals(new File(page).getAbsolutePath(), Files.readString(opened.toPath()).trim());
		}
	}

	@Test
	void openEditorKeepsTheProgramFromEnding() throws Exception {
		Gui.click(MenuBar.newcontract);
		Window editor = Gui.window("Vertragsverwaltung - Bearbeiten");
		// With an editor open, Exit has no effect and closing the main window asks first;
		// answering No keeps both windows showing.
		Gui.click(MenuBar.exit);
		Gui.idle();
		assertTrue(ClientWindow.frame.isShowing());

		SwingUtilities.invokeLater(() -> ClientWindow.frame.dispatchEvent(
				new java.awt.event.WindowEvent(ClientWindow.frame, java.awt.event.WindowEvent.WINDOW_CLOSING)));
		assertTrue(Gui.answer(JOptionPane.NO_OPTION).startsWith("Es gibt offene Bearbeitungsfenster."));
		assertTrue(ClientWindow.frame.isShowing());
		assertTrue(editor.isShowing());
	}

	@Test
	void exitAndClosingEndTheProgram() throws Exception {
		for (String way : new String[] { "exit", "close" }) {
			File folder = new File(way);
			folder.mkdirs();
			// Each way runs the program in its own process with a fresh folder and no database
			// file, and must end with exit code 0.
			new File(folder, Launcher.DB_NAME).delete();
			Process process = ExitDriver.start(folder, way);
			assertTrue(ExitDriver.ended(process), way);
			assertEquals(0, process.exitValue(), way);
		}
	}
}
