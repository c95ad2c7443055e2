/*
 * Maps one record of the contract table to a mutable bean and carries the JDBC code that reads and
 * writes it. The instance methods insert and update write the current field values. The static
 * queries each prepare one statement on the connection from DatabaseUtils, run it, and close it
 * again in finally. Any SQLException is handed to Launcher.severeError with a numeric code, and
 * the method then returns its default: null, false, 0, or the list built so far. The
 * correct...Spelling helpers sit on top of the case-insensitive lookups, and getDatesToString and
 * getDocumentsCount query related rows by this record's contractId.
 */
package de.jalnelio.client;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fields mirror the table's columns. contractId is filled only by read, readAll or setContractId,
 * so update, getDatesToString and getDocumentsCount need a row that came from the database or had
 * its id set by hand.
 */
public class ContractRow
{
	
	/**
	 * Defaults to 0 for a row built with the constructor. insert neither writes this column nor
	 * reads a generated key back, so the object still holds 0 after insert.
	 */
	private int contractId;
	/**
	 * Filled only when reading. insert and update never send this value or modified to the
	 * database.
	 */
	private Date created;
	private Date modified;
	private String bpartner;
	private String reference;
	private String type;
	private String subject;
	private String costCentre;
	private String costBearer;
	private Date start;
	private Date end;
	private String noticePeriod;
	/**
	 * Plain column text, written and read as is. getDatesToString does not use it and queries
	 * ContractDateRow instead.
	 */
	private String dates;
	private String amounts;
	private String status;
	private String note;
	/**
	 * Stored column text. getDocumentsCount ignores it and counts ContractDocumentRow entries
	 * instead.
	 */
	private String documents;
	
	
	
	/**
	 * Runs Launcher.setUncaugthExeptionHandler on every construction, including once for each row
	 * that read and readAll build.
	 */
	public ContractRow()
	{
		Launcher.setUncaugthExeptionHandler();
	}
	
	

	/**
	 * Writes a new record from the fields. contract_id, created and modified are not in the column
	 * list, so the database alone decides their values.
	 */
	public void insert()
	{		
		PreparedStatement statement = null;
		try
		{
			final Connection connection = DatabaseUtils.getConnection();

			// Fourteen columns and fourteen placeholders; the setter indexes below must follow
			// this column order exactly.
			String sql = "insert into contract (bpartner, reference, type, subject, cost_centre, cost_bearer, start, end, notice_period, dates, amounts, status, note, documents) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			statement = connection.prepareStatement(sql);

			statement.setString(1, bpartner);
			statement.setString(2, reference);
			statement.setString(3, type);
			statement.setString(4, subject);
			statement.setString(5, costCentre);
			statement.setString(6, costBearer);
			statement.setDate(7, start);
			statement.setDate(8, end);
			statement.setString(9, noticePeriod);
			statement.setString(10, dates);
			statement.setString(11, amounts);
			statement.setString(12, status);
			statement.setString(13, note);
			statement.setString(14, documents);

			// The statement is closed here and again in finally. JDBC defines close on an already
			// closed statement as having no effect, so the second call is harmless.
			statement.executeUpdate();
			statement.close();
		}
		catch (final SQLException e)
		{
			// On failure the error is reported and the method returns normally, with no row
			// written and no exception reaching the caller.
			Launcher.severeError(140, e);
		}
		finally
		{
			try
			{
				if (statement != null)
				{
					statement.close();
				}
			}
			catch (final SQLException e)
			{
				Launcher.severeError(141, e);
			}
		}
	}
	
	

