/*
 * Drives the program's CSV import and export, calendar export and PDF lists through its menu, then
 * checks the dialog texts, the stored rows and the written files. Each test starts from an empty
 * database through Gui.reset. Input files are written into the working directory by file, and
 * output paths are cleared by target, so waiting for a non-empty file ends only on fresh output.
 * The program's dialogs come in a fixed order, so each Gui.choose or Gui.ok call must match the
 * next dialog it opens.
 */
package de.jalnelio.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Date;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ImportExportJobsTest {

	@BeforeEach
	void reset() throws Exception {
		Gui.reset();
	}

	static File file(String name, String... lines) throws Exception {
		File file = new File(name).getAbsoluteFile();
		// Lines are joined with newlines and end with one, in UTF-8 so that names such as Müller
		// KG come through; an existing file of the same name is overwritten.
		Files.writeString(file.toPath(), String.join("\n", lines) + "\n", StandardCharsets.UTF_8);
		return file;
	}

	static File target(String name) {
		File file = new File(name).getAbsoluteFile();
		// Deleting first matters because callers wait for a length above zero, which a file left
		// by an earlier test would give at once.
		file.delete();
		return file;
	}

	static String pdfText(File file) throws Exception {
		// try-with-resources closes the PDFBox document once its text is taken.
		try (PDDocument document = PDDocument.load(file)) {
			return new PDFTextStripper().getText(document);
		}
	}

	/**
	 * Eleven semicolon-separated fields, with dates written as day.month.year; the first test
	 * finds R-17, 2026-01-01, 3 Monate and Halle 2 again in the stored row.
	 */
	static final String MUELLER = "Müller KG;R-17;Mietvertrag;Lager;100;200;01.01.2026;31.12.2026;3 Monate;laufend;Halle 2";
	/**
	 * Same layout with most fields left empty, so it shows that empty fields are accepted and come
	 * back unchanged on export.
	 */
	static final String BANK = "Bank;;Dienstvertrag;;;;15.03.2026;;;gekündigt;";

	/** Imports the two contracts through the menu and stores the partner data of the bank. */
	static void importContractsAndBankPartner() throws Exception {
		Gui.click(MenuBar.tabimport);
		Gui.choose(file("vertraege.csv", MUELLER, BANK));
		Gui.ok();
		// The partner row is inserted directly, not imported, so only Bank has partner data; the
		// partner export and the partner PDF then hold Bank alone.
		BPartnerRow partner = new BPartnerRow();
		partner.setBpartner("Bank");
		partner.setName("Bank AG");
		partner.setCity("Frankfurt");
		partner.insert();
	}

	@Test
	void contractImportInsertsRowsAndRefusesDuplicates() throws Exception {
		File csv = file("vertraege.csv", MUELLER, BANK);
		Gui.click(MenuBar.tabimport);
		Gui.choose(csv);
		assertEquals("Es wurden 2 Zeilen eingefügt.", Gui.ok());
		assertEquals(2, Gui.rows());
		ContractRow row = ContractRow.readAll().stream().filter(r -> r.getBpartner().equals("Müller KG")).findFirst().get();
		assertEquals("R-17", row.getReference());
		assertEquals(Date.valueOf("2026-01-01"), row.getStart());
		assertEquals("3 Monate", row.getNoticePeriod());
		assertEquals("Halle 2", row.getNote());

		Gui.click(MenuBar.tabimport);
		Gui.choose(csv);
		// Importing the same file again reports both lines as already present in one dialog, then
		// reports zero inserted in a second one; the two ok calls answer them in that order.
		assertEquals("Folgende Zeile(n) enthalten bereits vorhandene Verträge: 1,2.", Gui.ok());
		assertEquals("Es wurden 0 Zeilen eingefügt.", Gui.ok());
		assertEquals(2, ContractRow.count());
	}

	@Test
	void contractImportStopsAtWrongFieldCountInvalidDateAndDemoLimit() throws Exception {
		Gui.click(MenuBar.tabimport);
		Gui.choose(file("spalten.csv", MUELLER, "Bank;Dienstvertrag"));
		assertEquals("Zeile 2 enthält eine ungültige Anzahl Spalten. Abbruch vor dieser Zeile.", Gui.ok());
		assertEquals(1, ContractRow.count());

		// Both a day past 31 and a day that February lacks must be refused, and each leaves the
		// count at one.
		for (String date : new String[] { "32.01.2026", "31.02.2026" }) {
			Gui.click(MenuBar.tabimport);
			Gui.choose(file("datum.csv", "Bank;;Dienstvertrag;;;;" + date + ";;;laufend;"));
			assertEquals("Zeile 1 enthält ein ungültiges Datum. Abbruch vor dieser Zeile.", Gui.ok());
			assertEquals(1, ContractRow.count());
		}

		// One stored contract plus these 8 makes 9; the two-line import then ends with the demo
		// message at a count of 10, so one row is stored before the limit stops it.
		for (int i = 0; i < 8; i++) {
			Gui.contract("Partner " + i, "Mietvertrag", null, null, "laufend");
		}
		Gui.click(MenuBar.tabimport);
		Gui.choose(file("limit.csv", BANK, "Post;;Dienstvertrag;;;;;;;laufend;"));
		assertEquals("Die Anzahl der Einträge ist in der Demoversion eingeschränkt.", Gui.ok());
		assertEquals(10, ContractRow.count());
	}

	@Test
	void partnerImportStoresNewPartnersWithTheirContract() throws Exception {
		Gui.contract("Stadtwerke", "Dienstvertrag", null, null, "laufend");
		BPartnerRow stored = new BPartnerRow();
		stored.setBpartner("Stadtwerke");
		stored.insert();

		Gui.click(MenuBar.bpimport);
		Gui.choose(file("partner.csv",
				"Müller KG;Müller Kommanditgesellschaft;Hauptstraße;1;10115;Berlin;info@example.org;030 1;Frau Müller;Vermieter",
				"STADTWERKE;Stadtwerke GmbH;;;;;;;;"));
		// STADTWERKE matches the stored Stadtwerke, so the partner duplicate check ignores case,
		// and only the Müller KG line is inserted.
		assertEquals("Folgende Zeile(n) enthalten bereits vorhandene Vertragspartner: 2.", Gui.ok());
		assertEquals("Es wurden 1 Zeilen eingefügt.", Gui.ok());
		assertEquals("Berlin", BPartnerRow.read("Müller KG").getCity());
		assertEquals(2, BPartnerRow.readAll().size());
		// The table grows from one row to two, so storing the new partner also shows a contract
		// for it.
		assertEquals(2, Gui.rows());

		Gui.click(MenuBar.bpimport);
		// A line whose first field is empty has no partner and stops the import before it, storing
		// nothing.
		Gui.choose(file("ohne.csv", ";Name;;;;;;;;"));
		assertEquals("Zeile 1 enthält keinen Vertragspartner. Abbruch vor dieser Zeile.", Gui.ok());
		assertEquals(2, BPartnerRow.readAll().size());
	}

	@Test
	void exportedCsvFilesImportBack() throws Exception {
		importContractsAndBankPartner();

		File contracts = target("contracts.csv");
		Gui.click(MenuBar.tabexport);
		Gui.choose(contracts);
		// The export reports its count in the same wording as the import.
		assertEquals("Es wurden 2 Zeilen eingefügt.", Gui.ok());
		List<String> lines = Files.readAllLines(contracts.toPath(), StandardCharsets.UTF_8);
		assertTrue(lines.contains(MUELLER), lines.toString());
		assertTrue(lines.contains(BANK), lines.toString());

		File partners = target("partners.csv");
		Gui.click(MenuBar.bpexport);
		Gui.choose(partners);
		assertEquals("Es wurden 1 Zeilen eingefügt.", Gui.ok());
		// Empty partner fields stay as empty fields between semicolons, ten fields in all.
		assertEquals(List.of("Bank;Bank AG;;;;Frankfurt;;;;"), Files.readAllLines(partners.toPath(), StandardCharsets.UTF_8));

		// After the database is emptied, the exported files must import back to the same two
		// contracts and the partner's city.
		Gui.reset();
		Gui.click(MenuBar.tabimport);
		Gui.choose(contracts);
		assertEquals("Es wurden 2 Zeilen eingefügt.", Gui.ok());
		Gui.click(MenuBar.bpimport);
		Gui.choose(partners);
		assertEquals("Es wurden 1 Zeilen eingefügt.", Gui.ok());
		assertEquals("Frankfurt", BPartnerRow.read("Bank").getCity());
		assertEquals(2, ContractRow.count());
	}

	@Test
	void icsExportHoldsOneEventPerDateAndAmount() throws Exception {
		int id = Gui.contract("Bank", "Dienstvertrag", null, null, "laufend");
		Gui.contract("Post", "Dienstvertrag", null, null, "laufend");
		ContractDateRow date = new ContractDateRow();
		date.setContractId(id);
		date.setDate(Date.valueOf("2026-01-15"));
		// Repeat 1 with the unit at index 2 is expected to give a monthly rule with interval 1 in
		// the calendar.
		date.setRepeatNumber(1);
		date.setRepeatUnit(ContractDateRow.REPEAT_UNITS[2]);
		date.setLabel("Rate");
		date.setAmount(new java.math.BigDecimal("100.00"));
		date.insert();
		// The same row object is inserted a second time with no amount and no repeat, giving the
		// contract a second date.
		date.setAmount(null);
		date.setRepeatNumber(0);
		date.setLabel("Kündigung");
		date.insert();

		// Row 1 alone is expected to hold no dates, so the export shows a message instead of a
		// file dialog.
		Gui.select(1);
		Gui.click(MenuBar.ics);
		assertEquals("Keine Komponenten für den Kalender gefunden.", Gui.ok());

		File ics = target("termine.ics");
		Gui.select(0, 1);
		Gui.click(MenuBar.ics);
		Gui.choose(ics);
		Gui.waitFor("ICS-Datei", () -> ics.length() > 0);
		// A length above zero only shows that writing has begun; the short pause lets the file be
		// complete before it is read.
		Thread.sleep(200);
		String text = Files.readString(ics.toPath(), StandardCharsets.UTF_8);
		// Splitting on the marker gives one more part than there are events, so 3 parts mean 2
		// events, one per date row.
		assertEquals(2, text.split("BEGIN:VEVENT").length - 1, text);
		// The comma in 100,00 is written escaped as a backslash and comma, as iCalendar text
		// values require.
		assertTrue(text.contains("SUMMARY:100\\,00€ Rate"), text);
		assertTrue(text.contains("RRULE:FREQ=MONTHLY;INTERVAL=1"), text);
		assertTrue(text.contains("SUMMARY:Kündigung"), text);
	}

	@Test
	void pdfListsHoldTheFilledFields() throws Exception {
		importContractsAndBankPartner();

		File contracts = target("vertraege.pdf");
		Gui.select(0, 1);
		Gui.click(MenuBar.pdf);
		Gui.choose(contracts);
		Gui.waitFor("PDF", () -> contracts.length() > 0);
		String text = pdfText(contracts);
		assertTrue(text.contains("Vertragsdaten als PDF exportieren"), text);
		assertTrue(text.contains("Müller KG"), text);
		assertTrue(text.contains("R-17"), text);
		assertTrue(text.contains("Halle 2"), text);
		assertTrue(text.contains("gekündigt"), text);
		// No replacement character means that the umlauts in Müller and gekündigt reached the PDF
		// as text.
		assertFalse(text.contains("\uFFFD"), text);

		File partners = target("partner.pdf");
		Gui.click(MenuBar.bppdfexport);
		Gui.choose(partners);
		Gui.waitFor("PDF", () -> partners.length() > 0);
		text = pdfText(partners);
		assertTrue(text.contains("Bank AG"), text);
		assertTrue(text.contains("Frankfurt"), text);
		// Müller KG has contracts but no partner row, so it must not appear in the partner list.
		assertFalse(text.contains("Müller KG"), text);
	}
}
