/*
 * Builds a PDF report of dated amounts for the contracts listed in the client window's contract
 * table, over an inclusive date range. The constructor does all the work. It checks the range,
 * reads the licence data and writes a header with any active contract filters. For each table row
 * it then loads the contract and expands its dates through getContractAmounts. Each amount is
 * formatted in German notation and added to a running total, and the text goes to
 * SimplePDFDocument and then to a save dialog.
 */
package de.jalnelio.client;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.JOptionPane;

public class AmountSum {
	
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String licencee = null;
	String text = null;

	public AmountSum(LocalDate from, LocalDate to) {
		// An inverted range shows a message and returns before any text exists, so no report is
		// produced; equal dates are allowed and cover a single day.
		if (from.isAfter(to)) {
			JOptionPane.showMessageDialog(ClientWindow.getContractTable(), Msg.get("Ungültiger Zeitraum."));
			return;
		}
		Launcher.setUncaugthExeptionHandler();
		licencee = LicenceData.read();
		if (licencee == null) {
			Launcher.severeError(270);
		}
			
		text = "";
		text += "Bericht - ";
		text += sdf.format(new Date());
		text += " - ";
		text += licencee;
		text += "\n\n";
		text += ".b ";
		text += LicenceData.appName;
		text += " - ";
		text += "Beträge im Zeitraum ";
		text += from.toString();
		text += " bis ";
		text += to.toString();
		text += "\n\n";
		
		// Ensures exactly one blank line follows the filter block, and only when at least one
		// filter line was written.
		boolean addnewline = false;
		
		if (ClientWindow.bpartner != null && !ClientWindow.bpartner.trim().isEmpty()) {
			text += String.format("%-20s", "Vertragspartner");
			text += ClientWindow.bpartner.trim();
			text += "\n";
			addnewline = true;
		}
		if (ClientWindow.type != null && !ClientWindow.type.trim().isEmpty()) {
			text += String.format("%-20s", "Vertragstyp");
			text += ClientWindow.type.trim();
			text += "\n";
			addnewline = true;
		}
		if (ClientWindow.status != null && !ClientWindow.status.trim().isEmpty()) {
			text += String.format("%-20s", "Vertragsstatus");
			text += ClientWindow.status.trim();
			text += "\n";
			addnewline = true;
		}
		if (addnewline) {
			text += "\n";
		}
		
		Locale locale = new Locale("de", "DE");
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(locale);
		
		// The separators are set explicitly, so 1234567.5 formats as "1.234.567,50" and a negative
		// value gets a leading '-'.
		dfs.setDecimalSeparator(',');
		dfs.setGroupingSeparator('.');
		dfs.setMinusSign('-');
		
		DecimalFormat df = new DecimalFormat("###,###,##0.00", dfs);
		DecimalFormat dfsum = new DecimalFormat("##,###,###,##0.00", dfs);
		
		BigDecimal sum = new BigDecimal(0);
		
		// Column 0 of each model row must hold the contract id as a numeric string; anything else
		// raises NumberFormatException and reports error 271.
		int count = ClientWindow.getContractTable().getModel().getRowCount();
		for (int index = 0; index < count; index++) {
			try {
				String string = (String) ClientWindow.getContractTable().getModel().getValueAt(index, 0);
				Integer integer = new Integer(string);
				ContractRow row = ContractRow.read(integer);
				List<AmountLine> list = getContractAmounts(row, from, to);
				for (AmountLine line : list) {
					text += line.getDate()
							+ " "
							+ String.format("%15s", df.format(line.getAmount()))
							+ " € " + " "
							+ line.getLabel()
							+ "\n";
					// BigDecimal addition keeps the total exact, with no floating-point rounding
					// of cents.
					sum = sum.add(line.getAmount());
				}
			}	catch (NumberFormatException ex) {
				Launcher.severeError(271, ex);
			}
		}
		
		text += "\n" + ".b Summe" + "   " + String.format("%18s", dfsum.format(sum)) + " €" + "\n";
		
		// Covers failures both while rendering the PDF and while saving it.
		try {
			byte[] data = SimplePDFDocument.createPDFDocument(text);
			Launcher.saveDialog(data, "report", "pdf");
		} catch (IOException e) {
			Launcher.severeError(272, e);
		}
	}
	
	/**
	 * Returns occurrences in the order of the contract's date rows, each expanded in ascending
	 * date order. A contract end date earlier than toDate shortens the range: with toDate
	 * 2024-12-31 and end 2024-06-30, nothing after June 30 is returned.
	 */
	public List<AmountLine> getContractAmounts(ContractRow contract, LocalDate fromDate, LocalDate toDate) {
		List<AmountLine> amounts = new ArrayList<>();
		LocalDate endDate = null;
		if (contract.getEnd() != null) {
			endDate = contract.getEnd().toLocalDate();
		}
		if (endDate != null && toDate.isAfter(endDate)) {
			toDate = endDate;
		}
		List<ContractDateRow> contractDates = ContractDateRow.getRowsForContract(contract.getContractId(), true);
		nextDate: for (ContractDateRow contractDate : contractDates) {
			LocalDate date = contractDate.getDate().toLocalDate();
			BigDecimal amount = contractDate.getAmount();
			String label = contractDate.getLabel();
			int repeatNumber = contractDate.getRepeatNumber();
			// A repeat number of zero marks a one-off date, kept only when it falls inside the
			// inclusive range.
			if (repeatNumber == 0) {
				if (!date.isBefore(fromDate) && !date.isAfter(toDate))
					amounts.add(new AmountLine(date, amount, label));
				continue nextDate;
			}
			if (repeatNumber > 0) {
				LocalDate first = date;
				int steps = 0;
				// Stepping starts at the stored date even when it lies before fromDate, and
				// earlier occurrences are skipped. Weekly from 2024-01-01 with range Jan 10 to Jan
				// 31 yields Jan 15, 22 and 29, and Feb 5 ends the loop.
				while (!date.isAfter(toDate)) {
					if (!date.isBefore(fromDate))
						amounts.add(new AmountLine(date, amount, label));
					steps++;
					// Months and years are counted from the stored date, since plusMonths clamps
					// to the month end when the day does not exist. From Jan 31 one month gives
					// Feb 28 in a non-leap year, and two months give Mar 31.
					switch (contractDate.getRepeatUnit().value) {
					case "days":
						date = date.plusDays(repeatNumber);
						break;
					case "weeks":
						date = date.plusWeeks(repeatNumber);
						break;
					case "months":
						date = first.plusMonths(steps * repeatNumber);
						break;
					case "years":
						date = first.plusYears(steps * repeatNumber);
						break;
					}
				}
			} else 
				Launcher.severeError(273);
		}
		return amounts;
	}

	/**
	 * Holds one occurrence: its date, amount and label, as printed in a report line.
	 */
	private class AmountLine {
		LocalDate date;
		BigDecimal amount;
		String label;
		
		public AmountLine(LocalDate date, BigDecimal amount, String label) {
			this.date = date;
			this.amount = amount;
			this.label = label;
		}
		
		public LocalDate getDate() {
			return date;
		}
		
		public BigDecimal getAmount() {
			return amount;
		}
		
		public String getLabel() {
			return label;
		}
	}



}
