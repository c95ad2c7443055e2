/*
 * Holds the 15 contract table columns as static fields and keeps them in a shared list in a fixed
 * order. Id, Vertragspartner, Vertragstyp and Status get a literal true as the fourth argument;
 * each other column passes whether its DatabaseUtils option reads "true". refreshList() rebuilds
 * every column from the current options and refills the list. getList() hands out that same live
 * list.
 */
package de.jalnelio.client;

import java.util.ArrayList;

public class Columns {

	/**
	 * Declared before the column fields, so the list exists when the static block fills it; static
	 * initializers run top to bottom.
	 */
	private static ArrayList<Column> list = new ArrayList<Column>();
	
	public static Column ID = new Column("Id", 5, 66, true);
	public static Column BP = new Column("Vertragspartner", 2, 200, true);
	/**
	 * Options are compared with equals("true"), so any other text, such as "TRUE" or "1", gives
	 * false.
	 */
	public static Column RF = new Column("Referenz", 1, 120, DatabaseUtils.getOption("Reference").equals("true") ? true : false);
	public static Column VT = new Column("Vertragstyp", 2, 160, true);
	public static Column VG = new Column("Vertragsgegenstand", 1, 160, DatabaseUtils.getOption("Subject").equals("true") ? true : false);
	public static Column CC = new Column("Kostenstelle", 1, 120, DatabaseUtils.getOption("CostCentre").equals("true") ? true : false);
	public static Column CB = new Column("Kostenträger", 1, 120, DatabaseUtils.getOption("CostBearer").equals("true") ? true : false);
	public static Column BE = new Column("Beginn", 3, 80, DatabaseUtils.getOption("Start").equals("true") ? true : false);
	public static Column EN = new Column("Ende", 3, 80, DatabaseUtils.getOption("End").equals("true") ? true : false);
	public static Column NP = new Column("Kündigungsfrist", 2, 120, DatabaseUtils.getOption("NoticePeriod").equals("true") ? true : false);
	public static Column DT = new Column("Termine", 8, 140, DatabaseUtils.getOption("Dates").equals("true") ? true : false);
	public static Column AM = new Column("Beträge", 9, 200, DatabaseUtils.getOption("Amounts").equals("true") ? true : false);
	public static Column ST = new Column("Status", 2, 120, true);
	public static Column NO = new Column("Notiz", 1, 120, DatabaseUtils.getOption("Note").equals("true") ? true : false);
	public static Column DO = new Column("Dokumente", 10, 80, DatabaseUtils.getOption("Documents").equals("true") ? true : false);

	static {
		// Each index equals the list's current size, so these calls append in order; a gap would
		// throw IndexOutOfBoundsException.
		list.add(0, ID);
		list.add(1, BP);
		list.add(2, RF);
		list.add(3, VT);
		list.add(4, VG);
		list.add(5, CC);
		list.add(6, CB);
		list.add(7, BE);
		list.add(8, EN);
		list.add(9, NP);
		list.add(10, DT);
		list.add(11, AM);
		list.add(12, ST);
		list.add(13, NO);
		list.add(14, DO);
	}
		
	public Columns() {
		
		Launcher.setUncaugthExeptionHandler();
		
	}
	
	public static void refreshList() {
		
		// Clearing first keeps the list at 15 entries; without it, adds at indexes 0 to 14 would
		// push the old columns behind the new ones.
		list.clear();
		
		// New Column objects replace the static fields, so code still holding the earlier objects
		// keeps their old settings.
		ID = new Column("Id", 5, 66, true);
		BP = new Column("Vertragspartner", 2, 200, true);
		RF = new Column("Referenz", 1, 120, DatabaseUtils.getOption("Reference").equals("true") ? true : false);
		VT = new Column("Vertragstyp", 2, 160, true);
		VG = new Column("Vertragsgegenstand", 1, 160, DatabaseUtils.getOption("Subject").equals("true") ? true : false);
		CC = new Column("Kostenstelle", 1, 120, DatabaseUtils.getOption("CostCentre").equals("true") ? true : false);
		CB = new Column("Kostenträger", 1, 120, DatabaseUtils.getOption("CostBearer").equals("true") ? true : false);
		BE = new Column("Beginn", 3, 80, DatabaseUtils.getOption("Start").equals("true") ? true : false);
		EN = new Column("Ende", 3, 80, DatabaseUtils.getOption("End").equals("true") ? true : false);
		NP = new Column("Kündigungsfrist", 2, 120, DatabaseUtils.getOption("NoticePeriod").equals("true") ? true : false);
		DT = new Column("Termine", 8, 140, DatabaseUtils.getOption("Dates").equals("true") ? true : false);
		AM = new Column("Beträge", 9, 200, DatabaseUtils.getOption("Amounts").equals("true") ? true : false);
		ST = new Column("Status", 2, 120, true);
		NO = new Column("Notiz", 1, 120, DatabaseUtils.getOption("Note").equals("true") ? true : false);
		DO = new Column("Dokumente", 10, 80, DatabaseUtils.getOption("Documents").equals("true") ? true : false);	

		list.add(0, ID);
		list.add(1, BP);
		list.add(2, RF);
		list.add(3, VT);
		list.add(4, VG);
		list.add(5, CC);
		list.add(6, CB);
		list.add(7, BE);
		list.add(8, EN);
		list.add(9, NP);
		list.add(10, DT);
		list.add(11, AM);
		list.add(12, ST);
		list.add(13, NO);
		list.add(14, DO);		
		
	}
		
	/**
	 * Returns the list itself rather than a copy, so callers holding it see the clear and refill
	 * done by refreshList().
	 */
	public static ArrayList<Column> getList() {
		return list;
	}
	
	/**
	 * Replaces the shared list; a later refreshList() clears and refills whichever list is set
	 * here.
	 */
	public static void setList(ArrayList<Column> list) {
		Columns.list = list;
	}
	
}
