/*
 * Maps rows of the bpartner table to objects holding ten strings, with the bpartner column as key.
 * Callers fill an object through its setters and call insert or update, or obtain objects from
 * read or readAll; delete and exists need only a key. Every database method takes the connection
 * from DatabaseUtils.getConnection, binds its values to one prepared statement by position and
 * closes that statement in its finally block. The private read(ResultSet) turns the current result
 * row into an object and is shared by both public read methods.
 */
package de.jalnelio.client;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * One row of the bpartner table. Instance methods write this row's fields; static methods query or
 * delete. Every SQLException is passed to Launcher.severeError with its own number and is not
 * rethrown, so callers get the default result instead.
 */
public class BPartnerRow
{
	
	/**
	 * Key of the row: insert writes it, while update and delete use it only in their where clause,
	 * so an existing row's key is never changed here.
	 */
	private String bpartner;
	private String name;
	private String street;
	private String houseNumber;
	private String zipCode;
	private String city;
	private String email;
	private String phone;
	private String contact;
	private String note;
	
	
	
	/**
	 * Runs Launcher.setUncaugthExeptionHandler on every construction, including each object that
	 * read(ResultSet) builds for a result row.
	 */
	public BPartnerRow()
	{
		Launcher.setUncaugthExeptionHandler();
	}
	
	

	/**
	 * Writes all ten fields as they stand; a field never set is bound as a null String. A failing
	 * insert is only reported, so the caller cannot tell from the return whether the row now
	 * exists.
	 */
	public void insert()
	{		
		PreparedStatement statement = null;
		try
		{
			final Connection connection = DatabaseUtils.getConnection();

			// created and modified are left to the table's defaults, as trigger bpartner_t1 demands.
			String sql = "insert into bpartner (bpartner, name, street, house_number, zip_code, city, email, phone, contact, note) values (?,?,?,?,?,?,?,?,?,?)";
			// Parameter numbers 1 to 10 follow the column list in the statement, so adding a
			// column means renumbering every later setString.
			statement = connection.prepareStatement(sql);

			statement.setString(1, bpartner);
			statement.setString(2, name);
			statement.setString(3, street);
			statement.setString(4, houseNumber);
			statement.setString(5, zipCode);
			statement.setString(6, city);
			statement.setString(7, email);
			statement.setString(8, phone);
			statement.setString(9, contact);
			statement.setString(10, note);

			statement.executeUpdate();
			statement.close();
		}
		catch (final SQLException e)
		{
			Launcher.severeError(160, e);
		}
		finally
		{
			// The finally block closes the statement even when preparing or executing threw;
			// statement is still null when getConnection or prepareStatement failed, hence the
			// check.
			try
			{
				if (statement != null)
				{
					statement.close();
				}
			}
			catch (final SQLException e)
			{
				Launcher.severeError(161, e);
			}
		}
	}
	
	

