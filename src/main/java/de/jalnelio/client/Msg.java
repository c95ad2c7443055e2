/*
 * Keeps the German user messages as string constants and hands them out through get. Messages
 * containing $1 are completed with get(message, value), which substitutes the value for every
 * placeholder. getSevereError builds the error text from an integer code, so getSevereError(300)
 * yields the SEVERE_ERROR text with 300 in place of $1.
 */
package de.jalnelio.client;

/**
 * Holds all messages.
 *
 */
public class Msg {

    /**
     * Constants without a placeholder are shown as they are through get(message).
     */
    public static final String RESTRICTED_DEMO = "Die Anzahl der Einträge ist in der Demoversion eingeschränkt.";
    public static final String SELECT_ROW = "Bitte eine Zeile in der Tabelle auswählen.";
    public static final String SELECT_ROWS = "Bitte mindestens eine Zeile in der Tabelle auswählen.";
    public static final String SELECT_SINGLE_ROW = "Bitte nur eine Zeile in der Tabelle auswählen.";
    public static final String NO_FILES_PROCESSED = "Es wird keine Datei verarbeitet.";
    public static final String ILLEGAL_DATA = "Die Angaben sind nicht gültig.";
    public static final String FROM_TO_REQUIRED = "Bitte Zeitraum vollständig angeben.";
    public static final String ILLEGAL_DATE_INTERVAL = "Ungültiger Zeitraum.";
    public static final String ILLEGAL_REPEAT_NUMBER = "Ungültige Anzahl Wiederholungen.";
    public static final String NO_ROWS_SELECTABLE = "Tabelle enthält keine selektierbaren Zeilen.";
    public static final String ILLEGAL_AMOUNT = "Eingegebener Betrag kann nicht verarbeitet werden.\n"
            + "Bitte 1-9 Ziffern vor dem Komma, 2 Ziffern nach dem Komma und optional Vorzeichen angeben.";
    public static final String ENTER_DATE = "Bitte Datum angeben.";
    public static final String DATE_PARSE_ERROR = "Ungültiges Datum.";
    public static final String FILE_NOT_FOUND = "Datei nicht gefunden.";
    public static final String NO_CALENDAR_COMPONENTS = "Keine Komponenten für den Kalender gefunden.";
    public static final String NO_FILE = "Keine Datei.";
    public static final String NO_BPARTNER = "Bitte erst einen Vertragspartner in der Tabelle angeben.";
    public static final String NOT_WRITABLE = "Datei kann nicht beschrieben werden.";
    public static final String ALLREADY_OPENED = "Es ist bereits ein Bearbeitungsfenster geöffnet.";
    public static final String DELETE_ENTRY = "Diesen Eintrag löschen?";
    public static final String OVERWRITE_FILE = "Datei existiert. Überschreiben?";
    public static final String ERROR_REPORT = "Feherbericht speichern?";
    public static final String UNSAVED_CHANGES = "Es gibt ungesicherte Änderungen, die beim Schließen des\n"
            + "Fensters verloren gehen. Trotzdem schließen?";
    public static final String WINDOWS_OPENED = "Es gibt offene Bearbeitungsfenster. Ungesicherten Änderungen gehen\n"
            + "beim Schließen des Fensters verloren. Trotzdem schließen?";
    public static final String TABLE_EDITING = "Tabelle ist in Bearbeitung. Ungesicherten Änderungen gehen\n"
            + "beim Schließen des Fensters verloren. Trotzdem schließen?";
    /**
     * From here on each message contains $1 and is meant for get(message, value1).
     */
    public static final String SEVERE_ERROR = "Ein unerwarteter Fehler ist aufgetreten (Fehlercode $1).";
    public static final String DELETE_ENTRIES = "Diese $1 Einträge löschen?";
    public static final String ILLEGAL_COLUMN_NUMBER = "Zeile $1 enthält eine ungültige Anzahl Spalten. Abbruch vor dieser Zeile.";
    public static final String ILLEGAL_DATE = "Zeile $1 enthält ein ungültiges Datum. Abbruch vor dieser Zeile.";
    public static final String BPARTNER_MISSING = "Zeile $1 enthält keinen Vertragspartner. Abbruch vor dieser Zeile.";
    public static final String LINES_INSERTED = "Es wurden $1 Zeilen eingefügt.";
    public static final String DUPLICATE_BPARTNER_LINES = "Folgende Zeile(n) enthalten bereits vorhandene Vertragspartner: $1.";
    /**
     * The count 50 is fixed text and is not substituted.
     */
    public static final String DUPLICATE_BPARTNER = "Die Verarbeitung wird aufgrund von 50 mehrfach vorkommenden Vertragspartnern vor Zeile $1 abgebrochen.";
    public static final String DUPLICATE_CONTRACT_LINES = "Folgende Zeile(n) enthalten bereits vorhandene Verträge: $1.";
    public static final String DUPLICATE_CONTRACT = "Die Verarbeitung wird aufgrund von 50 mehrfach vorkommenden Verträgen vor Zeile $1 abgebrochen.";

    /**
     * Returns the given string.
     *
     * @param message
     *            Message.
     * @return message
     */
    public static String get(String message) {
        // No lookup takes place; the constant passed in is itself the displayed text.
        return message;
    }

    /**
     * Returns the severe error message built with the given error code.
     *
     * @param errorCode
     *            the error code to insert
     * @return error message
     */
    public static String getSevereError(int errorCode) {
        // The code becomes text through String.valueOf, so 181 turns into "181" before
        // substitution.
        return get(SEVERE_ERROR, String.valueOf(errorCode));
    }

    /**
     * Returns the message in which the string $1 is replaced by the given
     * parameter.
     *
     * @param message
     *            the message
     * @param value1
     *            the value to replace $1
     * @return message with replacement
     */
    public static String get(String message, String value1) {
        // String.replace treats "$1" literally rather than as a regular expression and replaces
        // every occurrence; a message without $1 comes back unchanged, and a null message or value
        // throws NullPointerException.
        return message.replace("$1", value1);
    }

}
