/*
 * For each given contract id, writes a header line with the id, creation value and optional
 * status, then calls init to append one indented line per non-empty field. It then converts the
 * text into a PDF offered for saving. init appends to the shared text field, so per id the header
 * must be written first. The order of ids is the order in the report; an empty list yields only
 * the title.
 */
package de.jalnelio.client;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PDFContractExport {

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String licencee = null;
	
	String text = null;
	
	public PDFContractExport(ArrayList<Integer> ids) {
		Launcher.setUncaugthExeptionHandler();
		licencee = LicenceData.read();
		if(licencee == null) Launcher.severeError(267);
		text = "";
		text += "Bericht - "+sdf.format(new Date())+" - "+licencee;
		text += "\n\n";
		text += ".b "+LicenceData.appName+" - "+"Vertragsdaten als PDF exportieren";
		text += "\n\n";
		for(int id : ids) {
			ContractRow row = ContractRow.read(id);
			String status = "";
			// Status is appended only when it is non-blank after trimming, with a leading space,
			// e.g. "aktiv" gives "Vertrag #7 <created> aktiv" and a blank status leaves no
			// trailing space.
			if(row.getStatus() != null && !row.getStatus().trim().isEmpty()) status = " "+row.getStatus();
			text += "Vertrag #"+id+" "+row.getCreated()+status;
			text += "\n";
			init(id);
		}
		try {
			byte[] data = SimplePDFDocument.createPDFDocument(text);
			Launcher.saveDialog(data, "contracts_export", "pdf");
		} catch (IOException e) {
			Launcher.severeError(269,e);
		}
	}
	
	/**
	 * Reads the contract again and appends its filled fields as ".t " lines. The two closing
	 * newlines leave a blank line before the next contract's header.
	 */
	public void init(int contractId) {
		ContractRow row = ContractRow.read(contractId);
		if(isFilled(row.getBpartner())) text += "\n.t Vertragspartner    "+row.getBpartner();
		if(isFilled(row.getReference())) text += "\n.t Referenz           "+row.getReference();
		if(isFilled(row.getType())) text += "\n.t Vertragstyp        "+row.getType();
		if(isFilled(row.getSubject())) text += "\n.t Vertragsgegenstand "+row.getSubject();
		if(isFilled(row.getCostCentre())) text += "\n.t Kostenstelle       "+row.getCostCentre();
		if(isFilled(row.getCostBearer())) text += "\n.t Kostenträger       "+row.getCostBearer();
		if(isFilled(row.getStart())) text += "\n.t Beginn             "+row.getStart();
		if(isFilled(row.getEnd())) text += "\n.t Ende               "+row.getEnd();
		if(isFilled(row.getNoticePeriod())) text += "\n.t Kündigungsfrist    "+row.getNoticePeriod();
		if(isFilled(row.getStatus())) text += "\n.t Status             "+row.getStatus();
		if(isFilled(row.getNote())) text += "\n.t Notiz              "+row.getNote();
		// The first newline ends the last field line; the second produces an empty line, which
		// SimplePDFDocument renders as one line of vertical space.
		text += "\n";
		text += "\n";
	}
	
	public boolean isFilled(String string) {
		if(string != null && !string.isEmpty()) return true;
		return false;
	}
	
	public boolean isFilled(Date date) {
		if(date != null) return true;
		return false;
	}
	
}
