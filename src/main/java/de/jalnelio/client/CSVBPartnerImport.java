/*
 * Imports contract partners from a CSV file the user picks, and the whole import runs inside the
 * constructor. The file is read whole, decoded with the charset field and parsed with a format
 * built from the three flag fields. Each record of exactly ten columns becomes one inserted
 * BPartnerRow, while records whose partner already exists are skipped and their numbers collected
 * for a closing message. The stops inside the loop and the normal end close the parser, refresh
 * toolbar and table, log the insert count and then show a message, so rows inserted before a stop
 * stay stored.
 */
package de.jalnelio.client;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.io.FileUtils;

public class CSVBPartnerImport {

	/**
	 * Read only by the constructor, which does the whole import, so the import works with these
	 * initial values: UTF-8 text, semicolon delimiter, no header skipping and double quotes.
	 */
	public Charset charset = StandardCharsets.UTF_8;
	public boolean delimiterSemicolon = true;
	public boolean skipHeaderRecord = false;
	public boolean singleQuote = false;
	 
	public CSVBPartnerImport() {
		
		Launcher.setUncaugthExeptionHandler();
		
		int inserts = 0;
		// Taken from ContractRow.count() and raised by one per insert here; this is the value
		// compared against ClientWindow.limit.
		int count = ContractRow.count();
		
		JFileChooser csvImporter = new JFileChooser();
		csvImporter.setFileSelectionMode(JFileChooser.FILES_ONLY);
		csvImporter.setMultiSelectionEnabled(false);
		int selected = csvImporter.showOpenDialog(ClientWindow.frame);
		
		// Record numbers of skipped rows whose partner already exists; the 50th entry ends the
		// import.
		ArrayList<Integer> duplicates = new ArrayList<Integer>();
		
		if (selected == JFileChooser.APPROVE_OPTION) {
			
			File file = csvImporter.getSelectedFile();
						
			byte[] lines = null;
			
			try {
				lines = FileUtils.readFileToByteArray(file);
			} catch (IOException e1) {
				JOptionPane.showMessageDialog(ClientWindow.frame, Msg.getSevereError(175));
				return;
			}
			
			CSVFormat csvFormat = CSVFormat.DEFAULT;
			
			if (delimiterSemicolon == true) {
				csvFormat = csvFormat.withDelimiter(';');
			}
			
			if (skipHeaderRecord == true) {
				csvFormat = csvFormat.withSkipHeaderRecord();
			}
			
			if (singleQuote == true) {
				csvFormat = csvFormat.withQuote('\''); 
			}
			
			CSVParser parser = null;
			
			try {
				parser = CSVParser.parse(new String(lines, charset), csvFormat);
				
				for (CSVRecord record : parser) {

					// Exactly ten columns are required, matching record.get(0) to record.get(9)
					// below; a wrong count stops before this record and keeps earlier inserts. The
					// number shown is CSVRecord's one-based record count.
					if (record.size() != 10) {
						parser.close();
						ClientWindow.refreshToolbar();
						ClientWindow.refreshTable();
						DatabaseUtils.log(String.valueOf(inserts) + " Vertragspartnerzeilen eingefügt");
						JOptionPane.showMessageDialog(ClientWindow.frame, Msg.get("Zeile $1 enthält eine ungültige Anzahl Spalten. Abbruch vor dieser Zeile.", ""+record.getRecordNumber()));
						return;
					}

					// Whitespace-only counts as blank here because of trim().
					if (record.get(0) == null || record.get(0).trim().isEmpty()) {
						parser.close();
						ClientWindow.refreshToolbar();
						ClientWindow.refreshTable();
						DatabaseUtils.log(String.valueOf(inserts) + " Vertragspartnerzeilen eingefügt");
						JOptionPane.showMessageDialog(ClientWindow.frame, Msg.get("Zeile $1 enthält keinen Vertragspartner. Abbruch vor dieser Zeile.", ""+record.getRecordNumber()));				
						return;
					}	

					// Existence is checked on the trimmed name as read, before
					// correctBPartnerSpelling is applied for the insert.
					if (BPartnerRow.exists(record.get(0).trim()) == true) {
						duplicates.add((int)record.getRecordNumber());
						// With duplicates at records 3, 7 and so on, the 50th hit shows all 50
						// numbers joined as "3,7,..." and aborts before this record.
						if (duplicates.size() == 50) {
							parser.close();
							ClientWindow.refreshToolbar();
							ClientWindow.refreshTable();
							String dupl = "";
							String sep = "";
							for (int i: duplicates) {
								dupl = dupl + sep + i;
								sep = ",";
							}
							DatabaseUtils.log(String.valueOf(inserts) + " Vertragspartnerzeilen eingefügt");
							JOptionPane.showMessageDialog(ClientWindow.frame, Msg.get("Folgende Zeile(n) enthalten bereits vorhandene Vertragspartner: $1.", dupl));				
							JOptionPane.showMessageDialog(ClientWindow.frame, Msg.get("Die Verarbeitung wird aufgrund von 50 mehrfach vorkommenden Vertragspartnern vor Zeile $1 abgebrochen.", ""+record.getRecordNumber()));	
							return;
						}
					}

					else {

						BPartnerRow row = new BPartnerRow();
						row.setBpartner(ContractRow.correctBPartnerSpelling(record.get(0).trim()));
						row.setName(record.get(1));
						row.setStreet(record.get(2));
						row.setHouseNumber(record.get(3));
						row.setZipCode(record.get(4));
						row.setCity(record.get(5));
						row.setEmail(record.get(6));
						row.setPhone(record.get(7));
						row.setContact(record.get(8));
						row.setNote(record.get(9));

						// Stops once count reaches ClientWindow.limit, unless the limit is 0 and
						// DatabaseUtils.isLicenceSupposed() is true. Example: limit 20 with count
						// 20 stops here; limit 0 without that flag stops at once, since 0 >= 0.
						if (count >= ClientWindow.limit && !(ClientWindow.limit == 0 && DatabaseUtils.isLicenceSupposed() == true)) {
							parser.close();
							ClientWindow.refreshToolbar();
							ClientWindow.refreshTable();
							DatabaseUtils.log(String.valueOf(inserts) + " Vertragspartnerzeilen eingefügt");
							JOptionPane.showMessageDialog(ClientWindow.frame, Msg.get("Die Anzahl der Einträge ist in der Demoversion eingeschränkt."));				
							if (duplicates.size() > 0) {
								String dupl = "";
								String sep = "";
								for (int i: duplicates) {
									dupl = dupl + sep + i;
									sep = ",";
								}
								JOptionPane.showMessageDialog(ClientWindow.frame, Msg.get("Folgende Zeile(n) enthalten bereits vorhandene Vertragspartner: $1.", dupl));				
							}
							return;
						}

						// count rises with inserts so the limit check also sees rows added earlier
						// from this same file.
						row.insert();
						inserts ++;
						count ++;

					}

				}				
				
				parser.close();
				ClientWindow.refreshToolbar();
				ClientWindow.refreshTable();
				DatabaseUtils.log(String.valueOf(inserts) + " Vertragspartnerzeilen eingefügt");
				if (duplicates.size() > 0) {
					String dupl = "";
					String sep = "";
					for (int i: duplicates) {
						dupl = dupl + sep + i;
						sep = ",";
					}
					JOptionPane.showMessageDialog(ClientWindow.frame, Msg.get("Folgende Zeile(n) enthalten bereits vorhandene Vertragspartner: $1.", dupl));				
				}

				JOptionPane.showMessageDialog(ClientWindow.frame, Msg.get("Es wurden $1 Zeilen eingefügt.", String.valueOf(inserts)));				
				return;

			} catch (IOException e) {
				try {
					parser.close();
				} catch (IOException e1) {
					Launcher.severeError(260, e1);
				}
				Launcher.severeError(222, e);
			}
			
		}
		
		else {
			JOptionPane.showMessageDialog(ClientWindow.frame, Msg.get("Es wird keine Datei verarbeitet."));			
		}
		
	}
	
}
