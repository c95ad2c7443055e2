/*
 * Produces a PDF that lists, for each given contract id, a header line followed by every archived
 * history row of that contract, then offers it for saving. The constructor writes the title and
 * per-id headers into the shared text field. init appends that contract's history blocks. The
 * finished text goes through SimplePDFDocument.createPDFDocument and Launcher.saveDialog; an
 * IOException there is reported with code 226.
 */
package de.jalnelio.client;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ShowContractHistory {
	
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
	private String licencee = null;
	
	String text = null;
	
	public ShowContractHistory(ArrayList<Integer> ids) {
		Launcher.setUncaugthExeptionHandler();
		licencee = LicenceData.read();
		if(licencee == null) Launcher.severeError(223);
		text = "";
		text += "Bericht - "+format.format(new Date())+" - "+licencee;
		text += "\n\n";
		text += ".b "+LicenceData.appName+" - "+"Historisierte Daten";
		text += "\n\n";
		for(int id : ids) {
			ContractRow row = ContractRow.read(id);
			String status = "";
			if(row.getStatus() != null && !row.getStatus().trim().isEmpty()) status = " "+row.getStatus();
			// The creation value is formatted as yyyy-MM-dd HH:mm:ss by the same formatter used
			// for the report time.
			text += "Vertrag #"+id+" "+format.format(row.getCreated())+status;
			text += "\n";
			init(id);
		}
		try {
			byte[] data = SimplePDFDocument.createPDFDocument(text);
			Launcher.saveDialog(data, "contracts_history", "pdf");
		} catch (IOException e) {
			Launcher.severeError(226,e);
		}
	}
	
	public void init(int contractId) {
		ArrayList<ContractHistoryRow> list = new ArrayList<>();
		list = ContractHistoryRow.readAll(contractId);
		for(ContractHistoryRow row : list) {
			// Each history block starts with its archive timestamp, which is always printed; the
			// following fields appear only when filled.
			text += "\n.t Archiviert         "+format.format(row.getArchived());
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
			// One newline closes each history row's block, and the one after the loop leaves an
			// empty line before the next contract's header.
			text += "\n";
		}
		text += "\n";
	}
	
	public boolean isFilled(String string) {
		if(string != null && !string.isEmpty()) return true;
		return false;
	}
	
	/**
	 * Overload for java.sql.Date values; only null counts as empty.
	 */
	public boolean isFilled(java.sql.Date date) {
		if(date != null) return true;
		return false;
	}
	
}
