/*
 * Shows one contract's dated entries (amounts or plain dates) in a list and lets the user add,
 * edit, delete them or view one as a QR code. Rows come from ContractDateRow.getRowsForContract
 * into a list model, and every change ends in loadDates, which rebuilds the list, with
 * ClientWindow.refreshTable called after each save or delete. A placeholder row stands in for an
 * empty list and keeps the row buttons disabled. The nested edit dialog detects unsaved input by
 * comparing a snapshot string of all field values, and uses the static panel field to hand focus
 * back when it closes.
 */
package de.jalnelio.client;

import com.github.lgooddatepicker.components.DatePicker;
import com.github.lgooddatepicker.components.DatePickerSettings;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import net.fortuna.ical4j.model.component.VEvent;

public class DatesEditorComponent extends JPanel implements ActionListener {

	private final DefaultListModel<ContractDateRow> listModel = new DefaultListModel<ContractDateRow>();
	private final JList<ContractDateRow> listbox = new JList<ContractDateRow>(listModel);
	
	private JPanel buttons;
	private JButton btnAdd;
	private JButton btnEdit;
	private JButton btnDelete;
	private JButton btnQR;
	/**
	 * Chooses between the amount and the date variant: it controls the amount field, the
	 * placeholder text, the dialog titles and which rows getRowsForContract returns.
	 */
	private boolean withAmount;
	/**
	 * Stays at its default until loadDates runs, which is also the only place that enables the add
	 * button.
	 */
	private int contractId;
	/**
	 * Placeholder shown when no real rows exist; its toString supplies the empty-list text, and
	 * refreshList removes and re-adds it as needed.
	 */
	private final ContractDateRow dummy;
	// Dialog besitzt keine Referenz auf das erzeugende Panel bzw. das erzeugende Window
	// -> nur UEber statische Member
	public static JPanel panel;
	
	
	private static final long serialVersionUID = -3439748472442455058L;
	
	
	public DatesEditorComponent(boolean withAmount) {
		super();
		// Each new component overwrites this static reference, so an open edit dialog returns
		// focus to the most recently created component.
		panel = this;
		Launcher.setUncaugthExeptionHandler();
		setName("EditorDatesComponent");
		this.withAmount = withAmount;
		if (withAmount) {
			dummy = new ContractDateRow() {
				@Override
				public String toString() {
					return "(keine Beträge)";
				}
			};
		} else {
			dummy = new ContractDateRow() {
				@Override
				public String toString() {
					return "(keine Termine)";
				}
			};
		}
		// init must run before loadDates because loadDates and refreshList enable and disable the
		// buttons created here.
		init();
		
	}

	
	/**
	 * Builds the UI first, then loads the contract's rows; the single-argument constructor alone
	 * leaves the add button disabled.
	 */
	public DatesEditorComponent(int contractId, boolean withAmount) {
		this(withAmount);
		loadDates(contractId);
	}

	
	private void init() {
		BorderLayout layout = new BorderLayout();
		setLayout(layout);
		// Liste in ScrollPane für Sroll-Balken in JPanel einsetzen
		JScrollPane scroll = new JScrollPane(listbox);
		scroll.setMinimumSize(new Dimension(400, 40));
		scroll.setPreferredSize(new Dimension(400, 40));
		scroll.setSize(new Dimension(400, 40));
		add(scroll, BorderLayout.CENTER);
		buttons = new JPanel();
		add(buttons, BorderLayout.SOUTH);
		btnAdd = new JButton("Hinzufügen");
		// All buttons start disabled: refreshList enables edit, delete and QR once real rows
		// exist, and loadDates enables add.
		btnAdd.setEnabled(false);
		btnAdd.addActionListener(this);
		buttons.add(btnAdd);
		btnEdit = new JButton("Bearbeiten");
		btnEdit.setEnabled(false);
		btnEdit.addActionListener(this);
		buttons.add(btnEdit);
		btnDelete = new JButton("Entfernen");
		btnDelete.setEnabled(false);
		btnDelete.addActionListener(this);
		buttons.add(btnDelete);
		btnQR = new JButton("QR-Code");
		btnQR.setEnabled(false);
		btnQR.addActionListener(this);
		buttons.add(btnQR);
		refreshList();

	}
	
	
	// ersetzt leere Liste durch Dummy
	private void refreshList() {
		// The placeholder is removed first so the size check counts only real rows; with zero rows
		// it comes back and the list is disabled, so it can never be edited or deleted.
		listModel.removeElement(dummy);
		if (listModel.getSize() == 0) {
			listModel.addElement(dummy);
			listbox.setEnabled(false);
			btnEdit.setEnabled(false);
			btnDelete.setEnabled(false);
			btnQR.setEnabled(false);
		} else {
			listbox.setEnabled(true);
			btnEdit.setEnabled(true);
			btnDelete.setEnabled(true);
			btnQR.setEnabled(true);
		}
	}
	
	
	private void loadDates(int contractId) {
		this.contractId = contractId;
		// Clears the model before refilling it so reloads never duplicate rows; refreshList then
		// restores the placeholder if nothing was loaded.
		listModel.clear();
		List<ContractDateRow> rows = ContractDateRow.getRowsForContract(contractId, withAmount);
		for (ContractDateRow row : rows) {
			listModel.addElement(row);
		}
		refreshList();
		btnAdd.setEnabled(true);
	}


	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(btnAdd)) {
			showEditDialog(null);
		} else if (e.getSource().equals(btnEdit)) {
			// With exactly one entry it is selected automatically; this can only be a real row,
			// since edit is disabled while just the placeholder is shown.
			if (listbox.getModel().getSize() == 1) {
				listbox.setSelectedIndex(0);
			}
			ContractDateRow row = listbox.getSelectedValue();
			if (row != null) {
				// Multiple selection is rejected because only a single row can be edited.
				if (listbox.getSelectedValuesList().size() > 1) {
					JOptionPane.showMessageDialog(this, 
							Msg.get("Bitte nur eine Zeile in der Tabelle auswählen."));
				} else {
						showEditDialog(row);
				}
			} else {
				JOptionPane.showMessageDialog(this, 
						Msg.get("Bitte eine Zeile in der Tabelle auswählen."));
			}
		} else if (e.getSource().equals(btnDelete)) {
			if (listbox.getModel().getSize() == 1) {
				listbox.setSelectedIndex(0);
			}
			ContractDateRow row = listbox.getSelectedValue();
			if (row != null) {
				if (listbox.getSelectedValuesList().size() > 1) {
					JOptionPane.showMessageDialog(this, 
							Msg.get("Bitte nur eine Zeile in der Tabelle auswählen."));
				} else {
					int option = JOptionPane.showConfirmDialog(this, Msg.get("Diesen Eintrag löschen?"), "Löschen?", JOptionPane.YES_NO_OPTION);
					if (option == JOptionPane.YES_OPTION) {
						row.delete();
						// Reloads from the store so the list reflects the deletion, then refreshes
						// the main table.
						loadDates(contractId);
						ClientWindow.refreshTable();
					}
				}
			} else {
				JOptionPane.showMessageDialog(this, 
						Msg.get("Bitte eine Zeile in der Tabelle auswählen."));
			}
		} else if (e.getSource().equals(btnQR)) {
			if (listbox.getModel().getSize() == 1) {
				listbox.setSelectedIndex(0);
			}
			ContractDateRow row = listbox.getSelectedValue();
			if (row != null) {
				if (listbox.getSelectedValuesList().size() > 1) {
					JOptionPane.showMessageDialog(this, 
							Msg.get("Bitte nur eine Zeile in der Tabelle auswählen."));
				} else {
					// The contract row is read fresh because the QR content is built from both the
					// contract and the date entry.
					ContractRow cr = ContractRow.read(contractId);
					showQRDialog(cr, row);
				}
			} else {
				JOptionPane.showMessageDialog(this, 
						Msg.get("Bitte eine Zeile in der Tabelle auswählen."));
			}
		}
	}
	
	
	/**
	 * A null argument opens an empty dialog for a new entry. The dialog is document-modal, so
	 * showDialog blocks until it closes and loadDates then picks up any saved change.
	 */
	private void showEditDialog(ContractDateRow contractDate) {
		DatesEditorDialog dialog = new DatesEditorDialog(contractDate, SwingUtilities.windowForComponent(this));
		dialog.setTitle((withAmount ? "Betrag" : "Termin") + " zu Vertrag " + contractId);
		dialog.showDialog();
		loadDates(this.contractId);
	}

	
	private void showQRDialog(ContractRow cr, ContractDateRow dr) {
		DatesEditorQRDialog dialog = new DatesEditorQRDialog(cr, dr, SwingUtilities.windowForComponent(this));
		dialog.setTitle("QR-Code zu " + (withAmount ? "Betrag" : "Termin") + " in Vertrag " + contractId);
		dialog.showDialog();
		loadDates(this.contractId);
	}

	
	/*
	 * DatesEditorDialog
	 */
	
	private class DatesEditorDialog extends JDialog implements ActionListener, WindowListener {
		
		private static final long serialVersionUID = -4572736319416105506L;

		/**
		 * Left null when withAmount is false, which is why createCompareString checks it.
		 */
		private JTextField editAmount;
		private DatePicker editDate;
		private JTextField editRepeatNumber;
		private JComboBox<ContractDateRow.RepeatUnit> editRepeatUnit;
		private JTextField editLabel;
		private JButton btnSave;
		/**
		 * Null while creating a new entry until save builds the row.
		 */
		private ContractDateRow row;
		// Prüf-String zur Erkennung ungesicherter Änderungen
		private String compareString;


		public DatesEditorDialog(ContractDateRow row, Window parent) {
			// Closing is left to windowClosing so unsaved changes can be confirmed first.
			super(parent, Dialog.ModalityType.DOCUMENT_MODAL);
			setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
			this.row = row;
			setMinimumSize(new Dimension(500, 200));
			setName("EditorDates");
			GridBagLayout layout = new GridBagLayout();
			setLayout(layout);
			// Column 0 holds labels, column 1 the stretching inputs, column 2 only the repeat unit
			// box.
			double[] columnWeights = {0.0, 1.0, 0.0};
			layout.columnWeights = columnWeights;
			GridBagConstraints lblDefaultConstr = new GridBagConstraints();
			lblDefaultConstr.insets = new Insets(0, 15, 5, 15);
			lblDefaultConstr.gridx = 0;
			lblDefaultConstr.anchor = GridBagConstraints.WEST;
			lblDefaultConstr.fill = GridBagConstraints.HORIZONTAL;
			
			GridBagConstraints editDefaultConstr = (GridBagConstraints) lblDefaultConstr.clone();
			editDefaultConstr.gridx = 1;
			// REMAINDER makes each input fill the rest of its row, so the next label starts a new
			// line.
			editDefaultConstr.gridwidth = GridBagConstraints.REMAINDER;
			
			if (withAmount) {
				JLabel lblAmount = new JLabel("Betrag in €");
				add(lblAmount, lblDefaultConstr);
				editAmount = new JTextField();
				add(editAmount, editDefaultConstr);
			}
			
			JLabel lblDate = new JLabel("Datum");
			add(lblDate, lblDefaultConstr);
			
			editDate = new DatePicker();
			DatePickerSettings editDateSettings = editDate.getSettings();
			// Dates are displayed as dd.MM.yyyy but typed text is parsed only in the yyyy-MM-dd
			// form.
			String outputDatePattern = "dd.MM.yyyy";
			String[] inputDatePatterns = {"yyyy-MM-dd"};
			ArrayList<DateTimeFormatter> inputDateFormats = new ArrayList<DateTimeFormatter>();
			for (String pattern : inputDatePatterns) {
				inputDateFormats.add(DateTimeFormatter.ofPattern(pattern));
			}
			editDateSettings.setFormatForDatesBeforeCommonEra(outputDatePattern);
			editDateSettings.setFormatForDatesCommonEra(outputDatePattern);
			editDateSettings.setFormatsForParsing(inputDateFormats);

			add(editDate, editDefaultConstr);
			
			JLabel lblRepeat = new JLabel("Wiederholung");
			add(lblRepeat, lblDefaultConstr);
			editRepeatNumber = new JTextField();
			GridBagConstraints editRepeatNumberConstr = (GridBagConstraints) editDefaultConstr.clone();
			// Width 1 keeps the repeat number in column 1 so the unit box fits beside it in column
			// 2.
			editRepeatNumberConstr.gridwidth = 1;
			add(editRepeatNumber, editRepeatNumberConstr);
			editRepeatUnit = new JComboBox<ContractDateRow.RepeatUnit>(ContractDateRow.REPEAT_UNITS);
			GridBagConstraints editRepeatUnitConstr = (GridBagConstraints) editDefaultConstr.clone();
			editRepeatUnitConstr.gridx = 2;
			editRepeatUnitConstr.gridwidth = 1;
			add(editRepeatUnit, editRepeatUnitConstr);
			
			JLabel lblLabel = new JLabel("Beschreibung");
			add(lblLabel, lblDefaultConstr);
			editLabel = new JTextField();
			// Caps the description at 56 characters through the document below.
			editLabel.setDocument(new JTextFieldLimit(56));
			add(editLabel, editDefaultConstr);
			
			JPanel buttons = new JPanel();
			GridBagConstraints buttonsConstr = (GridBagConstraints) lblDefaultConstr.clone();
			buttonsConstr.gridwidth = 3;
			buttonsConstr.weightx = 1;
			btnSave = new JButton("Speichern");
			btnSave.addActionListener(this);
			buttons.add(btnSave);
			add(buttons, buttonsConstr);
			
			if (row != null) {
				loadValues();
			}
			// Taken after loadValues, so opening and closing without edits needs no confirmation.
			compareString = createCompareString();
			addWindowListener(this);
		}
		

		// erzeugt einen String mit allen Feld-Werten zum Vergleich
		// mit compareString beim Schließen des Fensters
		private String createCompareString() {
			// Concatenates every field's current text with a key prefix; any differing field makes
			// the result unequal to the snapshot.
			String string = "amount:" + (editAmount == null ? "" : editAmount.getText()) + 
					"date:" + (editDate.getDate() == null ? "" : editDate.getDate().toString()) +
					"rn:" + (editRepeatNumber == null ? "" : editRepeatNumber.getText()) +
					"ru:" + (editRepeatUnit == null ? "" : editRepeatUnit.getSelectedItem()) +
					"label:" + (editLabel == null ? "" : editLabel.getText());
			return string;
		}
			
		
		private void loadValues() {
			if (withAmount) {
				DecimalFormatSymbols dfs = new DecimalFormatSymbols();
				dfs.setDecimalSeparator(',');
				dfs.setGroupingSeparator('.');
				dfs.setMinusSign('-');	
				// Produces the form save accepts: comma decimals, exactly two places, no grouping,
				// e.g. 1234.5 becomes "1234,50" and -12.3 becomes "-12,30".
				DecimalFormat df = new DecimalFormat("########0.00", dfs);
				editAmount.setText(df.format(row.getAmount()));
			}
			editDate.setDate(row.getDate().toLocalDate());
			editRepeatNumber.setText("" + row.getRepeatNumber());
			editRepeatUnit.setSelectedItem(row.getRepeatUnit());
			editLabel.setText(row.getLabel());
		}
		
		
		public void showDialog() {
			setVisible(true);
		}
		
		
		public void actionPerformed(ActionEvent e) {
			if (e.getSource().equals(btnSave)) {
				// The dialog stays open when save returns false, after save has shown its message.
				if (save()) {
					dispose();
				}
			}
		}

		
		private boolean save() {
			// A row without a database id, new or loaded, is inserted; one with an id is updated.
			boolean insert = true;
			if (row == null) {
				row = new ContractDateRow();
				row.setContractId(contractId);
			}
			if (row.getContractDateId() != null) {
				insert = false;
			}
			if (withAmount) {
				// Accepts an optional sign, 1 to 9 digits, a comma and exactly two digits:
				// "-12,50" passes and becomes BigDecimal -12.50, while "12.50" or "12,5" is
				// rejected.
				Pattern p = Pattern.compile("[+-]?[0-9]{1,9},[0-9]{2}");
				Matcher m = p.matcher(editAmount.getText());
				if (!m.matches()) {
					JOptionPane.showMessageDialog(this, 
							Msg.get("Eingegebener Betrag kann nicht verarbeitet werden.\n"
									+ "Bitte 1-9 Ziffern vor dem Komma, 2 Ziffern nach dem Komma und optional Vorzeichen angeben."));
					return false;
				}
				row.setAmount(new BigDecimal(editAmount.getText().replace(",", ".")));
			}

			// Checks run in order and write into row as they pass, so an earlier field may already
			// be set on row when a later check fails, though nothing is stored until insert or
			// update.
			if (editDate.getDate() == null) {
				JOptionPane.showMessageDialog(this, 
						Msg.get("Bitte Datum angeben."));
				return false;
			}			
			row.setDate(Date.valueOf(editDate.getDate()));

			// nicht besetzte Wiederholungen = 0
			if (editRepeatNumber.getText() == null || editRepeatNumber.getText().trim().equals("")) {
				// A blank count is written back as "0" so the field and the saved value agree.
				editRepeatNumber.setText("0");
			}
			try {
				// Non-numeric text such as "abc" raises NumberFormatException and keeps the dialog
				// open with a message.
				row.setRepeatNumber(new Integer(editRepeatNumber.getText()));
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(this, 
						Msg.get("Ungültige Anzahl Wiederholungen."));
				return false;
			}
			// Zero is allowed and means no repetition; only negative counts are refused.
			if (row.getRepeatNumber() < 0) {
				JOptionPane.showMessageDialog(this, 
						Msg.get("Ungültige Anzahl Wiederholungen."));
				return false;
			}
			row.setRepeatUnit((ContractDateRow.RepeatUnit) editRepeatUnit.getSelectedItem());

			row.setLabel(editLabel.getText());
			if (insert) {
				row.insert();
			} else {
				row.update();
			}
			// The snapshot is renewed after a successful store so the saved state counts as
			// unchanged.
			compareString = createCompareString();
			ClientWindow.refreshTable();
			return true;
		}
		
		
		public void windowActivated(WindowEvent event) {
		}

		public void windowClosed(WindowEvent event) {
		}

		
		/**
		 * Compares the current fields with the snapshot; declining the prompt keeps the dialog
		 * shown, confirming or having no changes brings the component forward and disposes.
		 */
		public void windowClosing(WindowEvent event) {
			String compare = createCompareString();
			if (!compareString.equals(compare)) {
				int option = JOptionPane.showConfirmDialog(this, Msg.get(
						"Es gibt ungesicherte Änderungen, die beim Schließen des\n" +
						"Fensters verloren gehen. Trotzdem schließen?"), "Schließen?", JOptionPane.YES_NO_OPTION);
				if (option != JOptionPane.YES_OPTION) {
					setVisible(true);
				} else {
					DatesEditorComponent.panel.setVisible(true);
					DatesEditorComponent.panel.requestFocus();
					dispose();
				}
			} else {
				DatesEditorComponent.panel.setVisible(true);
				DatesEditorComponent.panel.requestFocus();
				dispose();
			}
		}

		public void windowDeactivated(WindowEvent event) {
		}

		public void windowDeiconified(WindowEvent event) {
		}

		public void windowIconified(WindowEvent event) {
		}

		public void windowOpened(WindowEvent event) {
		}
		
	}

	
	/*
	 * DatesEditorQRDialog
	 */
	
	private class DatesEditorQRDialog extends JDialog {
		
		private static final long serialVersionUID = -1092593540485066546L;
		
		public DatesEditorQRDialog(ContractRow contractRow, ContractDateRow dateRow, Window parent) {
			super(parent, Dialog.ModalityType.DOCUMENT_MODAL);
			// No unsaved-state check is needed here, so closing simply disposes the dialog.
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			setMinimumSize(new Dimension(500, 240));
			setPreferredSize(new Dimension(500, 240));
			setSize(new Dimension(500, 240));
			setName("EditorDatesQR");
			FlowLayout layout = new FlowLayout(FlowLayout.CENTER);
			setLayout(layout);
			JLabel label = new JLabel(new ImageIcon(getQRCode(contractRow, dateRow)));
			add(label);
		}
		
		
		/**
		 * Builds the calendar event with ICSDatesExport.getVEvent and encodes its text as a
		 * 200x200 QR code, with a UTF-8 hint so non-ASCII characters are encoded.
		 */
		public BufferedImage getQRCode(final ContractRow cr, final ContractDateRow dr) {
			BufferedImage bufferedImage = null;
			QRCodeWriter writer = new QRCodeWriter();
			VEvent event = ICSDatesExport.getVEvent(cr, dr);
			try {
				Map<EncodeHintType, String> hints = new HashMap<EncodeHintType, String>();
				hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
				BitMatrix matrix = writer.encode(event.toString(), BarcodeFormat.QR_CODE, 200, 200, hints);
				bufferedImage = MatrixToImageWriter.toBufferedImage(matrix);
			} catch (WriterException e) {
				// On an encoding error severeError is reported and null is returned.
				Launcher.severeError(312);
			} 
			return bufferedImage;
		}
		
		
		public void showDialog() {
			setVisible(true);
		}
		
	}
	

	/*
	 * JTextFieldLimit
	 */
	
	private class JTextFieldLimit extends PlainDocument {
		
		private static final long serialVersionUID = -4660135501398849013L;
		
		private int maxlength; 

		JTextFieldLimit(int limit) { 
			super(); 
			maxlength = limit; 
		} 

		// Eingaben, die die maximale Länge überschreiten würden, werden verworfen
		@Override
		public void insertString(int offs, String str, AttributeSet attr) throws BadLocationException {
			// A null insert is ignored.
			if (str == null) {
				return;
			}
			// Insertions are all or nothing: with 50 characters present, pasting 10 gives 60 > 56
			// and nothing is inserted, rather than a truncated part.
			if ((getLength() + str.length()) <= maxlength) {
				super.insertString(offs, str, attr);
			}
		}
		
	}
	
}
