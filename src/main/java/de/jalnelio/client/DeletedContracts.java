/*
 * Builds a PDF report of contracts deleted within a creation-date range and hands it to a save
 * dialog. The constructor checks the range, reads the licence holder and writes a header into the
 * shared text field. Then, for each deleted contract id, it appends a heading line and calls init,
 * which appends one block per archived history row. Finally it renders the accumulated text to PDF
 * bytes. The text field is only set once the range check passes; on an invalid range the
 * constructor returns before it is set and no report is produced.
 */
package de.jalnelio.client;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JOptionPane;

public class DeletedContracts {
	/**
	 * One formatter serves the report timestamp, each contract's creation time and each archive
	 * time, so all of them share this pattern.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private String licencee = null;
	String text = null;

	public DeletedContracts(LocalDate t0, LocalDate t1) {
		// A reversed range shows a message and returns early, which leaves text null and skips the
		// PDF step entirely.
		if (t0.isAfter(t1)) {
			JOptionPane.showMessageDialog(ClientWindow.getContractTable(), Msg.get("Ungültiger Zeitraum."));
			return;
		}
		Launcher.setUncaugthExeptionHandler();
		licencee = LicenceData.read();
		if (licencee == null) {
			Launcher.severeError(307);
		}

		// PDF-Dokument generieren
		text = "";
		text += "Bericht - " + sdf.format(new Date()) + " - " + licencee;
		text += "\n\n";
		text += ".b " + LicenceData.appName + " - " + "Verlauf gelöschte Verträge\nmit Erstellungszeitraum " + t0.toString() + " bis " + t1.toString();
		text += "\n\n";

		// Each id's history is read here only to get the creation time of its first row, and read
		// again inside init for the full block; get(0) requires at least one history row per
		// returned id.
		ArrayList<Integer> list = ContractHistoryRow.getDeleted(t0, t1);
		for (int id : list) {
			ArrayList<ContractHistoryRow> history = ContractHistoryRow.readAll(id);
			text += "Vertrag #" + id + " " + sdf.format(history.get(0).getCreated());
			text += "\n";
			init(id);
		}

		try {
			byte[] data = SimplePDFDocument.createPDFDocument(text);
			Launcher.saveDialog(data, "contracts_history", "pdf");
		}
		catch (IOException e) {
			Launcher.severeError(298, e);
		}
	}

	/**
	 * Appends one block per history row of the contract to text, so it relies on the constructor
	 * having already set text; on a null text the first append would produce the literal "null". A
	 * field line is written only when isFilled accepts its value, e.g. a row with an empty
	 * reference and a null end date gets neither line. A blank line separates rows and another
	 * closes the contract.
	 */
	public void init(int contract) {
		ArrayList<ContractHistoryRow> list = new ArrayList<ContractHistoryRow>();
		list = ContractHistoryRow.readAll(contract);

		for (ContractHistoryRow r : list) {
			text += "\n.t Archiviert         " + sdf.format(r.getArchived());
			if (isFilled(r.getBpartner())) {
				text += "\n.t Vertragspartner    " + r.getBpartner();
			}
			if (isFilled(r.getReference())) {
				text += "\n.t Referenz           " + r.getReference();
			}
			if (isFilled(r.getType())) {
				text += "\n.t Vertragstyp        " + r.getType();
			}
			if (isFilled(r.getSubject())) {
				text += "\n.t Vertragsgegenstand " + r.getSubject();
			}
			if (isFilled(r.getCostCentre())) {
				text += "\n.t Kostenstelle       " + r.getCostCentre();
			}
			if (isFilled(r.getCostBearer())) {
				text += "\n.t Kostenträger       " + r.getCostBearer();
			}
			if (isFilled(r.getStart())) {
				text += "\n.t Beginn             " + r.getStart();
			}
			if (isFilled(r.getEnd())) {
				text += "\n.t Ende               " + r.getEnd();
			}
			if (isFilled(r.getNoticePeriod())) {
				text += "\n.t Kündigungsfrist    " + r.getNoticePeriod();
			}
			if (isFilled(r.getStatus())) {
				text += "\n.t Status             " + r.getStatus();
			}
			if (isFilled(r.getNote())) {
				text += "\n.t Notiz              " + r.getNote();
			}
			text += "\n";
		}
		text += "\n";
	}

	/**
	 * An empty string counts as unfilled, just like null.
	 */
	public boolean isFilled(String s) {
		if (s == null || s.isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * The overload chosen depends on the getter's declared type; dates are only checked for null.
	 */
	public boolean isFilled(java.sql.Date d) {
		if (d == null) {
			return false;
		}
		return true;
	}
}
