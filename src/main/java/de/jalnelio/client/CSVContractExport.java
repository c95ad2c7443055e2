/*
 * Writes each contract from ContractRow.readAll() as an 11-field, semicolon-separated CSV record
 * into an in-memory buffer. It then hands the bytes to Launcher.saveDialog under the name
 * contracts_export with extension csv. The field order and the dd.MM.yyyy date pattern match what
 * CSVContractImport reads. A missing value becomes an empty field, so every record keeps 11
 * columns.
 */
package de.jalnelio.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

public class CSVContractExport {

	public CSVContractExport() {
		
		Launcher.setUncaugthExeptionHandler();
		
		CSVPrinter csvwriter = null;
		int inserts;
		
		try {
			
			ByteArrayOutputStream csvbaos = new ByteArrayOutputStream();
			CSVFormat csvFormat = CSVFormat.DEFAULT;
			csvFormat = csvFormat.withDelimiter(';');
			csvwriter  = new CSVPrinter(new PrintWriter(csvbaos), csvFormat);
			
			inserts = 0;
			
			for (ContractRow row : ContractRow.readAll()) {
				
				SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy"); 
				List<String> record = new ArrayList<String>();
				
				// isFilled decides each field: null or empty text and null dates become "", while
				// whitespace-only text is written as is.
				if (isFilled(row.getBpartner()) == true) {
					record.add(row.getBpartner());
				}
				else {
					record.add("");
				}
				if (isFilled(row.getReference()) == true) {
					record.add(row.getReference());
				}
				else {
					record.add("");
				}				
				if (isFilled(row.getType()) == true) {
					record.add(row.getType());
				}
				else {
					record.add("");
				}				
				if (isFilled(row.getSubject()) == true) {
					record.add(row.getSubject());
				}
				else {
					record.add("");
				}				
				if (isFilled(row.getCostCentre()) == true) {
					record.add(row.getCostCentre());
				}
				else {
					record.add("");
				}				
				if (isFilled(row.getCostBearer()) == true) {
					record.add(row.getCostBearer());
				}
				else {
					record.add("");
				}								
				if (isFilled(row.getStart()) == true) {
					record.add(sdf.format(row.getStart()));
				}
				else {
					record.add("");
				}				
				if (isFilled(row.getEnd()) == true) {
					record.add(sdf.format(row.getEnd()));
				}
				else {
					record.add("");
				}				
				if (isFilled(row.getNoticePeriod()) == true) {
					record.add(row.getNoticePeriod());
				}
				else {
					record.add("");
				}
				if (isFilled(row.getStatus()) == true) {
					record.add(row.getStatus());
				}
				else {
					record.add("");
				}
				if (isFilled(row.getNote()) == true) {
					record.add(row.getNote());
				}
				else {
					record.add("");
				}
				
			    csvwriter.printRecord(record);
					inserts ++;
				
			}
			// Closing the printer flushes the PrintWriter's buffered text into csvbaos; reading
			// the array before this could miss data.
			csvwriter.close();
			
			byte[] data = csvbaos.toByteArray();
			// The count message appears only when saveDialog returns true; inserts counts records
			// written to the buffer.
			if (Launcher.saveDialog(data, "contracts_export", "csv") == true) {
				JOptionPane.showMessageDialog(ClientWindow.frame, Msg.get("Es wurden $1 Zeilen eingefügt.", String.valueOf(inserts)));				
			}
			return;
			
		} catch (IOException e) {

			// If an error occurs before the printer is built, csvwriter is still null and nothing
			// is closed. If closing fails, message 262 replaces the general message 257.
			if (csvwriter != null) {
				try {
					csvwriter.close();
				} catch (IOException e1) {
					JOptionPane.showMessageDialog(ClientWindow.frame, Msg.getSevereError(262));										
					return;
				}
			}		
			
			
			JOptionPane.showMessageDialog(ClientWindow.frame, Msg.getSevereError(257));										
			return;		
		}					
		
	}
	
	/**
	 * True for any non-null, non-empty string, so " " counts as filled.
	 */
	public boolean isFilled(String string) {
		if (string == null || string.isEmpty() == true) {
			return false;
		}
		else {
			return true;
		}
	}
	
	public boolean isFilled(Date date) {
		if (date == null) {
			return false;
		}
		else {
			return true;
		}		
	}
	
}
