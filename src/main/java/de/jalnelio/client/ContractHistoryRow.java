/*
 * Holds one row of the contract_history table and reads such rows through JDBC. readAll builds one
 * instance for each history row of a given contract and fills every field through its setter from
 * the matching column. getDeleted instead returns only the ids of contracts that have history but
 * no longer appear in the contract table. Both static methods take a connection from DatabaseUtils
 * and run a parameterised query. They close the statement in a finally block and report SQL
 * failures through Launcher.severeError instead of throwing.
 */
package de.jalnelio.client;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;

public class ContractHistoryRow {
	/**
	 * Date here is java.sql.Date, the same type that the other date fields spell out in full.
	 */
	private Date archived;
	private int contractId;
	private Date created;
	private Date modified;
	private String bpartner;
	private String reference;
	private String type;
	private String subject;
	private String costCentre;
	private String costBearer;
	private java.sql.Date start;
	private java.sql.Date end;
	private String noticePeriod;
	private String dates;
	private String amounts;
	private String status;
	private String note;
	private String documents;

	public ContractHistoryRow() {
		// Runs on every construction, so readAll calls it once for each row it reads.
		Launcher.setUncaugthExeptionHandler();
	}

	/**
	 * Returns the history rows of one contract in whatever order the database yields them, since
	 * the query has no order by clause. An id with no history gives an empty list.
	 */
	public static ArrayList<ContractHistoryRow> readAll(final int contractId) {
		final ArrayList<ContractHistoryRow> contracts = new ArrayList<ContractHistoryRow>();
		PreparedStatement statement = null;
		try {
			// read data from database
			final Connection connection = DatabaseUtils.getConnection();
			// @formatter:off
			final String sql = 
					"select "
						+ "archived, "
						+ "contract_id, "
						+ "created, "
						+ "modified, "
						+ "bpartner, "
						+ "reference, "
						+ "type, "
						+ "subject, "
						+ "cost_centre, "
						+ "cost_bearer, "
						+ "start, "
						+ "end, "
						+ "notice_period, "
						+ "dates, "
						+ "amounts, "
						+ "status, "
						+ "note, "
						+ "documents "
					+ "from contract_history " + "where contract_id = ?";
			// @formatter:on
			statement = connection.prepareStatement(sql);
			// Binding the id as a parameter keeps the value out of the SQL text.
			statement.setInt(1, contractId);
			final ResultSet rs = statement.executeQuery();

			while (rs.next()) {
				// add a ContractHistoryRow to the array list
				final ContractHistoryRow row = new ContractHistoryRow();
				row.setArchived(rs.getDate("archived"));
				// getInt yields 0 for a SQL null, while getDate and getString yield null, so every
				// field except contractId may end up null.
				row.setContractId(rs.getInt("contract_id"));
				row.setCreated(rs.getDate("created"));
				row.setModified(rs.getDate("modified"));
				row.setBpartner(rs.getString("bpartner"));
				row.setReference(rs.getString("reference"));
				row.setType(rs.getString("type"));
				row.setSubject(rs.getString("subject"));
				row.setCostCentre(rs.getString("cost_centre"));
				row.setCostBearer(rs.getString("cost_bearer"));
				row.setStart(rs.getDate("start"));
				row.setEnd(rs.getDate("end"));
				row.setNoticePeriod(rs.getString("notice_period"));
				row.setDates(rs.getString("dates"));
				row.setAmounts(rs.getString("amounts"));
				row.setStatus(rs.getString("status"));
				row.setNote(rs.getString("note"));
				row.setDocuments(rs.getString("documents"));
				contracts.add(row);
			}
			// The finally block closes the statement again. A second close on a closed JDBC
			// statement has no effect, and closing the statement also closes its result set.
			statement.close();
		} catch (final SQLException e) {
			// The error is reported, not rethrown, so if severeError returns, the caller gets the
			// rows added before the failure.
			Launcher.severeError(210, e);
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (final SQLException e) {
				Launcher.severeError(211, e);
			}
		}
		return contracts;
	}

	/**
	 * Lists, once each and in ascending order, the contract ids that appear in history but not in
	 * the contract table, limited to history rows whose created date falls between from and to
	 * with both ends included. A null bound throws NullPointerException at toString, which the
	 * SQLException handler does not catch.
	 */
	public static ArrayList<Integer> getDeleted(final LocalDate from, final LocalDate to) {
		final ArrayList<Integer> list = new ArrayList<Integer>();
		PreparedStatement statement = null;
		try {
			// read data from database
			final Connection connection = DatabaseUtils.getConnection();
			final String sql = "select distinct(contract_id) from contract_history h "
					+ "where not exists (select 1 from contract c where h.contract_id = c.contract_id) "
					+ "and date(created) between ? and ? " + "order by contract_id asc";
			statement = connection.prepareStatement(sql);
			// LocalDate.toString gives the ISO year-month-day form, which the query compares
			// against date(created).
			statement.setString(1, from.toString());
			statement.setString(2, to.toString());
			final ResultSet rs = statement.executeQuery();

			while (rs.next()) {
				// add the contract Id to the array list
				list.add(rs.getInt(1));
			}
			statement.close();
		} catch (final SQLException e) {
			// As in readAll, a failure is reported and the ids collected so far are returned.
			Launcher.severeError(296, e);
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (final SQLException e) {
				Launcher.severeError(297, e);
			}
		}
		return list;
	}

	public String getBpartner() {
		return bpartner;
	}

	public void setBpartner(final String bpartner) {
		this.bpartner = bpartner;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(final String reference) {
		this.reference = reference;
	}

	public String getType() {
		return type;
	}

	public void setType(final String type) {
		this.type = type;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(final String subject) {
		this.subject = subject;
	}

	public java.sql.Date getStart() {
		return start;
	}

	public void setStart(final java.sql.Date start) {
		this.start = start;
	}

	public java.sql.Date getEnd() {
		return end;
	}

	public void setEnd(final java.sql.Date end) {
		this.end = end;
	}

	public String getDates() {
		return dates;
	}

	public void setDates(final String dates) {
		this.dates = dates;
	}

	public String getAmounts() {
		return amounts;
	}

	public void setAmounts(final String amounts) {
		this.amounts = amounts;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(final String status) {
		this.status = status;
	}

	public String getNote() {
		return note;
	}

	public void setNote(final String note) {
		this.note = note;
	}

	public String getDocuments() {
		return documents;
	}

	public void setDocuments(final String documents) {
		this.documents = documents;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(final java.sql.Date created) {
		this.created = created;
	}

	public Date getModified() {
		return modified;
	}

	public void setModified(final java.sql.Date modified) {
		this.modified = modified;
	}

	/**
	 * Returns 0 when the field was never set or when the column was null.
	 */
	public int getContractId() {
		return contractId;
	}

	public void setContractId(final int contractId) {
		this.contractId = contractId;
	}

	public String getCostCentre() {
		return costCentre;
	}

	public void setCostCentre(final String costCentre) {
		this.costCentre = costCentre;
	}

	public String getCostBearer() {
		return costBearer;
	}

	public void setCostBearer(final String costBearer) {
		this.costBearer = costBearer;
	}

	public String getNoticePeriod() {
		return noticePeriod;
	}

	public void setNoticePeriod(final String noticePeriod) {
		this.noticePeriod = noticePeriod;
	}

	public Date getArchived() {
		return archived;
	}

	public void setArchived(final java.sql.Date archived) {
		this.archived = archived;
	}

}