	/**
	 * Overwrites every editable column of the record whose id equals contractId. If no record has
	 * that id, zero rows change and nothing is reported.
	 */
	public void update()
	{
		PreparedStatement statement = null;
		try
		{
			final Connection connection = DatabaseUtils.getConnection();

			// modified is set by SQLite's datetime('now','localtime') rather than from the field.
			// created is left untouched.
			String sql = "update contract set modified = datetime('now','localtime'), bpartner = ?, reference = ?, type = ?, subject = ?, cost_centre = ?, cost_bearer = ?, start = ?, end = ?, notice_period = ?, dates = ?, amounts = ?, status = ?, note = ?, documents = ? where contract_id = ?";
			statement = connection.prepareStatement(sql);

			statement.setString(1, bpartner);
			statement.setString(2, reference);
			statement.setString(3, type);
			statement.setString(4, subject);
			statement.setString(5, costCentre);
			statement.setString(6, costBearer);
			statement.setDate(7, start);
			statement.setDate(8, end);
			statement.setString(9, noticePeriod);
			statement.setString(10, dates);
			statement.setString(11, amounts);
			statement.setString(12, status);
			statement.setString(13, note);
			statement.setString(14, documents);
			// Parameter 15 feeds the where clause, not a column, so it must stay last to match the
			// final placeholder.
			statement.setInt(15, contractId);

			statement.executeUpdate();
			statement.close();
		}
		catch (final SQLException e)
		{
			Launcher.severeError(142, e);
		}
		finally
		{
			try
			{
				if (statement != null)
				{
					statement.close();
				}
			}
			catch (final SQLException e)
			{
				Launcher.severeError(143, e);
			}
		}
	}
	
	
	
	/**
	 * Deletes by id only. An id with no record simply changes zero rows.
	 */
	public static void delete(int contractId)
	{		
		PreparedStatement statement = null;
		try
		{
			final Connection connection = DatabaseUtils.getConnection();

			String sql = "delete from contract where contract_id = ?";
			statement = connection.prepareStatement(sql);

			statement.setInt(1, contractId);

			statement.executeUpdate();
			statement.close();
		}
		catch (final SQLException e)
		{
			Launcher.severeError(144, e);
		}
		finally
		{
			try
			{
				if (statement != null)
				{
					statement.close();
				}
			}
			catch (final SQLException e)
			{
				Launcher.severeError(145, e);
			}
		}
	}
	
	

	/**
	 * Returns a fully populated row, or null when no record has the id or when the query fails.
	 */
	public static ContractRow read(int contractId)
	{		
		ContractRow row = null;
		
		PreparedStatement statement = null;
		try
		{
			final Connection connection = DatabaseUtils.getConnection();

			String sql = "select contract_id, created, modified, bpartner, reference, type, subject, cost_centre, cost_bearer, start, end, notice_period, dates, amounts, status, note, documents from contract where contract_id = ?";
			statement = connection.prepareStatement(sql);

			statement.setInt(1, contractId);
			
			final ResultSet rs = statement.executeQuery();
			
			// contract_id is the lookup key, so at most the first row is used.
			if (rs.next())
			{
				row = new ContractRow();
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
			}
			
			// Closing the statement also closes its ResultSet under the JDBC contract, so rs is
			// never closed separately.
			statement.close();
		}
		catch (final SQLException e)
		{
			Launcher.severeError(146, e);
		}
		finally
		{
			try
			{
				if (statement != null)
				{
					statement.close();
				}
			}
			catch (final SQLException e)
			{
				Launcher.severeError(147, e);
			}
		}
		
		return row;
	}
	
	

