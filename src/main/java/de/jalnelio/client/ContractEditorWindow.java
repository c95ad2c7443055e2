/*
 * Provides a Swing window for creating, editing and deleting a single contract record through
 * ContractRow. The constructor loads the stored contract when given a positive id, and init builds
 * one label and editor per column from Columns.getList(), choosing the editor by the column's
 * numeric type. Each editor gets the column name as its component name, and save, delete and
 * change detection later find it by that name in editorComponents. Saving writes the row,
 * refreshes the main window, then disposes this window and opens a fresh one for the saved id at
 * the same screen position. Closing compares a text snapshot taken after init with the current
 * field contents and asks before discarding differences.
 */
package de.jalnelio.client;

import com.github.lgooddatepicker.components.DatePicker;
import com.github.lgooddatepicker.components.DatePickerSettings;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.sql.Date;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

/*
 * Editor für Verträge
 * 
 * Beschreibung
 *   Dieses Fenster enthält Eingabefelder zum Hinzufügen, Bearbeiten und Löschen von Verträgen
 * */
public class ContractEditorWindow extends JFrame implements ActionListener, WindowListener {	
	private static final long serialVersionUID = 4199391549762724822L;
	
	/**
	 * Every editor created by init, in column order; the note area is stored itself, not its
	 * scroll pane, so lookups by component name find the text area.
	 */
	private ArrayList<Component> editorComponents = new ArrayList<Component>();
	/**
	 * Stays null for a new contract; otherwise it is the record loaded from the database, and it
	 * is re-read after a save.
	 */
	private ContractRow current = null;
	/**
	 * Becomes true only when an existing contract is shown and an "Id" column exists; it decides
	 * whether the delete button is enabled.
	 */
	private boolean idFound = false;
	/**
	 * Snapshot of the editor contents taken right after init filled the fields; windowClosing
	 * compares against it to detect unsaved edits.
	 */
	private String compareString;
	/**
	 * The read-only id field, kept so the save path can write the stored id back into it.
	 */
	private JTextField id;
	
	
	
	/*
	 * 
	 *   Konstruktor und Initialisierung
	 * */
	
	/*
	 * Konstruktoren mit voreingestellten Parametern
	 * */
	
		
		public ContractEditorWindow(){
			// Id 0 means a new, empty contract, and a null location keeps the default window
			// placement.
			this(0, null);
		}
		
		public ContractEditorWindow(int contractId){			
			this(contractId, null);
		}	
	
	
	
	/*
	 * Konstruktor mit Vertrags-ID und Fensterposition
	 * */
		
		
		public ContractEditorWindow(int contractId, Point location){
			// Installs the launcher's exception handler before any database read or component
			// creation in this window.
			Launcher.setUncaugthExeptionHandler();
			
			// Only positive ids are looked up, so 0 or a negative id opens an empty editor for a
			// new contract.
			if(contractId>0){
				current = ContractRow.read(contractId);
			}
			
			// Closing is handled entirely by windowClosing, which may refuse to close when there
			// are unsaved changes.
			this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			// pack runs before any content exists; the explicit 650 by 700 sizes that follow are
			// what fix the window size.
			this.pack();
			this.setIconImage(ClientWindow.getIcon());
			this.setMinimumSize(new Dimension(650, 700));
			this.setPreferredSize(new Dimension(650, 700));
			this.setSize(new Dimension(650, 700));
			this.setTitle(LicenceData.appName + " - Bearbeiten");
			this.setName("EditorContract");
			
			// Reports error 170 through the launcher when ClientWindow.limit is above 10, before
			// the editor contents are built.
			if(ClientWindow.limit>10){Launcher.severeError(170);}
			
			init();
			
			// Reopened windows pass the old window's screen position so a save or reset appears in
			// place.
			if(location!=null){this.setLocation(location);}
			
			this.setVisible(true);
			// The listener is added after the window is shown, so windowClosing only ever runs on
			// a fully initialised window whose snapshot exists.
			this.addWindowListener(this);
		}
		
		
		
