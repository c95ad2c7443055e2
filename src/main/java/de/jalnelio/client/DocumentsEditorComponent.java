/*
 * Panel that lists the documents of one contract, or the templates when the contract id is 0, with
 * buttons to add and remove entries. loadDocuments fills the shared list model, and refreshList
 * then swaps a placeholder row in or out and enables or disables the list and the delete button. A
 * double-click opens the file through the desktop or xdg-open. Adding opens a document-modal inner
 * dialog that inserts a new row; once it closes, the list is reloaded. The static panel field
 * holds the most recently constructed instance, and the dialog shows and focuses that instance
 * when it closes. The add button stays disabled until loadDocuments has run, so the no-argument
 * constructor alone yields a read-only placeholder list.
 */
package de.jalnelio.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Zeigt Liste von ContractDocumentRow an.
 */
public class DocumentsEditorComponent extends JPanel implements ActionListener {
	private static final long serialVersionUID = 2061185915392533652L;

	/**
	 * Holds the real rows, or only the placeholder when there are none; it is rebuilt on every
	 * load.
	 */
	private final DefaultListModel<ContractDocumentRow> listModel = new DefaultListModel<ContractDocumentRow>();

	private final JList<ContractDocumentRow> listbox = new JList<ContractDocumentRow>(listModel) {
		private static final long serialVersionUID = 5178722694889086078L;

		/**
		 * Liefert kompletten Pfad zum jeweiligen Listen-Eintrag
		 */
		@Override
		public String getToolTipText(MouseEvent e) {
			// locationToIndex returns the closest cell, not only a hit cell, so the area below the
			// last entry also shows the last path; -1 occurs only for an empty model.
			int location = locationToIndex(e.getPoint());
			if (location >= 0) {
				ContractDocumentRow row = getModel().getElementAt(location);
				return row.getPath();
			}
			return null;
		}
	};

	private JPanel buttons;

	private JButton btnAdd;
	private JButton btnDelete;

	/**
	 * Set by loadDocuments and reused for reloads after delete and add and for the dialog; 0
	 * selects templates.
	 */
	private int contractId;

	private ContractDocumentRow dummy = null; // fuer 'Keine Dokumente'

	// zuletzt erzeugte Instanz; wird vom Dialog beim Schliessen wieder angezeigt
	public static JPanel panel;

	public DocumentsEditorComponent() {
		panel = this;
		Launcher.setUncaugthExeptionHandler();

		this.setName("EditorDocumentsComponent");

		// Must exist before init, because refreshList at the end of init inserts it into the empty
		// model.
		dummy = new ContractDocumentRow() {
			@Override
			public String toString() {
				return "(keine Dokumente)";
			}
		};

		this.init();
	}

	public DocumentsEditorComponent(int contractId) {
		this();
		loadDocuments(contractId);
	}

