/*
 * Builds a marked-up text report of every BPartnerRow, turns it into PDF bytes with
 * SimplePDFDocument and offers them through a save dialog, all inside the constructor. The header
 * carries the current time and the licence holder read from LicenceData.
 */
package de.jalnelio.client;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PDFBPartnerExport {
	
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String licencee = null;
	
	/**
	 * Accumulates the whole report; a line starting with ".b " is printed bold and one starting
	 * with ".t " indented by SimplePDFDocument.
	 */
	String text = null;
	
	public PDFBPartnerExport() {
		Launcher.setUncaugthExeptionHandler();
		licencee = LicenceData.read();
		if(licencee == null) Launcher.severeError(267);
		text = "";
		// The header line has no control prefix, so it is printed plain.
		text += "Bericht - "+sdf.format(new Date())+" - "+licencee;
		text += "\n\n";
		text += ".b "+LicenceData.appName+" - "+"Vertragspartnerdaten als PDF exportieren";
		ArrayList<BPartnerRow> rows = BPartnerRow.readAll();
		for(BPartnerRow row : rows) {
			// A blank line separates records; because empty fields are skipped, a record with only
			// its key prints a single bold line.
			text += "\n\n";
			text += ".b Vertragspartner       "+row.getBpartner();
			if(isFilled(row.getName())) text += "\n.t Firma            "+row.getName();
			if(isFilled(row.getStreet())) text += "\n.t Straße           "+row.getStreet();
			if(isFilled(row.getHouseNumber())) text += "\n.t Hausnummer       "+row.getHouseNumber();
			if(isFilled(row.getZipCode())) text += "\n.t Postleitzahl     "+row.getZipCode();
			if(isFilled(row.getCity())) text += "\n.t Ort              "+row.getCity();
			if(isFilled(row.getEmail())) text += "\n.t E-Mail           "+row.getEmail();
			if(isFilled(row.getPhone())) text += "\n.t Telefon          "+row.getPhone();
			if(isFilled(row.getContact())) text += "\n.t Ansprechpartner  "+row.getContact();
			if(isFilled(row.getNote())) text += "\n.t Notiz            "+row.getNote();
		}
		try {
			byte[] data = SimplePDFDocument.createPDFDocument(text);
			Launcher.saveDialog(data, "bpartner_export", "pdf");
		} catch (IOException e) {
			Launcher.severeError(315,e);
		}
	}
	
	public boolean isFilled(String string) {
		// Only null or a zero-length string counts as empty; a string of spaces still prints.
		if(string != null && !string.isEmpty()) return true;
		return false;
	}
	
	public boolean isFilled(Date date) {
		if(date != null) return true;
		return false;
	}
	
}
