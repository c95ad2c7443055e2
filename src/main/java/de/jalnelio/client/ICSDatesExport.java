/*
 * Exports the dates of the given contracts as an iCalendar file at a path the user picks. The
 * constructor gathers each contract's date rows, turns every row into an event through the static
 * getVEvent, and adds the events to a calendar carrying a product id and version 2.0. With no
 * events it shows an error and stops before any file dialog; otherwise it proposes a timestamped
 * file name and writes the calendar once the user confirms. Input/output or validation failures go
 * to Launcher.severeError, which ends the program.
 */
package de.jalnelio.client;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import net.fortuna.ical4j.data.CalendarOutputter;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.property.ProdId;
import net.fortuna.ical4j.model.property.RRule;
import net.fortuna.ical4j.model.property.Uid;
import net.fortuna.ical4j.model.property.immutable.ImmutableVersion;
import net.fortuna.ical4j.transform.recurrence.Frequency;
import net.fortuna.ical4j.util.RandomUidGenerator;
import net.fortuna.ical4j.util.UidGenerator;
import net.fortuna.ical4j.validate.ValidationException;

public class ICSDatesExport {

	public ICSDatesExport(ArrayList<Integer> contractIds) {
		
		// Stacktrace
		Launcher.setUncaugthExeptionHandler();
		
		// VEvents
		ArrayList<VEvent> events = new ArrayList<VEvent>();
		for (int contractId : contractIds) {
			ContractRow cr = ContractRow.read(contractId);
			// Rows for both values of the flag are concatenated, false first, so addAll needs the
			// list returned here to accept additions.
			List<ContractDateRow> list = ContractDateRow.getRowsForContract(contractId, false);
			list.addAll(ContractDateRow.getRowsForContract(contractId, true));
			for (ContractDateRow dr : list) {
				events.add(getVEvent(cr, dr));
			}
		}
		
		// Calendar
		Calendar cal = new Calendar();
		// The product id has the form -//producer short name//short name version//DE, built from
		// the version fields.
		cal.add(new ProdId("-//" + LicenceData.appProducerShortName + "//" + LicenceData.appShortName + " " + LicenceData.appVersion + "//DE"));
		cal.add(ImmutableVersion.VERSION_2_0);

		// Abbruch
		if (events.size() == 0) {
			// Checked after the header is built but before the file dialog, so an empty export
			// never asks for a path.
			JOptionPane.showMessageDialog(ClientWindow.getContractTable(), "Keine Komponenten für den Kalender gefunden.", "Fehler", JOptionPane.ERROR_MESSAGE);
			return;
		}
		for (VEvent event : events) {
			cal.add(event);
		}
		
		// Speichern
		try {
			JFileChooser exporter = new JFileChooser();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
			String dateString = format.format(new Date());
			// The default name is export_ plus year-month-day_hourminutesecond and .ics.
			File file = new File("export_" + dateString +".ics");
			exporter.setSelectedFile(file);
			int returnVal = exporter.showSaveDialog(ClientWindow.frame);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				file = exporter.getSelectedFile();
				Component parent = null;
				if (ClientWindow.getContractTable() != null) parent = ClientWindow.getContractTable();
				// An existing path must be a regular, writable file and the user must confirm; a
				// directory, a read-only file or a declined overwrite returns without writing.
				if(file.exists()){
					if(!file.isFile()){
						JOptionPane.showMessageDialog(parent, "Keine Datei.", "Fehler", JOptionPane.ERROR_MESSAGE);
						return;
					} else if(!file.canWrite()){
						JOptionPane.showMessageDialog(parent, "Datei kann nicht beschrieben werden.", "Fehler", JOptionPane.ERROR_MESSAGE);
						return;
					} else {
						int option = JOptionPane.showConfirmDialog(ClientWindow.frame, Msg.get("Datei existiert. Überschreiben?"), "Überschreiben?", JOptionPane.YES_NO_OPTION);
						if (!(option == JOptionPane.YES_OPTION)) return;
						FileOutputStream fos = new FileOutputStream(file);
						CalendarOutputter outputter = new CalendarOutputter();
						outputter.output(cal, fos);
					}
				}
				// ical4j's outputter validates the calendar while writing and can throw
				// ValidationException.
				FileOutputStream fos = new FileOutputStream(file);
				CalendarOutputter outputter = new CalendarOutputter();
				outputter.output(cal, fos);
			}
		} catch (IOException e2) {
			// Both failures exit the program, with code 305 for input/output and 291 for an
			// invalid calendar.
			Launcher.severeError(305, e2);
		} catch (ValidationException e1) {
			Launcher.severeError(291, e1);
		}	
	}

	/**
	 * Builds one all-day event for a date row: the summary is the formatted amount and the label,
	 * the UID is random, and a recurrence rule is added when the row repeats.
	 */
	public static VEvent getVEvent(ContractRow cr, ContractDateRow dr) {
		
		// Zahlen
		Locale locale = new Locale("de", "DE");
		// German symbols are set explicitly, so the decimal separator is a comma whatever the
		// platform's locale data says.
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(locale);
		dfs.setDecimalSeparator(',');
		dfs.setGroupingSeparator('.');
		dfs.setMinusSign('-');
		
		// Bestandteile
		List<String> summaryParts = new ArrayList<String>();
		// The pattern gives at least one integer digit, exactly two decimals and a trailing euro
		// sign, with no grouping; for example 1234.5 becomes 1234,50€.
		if (dr.getAmount() != null) summaryParts.add(new DecimalFormat("########0.00\u20AC", dfs).format(dr.getAmount()));
		if (dr.getLabel() != null) summaryParts.add(dr.getLabel());
		
		// Event anlegen
		VEvent event = new VEvent(dr.getDate().toLocalDate(), String.join(" ", summaryParts));
        UidGenerator generator = new RandomUidGenerator();
        // A new random UID per call means repeated exports of the same row produce different UIDs.
        Uid uid = generator.generateUid();
        event.add(uid);
		
		// Wiederholungen definieren
		if (dr.getRepeatNumber() != null && dr.getRepeatNumber() != 0) {
			net.fortuna.ical4j.model.Recur.Builder<Instant> builder = new Recur.Builder<>();
			// An unknown unit ends the program with code 290 before the interval is set.
			if (dr.getRepeatUnit().value.equals("days")) builder.frequency(Frequency.DAILY);
			else if (dr.getRepeatUnit().value.equals("weeks")) builder.frequency(Frequency.WEEKLY);
			else if (dr.getRepeatUnit().value.equals("months")) builder.frequency(Frequency.MONTHLY);
			else if (dr.getRepeatUnit().value.equals("years")) builder.frequency(Frequency.YEARLY);
			else Launcher.severeError(290); // ungültiger Zyklus
			// The repeat number becomes the interval and no count or end is set, so 2 with weeks
			// yields an unbounded every-second-week rule.
			builder.interval(dr.getRepeatNumber());
			event.add(new RRule(builder.build()));
		}
		
		// Rückgabe
		return event;
	}

	/* Hilfsmethoden */
	
	public boolean isFilled(String string) {
		// Only a non-null, non-empty string counts as filled; a string of spaces counts as filled.
		if (string != null && !string.isEmpty()) return true;
		else return false;
	}
	
	public boolean isFilled(Date date) {
		if (date != null) return true;
		else return false;
	}
}