	public void init() {
		BorderLayout layout = new BorderLayout();
		this.setLayout(layout);

		JScrollPane scroll = new JScrollPane(this.listbox);
		// A fixed 400x40 size keeps the list area small inside the frame.
		scroll.setMinimumSize(new Dimension(400, 40));
		scroll.setPreferredSize(new Dimension(400, 40));
		scroll.setSize(new Dimension(400, 40));
		this.add(scroll, BorderLayout.CENTER);

		this.buttons = new JPanel();
		this.add(this.buttons, BorderLayout.SOUTH);

		this.btnAdd = new JButton("Hinzufügen");
		// Add stays off until loadDocuments has recorded which contract or template set the panel
		// belongs to.
		this.btnAdd.setEnabled(false);
		this.btnAdd.addActionListener(this);
		this.buttons.add(this.btnAdd);

		this.btnDelete = new JButton("Entfernen");
		this.btnDelete.setEnabled(false);
		this.btnDelete.addActionListener(this);
		this.buttons.add(this.btnDelete);

		this.listbox.addMouseListener(new MouseAdapter() {
			/**
			 * Listener fuer Doppelklick auf Listen-Eintrag.
			 * Pfad zum Dokument wird im nativen Programm geoeffnet.
			 */
			@Override
			public void mouseClicked(MouseEvent ev) {
				if (ev.getClickCount() == 2) {
					ContractDocumentRow row = listbox.getModel().getElementAt(listbox.locationToIndex(ev.getPoint()));

					// Check ob Datei verfuegbar ist
					File file = new File(row.getPath());
					if (!file.exists() || !file.canRead()) {
						return;
					}

					// eigentliches Oeffnen
					try {
						Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;

						if (desktop != null && desktop.isSupported(Desktop.Action.OPEN)) {
							desktop.open(new File(row.getPath()));
						}
						else {
							try {
								// fuer Linux mit 'xdg'
								Process process = Runtime.getRuntime().exec(new String[] {"xdg-open", row.getPath()});
								int exitcode = process.waitFor();
								// Non-zero exit, launch failure and interruption each report their
								// own error code.
								if (exitcode != 0) {
									Launcher.severeError(308);
								}
							}
							catch (IOException e) {
								Launcher.severeError(309);
							}
							catch (InterruptedException e) {
								Launcher.severeError(310);
							}
						}
					}
					catch (IOException e) {
						Launcher.severeError(311);
					}
				}
			}
		});

		// ggf. grau darstellen
		this.listbox.setCellRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = -1858886250416037032L;

			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				// DefaultListCellRenderer returns itself and resets its enabled state from the
				// list on every call, so disabling it here greys only the current cell.
				Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

				if (value instanceof ContractDocumentRow) {
					ContractDocumentRow row = (ContractDocumentRow)value;

					// pruefen, ob die ausgewaehlte Datei existiert; ggf. als nicht auswaehlbar darstellen
					// damit Nutzer nicht darauf klicken kann
					if (row != null && row.getPath() != null) {
						File file = new File(row.getPath());
						if (!file.exists() || !file.canRead()) {
							this.setEnabled(false);
						}
					}
				}

				return c;
			};
		});

		this.refreshList();
	}

	/**
	 * Ggf. Ersetzen der Liste mit dummy, falls die Liste leer ist.
	 */
	private void refreshList() {
		// Removing the placeholder first makes the size count only real rows: zero rows re-adds it
		// and disables the list and delete, while three rows enables both.
		listModel.removeElement(this.dummy);
		if (listModel.getSize() == 0) {
			listModel.addElement(this.dummy);
			this.listbox.setEnabled(false);
			this.btnDelete.setEnabled(false);
		}
		else {
			this.listbox.setEnabled(true);
			this.btnDelete.setEnabled(true);
		}
	}

	/**
	 * Fuellt Liste
	 */
	private void loadDocuments(int contractId) {
		this.contractId = contractId;

		// Clearing also drops the placeholder, which refreshList re-adds if no rows arrive.
		listModel.clear();

		List<ContractDocumentRow> rows;
		if (contractId == 0) {
			rows = ContractDocumentRow.getTemplateRows();
		}
		else {
			rows = ContractDocumentRow.getRowsForContract(contractId);
		}

		for (ContractDocumentRow row : rows) {
			listModel.addElement(row);
		}
		this.refreshList();

		this.btnAdd.setEnabled(true);
	}

	/**
	 * 'Hinzufuegen' anzeigen / Eintrag vom Nutzer entfernen lassen
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(this.btnAdd)) {
			showEditDialog();
		}
		else if (e.getSource().equals(this.btnDelete)) {
			// einzigen Eintrag automatisch auswaehlen
			if (this.listbox.getModel().getSize() == 1) {
				this.listbox.setSelectedIndex(0);
			}
			ContractDocumentRow row = this.listbox.getSelectedValue();

			if (row != null) {
				// nur ein Eintrag gleichzeitig loeschbar
				if (this.listbox.getSelectedValuesList().size() > 1) {
					JOptionPane.showMessageDialog(this, Msg.get("Bitte nur eine Zeile in der Tabelle auswählen."));
				}
				else {
					int option = JOptionPane.showConfirmDialog(this, Msg.get("Diesen Eintrag löschen?"), "Löschen?", JOptionPane.YES_NO_OPTION);
					if (option == JOptionPane.YES_OPTION) {
						// After the row is deleted, both the local list and the main window table
						// are reloaded so they match storage.
						row.delete();
						this.loadDocuments(this.contractId);

						// Tabelle in ClientWindow neu laden
						ClientWindow.refreshTable();
					}
				}
			}
			else {
				JOptionPane.showMessageDialog(this, Msg.get("Bitte eine Zeile in der Tabelle auswählen."));
			}
		}
	}

	/**
	 * The dialog is document-modal, so showDialog blocks until it is disposed; the reload
	 * afterwards picks up any row it inserted.
	 */
	private void showEditDialog() {
		DocumentsEditorDialog dialog = new DocumentsEditorDialog(this.contractId, SwingUtilities.windowForComponent(this));
		if (this.contractId == 0) {
			dialog.setTitle("Vorlage");
		}
		else {
			dialog.setTitle("Dokument zu Vertrag " + this.contractId);
		}
		dialog.showDialog();
		this.loadDocuments(this.contractId);
	}

	/**
	 * Interne Klasse, die einen Dialog anzeigt, in dem der Nutzer einen
	 * neuen Eintrag fuer eine ContractDocumentRow-Instanz anlegen kann.
	 * Pfad zu Datei kann ausgewählt werden, Label kann eingegeben werden.
	 */
	private class DocumentsEditorDialog extends JDialog implements ActionListener, WindowListener, javax.swing.event.DocumentListener {
		private static final long serialVersionUID = 7746723574110885094L;

		/**
		 * When 0, the saved row gets no contract id and so is stored as a template.
		 */
		private int contractId;

		private JTextField editPath;
		private JButton btnBrowse;
		private JTextField editLabel;
		private JButton btnSave;

		/**
		 * Keeps the last chosen path, so cancelling the chooser writes the previous value back
		 * into the field.
		 */
		private String path;
		private ContractDocumentRow row;

		private boolean closeOk = true; // OK zum Schließen wenn es keine ungesicherten Änderungen sind

		public DocumentsEditorDialog(int contractId, Window parent) {
			// With DO_NOTHING_ON_CLOSE, closing is left entirely to windowClosing, which can ask
			// about unsaved changes.
			super(parent, Dialog.ModalityType.DOCUMENT_MODAL);
			this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

			this.contractId = contractId;

			this.setMinimumSize(new Dimension(500, 200));
			this.setName("EditorDocuments");
			GridBagLayout layout = new GridBagLayout();
			this.setLayout(layout);

			// Only the middle column stretches, so the text fields widen with the dialog while
			// labels and the browse button keep their size.
			double[] columnWeights = {0, 1, 0};
			layout.columnWeights = columnWeights;

			GridBagConstraints lblDefaultConstr = new GridBagConstraints();
			lblDefaultConstr.insets = new Insets(0, 15, 5, 15);
			lblDefaultConstr.gridx = 0;
			lblDefaultConstr.anchor = GridBagConstraints.WEST;
			lblDefaultConstr.fill = GridBagConstraints.HORIZONTAL;

			// Field constraints are cloned from the label constraints so they share insets and
			// alignment and differ only in column and width.
			GridBagConstraints editDefaultConstr = (GridBagConstraints)lblDefaultConstr.clone();
			editDefaultConstr.gridx = 1;
			editDefaultConstr.gridwidth = GridBagConstraints.REMAINDER;

			JLabel lblPath = new JLabel("Pfad");
			this.add(lblPath, lblDefaultConstr);
			this.editPath = new JTextField();
			// The path can only be filled through the browse button, not typed.
			this.editPath.setEditable(false);
			this.editPath.getDocument().addDocumentListener(this);
			GridBagConstraints editPathConstr = (GridBagConstraints)editDefaultConstr.clone();
			// Width 1 leaves column 2 free for the browse button on the same row.
			editPathConstr.gridwidth = 1;
			this.add(this.editPath, editPathConstr);

			this.btnBrowse = new JButton("Auswählen");
			this.btnBrowse.addActionListener(this);
			GridBagConstraints btnBrowseConstr = (GridBagConstraints)editDefaultConstr.clone();
			btnBrowseConstr.gridx = 2;
			btnBrowseConstr.gridwidth = 1;
			this.add(this.btnBrowse, btnBrowseConstr);

			JLabel lblLabel = new JLabel("Beschreibung");
			this.add(lblLabel, lblDefaultConstr);
			this.editLabel = new JTextField();
			this.editLabel.getDocument().addDocumentListener(this);
			this.add(this.editLabel, editDefaultConstr);

			JPanel buttons = new JPanel();
			GridBagConstraints buttonsConstr = (GridBagConstraints)lblDefaultConstr.clone();
			// The save button row spans all three columns.
			buttonsConstr.gridwidth = 3;
			buttonsConstr.weightx = 1;
			this.btnSave = new JButton("Speichern");
			this.btnSave.addActionListener(this);
			buttons.add(this.btnSave);
			this.add(buttons, buttonsConstr);

			this.addWindowListener(this);
		}

		public void showDialog() {
			this.setVisible(true);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource().equals(this.btnBrowse)) {
				browse();
			}
			else if (e.getSource().equals(this.btnSave)) {
				if (this.save()) {
					this.dispose();
				}
			}
		}

		/**
		 * Only an approved selection of an existing file updates path; setText fires document
		 * events, which clear closeOk.
		 */
		private void browse() {
			// Datei auswählen
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setMultiSelectionEnabled(false); // nur eine Datei wählbar
			int selected = chooser.showOpenDialog(ClientWindow.frame); // In Mitte von CW einblenden

			if (selected == JFileChooser.APPROVE_OPTION) {
				File f = chooser.getSelectedFile();

				// pruefen ob Datei existiert
				if (!f.exists()) {
					// A file that does not exist leaves the previous path and field untouched.
					JOptionPane.showMessageDialog(this, Msg.get("Datei nicht gefunden."));
					return;
				}

				this.path = f.getAbsolutePath();
			}

			this.editPath.setText(this.path);
			this.setVisible(true);
		}

		/**
		 * Inserts a new row from the current field contents, then refreshes the main table; the
		 * path field only changes through browse.
		 */
		private boolean save() {
			// Zeile speichern
			this.row = new ContractDocumentRow();
			if (this.contractId != 0) {
				this.row.setContractId(this.contractId);
			}
			this.row.setPath(this.editPath.getText());
			this.row.setLabel(this.editLabel.getText());
			this.row.insert();

			// Tabelle im Hauptfenster neu laden
			ClientWindow.refreshTable();

			return true;
		}

		// Tastenaenderungen nachzeichnen, um 'ungesicherte Aenderung'-Dialog zu zeigen
		@Override
		public void changedUpdate(DocumentEvent e) {
			this.closeOk = false;
		}
		@Override
		public void insertUpdate(DocumentEvent e) {
			this.closeOk = false;
		}
		@Override
		public void removeUpdate(DocumentEvent e) {
			this.closeOk = false;
		}

		// Fenster schliessen

		@Override
		public void windowActivated(WindowEvent arg0) {}
		@Override
		public void windowClosed(WindowEvent arg0) {}
		@Override
		public void windowClosing(WindowEvent arg0) {
			if (!this.closeOk) {
				int option = JOptionPane.showConfirmDialog(this, Msg.get("Es gibt ungesicherte Änderungen, die beim Schließen des\nFensters verloren gehen. Trotzdem schließen?"), "Schließen?",
						JOptionPane.YES_NO_OPTION);
				if (option != 0) { // Abbruch-Dialog...
					this.setVisible(true);
					return;
				}
				else {
					// Fenster schließen: Schließen bestätigt
					DocumentsEditorComponent.panel.setVisible(true);
					DocumentsEditorComponent.panel.requestFocus();
					this.dispose();
				}
			}
			else {
				// keine ungesicherten Änderungen
				DocumentsEditorComponent.panel.setVisible(true);
				DocumentsEditorComponent.panel.requestFocus();
				this.dispose();
			}
		}
		@Override
		public void windowDeactivated(WindowEvent arg0) {}
		@Override
		public void windowDeiconified(WindowEvent arg0) {}
		@Override
		public void windowIconified(WindowEvent arg0) {}
		@Override
		public void windowOpened(WindowEvent arg0) {}
	}
}
