/*
 * Checks contract handling in the main window: creating and editing contracts in the editor,
 * deleting from the table, editing table cells, the toolbar filters and the column choice. Results
 * are checked on both sides, against the rows ContractRow reads from the database and against the
 * table cells read through Gui. Each test starts from Gui.reset, and contracts are mostly created
 * through Gui.contract, which returns the new id.
 */
package de.jalnelio.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.sql.Connection;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.github.lgooddatepicker.components.DatePicker;

class ContractJobsTest {

	@BeforeEach
	void reset() throws Exception {
		Gui.reset();
	}

	/**
	 * Sets a field found by component name, choosing the setter by component type: combo boxes get
	 * the item, date pickers an ISO date string or null to clear, text areas and every other
	 * component the text, the latter cast to JTextField.
	 */
	@SuppressWarnings("unchecked")
	private static void fill(Window editor, String name, Object value) {
		Gui.edt(() -> {
			java.awt.Component field = Gui.find(editor, java.awt.Component.class, name);
			if (field instanceof JComboBox) {
				((JComboBox<String>) field).setSelectedItem(value);
			} else if (field instanceof DatePicker) {
				((DatePicker) field).setDate(value == null ? null : LocalDate.parse((String) value));
			} else if (field instanceof JTextArea) {
				((JTextArea) field).setText((String) value);
			} else {
				((JTextField) field).setText((String) value);
			}
		});
	}

	/**
	 * Counts the history rows stored for one contract, read straight from the database.
	 */
	private static int historyRows(int contractId) throws Exception {
		Connection connection = DatabaseUtils.getConnection();
		ResultSet rs = connection.createStatement().executeQuery("select count(*) from contract_history where contract_id = " + contractId);
		return rs.getInt(1);
	}

	@Test
	void newContractIsStoredAndShownAndDemoLimitHolds() throws Exception {
		Gui.click(MenuBar.newcontract);
		Window editor = Gui.window("Vertragsverwaltung - Bearbeiten");
		fill(editor, "Vertragspartner", "Stadtwerke");
		fill(editor, "Vertragstyp", "Dienstvertrag");
		fill(editor, "Beginn", "2026-03-01");
		// The end lies before the start, so saving is refused with an invalid range message and no
		// contract is stored until the end is corrected.
		fill(editor, "Ende", "2026-01-31");
		fill(editor, "Status", "laufend");
		fill(editor, "Notiz", "Strom");
		Gui.click(Gui.button(editor, "save"));
		assertEquals("Ungültiger Zeitraum.", Gui.ok());
		assertEquals(0, ContractRow.count());

		fill(editor, "Ende", "2026-12-31");
		Gui.click(Gui.button(editor, "save"));
		Gui.waitFor("gespeichert", () -> !editor.isShowing());
		List<ContractRow> rows = ContractRow.readAll();
		assertEquals(1, rows.size());
		ContractRow row = rows.get(0);
		assertEquals("Stadtwerke", row.getBpartner());
		assertEquals("Dienstvertrag", row.getType());
		assertEquals("2026-03-01", row.getStart().toString());
		assertEquals("2026-12-31", row.getEnd().toString());
		assertEquals("Strom", row.getNote());
		// The table shows the same contract with the start in day.month.year form, while
		// ContractRow returns it in ISO form.
		assertEquals(1, Gui.rows());
		assertEquals("Stadtwerke", Gui.cell(0, "Vertragspartner"));
		assertEquals("01.03.2026", Gui.cell(0, "Beginn"));

		// Nine more contracts make ten, which equals ClientWindow.limit, so opening an eleventh
		// new contract is refused and the count stays 10.
		for (int i = 0; i < 9; i++) {
			Gui.contract("Partner " + i, "Mietvertrag", null, null, "laufend");
		}
		Gui.click(MenuBar.newcontract);
		assertEquals("Die Anzahl der Einträge ist in der Demoversion eingeschränkt.", Gui.ok());
		assertEquals(10, ContractRow.count());
	}

