package de.jalnelio.client;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Reads log entries from database and creates a PDF file with them.
 *
 */
public class LogEntries {

    /**
     * The same pattern serves the report timestamp and each log line, so both read like
     * "yyyy-MM-dd HH:mm:ss".
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private String licencee = null;

    String text = null;

    /**
     * Reads log entries of the given time range from database, creates a PDF
     * with them and stores it as a file, which is choosen by the user.
     */
    public LogEntries(LocalDate from, LocalDate to) {
        // A reversed range is rejected before anything is read. Equal dates pass and give a
        // one-day report.
        if (from.isAfter(to)) {
            JOptionPane.showMessageDialog(ClientWindow.getContractTable(), Msg.get(Msg.ILLEGAL_DATE_INTERVAL));
            return;
        }
        Launcher.setUncaugthExeptionHandler();
        licencee = LicenceData.read();

        if (licencee == null) {
            Launcher.severeError(306);
        }

        text = "";
        // report header
        text += "Bericht - " + sdf.format(new Date()) + " - " + licencee;
        // separating headline from rest of document
        text += "\n\n";
        text += ".b " + LicenceData.appName + " - " + "Logeinträge im Zeitraum " + from.toString() + " bis "
                + to.toString();
        // separating headline and first line
        text += "\n\n";

        // Lines are added to the report in the order the query returns them.
        List<LogLine> logsAll = getLogs(from, to);

        for (LogLine logLine : logsAll) {
            text += sdf.format(logLine.getDate());
            text += " ";
            text += logLine.getMessage();
            text += "\n";
        }

        byte[] data;
        try {
            data = de.jalnelio.client.SimplePDFDocument.createPDFDocument(text);
            Launcher.saveDialog(data, "report", "pdf");
        } catch (IOException e) {
            Launcher.severeError(287, e);
        }

    }

    /**
     * Reads all entries from the log table which were timestamped within the
     * given time range.
     *
     * @param from
     *            The start date.
     * @param to
     *            The end date.
     * @return A list of all log entries in the given time range.
     */
    public static List<LogLine> getLogs(LocalDate from, LocalDate to) {
        List<LogLine> logs = new ArrayList<>();
        Connection con;
        PreparedStatement readLog = null;

        try {
            con = DatabaseUtils.getConnection();
            // BETWEEN includes both ends, and date() drops the time of day. The whole of the end
            // date is therefore included. The bounds are passed as LocalDate.toString(), which has
            // the form yyyy-MM-dd.
            String readLogSql = "select created, message from log where date(created) between ? and ?";
            readLog = con.prepareStatement(readLogSql);
            readLog.setString(1, from.toString());
            readLog.setString(2, to.toString());
            ResultSet rs = readLog.executeQuery();
            while (rs.next()) {
                // timestamp keeps the time of day shown in the report
                logs.add(new LogLine(rs.getTimestamp(1), rs.getString(2)));
            }
            readLog.close();
        } catch (SQLException e) {
            // After an SQLException the method still returns a list, which may be empty or partly
            // filled.
            Launcher.severeError(285, e);
        } finally {
            try {
                if (readLog != null) {
                    readLog.close();
                }
            } catch (SQLException e) {
                Launcher.severeError(286, e);
            }
        }
        return logs;

    }

    /**
     * Holds one log row, with its timestamp and its message text.
     */
    private static class LogLine {

        Date date;
        String message;

        public LogLine(Date date, String message) {
            this.date = date;
            this.message = message;
        }

        public Date getDate() {
            return date;
        }

        public String getMessage() {
            return message;
        }
    }

}
