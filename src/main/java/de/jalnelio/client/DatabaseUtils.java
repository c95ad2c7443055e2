/*
 * Creates and queries a local SQLite database holding contracts, their dates and documents,
 * business partners, preferences, a log and licence data. create builds the whole schema in one
 * transaction. Its triggers freeze creation times, archive every changed or deleted contract into
 * contract_history, keep bpartner rows tied to contracts and cap the number of contracts while no
 * licence data exists. init then seeds per-column true/false preferences, which getOption and
 * setOption read and change. The other helpers share one cached connection from getConnection and
 * report SQL failures to Launcher with a numeric code instead of throwing, so create must run
 * before init, and init before preferences return data.
 */
package de.jalnelio.client;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DatabaseUtils {
	
	/**
	 * The one connection reused by getConnection and by every helper that calls it; create opens
	 * its own local connection instead, while init closes this one when it finishes.
	 */
	private static Connection connection = null;
	
	/**
	 * Callers share the returned object, so closing it affects every other helper until the next
	 * call reopens it.
	 */
	public static Connection getConnection() throws SQLException {
		// Reopens when nothing is cached, when the cached connection was closed (as init's finally
		// block does) or when isValid reports it unusable; a timeout of 0 means the check has no
		// time limit. A reopen starts a new SQLite session, so per-connection state such as
		// last_insert_rowid is lost.
		if ((connection == null) || (connection.isClosed()) || !connection.isValid(0)) {
			connection = DriverManager.getConnection("jdbc:sqlite:" + Launcher.DB_NAME);
		}
		return connection;
	}
	
	public static String getActiveDBName() {
		// Returns DB_NAME up to its first underscore; a name like "contracts_2.db" gives
		// "contracts", and a name without an underscore comes back whole.
		String[] uri = Launcher.DB_NAME.split("_");
		return uri[0];
	}
	
	/**
	 * Meant for a database with none of these tables: on an existing one the first create table
	 * fails, everything rolls back and severeErrorDBCreate receives 102.
	 */
	public static void create() {
		// Shadows the static field, so this connection is opened and closed here without touching
		// the cached one.
		Connection connection = null;
		Statement statement = null;	    
		try {
			connection = DriverManager.getConnection("jdbc:sqlite:" + Launcher.DB_NAME);
			// With auto-commit off, every table and trigger statement belongs to one transaction,
			// and SQLite treats DDL transactionally, so a failure part way leaves no half-built
			// schema.
			connection.setAutoCommit(false);
			statement = connection.createStatement();
			// Each statement may run up to 30 seconds before the driver cancels it.
			statement.setQueryTimeout(30);
			// Create tables and triggers
			statement.executeUpdate("create table contract (" +
					"contract_id integer primary key autoincrement, " +
					"created date not null default (datetime('now','localtime')), " +
					"modified date not null default (datetime('now','localtime')), " +
					"bpartner text not null default '', " +
					"reference text  not null default '', " +
					"type text not null default '', " +
					"subject text not null default '', " +
					"cost_centre text not null default '', " +
					"cost_bearer text not null default '', " +
					"start date, " +
					"end date, " +
					"notice_period text not null default '', " +
					"dates text, " +
					"amounts text, " +
					"status text not null default '', " +
					"note text not null default '', " +
					"documents text" +
					")");
			statement.executeUpdate("create table contract_date (" +
					"contract_date_id integer primary key autoincrement, " +
					"contract_id integer, " +
					"created date not null default (datetime('now','localtime')), " +
					"modified date not null default (datetime('now','localtime')), " +
					"amount decimal(10,2), " +
					"date date, " +
					"repeatnumber integer not null default 0, " +	
					"repeatunit text, " +
					"label text, " +
					"foreign key(contract_id) references contract(contract_id))");
			statement.executeUpdate("create table contract_document (" +
					"contract_document_id integer primary key autoincrement, " +
					"contract_id integer, " +
					"created date not null default (datetime('now','localtime')), " +
					"modified date not null default (datetime('now','localtime')), " +
					"path text not null, " +
					"label text, " +
					"foreign key(contract_id) references contract(contract_id))");
			// The text key is the same value that contracts store in their bpartner column; the
			// triggers further down keep the two tables linked through it.
			statement.executeUpdate("create table bpartner (" +
					"bpartner text primary key, " +
					"created date not null default (datetime('now','localtime')), " +
					"modified date not null default (datetime('now','localtime')), " +
					"name text, " +
					"street text, " +
					"house_number text, " +
					"zip_code text, " +
					"city text, " +
					"email text, " +
					"phone text, " +
					"contact text, " +
					"note text)");
			// No column is unique, so inserting the same key twice leaves two rows.
			statement.executeUpdate("create table preferences (" +
					"created date not null default (datetime('now','localtime')), " +
					"modified date not null default (datetime('now','localtime')), " +
					"key text, " +
					"value text)");
			statement.executeUpdate("create table log (" +
					"created date not null default (datetime('now','localtime')), " +
					"message text)");
			statement.executeUpdate("create table licence (" +
					"created date not null default (datetime('now','localtime')), " +
					"licence text, " +
					"firstname text, " +
					"lastname text, " +
					"companyname text)");
			// Mirrors contract's columns plus an archived timestamp, without constraints, so the
			// hist triggers can copy any old contract row verbatim.
			statement.executeUpdate("create table contract_history (" +
					"archived date not null default (datetime('now','localtime')), " +
					"contract_id integer, " +
					"created date, " +
					"modified date, " +
					"bpartner text, " +
					"reference text, " +
					"type text, " +
					"subject text, " +
					"cost_centre text, " +
					"cost_bearer text, " +
					"start date, " +
					"end date, " +
					"notice_period text, " +
					"dates text, " +
					"amounts text, " +
					"status text, " +
					"note text, " +
					"documents text" +
					")");
			// Aborts an insert unless created compares equal to datetime('now','localtime'), so
			// callers must leave created to its default; the same pattern recurs for every table
			// below.
			statement.executeUpdate("create trigger contract_t1 before insert on contract " +
					"when NEW.created < datetime('now','localtime')" +
					" or NEW.created > datetime('now','localtime') " +
					"begin " +
					"select raise(ABORT, 'not allowed by trigger'); " +
					"end");
			// created may never change on update, and modified must not sort before created; both
			// are text comparisons of the stored datetime strings.
			statement.executeUpdate("create trigger contract_t2 before update on contract " +
					"when OLD.created <> NEW.created " +
					"or NEW.modified < NEW.created " +
					"begin " +
					"select raise(ABORT, 'not allowed by trigger'); " +
					"end");
			statement.executeUpdate("create trigger contract_t3 before update on contract " +
					"when OLD.contract_id <> NEW.contract_id " +
					"begin " +
					"select raise(ABORT, 'not allowed by trigger'); " +
					"end");
			// After a delete, removes the business partner once no contract names it any more; t5
			// does the same after an update that leaves no contract on the old partner. With
			// bpartner_t4 this keeps a bpartner row only while at least one contract uses it.
			statement.executeUpdate("create trigger contract_t4 after delete on contract " +
					"when ((select count(*) from contract where bpartner = OLD.bpartner) < 1) " +
					"begin " +
					"delete from bpartner where bpartner = OLD.bpartner; " +
					"end");
			statement.executeUpdate("create trigger contract_t5 after update on contract " +
					"when ((select count(*) from contract where bpartner = OLD.bpartner) < 1) " +
					"begin " +
					"delete from bpartner where bpartner = OLD.bpartner; " +
					"end");
			// Rejects an end date before the start date, checked only when both are set; t7
			// repeats the check for updates.
			statement.executeUpdate("create trigger contract_t6 before insert on contract " +
					"when NEW.start is not null and NEW.end is not null and NEW.end < NEW.start " +
					"begin " +
					"select raise(ABORT, 'not allowed by trigger'); " +
					"end");
			statement.executeUpdate("create trigger contract_t7 before update on contract " +
					"when NEW.start is not null and NEW.end is not null and NEW.end < NEW.start " +
					"begin " +
					"select raise(ABORT, 'not allowed by trigger'); " +
					"end");
			// Copies the row as it was into contract_history before every update; if any trigger
			// on the same statement raises ABORT, this insert is undone along with the update.
			statement.executeUpdate("create trigger contract_hist1 before update on contract " +
					"begin " +
					"insert into contract_history (contract_id, created, modified, bpartner, reference, " +
					"type, subject, cost_centre, cost_bearer, start, end, notice_period, dates, amounts, " +
					"status, note, documents) values (OLD.contract_id, OLD.created, OLD.modified, " +
					"OLD.bpartner, OLD.reference, OLD.type, OLD.subject, OLD.cost_centre, OLD.cost_bearer, " +
					"OLD.start, OLD.end, OLD.notice_period, OLD.dates, OLD.amounts, OLD.status, " +
					"OLD.note, OLD.documents); " +
					"end");
			// The same archiving before a delete, so deleted contracts remain in the history
			// table.
			statement.executeUpdate("create trigger contract_hist2 before delete on contract " +
					"begin " +
					"insert into contract_history (contract_id, created, modified, bpartner, reference, " +
					"type, subject, cost_centre, cost_bearer, start, end, notice_period, dates, amounts, " +
					"status, note, documents) values (OLD.contract_id, OLD.created, OLD.modified, " +
					"OLD.bpartner, OLD.reference, OLD.type, OLD.subject, OLD.cost_centre, OLD.cost_bearer, " +
					"OLD.start, OLD.end, OLD.notice_period, OLD.dates, OLD.amounts, OLD.status, " +
					"OLD.note, OLD.documents); " +
					"end");
			// History rows must carry the current time as archived and, through the next two
			// triggers, can never be updated or deleted.
			statement.executeUpdate("create trigger contract_history_t1 before insert on contract_history " +
					"when NEW.archived < datetime('now','localtime')" +
					" or NEW.archived > datetime('now','localtime') " +
					"begin " +
					"select raise(ABORT, 'not allowed by trigger'); " +
					"end");
			statement.executeUpdate("create trigger contract_history_t2 before update on contract_history " +
					"begin " +
					"select raise(ABORT, 'not allowed by trigger'); " +
					"end");
			statement.executeUpdate("create trigger contract_history_t3 before delete on contract_history " +
					"begin " +
					"select raise(ABORT, 'not allowed by trigger'); " +
					"end");
			statement.executeUpdate("create trigger contract_date_t1 before insert on contract_date " +
					"when NEW.created < datetime('now','localtime')" +
					" or NEW.created > datetime('now','localtime') " +
					"begin " +
					"select raise(ABORT, 'not allowed by trigger'); " +
					"end");
			statement.executeUpdate("create trigger contract_date_t2 before update on contract_date " +
					"when OLD.created <> NEW.created " +
					"or NEW.modified < NEW.created " +
					"begin " +
					"select raise(ABORT, 'not allowed by trigger'); " +
					"end");
			statement.executeUpdate("create trigger contract_date_t3 before update on contract_date " +
					"when OLD.contract_date_id <> NEW.contract_date_id " +
					"begin " +
					"select raise(ABORT, 'not allowed by trigger'); " +
					"end");
			// repeatnumber must be zero or more on insert and, through t5, on update; its column
			// default is 0.
			statement.executeUpdate("create trigger contract_date_t4 before insert on contract_date " +
					"when new.repeatnumber < 0 " +
					"begin " +
					"select raise(ABORT, 'not allowed by trigger'); " +
					"end");
			statement.executeUpdate("create trigger contract_date_t5 before update on contract_date " +
					"when new.repeatnumber < 0 " +
					"begin " +
					"select raise(ABORT, 'not allowed by trigger'); " +
					"end");
			statement.executeUpdate("create trigger contract_document_t1 before insert on contract_document " +
					"when NEW.created < datetime('now','localtime')" +
					" or NEW.created > datetime('now','localtime') " +
					"begin " +
					"select raise(ABORT, 'not allowed by trigger'); " +
					"end");
			statement.executeUpdate("create trigger contract_document_t2 before update on contract_document " +
					"when OLD.created <> NEW.created " +
					"or NEW.modified < NEW.created " +
					"begin " +
					"select raise(ABORT, 'not allowed by trigger'); " +
					"end");
			// Aborts every update on contract_document, so document rows can only be inserted or
			// deleted.
			statement.executeUpdate("create trigger contract_document_t3 before update on contract_document " +
					"begin " +
					"select raise(ABORT, 'not allowed by trigger'); " +
					"end");
			statement.executeUpdate("create trigger bpartner_t1 before insert on bpartner " +
					"when NEW.created < datetime('now','localtime')" +
					" or NEW.created > datetime('now','localtime') " +
					"begin " +
					"select raise(ABORT, 'not allowed by trigger'); " +
					"end");
			statement.executeUpdate("create trigger bpartner_t2 before update on bpartner " +
					"when OLD.created <> NEW.created " +
					"or NEW.modified < NEW.created " +
					"begin " +
					"select raise(ABORT, 'not allowed by trigger'); " +
					"end");
			statement.executeUpdate("create trigger bpartner_t3 before update on bpartner " +
					"when OLD.bpartner <> NEW.bpartner " +
					"begin " +
					"select raise(ABORT, 'not allowed by trigger'); " +
					"end");
			// Inserting a partner that no contract uses also inserts a contract holding only that
			// partner, with every other column at its default. If that inner insert aborts, for
			// example through the demo trigger, the partner insert fails with it.
			statement.executeUpdate("create trigger bpartner_t4 after insert on bpartner " +
					"when ((select count(*) from contract where bpartner = NEW.bpartner) = 0) " +
					"begin " +
					"insert into contract (bpartner) values (NEW.bpartner); " +
					"end");
			statement.executeUpdate("create trigger preferences_t1 before insert on preferences " +
					"when NEW.created < datetime('now','localtime')" +
					" or NEW.created > datetime('now','localtime') " +
					"begin " +
					"select raise(ABORT, 'not allowed by trigger'); " +
					"end");
			statement.executeUpdate("create trigger preferences_t2 before update on preferences " +
					"when OLD.created <> NEW.created " +
					"or NEW.modified < NEW.created " +
					"begin " +
					"select raise(ABORT, 'not allowed by trigger'); " +
					"end");
			// Preferences rows cannot be deleted, so setOption only ever updates them.
			statement.executeUpdate("create trigger preferences_t3 before delete on preferences " +
					"begin " +
					"select raise(ABORT, 'not allowed by trigger'); " +
					"end");
			statement.executeUpdate("create trigger log_t1 before insert on log " +
					"when NEW.created < datetime('now','localtime')" +
					" or NEW.created > datetime('now','localtime') " +
					"begin " +
					"select raise(ABORT, 'not allowed by trigger'); " +
					"end");
			// Together with log_t3, makes the log append-only.
			statement.executeUpdate("create trigger log_t2 before update on log " +
					"begin " +
					"select raise(ABORT, 'not allowed by trigger'); " +
					"end");
			statement.executeUpdate("create trigger log_t3 before delete on log " +
					"begin " +
					"select raise(ABORT, 'not allowed by trigger'); " +
					"end");
			statement.executeUpdate("create trigger licence_t1 before insert on licence " +
					"when NEW.created < datetime('now','localtime')" +
					" or NEW.created > datetime('now','localtime') " +
					"begin " +
					"select raise(ABORT, 'not allowed by trigger'); " +
					"end");
			// Licence rows cannot be updated; no trigger blocks inserting or deleting them.
			statement.executeUpdate("create trigger licence_t2 before update on licence " +
					"begin " +
					"select raise(ABORT, 'not allowed by trigger'); " +
					"end");
			// Aborts a contract insert once the table already holds more than 9 rows, unless a
			// licence row exists or some log message contains 'aktiviert'. Example: with 9
			// contracts the count test is false and the tenth insert passes; with 10 the eleventh
			// aborts. SQLite's LIKE ignores ASCII case.
			statement.executeUpdate("create trigger demo before insert on contract " +
					"when (select count(*) from contract) > 9 " +
					"and not exists (select 1 from licence) " +
					"and not exists (select 1 from log where message like '%aktiviert%') " +
					"begin " +
					"select raise (ABORT,'Demoversion Einschränkung'); " +
					"end");
			// Close statement and commit
			statement.close();
			// Nothing becomes visible in the database file until this commit succeeds.
			connection.commit();
			connection.setAutoCommit(true);
		} catch(SQLException e) { // On error, rollback
			try {
				if (connection != null) {
					connection.rollback();
					connection.setAutoCommit(true);
				}
				// The original failure is reported as 102; a failure during the rollback is
				// reported as 103 instead.
				Launcher.severeErrorDBCreate(102, e);
			} catch (SQLException err) {
				Launcher.severeErrorDBCreate(103, err);
			}
		} finally { // Close resources and connection
			try {
				if (statement != null) statement.close();
				// Releases create's private connection; the cached one from getConnection is
				// unaffected.
				if (connection != null) connection.close();
			} catch (SQLException error) {
				Launcher.severeErrorDBCreate(104, error);
			}
		}
	}
	
	/**
	 * created is filled by its default, which log_t1 requires. Failures go to severeError 105
	 * instead of propagating, so callers get no signal.
	 */
	public static void log(String message) {
		PreparedStatement preparedStatement = null;
		try {
			Connection connection = DatabaseUtils.getConnection();
			String sql = "insert into log (message) values (?)";
			preparedStatement = connection.prepareStatement(sql);
			preparedStatement.setString(1, message);
			preparedStatement.executeUpdate();
			preparedStatement.close();
		} catch(SQLException e) {
			Launcher.severeError(105, e);
		} finally {
			try {
				if (preparedStatement != null) preparedStatement.close();
			} catch (SQLException error) {
				Launcher.severeError(106, error);
			}
		}
	}
	
	// True if a licence and an activation log entry exist
	public static boolean isLicenceSupposed() {
		// Both flags start false, and each query sets its flag only when it finds a row, so a
		// failed query counts as not found. Unlike the demo trigger, which lifts its limit when
		// either a licence row or an 'aktiviert' log entry exists, this returns true only when
		// both are present.
		boolean licenceFound = false;
		boolean logFound = false;
		PreparedStatement preparedStatement = null;
		try {
			Connection connection = DatabaseUtils.getConnection();
			String sql = "select licence from licence";
			preparedStatement = connection.prepareStatement(sql);
			ResultSet rs = preparedStatement.executeQuery();
			if (rs.next()) {
				licenceFound = true;
			}
			preparedStatement.close();
		} catch(SQLException e) {
			Launcher.severeError(107, e);
		} finally {
			try {
				if (preparedStatement != null) preparedStatement.close();
			} catch (SQLException error) {
				Launcher.severeError(108, error);
			}
		}
		try {
			Connection connection = DatabaseUtils.getConnection();
			// The same substring match the demo trigger uses.
			String sql = "select message from log where message like '%aktiviert%'";
			preparedStatement = connection.prepareStatement(sql);
			ResultSet rs = preparedStatement.executeQuery();
			if (rs.next()) {
				logFound = true;
			}
			preparedStatement.close();
		} catch(SQLException e) {
			Launcher.severeError(109, e);
		} finally {
			try {
				if (preparedStatement != null) preparedStatement.close();
			} catch (SQLException error) {
				Launcher.severeError(110, error);
			}
		}
		if (licenceFound && logFound) {
			return true;
		}
		return false;
	}
	
	/**
	 * last_insert_rowid is tracked per connection, so the result means something only right after
	 * an insert through the same cached connection; it is 0 when that session has inserted nothing
	 * or the query fails. Inserts made inside triggers stop counting once the trigger ends, so
	 * after inserting a bpartner this returns the partner's rowid, not that of the contract
	 * bpartner_t4 added.
	 */
	public static int getLastInsertRowId() {
		PreparedStatement preparedStatement = null;
		int id = 0;
		try {
			Connection connection = DatabaseUtils.getConnection();
			String sql = "select last_insert_rowid()";
			preparedStatement = connection.prepareStatement(sql);
			ResultSet rs = preparedStatement.executeQuery();
			if (rs.next()) {
				id = rs.getInt(1);
			}
			preparedStatement.close();
		} catch(SQLException e) {
			Launcher.severeError(111, e);
		} finally {
			try {
				if (preparedStatement != null) preparedStatement.close();
			} catch (SQLException error) {
				Launcher.severeError(112, error);
			}
		}
		return id;
	}
	
	public static String getOption(String key) {
		// A null or empty key returns null without touching the database; a missing key and a
		// stored null value also yield null, so callers cannot tell the three cases apart.
		if ((key == null) || (key.isEmpty())) return null;
		PreparedStatement preparedStatement = null;
		String value = null;
		try {
			Connection connection = DatabaseUtils.getConnection();
			String sql = "select value from preferences where key = ?";
			preparedStatement = connection.prepareStatement(sql);
			preparedStatement.setString(1, key); 
			ResultSet rs = preparedStatement.executeQuery();
			// If init ran more than once, a key has several rows and only the first row the query
			// returns is read.
			if (rs.next()) {
				value = rs.getString(1);
			}
			preparedStatement.close();
		} catch(SQLException e) {
			Launcher.severeError(113, e);
		} finally {
			try {
				if (preparedStatement != null) preparedStatement.close();
			} catch (SQLException error) {
				Launcher.severeError(114, error);
			}
		}
		return value;
	}
	
	public static void setOption(String key, String value) {
		PreparedStatement preparedStatement = null;
		try {
			Connection connection = DatabaseUtils.getConnection();
			// Only updates existing rows: for a key init never inserted, nothing matches and zero
			// rows change without an error. Setting modified to now keeps preferences_t2's rule
			// that modified must not sort before created.
			String sql = "update preferences set modified = datetime('now','localtime'), value = ? where key = ?";
			preparedStatement = connection.prepareStatement(sql);
			preparedStatement.setString(1, value);
			preparedStatement.setString(2, key);
			preparedStatement.executeUpdate();
			preparedStatement.close();
		} catch(SQLException e) {
			Launcher.severeError(252, e);
		} finally {
			try {
				if (preparedStatement != null) preparedStatement.close();
			} catch (SQLException error) {
				Launcher.severeError(253, error);
			}
		}
	}
	
	// Default true/false values for table columns
	public static void init() {
		// Needs the preferences table from create. All fifteen keys are inserted in one
		// transaction, so either every default row appears or, after a rollback, none does.
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		try {
			// Unlike create, this uses the shared cached connection, so the finally block closes
			// it for every other helper; the next getConnection call finds it closed and reopens.
			connection = DatabaseUtils.getConnection();
			connection.setAutoCommit(false);
			String sql = "insert into preferences (key,value) values ('Id','true');";
			preparedStatement = connection.prepareStatement(sql);
			preparedStatement.executeUpdate();
			preparedStatement.close();
			sql = "insert into preferences (key,value) values ('BPartner','true');";
			preparedStatement = connection.prepareStatement(sql);
			preparedStatement.executeUpdate();
			preparedStatement.close();
			sql = "insert into preferences (key,value) values ('Reference','false');";
			preparedStatement = connection.prepareStatement(sql);
			preparedStatement.executeUpdate();
			preparedStatement.close();
			sql = "insert into preferences (key,value) values ('Type','true');";
			preparedStatement = connection.prepareStatement(sql);
			preparedStatement.executeUpdate();
			preparedStatement.close();
			sql = "insert into preferences (key,value) values ('Subject','false');";
			preparedStatement = connection.prepareStatement(sql);
			preparedStatement.executeUpdate();
			preparedStatement.close();
			sql = "insert into preferences (key,value) values ('CostCentre','false');";
			preparedStatement = connection.prepareStatement(sql);
			preparedStatement.executeUpdate();
			preparedStatement.close();
			sql = "insert into preferences (key,value) values ('CostBearer','false');";
			preparedStatement = connection.prepareStatement(sql);
			preparedStatement.executeUpdate();
			preparedStatement.close();
			sql = "insert into preferences (key,value) values ('Start','true');";
			preparedStatement = connection.prepareStatement(sql);
			preparedStatement.executeUpdate();
			preparedStatement.close();
			sql = "insert into preferences (key,value) values ('End','true');";
			preparedStatement = connection.prepareStatement(sql);
			preparedStatement.executeUpdate();
			preparedStatement.close();
			sql = "insert into preferences (key,value) values ('NoticePeriod','false');";
			preparedStatement = connection.prepareStatement(sql);
			preparedStatement.executeUpdate();
			preparedStatement.close();
			sql = "insert into preferences (key,value) values ('Dates','true');";
			preparedStatement = connection.prepareStatement(sql);
			preparedStatement.executeUpdate();
			preparedStatement.close();
			sql = "insert into preferences (key,value) values ('Amounts','true');";
			preparedStatement = connection.prepareStatement(sql);
			preparedStatement.executeUpdate();
			preparedStatement.close();
			sql = "insert into preferences (key,value) values ('Status','true');";
			preparedStatement = connection.prepareStatement(sql);
			preparedStatement.executeUpdate();
			preparedStatement.close();
			sql = "insert into preferences (key,value) values ('Note','true');";
			preparedStatement = connection.prepareStatement(sql);
			preparedStatement.executeUpdate();
			preparedStatement.close();
			sql = "insert into preferences (key,value) values ('Documents','true');";
			preparedStatement = connection.prepareStatement(sql);
			preparedStatement.executeUpdate();
			preparedStatement.close();
			connection.commit();
			connection.setAutoCommit(true);
		} catch(SQLException e) {
			 try {
				if (connection != null) {
					connection.rollback();
					connection.setAutoCommit(true);
				}
				// Reports 115 after a completed rollback, or 116 if the rollback itself fails.
				Launcher.severeErrorDBCreate(115, e);
			} catch (SQLException err) {
				Launcher.severeErrorDBCreate(116, err);
			}
		} finally {
			try {
				if (preparedStatement != null) preparedStatement.close();
				if (connection != null) connection.close();
			} catch (SQLException error) {
				Launcher.severeErrorDBCreate(254, error);
			}
		}
	}
	
}
