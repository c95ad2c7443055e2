/*
 * Checks the program's first start and a start whose database cannot be created. The first test
 * uses the program that Gui.start runs once in this JVM. The second runs the program in a JVM of
 * its own through ExitDriver, because that start is expected to end its JVM with exit value 102.
 */
package de.jalnelio.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class LauncherTest {

	@Test
	void firstStartCreatesDatabaseAndOpensMainWindow() throws Exception {
		Gui.start();

		assertTrue(new File("Standard_Vertragsverwaltung.db").isFile());
		assertEquals("true", DatabaseUtils.getOption("Id"));
		assertEquals("false", DatabaseUtils.getOption("Reference"));
		assertEquals("true", DatabaseUtils.getOption("Documents"));
		assertEquals("Vertragsverwaltung", Gui.edt(() -> ClientWindow.frame.getTitle()));
		assertEquals(4, Gui.edt(() -> ClientWindow.frame.getJMenuBar().getMenuCount()));

		List<String> headers = Gui.edt(() -> {
			JTable table = ClientWindow.getContractTable();
			List<String> names = new ArrayList<>();
			for (int i = 0; i < table.getColumnCount(); i++) {
				names.add(table.getColumnName(i));
			}
			return names;
		});
		assertEquals(List.of("Id", "Vertragspartner", "Vertragstyp", "Beginn", "Ende", "Termine", "Beträge", "Status", "Notiz", "Dokumente"), headers);
	}

	@Test
	void databaseInAMissingFolderEndsWithTheCreationError() throws Exception {
		File folder = new File("ohne-ordner");
		folder.mkdirs();
		File db = new File(folder, Launcher.DB_NAME);
		db.delete();
		// The database path is a symbolic link into a folder that does not exist, so creating the
		// file there fails.
		Files.createSymbolicLink(db.toPath(), Paths.get("fehlt", "vertraege.db"));
		// In the no mode each dialog of that start is answered with No; ended gives false if the
		// JVM still runs after a minute.
		Process process = ExitDriver.start(folder, "no");
		assertTrue(ExitDriver.ended(process));
		assertEquals(102, process.exitValue());
	}
}