	/* EditorWindow init()
	 * 
	 * 	Erzeugt den Inhalt des Fensters und initialisiert die Eingabefelder mit Daten, falls vorhanden
	 */
	
		public void init(){
			GridBagLayout layout = new GridBagLayout();
			// Column 0 holds labels with weight 0, and column 1 holds editors with weight 1, so
			// extra width goes to the editors.
			layout.columnWeights = new double[]{0, 1};		
			setLayout(layout);
		
			List<Column> columns = Columns.getList(); //hole alle Columns
			Column column; //enthält eines der oberen Elemente
		
			
			for(Iterator<Column> iterator = columns.iterator(); iterator.hasNext();) {
				// editor must be assigned by every handled case; types without a case skip the
				// whole row through the default branch.
				Component label, editor = null; //Eingabefeld passend zum Typ der Column
				column = iterator.next();
				label = new JLabel(column.getName()); //Label erhält den Namen der Column
				
				GridBagConstraints labelConstr = new GridBagConstraints();
				// Labels and editors use the same insets so both columns line up; gridy stays
				// relative, so each new pair lands in the next free row of its column.
				labelConstr.insets = new Insets (0, 15, 5, 15);
				labelConstr.gridx = 0;
				labelConstr.anchor = GridBagConstraints.WEST;
				
				GridBagConstraints editorConstr = new GridBagConstraints();
				editorConstr.insets = new Insets (0, 15, 5, 15);
				editorConstr.gridx = 1;
				editorConstr.anchor = GridBagConstraints.WEST;
			
				int colType = column.getType();
				switch (colType) { //auslesen der enthaltenen Daten			 					 									 	
					// Type 1 is plain text; only the column named "Notiz" becomes a two-row text
					// area, and every other type-1 column becomes a single-line field.
					case 1 : 
						if(column.getName().equals("Notiz")){editor = new JTextArea(); ((JTextArea) editor).setRows(2);}
						else{editor = new JTextField();}
						
						editorConstr.fill = GridBagConstraints.HORIZONTAL;
					
						if(current!=null){
							// Only these five names are filled from the stored contract; any other
							// type-1 column stays empty even when editing.
							if(column.getName().equals("Referenz")){((JTextField) editor).setText(current.getReference());};
							if(column.getName().equals("Vertragsgegenstand")){((JTextField) editor).setText(current.getSubject());};
							if(column.getName().equals("Kostenstelle")){((JTextField) editor).setText(current.getCostCentre());};
							if(column.getName().equals("Kostenträger")){((JTextField) editor).setText(current.getCostBearer());};
							if(column.getName().equals("Notiz")){((JTextArea) editor).setText(current.getNote());};
						}else{
							if(column.getName().equals("Notiz")){((JTextArea) editor).setText("");}
							else{((JTextField) editor).setText("");}
						}						
					break;
					
					// Type 2 columns are editable combo boxes; a stored value is selected by exact
					// string match against the list entries.
					case 2 : 
						editor = getComboBox(column);
						
						editorConstr.fill = GridBagConstraints.HORIZONTAL;
					
						if(current!=null){
							if(column.getName().equals("Vertragspartner")){
								boolean found = false;						
							
								// Linear search over the items; if the stored value is missing
								// from the list, the selection is cleared with index -1 instead of
								// keeping the blank first entry selected.
								for(int i=0; i<((JComboBox<String>) editor).getItemCount(); i++){ //wählt den gespeicherten Eintrag aus
									String eintrag = ((JComboBox<String>) editor).getItemAt(i);
									if(eintrag.equals(current.getBpartner())){
										((JComboBox<String>) editor).setSelectedIndex(i);
										found = true;
										break;
									}
								}
								if(!found){((JComboBox<String>) editor).setSelectedIndex(-1);}
							}
							
							if(column.getName().equals("Vertragstyp")){
								boolean found = false;					
							
								for(int i=0; i<((JComboBox<String>) editor).getItemCount(); i++){ //wählt den gespeicherten Eintrag aus
									String eintrag = ((JComboBox<String>) editor).getItemAt(i);
									if(eintrag.equals(current.getType())){
										((JComboBox<String>) editor).setSelectedIndex(i);
										found = true;
										break;
									}
								}
								if(!found){((JComboBox<String>) editor).setSelectedIndex(-1);}
							}
							
							if(column.getName().equals("Kündigungsfrist")){
								boolean found = false;								
							
								for(int i=0; i<((JComboBox<String>) editor).getItemCount(); i++){ //wählt den gespeicherten Eintrag aus
									String eintrag = ((JComboBox<String>) editor).getItemAt(i);
									if(eintrag.equals(current.getNoticePeriod())){
										((JComboBox<String>) editor).setSelectedIndex(i);
										found = true;
										break;
									}
								}
								if(!found){((JComboBox<String>) editor).setSelectedIndex(-1);}
							}
							
							if(column.getName().equals("Status")){
								boolean found = false;								
							
								for(int i=0; i<((JComboBox<String>) editor).getItemCount(); i++){ //wählt den gespeicherten Eintrag aus
									String eintrag = ((JComboBox<String>) editor).getItemAt(i);
									if(eintrag.equals(current.getStatus())){
										((JComboBox<String>) editor).setSelectedIndex(i);
										found = true;
										break;
									}
								}
								if(!found){((JComboBox<String>) editor).setSelectedIndex(-1);}
							}
							
						}else{
							((JComboBox<String>) editor).setSelectedIndex(-1);
						}
					
					break;
					
					// Type 5 is handled only for the "Id" column, which is always read-only; any
					// other type-5 column becomes an ordinary empty, editable field.
					case 5 : 						
						editor = new JTextField();						
						editorConstr.fill = GridBagConstraints.HORIZONTAL;
						
						if(current!=null){
							if(column.getName().equals("Id")){
								((JTextField) editor).setText(current.getContractId() + "");
								((JTextField) editor).setEditable(false);
								idFound = true;
								id = ((JTextField) editor);
							}
						}else{
							// For a new contract the id field stays empty, which is what makes the
							// save path insert instead of update.
							if(column.getName().equals("Id")){
								((JTextField) editor).setText("");
								((JTextField) editor).setEditable(false);
								id = ((JTextField) editor);
							}
						}						
						
					break;
					
					case 3 : 	
						editor = new DatePicker();					
						
						// Dates are shown as day.month.year, but typed input is parsed only in the
						// ISO year-month-day form listed in the parse formats.
						String outputDatePattern = "dd.MM.yyyy";       
						String[] inputDatePatterns = new String[]{"yyyy-MM-dd"};
						ArrayList<DateTimeFormatter> inputDateFormats = new ArrayList<>();
						for (String pattern : inputDatePatterns){inputDateFormats.add(DateTimeFormatter.ofPattern(pattern));}
						DatePickerSettings editDateSettings = ((DatePicker) editor).getSettings();
						editDateSettings.setFormatForDatesBeforeCommonEra(outputDatePattern);
						editDateSettings.setFormatForDatesCommonEra(outputDatePattern);
						editDateSettings.setFormatsForParsing(inputDateFormats);
						
						if(current!=null){
							if(column.getName().equals("Beginn")){
								// The stored java.sql.Date is converted to LocalDate for the
								// picker; a null date leaves the picker empty.
								java.sql.Date date = current.getStart();
								if(date!=null){((DatePicker) editor).setDate(date.toLocalDate());}
							}						
							
							if(column.getName().equals("Ende")){
								java.sql.Date date = current.getEnd();
								if(date!=null){((DatePicker) editor).setDate(date.toLocalDate());}
							}						
						}
						
						editorConstr.fill = GridBagConstraints.HORIZONTAL;					
					break;						
					
					// Types 8 and 9 use the same dates component and differ only in the boolean
					// passed to it; with no stored contract, no contract id is passed.
					case 8 : 						
						if(current!=null){
							editor = new DatesEditorComponent(current.getContractId(), false);
						}else{
							editor = new DatesEditorComponent(false);
						}
						
						editorConstr.fill = GridBagConstraints.HORIZONTAL;	
					break;							
					
					case 9 : 						
						if(current!=null){
							editor = new DatesEditorComponent(current.getContractId(), true);
						}else{
							editor = new DatesEditorComponent(true);
						}
						
						editorConstr.fill = GridBagConstraints.HORIZONTAL;	
					break;		
					
					// Type 10 is the documents component, tied to the contract id when one exists.
					case 10 : 						
						if(current!=null){
							editor = new DocumentsEditorComponent(current.getContractId());
						}else{
							editor = new DocumentsEditorComponent();
						}
						
						editorConstr.fill = GridBagConstraints.HORIZONTAL;	
					break;	
					
					default :
						// continue skips the label as well, so columns of unhandled types produce
						// no row at all.
						continue;
											
				}				


				add(label, labelConstr);
				// The component name must equal the column name, because actionPerformed and
				// createCompareString identify fields only by these names.
				editor.setName(column.getName());
				editorComponents.add(editor);
				// The note area is wrapped in a 400 by 40 scroll pane, so longer notes scroll
				// instead of growing the layout.
				if(column.getName().equals("Notiz")){
					JScrollPane scroll = new JScrollPane(editor);
					scroll.setMinimumSize(new Dimension(400, 40));
					scroll.setPreferredSize(new Dimension(400, 40));
					scroll.setSize(new Dimension(400, 40));
					add(scroll, editorConstr);
				}else{
					add(editor, editorConstr);
				}			
			}
			
			/*Prüfe Übereinstimmung, ob Änderung vorliegt*/				
			
				compareString = createCompareString();
			
			/*Füge Button-Panel hinzu zu EditorWindow*/
			
				JPanel buttons = new JPanel();			
		
				GridBagConstraints buttonsConstr = new GridBagConstraints();
				// gridx 0 with REMAINDER width puts the button bar on its own row across both
				// columns, aligned to the right.
				buttonsConstr.insets = new Insets (15, 0, 0, 10);
				buttonsConstr.gridx = 0;
				buttonsConstr.gridwidth = GridBagConstraints.REMAINDER;
				buttonsConstr.anchor = GridBagConstraints.EAST;
				
				Component save = new JButton("Speichern");
				save.setName("save");
				((JButton) save).setMinimumSize(new Dimension(120, 24));
				((JButton) save).setPreferredSize(new Dimension(120, 24));
				((JButton) save).setSize(new Dimension(120, 24));
				((JButton) save).addActionListener(this);
				
				buttons.add(save);
				
				Component reset = new JButton("Zurücksetzen");
				reset.setName("reset");
				((JButton) reset).setMinimumSize(new Dimension(120, 24));
				((JButton) reset).setPreferredSize(new Dimension(120, 24));
				((JButton) reset).setSize(new Dimension(120, 24));
				((JButton) reset).addActionListener(this);
				
				buttons.add(reset);
				
				Component delete = new JButton("Entfernen");
				delete.setName("delete");
				((JButton) delete).setMinimumSize(new Dimension(120, 24));
				((JButton) delete).setPreferredSize(new Dimension(120, 24));
				((JButton) delete).setSize(new Dimension(120, 24));
				((JButton) delete).addActionListener(this);
							
				buttons.add(delete);
				
				// Without a stored id there is nothing to delete, so the button is disabled for
				// new contracts.
				if(!idFound){
					delete.setEnabled(false);
				}
				
				add(buttons, buttonsConstr);
			
		}
		
		
		