	@Test
	void editorShowsSavesResetsAndRemovesSelectedContract() throws Exception {
		int first = Gui.contract("Bank", "Dienstvertrag", "2026-01-01", null, "laufend");
		Gui.contract("Versicherung", "Dienstvertrag", null, null, "laufend");

		// Edit with no selected row only shows a message.
		Gui.click(MenuBar.edit);
		assertEquals("Bitte eine Zeile in der Tabelle auswählen.", Gui.ok());

		Gui.select(0);
		Gui.click(MenuBar.edit);
		Window editor = Gui.window("Vertragsverwaltung - Bearbeiten");
		assertEquals("" + first, Gui.edt(() -> Gui.find(editor, JTextField.class, "Id").getText()));
		assertEquals(LocalDate.of(2026, 1, 1), Gui.edt(() -> Gui.find(editor, DatePicker.class, "Beginn").getDate()));
		assertEquals("Bank", Gui.edt(() -> Gui.find(editor, JComboBox.class, "Vertragspartner").getSelectedItem()));

		fill(editor, "Notiz", "Girokonto");
		Gui.click(Gui.button(editor, "save"));
		Gui.waitFor("gespeichert", () -> !editor.isShowing());
		assertEquals("Girokonto", ContractRow.read(first).getNote());
		// One saved change to the note leaves exactly one history row for that contract.
		assertEquals(1, historyRows(first));

		// After saving, an editor for the same contract is open again; reset discards the typed
		// note and reopens it with the stored note.
		Window saved = Gui.window("Vertragsverwaltung - Bearbeiten");
		fill(saved, "Notiz", "verworfen");
		Gui.click(Gui.button(saved, "reset"));
		Gui.waitFor("zurückgesetzt", () -> !saved.isShowing());
		Window reset = Gui.window("Vertragsverwaltung - Bearbeiten");
		assertEquals("Girokonto", Gui.edt(() -> Gui.find(reset, JTextArea.class, "Notiz").getText()));

		Gui.click(Gui.button(reset, "delete"));
		// Deleting from the editor asks first; after Yes the contract is gone and one table row is
		// left.
		assertEquals("Diesen Eintrag löschen?", Gui.answer(JOptionPane.YES_OPTION));
		Gui.waitFor("gelöscht", () -> !reset.isShowing());
		assertNull(ContractRow.read(first));
		assertEquals(1, Gui.rows());
	}

	@Test
	void doubleClickOnIdOpensEditor() throws Exception {
		int id = Gui.contract("Bank", "Dienstvertrag", null, null, "laufend");
		Gui.doubleClick(0, "Id");
		Window editor = Gui.window("Vertragsverwaltung - Bearbeiten");
		assertEquals("" + id, Gui.edt(() -> Gui.find(editor, JTextField.class, "Id").getText()));
	}

	@Test
	void deleteRemovesOneOrSeveralSelectedContracts() throws Exception {
		Gui.contract("A", "Mietvertrag", null, null, "laufend");
		Gui.contract("B", "Mietvertrag", null, null, "laufend");
		Gui.contract("C", "Mietvertrag", null, null, "laufend");

		Gui.select(0);
		Gui.click(MenuBar.delete);
		// The question names the count: one row gives the singular text, two selected rows give
		// 'Diese 2 Einträge löschen?'.
		assertEquals("Diesen Eintrag löschen?", Gui.answer(JOptionPane.YES_OPTION));
		Gui.waitFor("eine Zeile weniger", () -> Gui.rows() == 2);

		Gui.select(0, 1);
		Gui.click(MenuBar.delete);
		assertEquals("Diese 2 Einträge löschen?", Gui.answer(JOptionPane.YES_OPTION));
		Gui.waitFor("Tabelle leer", () -> Gui.rows() == 0);
		assertEquals(0, ContractRow.count());
	}

	@Test
	void cellEditsAreStoredAndInvalidDateIsRefused() throws Exception {
		int id = Gui.contract("Bank", "Dienstvertrag", "2026-01-01", "2026-12-31", "laufend");
		JTable table = ClientWindow.getContractTable();
		int partner = table.getColumn("Vertragspartner").getModelIndex();
		int start = table.getColumn("Beginn").getModelIndex();
		int note = table.getColumn("Notiz").getModelIndex();

		// setValueAt on the table writes straight to the database without any editor; the start
		// date is given in day.month.year form.
		Gui.edt(() -> ClientWindow.getContractTable().setValueAt("Sparkasse", 0, partner));
		Gui.edt(() -> ClientWindow.getContractTable().setValueAt("Tagesgeld", 0, note));
		Gui.edt(() -> ClientWindow.getContractTable().setValueAt("15.02.2026", 0, start));
		ContractRow row = ContractRow.read(id);
		assertEquals("Sparkasse", row.getBpartner());
		assertEquals("Tagesgeld", row.getNote());
		assertEquals("2026-02-15", row.getStart().toString());

		// These edits open a message box while setValueAt runs, so they are posted with
		// invokeLater and Gui.ok closes the box. A day that does not exist in February is refused
		// and both cell and stored start keep the previous value; a start after the end is refused
		// as an invalid range.
		javax.swing.SwingUtilities.invokeLater(() -> ClientWindow.getContractTable().setValueAt("31.02.2026", 0, start));
		assertEquals("Ungültiges Datum.", Gui.ok());
		Gui.idle();
		assertEquals("15.02.2026", Gui.cell(0, "Beginn"));
		assertEquals("2026-02-15", ContractRow.read(id).getStart().toString());

		javax.swing.SwingUtilities.invokeLater(() -> ClientWindow.getContractTable().setValueAt("01.01.2027", 0, start));
		assertEquals("Ungültiger Zeitraum.", Gui.ok());
		Gui.idle();
		assertEquals("2026-02-15", ContractRow.read(id).getStart().toString());
	}

