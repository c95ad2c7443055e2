/*
 * Imports contracts from a CSV file the user picks, and the whole import runs inside the
 * constructor. The file is read whole, decoded with the charset field and parsed with a format
 * built from the three flag fields, and each record of exactly eleven columns becomes a
 * ContractRow. Partner, type, notice period and status pass through ContractRow's spelling
 * correction before ContractRow.exists() checks the finished row. Each new row is inserted and
 * also appended straight to the contract table's model, so stops refresh only the toolbar. A wrong
 * column count, an invalid date, the 50th duplicate or the entry limit stop the import before the
 * current record, and earlier inserts are kept.
 */
package de.jalnelio.client;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.io.FileUtils;

public class CSVContractImport {

	/**
	 * Read only by the constructor, which does the whole import, so the import works with these
	 * initial values.
	 */
	public Charset charset = StandardCharsets.UTF_8;
	public boolean delimiterSemicolon = true;
	public boolean skipHeaderRecord = false;
	public boolean singleQuote = false;
		 
	public CSVContractImport() {
		
		Launcher.setUncaugthExeptionHandler();
		
		int inserts = 0;
		// Base for the limit check, raised with each insert so rows from this file count too.
		int count = ContractRow.count();
		
		JFileChooser csvImporter = new JFileChooser();
		csvImporter.setFileSelectionMode(JFileChooser.FILES_ONLY);
		csvImporter.setMultiSelectionEnabled(false);
		int selected = csvImporter.showOpenDialog(ClientWindow.frame);
		// Record numbers of rows that matched an existing contract; the 50th entry ends the
		// import.
		ArrayList<Integer> duplicates = new ArrayList<Integer>();

		if (selected == JFileChooser.APPROVE_OPTION) {
			
			File file = csvImporter.getSelectedFile();
						
			byte[] lines = null;
			
			try {
				lines = FileUtils.readFileToByteArray(file);
			} catch (IOException e1) {
				JOptionPane.showMessageDialog(ClientWindow.frame, Msg.getSevereError(258));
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

					// The eleven columns map to record.get(0) through get(10) in the order
					// CSVContractExport writes them. The number shown is CSVRecord's one-based
					// record count.
					if (record.size() != 11) {
						parser.close();
						DatabaseUtils.log(String.valueOf(inserts) + " Vertragszeilen eingefügt");
						JOptionPane.showMessageDialog(ClientWindow.frame, Msg.get("Zeile $1 enthält eine ungültige Anzahl Spalten. Abbruch vor dieser Zeile.", ""+record.getRecordNumber()));
						ClientWindow.refreshToolbar();
						return;
					}				
					
					ContractRow row = new ContractRow();
					// Unlike the partner import, an empty first column is not rejected; it is
					// trimmed and corrected like the other fields.
					row.setBpartner(ContractRow.correctBPartnerSpelling(record.get(0).trim()));
					row.setReference(record.get(1));
					row.setType(ContractRow.correctTypeSpelling(record.get(2).trim()));
					row.setSubject(record.get(3));
					row.setCostCentre(record.get(4));
					row.setCostBearer(record.get(5));					
					// Empty or whitespace-only date fields leave start or end unset. The format is
					// strict, so day 32 of month 1 or 31.02. fails instead of rolling over.
					SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
					format.setLenient(false);
					try {
						if (record.get(6) != null && record.get(6).trim().isEmpty() == false) {
							Date start = format.parse(record.get(6));
							row.setStart(new java.sql.Date(start.getTime()));
						}
						if (record.get(7) != null && record.get(7).trim().isEmpty() == false) {
							Date end = format.parse(record.get(7));
							row.setEnd(new java.sql.Date(end.getTime()));
						}
					} catch (ParseException e) {
						// A bad date stops the import before the duplicate check, so a record that
						// already exists still stops the import if its date is invalid.
						parser.close();
						DatabaseUtils.log(String.valueOf(inserts) + " Vertragszeilen eingefügt");
						ClientWindow.refreshToolbar();
						JOptionPane.showMessageDialog(ClientWindow.frame, Msg.get("Zeile $1 enthält ein ungültiges Datum. Abbruch vor dieser Zeile.", ""+record.getRecordNumber()));				
						return;
					}
					row.setNoticePeriod(ContractRow.correctNoticePeriodSpelling(record.get(8).trim()));
					row.setStatus(ContractRow.correctStatusSpelling(record.get(9).trim()));
					row.setNote(record.get(10));

					// The check sees the row after spelling correction and date parsing, so it
					// compares the values that would be stored.
					if (ContractRow.exists(row) == true) {
						duplicates.add((int)record.getRecordNumber());
						// The 50th duplicate lists all collected numbers, such as "4,9,...", then
						// aborts before this record.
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
							DatabaseUtils.log(String.valueOf(inserts) + " Vertragszeilen eingefügt");
							JOptionPane.showMessageDialog(ClientWindow.frame, Msg.get("Folgende Zeile(n) enthalten bereits vorhandene Verträge: $1.", dupl));				
							JOptionPane.showMessageDialog(ClientWindow.frame, Msg.get("Die Verarbeitung wird aufgrund von 50 mehrfach vorkommenden Verträgen vor Zeile $1 abgebrochen.", ""+record.getRecordNumber()));	
							return;
						}
					}

					else {

						// This is the same limit rule as in the partner import. The import stops
						// once count reaches ClientWindow.limit, unless the limit is 0 and
						// DatabaseUtils.isLicenceSupposed() is true. With limit 20 and count 20,
						// the record is not inserted.
						if (count >= ClientWindow.limit && !(ClientWindow.limit == 0 && DatabaseUtils.isLicenceSupposed() == true)) {
							parser.close();
							DatabaseUtils.log(String.valueOf(inserts) + " Vertragszeilen eingefügt");
							ClientWindow.refreshToolbar();
							JOptionPane.showMessageDialog(ClientWindow.frame, Msg.get("Die Anzahl der Einträge ist in der Demoversion eingeschränkt."));				
							if (duplicates.size() > 0) {
								String dupl = "";
								String sep = "";
								for (int i: duplicates) {
									dupl = dupl + sep + i;
									sep = ",";
								}
								JOptionPane.showMessageDialog(ClientWindow.frame, Msg.get("Folgende Zeile(n) enthalten bereits vorhandene Verträge: $1.", dupl));				
							}
							return;
						}

						// After the insert, the row is also added to the table model, which keeps
						// the visible table current without refreshTable().
						row.insert();
						inserts ++;
						count ++;
						
						((DefaultTableModel) ClientWindow.getContractTable().getModel()).addRow(ClientWindow.getContractTableColumns(false, 0, row)); 						

					}

				}

				parser.close();
				DatabaseUtils.log(String.valueOf(inserts) + " Vertragszeilen eingefügt");
				if (duplicates.size() > 0) {
					String dupl = "";
					String sep = "";
					for (int i: duplicates) {
						dupl = dupl + sep + i;
						sep = ",";
					}
					JOptionPane.showMessageDialog(ClientWindow.frame, Msg.get("Folgende Zeile(n) enthalten bereits vorhandene Verträge: $1.", dupl));				
				}
				ClientWindow.refreshToolbar();
				
				JOptionPane.showMessageDialog(ClientWindow.frame, Msg.get("Es wurden $1 Zeilen eingefügt.", String.valueOf(inserts)));				
				
				return;

			} catch (IOException e) {
				try {
					parser.close();
				} catch (IOException e1) {
					Launcher.severeError(261);
				}
				Launcher.severeError(259);
			}
			
		}
		
		else {
			JOptionPane.showMessageDialog(ClientWindow.frame, Msg.get("Es wird keine Datei verarbeitet."));			
		}
		
	}
	
}