		/**
		 * Maps the four combo-box column names to their builders and then makes the box editable,
		 * so values that are not in the list can be typed.
		 */
		private JComboBox<String> getComboBox(Column column){
			JComboBox<String> combobox = null;
			
			if(column.getName().equals("Vertragspartner")){combobox = ContractEditorWindow.getBPartnerComboBox();}
			if(column.getName().equals("Vertragstyp")){combobox = ContractEditorWindow.getTypeComboBox();}
			if(column.getName().equals("Kündigungsfrist")){combobox = ContractEditorWindow.getNoticePeriodComboBox();}
			if(column.getName().equals("Status")){combobox = ContractEditorWindow.getStatusComboBox();}
			
			combobox.setEditable(true);
			return combobox;
		}
		
		
		
		/**
		 * get a combo box for selecting bpartners
		 */
		
			public static JComboBox<String> getBPartnerComboBox(){
				// Builds the partner list from the stored partners, with an empty first item
				// meaning no partner; entries that are blank after trimming are skipped.
				ArrayList<String> bpartners = new ArrayList<String>();
				bpartners = ContractRow.readAllBPartners();			
					
				JComboBox<String> combobox = new JComboBox<String>();
				combobox.addItem("");
				for(String bpartner : bpartners){
					if(!bpartner.trim().isEmpty()){
						combobox.addItem(bpartner);
					}
				}
				ContractEditorWindow.setComboboxDimension(combobox);
				
				return combobox;
			}
		
		
		/**
		 * get a combo box for selecting contract types
		 */
		
