/*
 * Checks the lists attached to a contract (dates, amounts, documents), templates and the partner
 * editor, working through windows opened from table cells and menus. Helpers find buttons by text,
 * collect components by type, fill and save the date and amount dialogs, and decode QR-code images
 * with the ZXing reader so their text can be compared.
 */
package de.jalnelio.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.github.lgooddatepicker.components.DatePicker;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

class EditorJobsTest {

	@BeforeEach
	void reset() throws Exception {
		Gui.reset();
	}

	/**
	 * Polls through Gui.waitFor until a button with exactly this text exists anywhere inside the
	 * container, then returns it.
	 */
	static AbstractButton button(Container container, String text) {
		return Gui.waitFor("Knopf " + text, () -> {
			for (AbstractButton button : all(container, AbstractButton.class)) {
				if (text.equals(button.getText())) {
					return button;
				}
			}
			return null;
		});
	}

	/**
	 * Searches depth first in component order; a component that matches is added without searching
	 * its children, so matches nested inside it are not found.
	 */
	static <T extends Component> List<T> all(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			} else if (component instanceof Container) {
				found.addAll(all((Container) component, type));
			}
		}
		return found;
	}

	/** The text fields the dialog itself holds, in their order, without those inside date pickers. */
	static List<JTextField> fields(JDialog dialog) {
		List<JTextField> fields = new ArrayList<>();
		// Only direct children of the content pane are taken, so positions in the list follow the
		// pane's component order, which saveDate relies on.
		for (Component component : dialog.getContentPane().getComponents()) {
			if (component instanceof JTextField) {
				fields.add((JTextField) component);
			}
		}
		return fields;
	}

	static String decode(JLabel label) throws Exception {
		// Works only when the label's icon is an ImageIcon over a BufferedImage; anything else
		// fails with a ClassCastException.
		BufferedImage image = (BufferedImage) ((ImageIcon) label.getIcon()).getImage();
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image)))).getText();
	}

	/** Fills the dialog for a date or amount and saves; returns the message if one came. */
	static String saveDate(JDialog dialog, String amount, LocalDate date, String repeat, int unit, String label) {
		Gui.edt(() -> {
			List<JTextField> fields = fields(dialog);
			// Without an amount the fields are repeat then label; with one they are amount,
			// repeat, label, so i moves past the amount field first. unit is an index into the
			// unit combo box, not a count.
			int i = 0;
			if (amount != null) {
				fields.get(i++).setText(amount);
			}
			Gui.find(dialog, DatePicker.class, null).setDate(date);
			fields.get(i++).setText(repeat);
			Gui.find(dialog, JComboBox.class, null).setSelectedIndex(unit);
			fields.get(i).setText(label);
		});
		Gui.click(button(dialog, "Speichern"));
		// Returns the empty string once the dialog has closed after saving, the message text if a
		// message box showed instead (Gui.ok closes it), or null to keep waiting.
		return Gui.waitFor("gespeichert oder Meldung", () -> !dialog.isShowing() ? "" : Gui.showing(JOptionPane.class) != null ? Gui.ok() : null);
	}

	@Test
	void datesAreAddedEditedRemovedAndShownAsQRCode() throws Exception {
		int id = Gui.contract("Bank", "Dienstvertrag", null, null, "laufend");
		Window window = Gui.opened(() -> Gui.doubleClick(0, "Termine"), "Termine zu Vertrag " + id);

		Gui.click(button(window, "Hinzufügen"));
		JDialog dialog = (JDialog) Gui.window("Termin zu Vertrag " + id);
		// A missing date, a negative repeat count and a non-number are each refused with a message
		// while the dialog stays open for the next try.
		assertEquals("Bitte Datum angeben.", saveDate(dialog, null, null, "0", 0, "Kündigung"));
		assertEquals("Ungültige Anzahl Wiederholungen.", saveDate(dialog, null, LocalDate.of(2026, 1, 15), "-1", 2, "Kündigung"));
		assertEquals("Ungültige Anzahl Wiederholungen.", saveDate(dialog, null, LocalDate.of(2026, 1, 15), "zwei", 2, "Kündigung"));
		assertEquals("", saveDate(dialog, null, LocalDate.of(2026, 1, 15), "2", 2, "Kündigung"));
		// The cell shows the date, then the repeat count and a unit letter: repeat 2 with unit
		// index 2 gives 2M, and later repeat 1 with unit index 3 gives 1J.
		assertEquals("15.01.2026 2M", Gui.cell(0, "Termine"));

		Gui.click(button(window, "Bearbeiten"));
		JDialog edit = (JDialog) Gui.window("Termin zu Vertrag " + id);
		assertEquals("2", Gui.edt(() -> fields(edit).get(0).getText()));
		assertEquals("", saveDate(edit, null, LocalDate.of(2026, 2, 1), "1", 3, "Kündigung"));
		assertEquals("01.02.2026 1J", Gui.cell(0, "Termine"));
		// Editing replaces the date instead of adding one, so the contract still has exactly one.
		assertEquals(1, ContractDateRow.getRowsForContract(id, false).size());

		Gui.click(button(window, "QR-Code"));
		JDialog qr = (JDialog) Gui.window("QR-Code zu Termin in Vertrag " + id);
		// The QR code holds an iCalendar event whose start is the edited date and whose yearly
		// rule comes from unit index 3 with repeat 1.
		String event = decode(Gui.find(qr, JLabel.class, null));
		assertTrue(event.contains("BEGIN:VEVENT"), event);
		assertTrue(event.contains("DTSTART;VALUE=DATE:20260201"), event);
		assertTrue(event.contains("RRULE:FREQ=YEARLY;INTERVAL=1"), event);
		Gui.edt(qr::dispose);

		Gui.click(button(window, "Entfernen"));
		assertEquals("Diesen Eintrag löschen?", Gui.answer(JOptionPane.YES_OPTION));
		Gui.waitFor("Termin entfernt", () -> "".equals(Gui.cell(0, "Termine")));
		assertEquals(0, ContractDateRow.getRowsForContract(id, false).size());
	}

	@Test
	void amountsNeedTheAmountFormat() throws Exception {
		int id = Gui.contract("Bank", "Dienstvertrag", null, null, "laufend");
		Gui.doubleClick(0, "Beträge");
		Window window = Gui.window("Beträge zu Vertrag " + id);
		Gui.click(button(window, "Hinzufügen"));
		JDialog dialog = (JDialog) Gui.window("Betrag zu Vertrag " + id);
		// An amount with one decimal digit is refused; two decimals are accepted, a minus sign
		// included. The cell shows the amount in the default locale's two-decimal form with €, and
		// the Termine cell stays empty, so amounts are not counted as dates.
		assertEquals(Msg.ILLEGAL_AMOUNT, saveDate(dialog, "12,5", LocalDate.of(2026, 1, 15), "1", 2, "Rate"));
		assertEquals("", saveDate(dialog, "-12,50", LocalDate.of(2026, 1, 15), "1", 2, "Rate"));
		assertEquals(String.format("%.2f", -12.5) + "€ 15.01.2026 1M", Gui.cell(0, "Beträge"));
		assertEquals("", Gui.cell(0, "Termine"));
	}

	@Test
	void contractEditorHoldsTheDateList() throws Exception {
		int id = Gui.contract("Bank", "Dienstvertrag", null, null, "laufend");
		Gui.doubleClick(0, "Id");
		Window editor = Gui.window("Vertragsverwaltung - Bearbeiten");
		Component dates = Gui.find(editor, DatesEditorComponent.class, "Termine");
		Gui.click(button((Container) dates, "Hinzufügen"));
		JDialog dialog = (JDialog) Gui.window("Termin zu Vertrag " + id);
		// The date list inside the contract editor adds dates the same way; repeat 0 with unit
		// index 0 shows in the cell as 1.
		assertEquals("", saveDate(dialog, null, LocalDate.of(2026, 5, 1), "0", 0, "Wartung"));
		assertEquals("01.05.2026 1", Gui.cell(0, "Termine"));
	}

	@Test
	void documentsAndTemplatesAreAddedOpenedAndRemoved() throws Exception {
		File document = new File("vertrag.txt").getAbsoluteFile();
		Files.writeString(document.toPath(), "Vertragstext");
		File opened = new File("opened.txt");
		opened.delete();
		int id = Gui.contract("Bank", "Dienstvertrag", null, null, "laufend");

		Window window = Gui.opened(() -> Gui.doubleClick(0, "Dokumente"), "Dokumente zu Vertrag " + id);
		Gui.click(button(window, "Hinzufügen"));
		JDialog dialog = (JDialog) Gui.window("Dokument zu Vertrag " + id);
		Gui.click(button(dialog, "Auswählen"));
		Gui.choose(document);
		// Field 1 of the document dialog takes the label; the list entry then reads the label
		// followed by the file name in parentheses.
		Gui.edt(() -> fields(dialog).get(1).setText("Vertrag"));
		Gui.click(button(dialog, "Speichern"));
		Gui.waitFor("gespeichert", () -> !dialog.isShowing());
		assertEquals("1", Gui.cell(0, "Dokumente"));

		@SuppressWarnings("unchecked")
		JList<ContractDocumentRow> list = Gui.find(window, JList.class, null);
		assertEquals("Vertrag (vertrag.txt)", Gui.edt(() -> list.getModel().getElementAt(0).toString()));
		// A mouse click with click count 2 is dispatched on the list and must open the document;
		// opened.txt is then expected to hold the document's path.
		SwingUtilities.invokeLater(() -> list.dispatchEvent(new java.awt.event.MouseEvent(list, java.awt.event.MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, 5, 5, 2, false)));
		Gui.waitFor("geöffnet", () -> opened.exists());
		Thread.sleep(200);
		assertEquals(document.getPath(), Files.readString(opened.toPath(), StandardCharsets.UTF_8).trim());

		document.delete();
		// Once the file is deleted, the renderer shows its entry as disabled.
		assertFalse(Gui.edt(() -> list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(0), 0, false, false).isEnabled()));

		Gui.click(button(window, "Entfernen"));
		assertEquals("Diesen Eintrag löschen?", Gui.answer(JOptionPane.YES_OPTION));
		Gui.waitFor("entfernt", () -> "".equals(Gui.cell(0, "Dokumente")));

		Gui.edt(window::dispose);
		Gui.click(MenuBar.templates);
		Window templates = Gui.window("Vorlagen");
		Gui.click(button(templates, "Hinzufügen"));
		// The template dialog is found by its title among all showing windows.
		JDialog template = Gui.waitFor("Vorlage", () -> {
			for (Window candidate : Window.getWindows()) {
				if (candidate instanceof JDialog && candidate.isShowing() && "Vorlage".equals(((JDialog) candidate).getTitle())) {
					return (JDialog) candidate;
				}
			}
			return null;
		});
		Gui.click(button(template, "Auswählen"));
		Gui.choose(new File("opened.txt"));
		Gui.click(button(template, "Speichern"));
		Gui.waitFor("gespeichert", () -> !template.isShowing());
		assertEquals(1, ContractDocumentRow.getTemplateRows().size());
		// A stored template is not counted among the contract's documents.
		assertEquals(0, ContractDocumentRow.countRowsForContract(id));
	}

	@Test
	void partnerDataIsInsertedUpdatedShownAsMecardAndRemoved() throws Exception {
		int id = Gui.contract("Stadtwerke", "Dienstvertrag", null, null, "laufend");
		Gui.contract("", "Dienstvertrag", null, null, "laufend");

		// The second contract has an empty partner, so the partner menu only shows a message.
		Gui.select(1);
		Gui.click(MenuBar.bp);
		assertEquals("Bitte erst einen Vertragspartner in der Tabelle angeben.", Gui.ok());

		Gui.select(0);
		Gui.click(MenuBar.bp);
		Window editor = Gui.window("Vertragsverwaltung - Vertragspartner");
		assertEquals("Stadtwerke", Gui.edt(() -> Gui.find(editor, JTextField.class, "bpartner").getText()));
		Gui.edt(() -> {
			Gui.find(editor, JTextField.class, "name").setText("Stadtwerke Nord GmbH");
			Gui.find(editor, JTextField.class, "strasse").setText("Hafenstraße");
			Gui.find(editor, JTextField.class, "hausnummer").setText("5");
			Gui.find(editor, JTextField.class, "postleitzahl").setText("20457");
			Gui.find(editor, JTextField.class, "ort").setText("Hamburg");
			Gui.find(editor, JTextField.class, "email").setText("info@example.org");
			Gui.find(editor, JTextField.class, "telefon").setText("040 123");
		});
		Gui.click(Gui.button(editor, "save"));
		Gui.waitFor("gespeichert", () -> !editor.isShowing());
		BPartnerRow row = BPartnerRow.read("Stadtwerke");
		assertEquals("Hamburg", row.getCity());

		Window saved = Gui.window("Vertragsverwaltung - Vertragspartner");
		// The QR code holds a MECARD built from name, phone, email and an address of street and
		// number, then postcode and city.
		assertEquals("MECARD:N:Stadtwerke Nord GmbH;TEL:040 123;EMAIL:info@example.org;ADR:Hafenstraße 5, 20457 Hamburg;;",
				decode(Gui.find(saved, JLabel.class, "qr")));
		Gui.edt(() -> Gui.find(saved, JTextField.class, "ort").setText("Kiel"));
		Gui.click(Gui.button(saved, "save"));
		Gui.waitFor("gespeichert", () -> !saved.isShowing());
		assertEquals("Kiel", BPartnerRow.read("Stadtwerke").getCity());
		// The second save updated the existing partner, so only one is stored.
		assertEquals(1, BPartnerRow.readAll().size());

		Window again = Gui.window("Vertragsverwaltung - Vertragspartner");
		Gui.click(Gui.button(again, "delete"));
		assertEquals("Diesen Eintrag löschen?", Gui.answer(JOptionPane.YES_OPTION));
		Gui.waitFor("entfernt", () -> !again.isShowing());
		assertNull(BPartnerRow.read("Stadtwerke"));
		// Removing the partner data leaves the contract's partner text unchanged.
		assertEquals("Stadtwerke", ContractRow.read(id).getBpartner());
	}
}
