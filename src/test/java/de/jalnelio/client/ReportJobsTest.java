/*
 * Produces the program's PDF reports, which are the amount sum, the contract history, the deleted
 * contracts and the log, and checks their text. Each test starts from an empty database through
 * Gui.reset. period sets the date filter of the main window. report runs a menu item, picks the
 * output file, waits until the file is written and returns its text. The sum, deleted-contract and
 * log reports first refuse to run without a complete period, which the tests check before setting
 * one.
 */
package de.jalnelio.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.math.BigDecimal;
import java.sql.Date;
import java.time.LocalDate;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ReportJobsTest {

	@BeforeEach
	void reset() throws Exception {
		Gui.reset();
	}

	static void period(LocalDate from, LocalDate to) {
		// The filter fields are Swing components, so they are set on the event thread.
		Gui.edt(() -> {
			ClientWindow.from.setDate(from);
			ClientWindow.to.setDate(to);
		});
	}

	static String report(javax.swing.JMenuItem item, String name) throws Exception {
		// target deletes any old file first, so waiting for a non-empty file ends only once this
		// report is written.
		File pdf = ImportExportJobsTest.target(name);
		Gui.click(item);
		Gui.choose(pdf);
		Gui.waitFor("PDF", () -> pdf.length() > 0);
		return ImportExportJobsTest.pdfText(pdf);
	}

	static void amount(int contractId, String date, String amount, int repeat, String label) {
		ContractDateRow row = new ContractDateRow();
		row.setContractId(contractId);
		row.setDate(Date.valueOf(date));
		row.setAmount(new BigDecimal(amount));
		row.setRepeatNumber(repeat);
		// Every amount gets the unit at index 2, and with repeat 1 the sum test expects it once
		// each month.
		row.setRepeatUnit(ContractDateRow.REPEAT_UNITS[2]);
		row.setLabel(label);
		row.insert();
	}

	@Test
	void amountSumExpandsRepetitionsOfTheFilteredContracts() throws Exception {
		Gui.click(MenuBar.sums);
		assertEquals("Bitte Zeitraum vollständig angeben.", Gui.ok());
		// A start after the end is refused with a message of its own, apart from the
		// missing-period one.
		period(LocalDate.of(2026, 3, 31), LocalDate.of(2026, 1, 1));
		Gui.click(MenuBar.sums);
		assertEquals("Ungültiger Zeitraum.", Gui.ok());

		int rent = Gui.contract("Vermieter", "Mietvertrag", null, null, "laufend");
		int other = Gui.contract("Bank", "Dienstvertrag", null, null, "laufend");
		amount(rent, "2026-01-15", "100.00", 1, "Miete");
		amount(rent, "2026-05-01", "999.00", 0, "später");
		amount(other, "2026-02-01", "50.00", 0, "Gebühr");
		// Filtering on Vermieter leaves out the Bank contract, so its Gebühr must not be summed.
		Gui.edt(() -> ClientWindow.bpartnerCombo.setSelectedItem("Vermieter"));
		period(LocalDate.of(2026, 1, 1), LocalDate.of(2026, 3, 31));

		String text = report(MenuBar.sums, "summe.pdf");
		assertTrue(text.contains("Beträge im Zeitraum 2026-01-01 bis 2026-03-31"), text);
		assertTrue(text.contains("2026-01-15"), text);
		assertTrue(text.contains("2026-02-15"), text);
		assertTrue(text.contains("2026-03-15"), text);
		assertFalse(text.contains("Gebühr"), text);
		assertFalse(text.contains("später"), text);
		// Within 2026-01-01 to 2026-03-31 the monthly 100.00 from January 15 falls on Jan 15, Feb
		// 15 and Mar 15, which gives 300,00 €, while the 999.00 of May 1 lies outside; (?s) lets
		// .* run across line breaks.
		assertTrue(text.matches("(?s).*Summe +300,00 €.*"), text);
	}

	@Test
	void historyListsEveryArchivedVersion() throws Exception {
		int id = Gui.contract("Bank", "Dienstvertrag", null, null, "laufend");
		ContractRow row = ContractRow.read(id);
		row.setNote("erste Fassung");
		// Two updates are expected to leave two archived versions; the table is refreshed because
		// these writes bypass the window.
		row.update();
		row.setNote("zweite Fassung");
		row.update();
		Gui.edt(ClientWindow::refreshTable);

		Gui.select(0);
		String text = report(MenuBar.history, "verlauf.pdf");
		assertTrue(text.contains("Vertrag #" + id), text);
		// Splitting on Archiviert gives one more part than there are occurrences, so 3 parts mean
		// 2 archived versions.
		assertEquals(3, text.split("Archiviert").length, text);
		assertTrue(text.contains("erste Fassung"), text);
		assertFalse(text.contains("\uFFFD"), text);
	}

	@Test
	void deletedContractsOfThePeriodWithTheirVersions() throws Exception {
		int deleted = Gui.contract("Alt", "Mietvertrag", null, null, "gekündigt");
		Gui.contract("Neu", "Mietvertrag", null, null, "laufend");
		Gui.select(0);
		Gui.click(MenuBar.delete);
		Gui.answer(JOptionPane.YES_OPTION);
		// The deletion runs after the dialog is answered, so the test waits for the table to
		// shrink to one row.
		Gui.waitFor("gelöscht", () -> Gui.rows() == 1);

		Gui.click(MenuBar.historyd);
		assertEquals("Bitte Zeitraum vollständig angeben.", Gui.ok());
		// The deletion happened today, so a period of today alone must include it.
		period(LocalDate.now(), LocalDate.now());
		String text = report(MenuBar.historyd, "geloescht.pdf");
		assertTrue(text.contains("Vertrag #" + deleted), text);
		assertTrue(text.contains("Alt"), text);
		assertFalse(text.contains("Neu"), text);
		assertFalse(text.contains("\uFFFD"), text);
	}

	@Test
	void logReportListsTheLoggedEvents() throws Exception {
		Gui.click(MenuBar.logs);
		assertEquals("Bitte Zeitraum vollständig angeben.", Gui.ok());

		Gui.click(MenuBar.newcontract);
		Window editor = Gui.window("Vertragsverwaltung - Bearbeiten");
		Gui.edt(() -> Gui.find(editor, JComboBox.class, "Vertragspartner").setSelectedItem("Post"));
		Gui.click(Gui.button(editor, "save"));
		Gui.waitFor("gespeichert", () -> !editor.isShowing());
		// After reset this saved contract is the only one, so the first row read is this contract.
		int id = ContractRow.readAll().get(0).getContractId();

		period(LocalDate.now(), LocalDate.now());
		String text = report(MenuBar.logs, "log.pdf");
		assertTrue(text.contains("Logeinträge im Zeitraum"), text);
		// The database was created today in this run, so its log line, with date and time, must
		// fall within today's period.
		assertTrue(text.matches("(?s).*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d Datenbank erstellt.*"), text);
		assertTrue(text.contains("Vertrag " + id + " eingefügt"), text);
	}
}
