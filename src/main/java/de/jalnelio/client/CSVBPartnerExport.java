/*
 * Exports every business partner row from the database as semicolon-separated CSV, built fully in
 * memory and then handed to Launcher.saveDialog. All the work runs in the constructor, so creating
 * an instance performs the export. Each record holds ten columns in the order key, name, street,
 * house number, zip code, city, e-mail, phone, contact and note, with null values written as empty
 * strings. A message with the row count is shown only when the save dialog reports success, and
 * I/O errors are shown as error messages.
 */
package de.jalnelio.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

public class CSVBPartnerExport
{
	
	/**
	 * Konstruktor der Klasse. Beim Konstruieren ist sofort der Transfer aktiv
	 */
	public CSVBPartnerExport()
	{
		//Logge nicht abgefangene Exceptions ins Log
		Launcher.setUncaugthExeptionHandler();
		
		/* SCHRITT 1:
		 * ------------------------------------------------------
		 * Einlesen der Daten aus der Datenbank und schreiben in eine CSV Datei
		 */

		CSVPrinter csvwriter = null;
		/* ByteArrayOutputStream zum erzeugen eines OutputStream nur für diese Klasse,
		 * damit am Ende ein Byte-Array erzeugt werden kann
		 */
		
		try
		{
			// The CSV is written to this in-memory buffer so the whole file can be passed as one
			// byte array.
			ByteArrayOutputStream csvbaos = new ByteArrayOutputStream();
			
			//Erzeuge CSVFormat mit Semikolon als Trennzeichen
			CSVFormat csvFormat = CSVFormat.DEFAULT;
			// withDelimiter returns a new format, so the result must be assigned; DEFAULT writes
			// no header line.
			csvFormat = csvFormat.withDelimiter(';');
			// Initialisiere den CSV Writer
			csvwriter = new CSVPrinter(new PrintWriter(csvbaos),  csvFormat);
			
			int inserts = 0;
			
			// One record per partner row, in the order readAll() returns them.
			for (BPartnerRow row : BPartnerRow.readAll())
			{

				List<String> record = new ArrayList<String>();
				

				// isFilled does not trim, so a value of only spaces is written as it is, while
				// null and "" both become an empty column.
				if (isFilled(row.getBpartner()))
				{
					record.add(row.getBpartner());
				}
				else
				{
					record.add("");
				}
				
				if (isFilled(row.getName()))
				{
					record.add(row.getName());
				}
				else
				{
					record.add("");
				}
				
				if (isFilled(row.getStreet()))
				{
					record.add(row.getStreet());
				}
				else
				{
					record.add("");
				}
				
				if (isFilled(row.getHouseNumber()))
				{
					record.add(row.getHouseNumber());
				}
				else
				{
					record.add("");
				}
				
				if (isFilled(row.getZipCode()))
				{
					record.add(row.getZipCode());
				}
				else
				{
					record.add("");
				}
				
				if (isFilled(row.getCity()))
				{
					record.add(row.getCity());
				}
				else
				{
					record.add("");
				}
				
				if (isFilled(row.getEmail()))
				{
					record.add(row.getEmail());
				}
				else
				{
					record.add("");
				}
				
				if (isFilled(row.getPhone()))
				{
					record.add(row.getPhone());
				}
				else
				{
					record.add("");
				}
				
				if (isFilled(row.getContact()))
				{
					record.add(row.getContact());
				}
				else
				{
					record.add("");
				}
				
				if (isFilled(row.getNote()))
				{
					record.add(row.getNote());
				}
				else
				{
					record.add("");
				}
				
				// Values containing the delimiter, quotes or line breaks are quoted by the CSV
				// printer.
				csvwriter.printRecord(record);
			
				// The count shown in the final message is the number of records written.
				inserts++;
			}
		
		
			//Schließt den CSV Writer
			csvwriter.close();
			
			// Read only after close(), which flushes the PrintWriter into the buffer; reading
			// earlier could give an incomplete file.
			byte[] data = csvbaos.toByteArray();
			
			// The message appears only when saveDialog returns true.
			if (Launcher.saveDialog(data, "bpartner_export", "csv"))
			{
				JOptionPane.showMessageDialog(ClientWindow.frame,
						Msg.get("Es wurden $1 Zeilen eingefügt.",inserts+""));
			}
						
		}
		catch (IOException e)
		{
			// Tries to close the writer first; if that also fails, only that error is shown and
			// the second message is skipped.
			if (csvwriter != null)
			{
				try
				{
					csvwriter.close();
				}
				catch (IOException e1)
				{
					JOptionPane.showMessageDialog(
							ClientWindow.frame,
						Msg.getSevereError(263));						
						return;
				}
			}
			JOptionPane.showMessageDialog(
					ClientWindow.frame,
					Msg.getSevereError(264));				
					
		}
	}
	
	

	
	/**
	 * True for any non-null, non-empty string, including one made only of whitespace.
	 */
	public boolean isFilled(String text)
	{
		if (text == null || text.isEmpty())
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	/**
	 * True for any non-null date.
	 */
	public boolean isFilled(Date date)
	{
		if (date == null)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	
}