			public static JComboBox<String> getTypeComboBox(){
				// The five fixed types always come first; stored types are appended only if they
				// are non-blank and not an exact, case-sensitive match of a fixed type.
				ArrayList<String> defaultTypes = new ArrayList<String>();
				defaultTypes.add("Kaufvertrag");
				defaultTypes.add("Dienstvertrag");
				defaultTypes.add("Arbeitsvertrag");
				defaultTypes.add("Werkvertrag");
				defaultTypes.add("Mietvertrag");
				
				ArrayList<String> types = new ArrayList<String>();
				types = ContractRow.readAllTypes();			
					
				JComboBox<String> combobox = new JComboBox<String>();
				combobox.addItem("");
				for(String type : defaultTypes){
					combobox.addItem(type);
				}
				for(String type : types){
					if(!type.trim().isEmpty() && !defaultTypes.contains(type)){
						combobox.addItem(type);
					}
				}
				ContractEditorWindow.setComboboxDimension(combobox);
				
				return combobox;
			}
		
		
		/**
		 * get a combo box for selecting status
		 */
		
			public static JComboBox<String> getStatusComboBox(){
				// Same scheme as the type list: three fixed states first, then any other non-blank
				// stored states that are not exact matches.
				ArrayList<String> defaultStatus = new ArrayList<String>();
				defaultStatus.add("laufend");
				defaultStatus.add("gekündigt");
				defaultStatus.add("beendet");
				
				ArrayList<String> status = new ArrayList<String>();
				status = ContractRow.readAllStatus();			
					
				JComboBox<String> combobox = new JComboBox<String>();
				combobox.addItem("");
				for(String stat : defaultStatus){
					combobox.addItem(stat);
				}
				for(String stat : status){
					if(!stat.trim().isEmpty() && !defaultStatus.contains(stat)){
						combobox.addItem(stat);
					}
				}
				ContractEditorWindow.setComboboxDimension(combobox);
				
				return combobox;
			}
		
		
		/**
		 * set dimension of combo boxes
		 */
		