	@Test
	void cellEditIsStoredAfterEditorClosedUnsaved() throws Exception {
		int id = Gui.contract("Stadtwerke Nord", "Dienstvertrag", null, null, "laufend");
		Gui.select(0);
		Gui.click(MenuBar.edit);
		Window editor = Gui.window("Vertragsverwaltung - Bearbeiten");
		// The editor is closed through a window-closing event without saving; a later cell edit
		// must still reach the database.
		Gui.edt(() -> editor.dispatchEvent(new java.awt.event.WindowEvent(editor, java.awt.event.WindowEvent.WINDOW_CLOSING)));
		Gui.waitFor("Editor geschlossen", () -> !editor.isDisplayable());

		int note = ClientWindow.getContractTable().getColumn("Notiz").getModelIndex();
		Gui.edt(() -> ClientWindow.getContractTable().setValueAt("Strom geaendert", 0, note));
		assertEquals("Strom geaendert", ContractRow.read(id).getNote());
	}

	@Test
	void toolbarFiltersNarrowTheTable() throws Exception {
		Gui.contract("Bank", "Dienstvertrag", "2026-01-01", "2026-03-31", "laufend");
		Gui.contract("Bank", "Mietvertrag", "2026-06-01", null, "gekündigt");
		Gui.contract("Vermieter", "Mietvertrag", null, null, "laufend");

		Gui.edt(() -> ClientWindow.bpartnerCombo.setSelectedItem("Bank"));
		assertEquals(2, Gui.rows());
		Gui.edt(() -> ClientWindow.typeCombo.setSelectedItem("Mietvertrag"));
		assertEquals(1, Gui.rows());
		// An empty string clears a filter: with the partner cleared and the type still set, both
		// contracts of that type are shown.
		Gui.edt(() -> ClientWindow.bpartnerCombo.setSelectedItem(""));
		assertEquals(2, Gui.rows());
		Gui.edt(() -> ClientWindow.statusCombo.setSelectedItem("gekündigt"));
		assertEquals(1, Gui.rows());
		Gui.edt(() -> {
			ClientWindow.typeCombo.setSelectedItem("");
			ClientWindow.statusCombo.setSelectedItem("");
		});
		assertEquals(3, Gui.rows());

		// The range covers neither the first contract, which ends before it, nor the second, which
		// starts after it; the third contract has no dates and stays shown.
		Gui.edt(() -> {
			ClientWindow.from.setDate(LocalDate.of(2026, 4, 1));
			ClientWindow.to.setDate(LocalDate.of(2026, 5, 31));
		});
		assertEquals(1, Gui.rows());
		assertEquals("Vermieter", Gui.cell(0, "Vertragspartner"));
	}

	@Test
	void visibleColumnsAreStoredAndRebuildTheMainWindow() throws Exception {
		Gui.contract("Bank", "Dienstvertrag", null, null, "laufend");
		// Each click on the reference button stores the Reference option and replaces
		// ClientWindow.frame with a new window, so the waits compare frame identity; the same
		// columns window serves the second click.
		Window columns = Gui.opened(MenuBar.cols::doClick, "Sichtbare Spalten");
		ClientWindow before = (ClientWindow) ClientWindow.frame;
		Gui.click(Gui.button(columns, "reference"));
		Gui.waitFor("neues Hauptfenster", () -> ClientWindow.frame != before && ClientWindow.frame.isShowing());
		assertEquals("true", DatabaseUtils.getOption("Reference"));
		assertEquals(1, Gui.rows());
		assertEquals("", Gui.cell(0, "Referenz"));

		ClientWindow second = (ClientWindow) ClientWindow.frame;
		Gui.click(Gui.button(columns, "reference"));
		Gui.waitFor("neues Hauptfenster", () -> ClientWindow.frame != second && ClientWindow.frame.isShowing());
		assertEquals("false", DatabaseUtils.getOption("Reference"));
		assertFalse(Gui.edt(() -> {
			JTable table = ClientWindow.getContractTable();
			for (int i = 0; i < table.getColumnCount(); i++) {
				if (table.getColumnName(i).equals("Referenz")) {
					return true;
				}
			}
			return false;
		}));
		assertTrue(ClientWindow.frame.isShowing());
	}
}