	/**
	 * Reports whether a record with the same descriptive fields and the same start and end dates
	 * is already stored. row must not be null; a null row throws NullPointerException, which is
	 * not caught here.
	 */
	public static boolean exists(ContractRow row)
	{		
		boolean result = false;
		PreparedStatement statement = null;
		try
		{
			final Connection connection = DatabaseUtils.getConnection();

			// Only these columns are compared. Rows that differ only in dates, amounts, documents,
			// id or timestamps still count as existing. "is ?" also matches a null field to null.
			String sql = "select 1 from contract where bpartner is ? and reference is ? and type is ? and subject is ? and cost_centre is ? and cost_bearer is ? and notice_period is ? and status is ? and note is ?";
			// missing dates need "is null", since "= ?" never matches null
			if (row.getStart() == null)
				sql += " and start is null";
			else
				sql += " and start = ?";
			// Same choice for end: no placeholder is added when it is null.
			if (row.getEnd() == null)
				sql += " and end is null";
			else
				sql += " and end = ?";
			// The placeholder count depends on which dates are null. It is 9 when both are null,
			// 10 when one is set, and 11 when both are set.
			statement = connection.prepareStatement(sql);
			// A running index keeps the parameters aligned with the placeholders that were
			// actually appended. Example: start null and end set gives the strings at 1 to 9 and
			// end at 10.
			int i = 1;
			statement.setString(i++, row.getBpartner());
			statement.setString(i++, row.getReference());
			statement.setString(i++, row.getType());
			statement.setString(i++, row.getSubject());
			statement.setString(i++, row.getCostCentre());
			statement.setString(i++, row.getCostBearer());
			statement.setString(i++, row.getNoticePeriod());
			statement.setString(i++, row.getStatus());
			statement.setString(i++, row.getNote());
			// These checks must mirror the ones that built the SQL. Binding a date that has no
			// placeholder would put the index out of range.
			if (row.getStart() != null)
				statement.setDate(i++, row.getStart());
			if (row.getEnd() != null)
				statement.setDate(i++, row.getEnd());
			
			final ResultSet rs = statement.executeQuery();
			
			// A single matching row is enough. The selected value 1 is never read.
			if (rs.next())
			{
				result = true;
			}
			else
			{
				result = false;
			}
			
			statement.close();
		}
		catch (final SQLException e)
		{
			// On failure result stays false, so callers see the row as absent.
			Launcher.severeError(324, e);
		}
		finally
		{
			try
			{
				if (statement != null)
				{
					statement.close();
				}
			}
			catch (final SQLException e)
			{
				Launcher.severeError(325, e);
			}
		}
		
		return result;
	}
	
	
	
	/**
	 * Returns the spelling already stored in the database when one matches case-insensitively,
	 * otherwise the input unchanged. Example: stored "Landlord", input "LANDLORD" gives
	 * "Landlord"; input "Tenant" with no match gives "Tenant". A failed query also gives the input
	 * back.
	 */
	public static String correctBPartnerSpelling(String string)
	{
		final String result = readBPartnerIgnoreCase(string);
		if (result == null)
			return string;
		return result;
	}
	
	
	
	/**
	 * Returns the stored spelling of the first case-insensitive match, or null when nothing
	 * matches or the query fails. With several spellings stored, which one comes back is not fixed
	 * because the query has no order.
	 */
	public static String readBPartnerIgnoreCase(String string)
	{		
		String result = null;
		
		PreparedStatement statement = null;
		try
		{
			final Connection connection = DatabaseUtils.getConnection();

			// SQLite's NOCASE collation folds only ASCII letters, so accented letters that differ
			// in case do not match. A null argument never matches with "=", so null yields null.
			String sql = "select bpartner from contract where bpartner = ? collate nocase";
			statement = connection.prepareStatement(sql);

			statement.setString(1, string);
			
			final ResultSet rs = statement.executeQuery();
			
			if (rs.next())
			{
				result = rs.getString("bpartner");
			}
			
			statement.close();
		}
		catch (final SQLException e)
		{
			Launcher.severeError(243, e);
		}
		finally
		{
			try
			{
				if (statement != null)
				{
					statement.close();
				}
			}
			catch (final SQLException e)
			{
				Launcher.severeError(244, e);
			}
		}
		
		return result;
	}
	
	
	
	/**
	 * Same pattern as correctBPartnerSpelling, applied to the type column through
	 * readTypeIgnoreCase.
	 */
	public static String correctTypeSpelling(String string)
	{
		final String result = readTypeIgnoreCase(string);
		if (result == null)
			return string;
		return result;
	}
	
	
	