			public static void setComboboxDimension(JComboBox<String> combobox){
				// Default width is 148; when ClientWindow.width is at least 1280 the box is
				// widened to 200, so for example a width of 1366 gives 200 and 1024 keeps 148.
				combobox.setMinimumSize(new Dimension(148, 24));
				combobox.setPreferredSize(new Dimension(148, 24));
				combobox.setSize(new Dimension(148, 24));
				
				if(ClientWindow.width>=1280){
					combobox.setMinimumSize(new Dimension(200, 24));
					combobox.setPreferredSize(new Dimension(200, 24));
					combobox.setSize(new Dimension(200, 24));
				}
			}
		
		/**
		 * get a combo box for selecting notice periods
		 */
		
			public static JComboBox<String> getNoticePeriodComboBox(){
				ArrayList<String> noticePeriods = new ArrayList<String>();
				// Stored notice periods form the list after an empty first item; no fixed defaults
				// are added and no size is set here.
				noticePeriods = ContractRow.readAllNoticePeriods();			
					
				JComboBox<String> combobox = new JComboBox<String>();
				combobox.addItem("");
				for(String noticePeriod : noticePeriods){
					if(!noticePeriod.trim().isEmpty()){
						combobox.addItem(noticePeriod);
					}
				}
				
				return combobox;
			}
		
		
		/**
		 * click on button in editor window
		 */
			
