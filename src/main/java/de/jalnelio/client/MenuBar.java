/*
 * Builds the main window's menu bar with four menus and publishes each item in a public static
 * field, so other classes such as LicenceWindow can show or hide items later. Every item gets the
 * listener passed to the constructor. The items go into a separate JMenuBar created in the
 * constructor and installed on the given frame, while the MenuBar object itself stays empty.
 */
package de.jalnelio.client;

import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * The menu bar used in main window. Options which should be disabeled are set
 * invisible.
 *
 */
public class MenuBar extends JMenuBar {

    private static final long serialVersionUID = -3271062611472745624L;
    /**
     * Must be assigned before the createItem calls, which attach it to each new item.
     */
    private ActionListener listener;

    /**
     * Static, so they point to the items of the most recently constructed menu bar and are null
     * until one has been built.
     */
    public static JMenuItem full;
    public static JMenuItem demoversion;
    public static JMenuItem licence;
    public static JMenuItem cols;
    public static JMenuItem help;
    public static JMenuItem termsofuse;
    public static JMenuItem exit;

    public static JMenuItem newcontract;
    public static JMenuItem edit;
    public static JMenuItem delete;
    public static JMenuItem bp;
    public static JMenuItem templates;
    public static JMenuItem tabimport;
    public static JMenuItem bpimport;
    public static JMenuItem ics;
    public static JMenuItem pdf;
    public static JMenuItem tabexport;
    public static JMenuItem bppdfexport;
    public static JMenuItem bpexport;
    public static JMenuItem sums;
    public static JMenuItem history;
    public static JMenuItem historyd;
    public static JMenuItem logs;

    /**
     * Creates and fills the menu bar.
     */
    public MenuBar(JFrame frame, ActionListener listener) {
        Launcher.setUncaugthExeptionHandler();
        this.listener = listener;

        JMenuBar menuBar = new JMenuBar();

        JMenu app = new JMenu("Anwendung");
        menuBar.add(app);
        // The order of the createItem calls is the order of the items within each menu.
        full = createItem(app, "Vollversion freischalten");
        demoversion = createItem(app, "Demoversion");
        licence = createItem(app, "Lizenzdaten");
        cols = createItem(app, "Sichtbare Spalten auswählen");
        help = createItem(app, "Hilfe");
        termsofuse = createItem(app, "Nutzungsbedingungen");
        exit = createItem(app, "Beenden");

        JMenu contract = new JMenu("Vertrag");
        menuBar.add(contract);
        newcontract = createItem(contract, "Neuen Vertrag hinzufügen");
        edit = createItem(contract, "Ausgewählten Vertrag bearbeiten");
        delete = createItem(contract, "Ausgewählte Verträge löschen");
        bp = createItem(contract, "Vertragspartnerdaten bearbeiten");
        templates = createItem(contract, "Vorlagen");

        JMenu export = new JMenu("Import/Export");
        menuBar.add(export);
        tabimport = createItem(export, "Vertragstabelle importieren (CSV)");
        bpimport = createItem(export, "Vertragspartner importieren (CSV)");
        ics = createItem(export, "Termine als ICS exportieren");
        pdf = createItem(export, "Vertragsliste exportieren (PDF)");
        tabexport = createItem(export, "Vertragsliste exportieren (CSV)");
        bppdfexport = createItem(export, "Vertragspartner exportieren (PDF)");
        bpexport = createItem(export, "Vertragspartner exportieren (CSV)");

        JMenu reports = new JMenu("Berichte");
        menuBar.add(reports);
        sums = createItem(reports, "Beträge im ausgewählten Zeitraum");
        history = createItem(reports, "Verlauf (aktuelle Verträge)");
        historyd = createItem(reports, "Verlauf (gelöschte Verträge)");
        logs = createItem(reports, "Logeinträge im ausgewählten Zeitraum");

        frame.setJMenuBar(menuBar);
        // versionInit does nothing; licenceInit must come after the items exist, since it works
        // through the static fields.
        versionInit();
        licenceInit();
    }

    private void versionInit() {
        // nothing to do here
    }

    /**
     * Determines which submenu's items are visible.
     */
    private void licenceInit() {
        // if there is no licence, there are no licence options
        full.setVisible(true);
        // Sets the unlicensed start state: activation and demo items visible, licence data item
        // hidden; LicenceWindow reverses all three after a successful activation.
        demoversion.setVisible(true);
        licence.setVisible(false);
    }

    /**
     * Creates a item in the menu.
     *
     * @param menu
     *            menu to add the item to
     * @param text
     *            name of the item
     * @return item
     */
    private JMenuItem createItem(JMenu menu, String text) {
        // The item is returned so the constructor can keep it in its static field.
        JMenuItem item = new JMenuItem(text);
        menu.add(item);
        item.addActionListener(listener);
        return item;
    }

}