	/**
	 * Same lookup as readBPartnerIgnoreCase, on the type column: first stored spelling or null.
	 */
	public static String readTypeIgnoreCase(String string)
	{		
		String result = null;
		
		PreparedStatement statement = null;
		try
		{
			final Connection connection = DatabaseUtils.getConnection();

			String sql = "select type from contract where type = ? collate nocase";
			statement = connection.prepareStatement(sql);

			statement.setString(1, string);
			
			final ResultSet rs = statement.executeQuery();
			
			if (rs.next())
			{
				result = rs.getString("type");
			}
			
			statement.close();
		}
		catch (final SQLException e)
		{
			Launcher.severeError(245, e);
		}
		finally
		{
			try
			{
				if (statement != null)
				{
					statement.close();
				}
			}
			catch (final SQLException e)
			{
				Launcher.severeError(246, e);
			}
		}
		
		return result;
	}
	
	
	
	/**
	 * Same pattern as correctBPartnerSpelling, applied to the notice_period column.
	 */
	public static String correctNoticePeriodSpelling(String string)
	{
		final String result = readNoticePeriodIgnoreCase(string);
		if (result == null)
			return string;
		return result;
	}
	
	
	
	/**
	 * Same lookup as readBPartnerIgnoreCase, on notice_period: first stored spelling or null.
	 */
	public static String readNoticePeriodIgnoreCase(String string)
	{		
		String result = null;
		
		PreparedStatement statement = null;
		try
		{
			final Connection connection = DatabaseUtils.getConnection();

			String sql = "select notice_period from contract where notice_period = ? collate nocase";
			statement = connection.prepareStatement(sql);

			statement.setString(1, string);
			
			final ResultSet rs = statement.executeQuery();
			
			if (rs.next())
			{
				result = rs.getString("notice_period");
			}
			
			statement.close();
		}
		catch (final SQLException e)
		{
			Launcher.severeError(247, e);
		}
		finally
		{
			try
			{
				if (statement != null)
				{
					statement.close();
				}
			}
			catch (final SQLException e)
			{
				Launcher.severeError(248, e);
			}
		}
		
		return result;
	}
	
	
	
	/**
	 * Same pattern as correctBPartnerSpelling, applied to the status column.
	 */
	public static String correctStatusSpelling(String string)
	{
		final String result = readStatusIgnoreCase(string);
		if (result == null)
			return string;
		return result;
	}
	
	
	
	/**
	 * Same lookup as readBPartnerIgnoreCase, on status: first stored spelling or null.
	 */
	public static String readStatusIgnoreCase(String string)
	{		
		String result = null;
		
		PreparedStatement statement = null;
		try
		{
			final Connection connection = DatabaseUtils.getConnection();

			String sql = "select status from contract where status = ? collate nocase";
			statement = connection.prepareStatement(sql);

			statement.setString(1, string);
			
			final ResultSet rs = statement.executeQuery();
			
			if (rs.next())
			{
				result = rs.getString("status");
			}
			
			statement.close();
		}
		catch (final SQLException e)
		{
			Launcher.severeError(249, e);
		}
		finally
		{
			try
			{
				if (statement != null)
				{
					statement.close();
				}
			}
			catch (final SQLException e)
			{
				Launcher.severeError(250, e);
			}
		}
		
		return result;
	}
	
	
	