			public void actionPerformed(ActionEvent e){
				// Buttons are told apart only by the names given in init: "save", "reset" and
				// "delete".
				if((e.getSource() instanceof JButton)){
					if(((JButton) e.getSource()).getName().equals("save")){
						// Builds a new row purely from the current editor contents, so fields
						// absent from the window stay at the row's defaults.
						ContractRow row = new ContractRow();
						int contractId = 0;
											
						for(Component component : editorComponents){
							if(component.getName().equals("Id")){
								if(((JTextField) component).getText()!=null && !((JTextField) component).getText().trim().isEmpty()){
									// The id field is read-only and is filled only from a stored
									// contract id, so a non-blank value is that number; blank
									// leaves contractId at 0.
									contractId = new Integer(((JTextField) component).getText());
									row.setContractId(contractId);
								}
								
							}
							
							if(component.getName().equals("Vertragspartner")){
								String string = "";								
								if(((JComboBox<String>) component).getSelectedItem()!=null){
									// Uses the selected item, which for an editable box includes
									// typed text; it is trimmed and passed through the spelling
									// correction before being stored, and null becomes an empty
									// string.
									string = ((JComboBox<String>) component).getSelectedItem().toString().trim();
									string = ContractRow.correctBPartnerSpelling(string);
								}
								
								row.setBpartner(string);
							}
							
							if(component.getName().equals("Referenz")){
								row.setReference(((JTextField) component).getText());
							}
							
							if(component.getName().equals("Vertragstyp")){
								String string = "";								
								if(((JComboBox<String>) component).getSelectedItem()!=null){
									string = ((JComboBox<String>) component).getSelectedItem().toString().trim();
									string = ContractRow.correctTypeSpelling(string);
								}
								
								row.setType(string);
							}
							
							if(component.getName().equals("Vertragsgegenstand")){
								row.setSubject(((JTextField) component).getText());
							}
							
							if(component.getName().equals("Kostenstelle")){
								row.setCostCentre(((JTextField) component).getText());
							}
							
							if(component.getName().equals("Kostenträger")){
								row.setCostBearer(((JTextField) component).getText());
							}
							
							if(component.getName().equals("Beginn")){
								// An empty picker yields null and leaves the row's date unset, so
								// open-ended periods pass the range check.
								LocalDate date = ((DatePicker) component).getDate();
								if(date!=null){
									row.setStart(Date.valueOf(date));
								}
								
							}
							
							if(component.getName().equals("Ende")){
								LocalDate date = ((DatePicker) component).getDate();
								if(date!=null){
									row.setEnd(Date.valueOf(date));
								}
								
							}
							
							// This check runs after every component, so it fires as soon as both
							// dates have been read; if the start is strictly after the end, the
							// save is aborted before any database write. Equal start and end dates
							// are accepted.
							if(row.getStart()!=null && row.getEnd()!=null && row.getStart().after(row.getEnd())){
								JOptionPane.showMessageDialog (this, Msg.get("Ungültiger Zeitraum."));
								return;								
							}
							
							if(component.getName().equals("Kündigungsfrist")){
								String string = "";								
								if(((JComboBox<String>) component).getSelectedItem()!=null){
									string = ((JComboBox<String>) component).getSelectedItem().toString().trim();
									string = ContractRow.correctNoticePeriodSpelling(string);
								}
								
								row.setNoticePeriod(string);
							}
							
							if(component.getName().equals("Status")){
								String string = "";								
								if(((JComboBox<String>) component).getSelectedItem()!=null){
									string = ((JComboBox<String>) component).getSelectedItem().toString().trim();
									string = ContractRow.correctStatusSpelling(string);
								}
								
								row.setStatus(string);
							}
							
							if(component.getName().equals("Notiz")){
								row.setNote(((JTextArea) component).getText());
							}								
						}
						
						// Id 0 means the record is new and is inserted; any other id updates the
						// existing row.
						if(contractId==0){
							row.insert();
						}else{
							row.update();
						}
						
						/*Änderungen müssen sich auch im Table widerspiegeln*/						
						
							Object[] list = ClientWindow.getContractTableColumns(false, contractId, row);
							
							if(contractId==0){	
								((DefaultTableModel) ClientWindow.getContractTable().getModel()).addRow(list);			
								// For a new record the real id is only known after the insert, so
								// it is read back here and used for the log entry and for
								// reloading.
								contractId = DatabaseUtils.getLastInsertRowId();
								DatabaseUtils.log("Vertrag " + contractId + " eingefügt");
							}else{
								int selected = ClientWindow.getContractTable().getSelectedRow(); //liefert die Position des selektieren Table-Rows (0-n)
								if(selected==-1 && ClientWindow.getContractTable().getModel().getRowCount()==1){selected = 0;}
							}
							
							// Both the toolbar and the table of the main window are refreshed so
							// they show the saved values.
							ClientWindow.refreshToolbar();
							ClientWindow.refreshTable();						
						
						// Reloads the saved record, so the reopened window shows what the database
						// actually holds, including the spelling corrections.
						current = ContractRow.read(contractId);
						
						id.setText(current.getContractId() + "");
						
						Point location = this.getLocationOnScreen();
						
						// The window is rebuilt rather than updated, which enables delete for a
						// new record and takes a fresh unchanged snapshot.
						this.dispose();				
						new ContractEditorWindow(current.getContractId(), location);
					}
					
					// Reset throws away all edits by rebuilding the window from the stored record,
					// or as an empty editor if nothing is stored yet.
					if(((JButton) e.getSource()).getName().equals("reset")){
						
						Point location = this.getLocationOnScreen();
						
						this.dispose();
						if(current==null){
							new ContractEditorWindow(0, location);							
						}else{		
							new ContractEditorWindow(current.getContractId(), location);							
						}
					}
					
					if(((JButton) e.getSource()).getName().equals("delete")){
						// Nothing is deleted unless the user confirms with Yes.
						int option = JOptionPane.showConfirmDialog (this, Msg.get("Diesen Eintrag löschen?"),"Löschen",JOptionPane.YES_NO_OPTION);
						if(option==JOptionPane.YES_OPTION){							
							int contractId = 0;					
							for(Component component : editorComponents){
								if(component.getName().equals("Id")){
									if(((JTextField) component).getText()!=null && !((JTextField) component).getText().trim().isEmpty()){
										String id = ((JTextField) component).getText();									
										try{
											contractId = new Integer(id);
											ContractRow.delete(contractId);																			
											DatabaseUtils.log("Daten zu Vertrag " + contractId + " gelöscht");
										}catch(NumberFormatException ex){
											Launcher.severeError(251, ex);
										}
									}
									// Stops at the first "Id" component, whether or not it held a
									// number.
									break;
								}							
							}					
							
							// contractId stays 0 when the id field was blank or could not be
							// parsed, and error 171 is reported; the table is still refreshed and
							// the window closed below.
							if(contractId==0){
								Launcher.severeError(171);	
							}	
							
							
							
							ClientWindow.refreshTable();
							ClientWindow.refreshToolbar();
							this.dispose();	
						}						
					}
				}				
			}
		