	/**
	 * Overwrites all nine non-key columns with this object's values, so fields left unset replace
	 * stored text. The count from executeUpdate is ignored: when no row has this key nothing
	 * changes and nothing is reported.
	 */
	public void update()
	{
		PreparedStatement statement = null;
		try
		{
			final Connection connection = DatabaseUtils.getConnection();

			// modified is set to the local time, or trigger bpartner_t2 aborts the update.
			String sql = "update bpartner set modified = datetime('now','localtime'), name = ?, street = ?, house_number = ?, zip_code = ?, city = ?, email = ?, phone = ?, contact = ?, note = ? where bpartner = ?";
			statement = connection.prepareStatement(sql);

			statement.setString(1, name);
			statement.setString(2, street);
			statement.setString(3, houseNumber);
			statement.setString(4, zipCode);
			statement.setString(5, city);
			statement.setString(6, email);
			statement.setString(7, phone);
			statement.setString(8, contact);
			statement.setString(9, note);
			// The key is bound last because its placeholder is the tenth one, in the where clause.
			statement.setString(10, bpartner);

			statement.executeUpdate();
			statement.close();
		}
		catch (final SQLException e)
		{
			Launcher.severeError(162, e);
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
				Launcher.severeError(163, e);
			}
		}
	}
	
	

	public static void delete(String bpartner)
	{		
		PreparedStatement statement = null;
		try
		{
			final Connection connection = DatabaseUtils.getConnection();

			// Unlike the query in exists, this comparison carries no collate nocase clause.
			String sql = "delete from bpartner where bpartner = ?";
			statement = connection.prepareStatement(sql);

			statement.setString(1, bpartner);

			statement.executeUpdate();
			statement.close();
		}
		catch (final SQLException e)
		{
			Launcher.severeError(164, e);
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
				Launcher.severeError(165, e);
			}
		}
	}
	
	

	/**
	 * Returns null when no row has this key.
	 */
	public static BPartnerRow read(String bpartner)
	{		
		// Stays null both when no row matches and when the query fails, so callers cannot tell the
		// two apart.
		BPartnerRow row = null;
		
		PreparedStatement statement = null;
		try
		{
			final Connection connection = DatabaseUtils.getConnection();

			String sql = "select bpartner, name, street, house_number, zip_code, city, email, phone, contact, note from bpartner where bpartner = ?";
			statement = connection.prepareStatement(sql);

			statement.setString(1, bpartner);
			
			final ResultSet rs = statement.executeQuery();
			
			// Only the first matching row is turned into an object; any further match is ignored.
			if (rs.next())
			{
				row = read(rs);
			}
			
			statement.close();
		}
		catch (final SQLException e)
		{
			Launcher.severeError(166, e);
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
				Launcher.severeError(167, e);
			}
		}
		
		return row;
	}
	
	

	public static ArrayList<BPartnerRow> readAll()
	{		
		// Filled row by row; if reading fails midway, the rows added so far are still returned
		// after the failure is reported.
		final ArrayList <BPartnerRow> bpartners = new ArrayList <BPartnerRow>();

		PreparedStatement statement = null;
		try
		{
			final Connection connection = DatabaseUtils.getConnection();

			// No order by, so the list order is whatever the database yields.
			String sql = "select bpartner, name, street, house_number, zip_code, city, email, phone, contact, note from bpartner";
			statement = connection.prepareStatement(sql);

			final ResultSet rs = statement.executeQuery();
			
			while (rs.next())
			{
				bpartners.add(read(rs));
			}
			
			statement.close();
		}
		catch (final SQLException e)
		{
			Launcher.severeError(168, e);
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
				Launcher.severeError(169, e);
			}
		}
		
		return bpartners;
	}
	
	
	
	/**
	 * Copies the row the cursor stands on, so callers must have had next return true first.
	 * Columns are looked up by name, so every select feeding this must list all ten; a
	 * SQLException goes up to the caller, which reports it under its own number.
	 */
	private static BPartnerRow read(ResultSet rs) throws SQLException
	{
		final BPartnerRow row = new BPartnerRow();
		row.setBpartner(rs.getString("bpartner"));
		row.setName(rs.getString("name"));
		row.setStreet(rs.getString("street"));
		row.setHouseNumber(rs.getString("house_number"));
		row.setZipCode(rs.getString("zip_code"));
		row.setCity(rs.getString("city"));
		row.setEmail(rs.getString("email"));
		row.setPhone(rs.getString("phone"));
		row.setContact(rs.getString("contact"));
		row.setNote(rs.getString("note"));
		return row;
	}
	
	

	/**
	 * Compares like ContractRow.readBPartnerIgnoreCase, so a key stored in another letter case
	 * counts as existing.
	 */
	public static boolean exists(String bpartner)
	{		
		// A failed query leaves this false, so an error reads the same as a missing partner.
		boolean result = false;
		PreparedStatement statement = null;
		try
		{
			final Connection connection = DatabaseUtils.getConnection();

			String sql = "select 1 from bpartner where bpartner = ? collate nocase";
			statement = connection.prepareStatement(sql);

			statement.setString(1, bpartner);
			
			final ResultSet rs = statement.executeQuery();
			
			// Only existence matters: next is true when at least one row matched, however many
			// did.
			result = rs.next();
			
			statement.close();
		}
		catch (final SQLException e)
		{
			Launcher.severeError(172, e);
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
				Launcher.severeError(173, e);
			}
		}
		
		return result;
	}
	
	
	
	public String getBpartner()
	{
		return bpartner;
	}

	public void setBpartner(String bpartner)
	{
		this.bpartner = bpartner;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getStreet()
	{
		return street;
	}

	public void setStreet(String street)
	{
		this.street = street;
	}

	public String getHouseNumber()
	{
		return houseNumber;
	}

	public void setHouseNumber(String houseNumber)
	{
		this.houseNumber = houseNumber;
	}

	public String getZipCode()
	{
		return zipCode;
	}

	public void setZipCode(String zipCode)
	{
		this.zipCode = zipCode;
	}

	public String getCity()
	{
		return city;
	}

	public void setCity(String city)
	{
		this.city = city;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getPhone()
	{
		return phone;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public String getContact()
	{
		return contact;
	}

	public void setContact(String contact)
	{
		this.contact = contact;
	}

	public String getNote()
	{
		return note;
	}

	public void setNote(String note)
	{
		this.note = note;
	}
	
	
	
}