	/**
	 * Loads every record into a new row each. The list is never null; on failure it holds the rows
	 * read before the error, possibly none. There is no order by, so the order is whatever the
	 * database returns.
	 */
	public static ArrayList<ContractRow> readAll()
	{		
		final ArrayList <ContractRow> contracts = new ArrayList <ContractRow>();

		PreparedStatement statement = null;
		try
		{
			final Connection connection = DatabaseUtils.getConnection();

			String sql = "select contract_id, created, modified, bpartner, reference, type, subject, cost_centre, cost_bearer, start, end, notice_period, dates, amounts, status, note, documents from contract";
			statement = connection.prepareStatement(sql);

			final ResultSet rs = statement.executeQuery();
			
			while (rs.next())
			{
				final ContractRow row = new ContractRow();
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
			
			statement.close();
		}
		catch (final SQLException e)
		{
			Launcher.severeError(148, e);
		}
		finally
		{
			try
			{
				if (statement != null)
				{
					statement.close();
				}
			}
			catch (final SQLException e)
			{
				Launcher.severeError(149, e);
			}
		}
		
		return contracts;
	}

	
	
	/**
	 * Returns the number of records, or 0 when the query fails.
	 */
	public static int count()
	{
		int count = 0;
		
		PreparedStatement statement = null;
		try
		{
			final Connection connection = DatabaseUtils.getConnection();

			String sql = "select count(*) from contract";
			statement = connection.prepareStatement(sql);

			final ResultSet rs = statement.executeQuery();
			
			// count(*) always yields one row, so this branch is only skipped when no result comes
			// back.
			if (rs.next())
			{
				count = rs.getInt(1);			
			}
			
			statement.close();
		}
		catch (final SQLException e)
		{
			Launcher.severeError(150, e);
		}
		finally
		{
			try
			{
				if (statement != null)
				{
					statement.close();
				}
			}
			catch (final SQLException e)
			{
				Launcher.severeError(151, e);
			}
		}

		return count;
	}
	
	
	
	/**
	 * Distinct values of bpartner in database order. If any record has a null bpartner, the list
	 * holds one null entry, since DISTINCT groups nulls together.
	 */
	public static ArrayList<String> readAllBPartners()
	{		
		final ArrayList <String> bpartner = new ArrayList <String>();

		PreparedStatement statement = null;
		try
		{
			final Connection connection = DatabaseUtils.getConnection();

			String sql = "select distinct bpartner from contract";
			statement = connection.prepareStatement(sql);

			final ResultSet rs = statement.executeQuery();
			
			while (rs.next())
			{
				bpartner.add(rs.getString("bpartner"));
			}
			
			statement.close();
		}
		catch (final SQLException e)
		{
			Launcher.severeError(152, e);
		}
		finally
		{
			try
			{
				if (statement != null)
				{
					statement.close();
				}
			}
			catch (final SQLException e)
			{
				Launcher.severeError(153, e);
			}
		}
		
		return bpartner;
	}
	
	
	
	/**
	 * Distinct status values, with the same null and ordering behaviour as readAllBPartners.
	 */
	public static ArrayList<String> readAllStatus()
	{		
		final ArrayList <String> status = new ArrayList <String>();

		PreparedStatement statement = null;
		try
		{
			final Connection connection = DatabaseUtils.getConnection();

			String sql = "select distinct status from contract";
			statement = connection.prepareStatement(sql);

			final ResultSet rs = statement.executeQuery();
			
			while (rs.next())
			{
				status.add(rs.getString("status"));
			}
			
			statement.close();
		}
		catch (final SQLException e)
		{
			Launcher.severeError(154, e);
		}
		finally
		{
			try
			{
				if (statement != null)
				{
					statement.close();
				}
			}
			catch (final SQLException e)
			{
				Launcher.severeError(155, e);
			}
		}
		
		return status;
	}
	
	
	
	/**
	 * Distinct type values, with the same null and ordering behaviour as readAllBPartners.
	 */
	public static ArrayList<String> readAllTypes()
	{		
		final ArrayList <String> types = new ArrayList <String>();

		PreparedStatement statement = null;
		try
		{
			final Connection connection = DatabaseUtils.getConnection();

			String sql = "select distinct type from contract";
			statement = connection.prepareStatement(sql);

			final ResultSet rs = statement.executeQuery();
			
			while (rs.next())
			{
				types.add(rs.getString("type"));
			}
			
			statement.close();
		}
		catch (final SQLException e)
		{
			Launcher.severeError(156, e);
		}
		finally
		{
			try
			{
				if (statement != null)
				{
					statement.close();
				}
			}
			catch (final SQLException e)
			{
				Launcher.severeError(157, e);
			}
		}
		
		return types;
	}
	
	
	
	/**
	 * Distinct notice_period values, with the same null and ordering behaviour as
	 * readAllBPartners.
	 */
	public static ArrayList<String> readAllNoticePeriods()
	{		
		final ArrayList <String> noticePeriod = new ArrayList <String>();

		PreparedStatement statement = null;
		try
		{
			final Connection connection = DatabaseUtils.getConnection();

			String sql = "select distinct notice_period from contract";
			statement = connection.prepareStatement(sql);

			final ResultSet rs = statement.executeQuery();
			
			while (rs.next())
			{
				noticePeriod.add(rs.getString("notice_period"));
			}
			
			statement.close();
		}
		catch (final SQLException e)
		{
			Launcher.severeError(158, e);
		}
		finally
		{
			try
			{
				if (statement != null)
				{
					statement.close();
				}
			}
			catch (final SQLException e)
			{
				Launcher.severeError(159, e);
			}
		}
		
		return noticePeriod;
	}
	
	
	
	public String getBpartner()
	{
		return bpartner;
	}

	public void setBpartner(String bpartner)
	{
		this.bpartner = bpartner;
	}

	public String getReference()
	{
		return reference;
	}

	public void setReference(String reference)
	{
		this.reference = reference;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getSubject()
	{
		return subject;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	public Date getStart()
	{
		return start;
	}

	public void setStart(Date start)
	{
		this.start = start;
	}

	public Date getEnd()
	{
		return end;
	}

	public void setEnd(Date end)
	{
		this.end = end;
	}

	/**
	 * Returns the stored column text, not the related date rows that getDatesToString summarises.
	 */
	public String getDates()
	{
		return dates;
	}
	
	/**
	 * Summarises the related date rows as the first row's short form plus a count of the others,
	 * running one query per call. Example: three rows give first.toShortString() + " +2"; one row
	 * gives only its short form; none gives "". withAmounts is passed through to
	 * ContractDateRow.getRowsForContract unchanged.
	 */
	public String getDatesToString(boolean withAmounts)
	{
		final List <ContractDateRow> list = ContractDateRow.getRowsForContract(getContractId(), withAmounts);
		if (list.size() == 0)
			return "";
		
		String string = list.get(0).toShortString();
		if (list.size() > 1)
			string += " +" + (list.size() - 1);
		return string;
	}

	public void setDates(String dates)
	{
		this.dates = dates;
	}

	public String getAmounts()
	{
		return amounts;
	}

	public void setAmounts(String amounts)
	{
		this.amounts = amounts;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public String getNote()
	{
		return note;
	}

	public void setNote(String note)
	{
		this.note = note;
	}
	
	public String getDocuments()
	{
		return documents;
	}
	
	public void setDocuments(String documents)
	{
		this.documents = documents;
	}
	
	/**
	 * Counts the related document rows with one query per call. The result is "" for zero and the
	 * decimal count otherwise, such as "4".
	 */
	public String getDocumentsCount()
	{
		final int count = ContractDocumentRow.countRowsForContract(getContractId());
		if (count == 0)
			return "";
		return "" + count;
	}

	public Date getCreated()
	{
		return created;
	}

	public void setCreated(Date created)
	{
		this.created = created;
	}

	public Date getModified()
	{
		return modified;
	}

	public void setModified(Date modified)
	{
		this.modified = modified;
	}

	public int getContractId()
	{
		return contractId;
	}

	public void setContractId(int contractId)
	{
		this.contractId = contractId;
	}

	public String getCostCentre()
	{
		return costCentre;
	}

	public void setCostCentre(String costCentre)
	{
		this.costCentre = costCentre;
	}

	public String getCostBearer()
	{
		return costBearer;
	}

	public void setCostBearer(String costBearer)
	{
		this.costBearer = costBearer;
	}

	public String getNoticePeriod()
	{
		return noticePeriod;
	}

	public void setNoticePeriod(String noticePeriod)
	{
		this.noticePeriod = noticePeriod;
	}
	
	
	
}