			private String createCompareString(){
				// Starts from null, so the first append produces a leading "null" text; the same
				// happens on every call, and only equality between two calls matters.
				String string = null;
				for(Component component : editorComponents){										
					if(component.getName().equals("Vertragspartner")){
						string += "bp:";
						// Reads the combo's editor text field instead of the selected item, so
						// text the user has typed but not committed also counts as a change.
						JTextField textField = ((JTextField) ((JComboBox<String>) component).getEditor().getEditorComponent());
						if(textField!=null && textField.getText()!=null){
							String tmp = textField.getText().toString().trim();
							// The same spelling correction as in the save path is applied, so
							// values that differ only in a way the correction changes do not show
							// up as edits.
							tmp = ContractRow.correctBPartnerSpelling(tmp);
							string+=tmp;
						}
					}
					
					if(component.getName().equals("Referenz")){
						string+="re:"+((JTextField) component).getText();
					}
					
					if(component.getName().equals("Vertragstyp")){
						string += "vt:";
						JTextField textField = ((JTextField) ((JComboBox<String>) component).getEditor().getEditorComponent());
						if(textField!=null && textField.getText()!=null){
							String tmp = textField.getText().toString().trim();
							tmp = ContractRow.correctTypeSpelling(tmp);
							string+=tmp;
						}
					}
					
					if(component.getName().equals("Vertragsgegenstand")){
						string+="vg:"+((JTextField) component).getText();
					}
					
					if(component.getName().equals("Kostenstelle")){
						string+="ks:"+((JTextField) component).getText();
					}
					
					if(component.getName().equals("Kostenträger")){
						string+="kt:"+((JTextField) component).getText();
					}
					
					if(component.getName().equals("Beginn")){
						// Each field adds a short tag before its value, so an empty value in one
						// field cannot be mistaken for an empty value in another.
						string+="be:";
						LocalDate date = ((DatePicker) component).getDate();
						if(date!=null){string+=Date.valueOf(date);}
					}
					
					if(component.getName().equals("Ende")){
						string+="en:";
						LocalDate date = ((DatePicker) component).getDate();
						if(date!=null){string+=Date.valueOf(date);}
					}
					
					if(component.getName().equals("Kündigungsfrist")){
						string+="kf:";
						JTextField textField = ((JTextField) ((JComboBox<String>) component).getEditor().getEditorComponent());
						if(textField!=null && textField.getText()!=null){
							String tmp = textField.getText().toString().trim();
							tmp = ContractRow.correctNoticePeriodSpelling(tmp);
							string+=tmp;
						}
					}
					
					if(component.getName().equals("Status")){
						string+="kf:";
						JTextField textField = ((JTextField) ((JComboBox<String>) component).getEditor().getEditorComponent());
						if(textField!=null && textField.getText()!=null){
							String tmp = textField.getText().toString().trim();
							tmp = ContractRow.correctStatusSpelling(tmp);
							string+=tmp;
						}
					}
					
					if(component.getName().equals("Notiz")){
						string+="no:"+((JTextArea) component).getText();
					}								
				}
				// Only the fields checked above contribute; changes to other components are not
				// part of the comparison.
				return string;
			}
			
			
		
		/**
		 * Behandlung von Fensterreignissen
		 */
		
			public void windowActivated(WindowEvent e) {}
			public void windowClosed(WindowEvent e) {}
		
			/**
			 * The snapshot is rebuilt from the current fields and compared with the one taken when
			 * the window was built.
			 */
			public void windowClosing(WindowEvent e) {		
				String compare = createCompareString();
				if(!compareString.equals(compare)){
					int option = JOptionPane.showConfirmDialog (this, Msg.get("Es gibt ungesicherte Änderungen, die beim Schließen des\nFensters verloren gehen. Trotzdem schließen?"),"Schließen?",JOptionPane.YES_NO_OPTION);
					// Any answer other than Yes, including closing the dialog, keeps the window
					// open.
					if(option!=JOptionPane.YES_OPTION){
						this.setVisible(true);
					}else{
						// Both closing paths reset ClientWindow.ignoreListener to false before
						// disposing the window.
						ClientWindow.ignoreListener = false;
						this.dispose();
					}
				}else{
					// Closed unsaved: table edits are written back again.
					ClientWindow.ignoreListener = false;
					// Reached only when the snapshots match, so the window closes without asking.
					this.dispose();
				}
			}
			
			public void windowDeactivated(WindowEvent e) {}
			public void windowDeiconified(WindowEvent e) {}
			public void windowIconified(WindowEvent e) {}
			public void windowOpened(WindowEvent e) {}
			
			
}
