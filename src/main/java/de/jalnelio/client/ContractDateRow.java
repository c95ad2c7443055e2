/*
 * Maps one row of the contract_date table to an object: callers fill it through setters, insert
 * stores it and keeps the generated id, and update and delete locate the row by that id.
 * getRowsForContract loads the dates of one contract, split by whether an amount is set, and
 * rebuilds each RepeatUnit from the fixed REPEAT_UNITS list. The two text methods render a row in
 * German, one in full and one compactly. Each SQL failure goes to Launcher.severeError with a code
 * unique to its call site, 201 to 208.
 */
package de.jalnelio.client;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ContractDateRow {
    
    /**
     * Null until insert succeeds or the row is loaded; update and delete need it set because it is
     * unboxed when bound.
     */
    private Integer contractDateId = null;
    private int contractId;
    /**
     * created and modified are only filled by loading; insert and update never send them.
     */
    private Date created;
    private Date modified;
    /**
     * A null amount marks a date without a sum, which is how getRowsForContract separates the two
     * kinds.
     */
    private BigDecimal amount;
    private Date date;
    /**
     * 0 means a one-time date; otherwise toString renders it as every N units. It is unboxed in
     * insert, update and both text methods, so it must be non-null there.
     */
    private Integer repeatNumber;
    private RepeatUnit repeatUnit;
    private String label;
    
    public ContractDateRow() {
        Launcher.setUncaugthExeptionHandler();
    }
    
    /**
     * The returning clause makes the insert yield a result set holding the new contract_date_id,
     * hence executeQuery rather than executeUpdate; storing that id lets later update or delete
     * find the row. repeatNumber and repeatUnit must be set, as both are dereferenced while
     * binding.
     */
    public void insert() {
        PreparedStatement statement = null;
        try {
            Connection connection = DatabaseUtils.getConnection();
            String sql =
                "insert into contract_date ("
                    + "contract_id"
                    + ", amount"
                    + ", date"
                    + ", repeatnumber"
                    + ", repeatunit"
                    + ", label"
                + ") values (?,?,?,?,?,?) returning contract_date_id";
            statement = connection.prepareStatement(sql);
            statement.setInt(1, contractId);
            statement.setBigDecimal(2, amount);
            statement.setDate(3, date);
            statement.setInt(4, repeatNumber);
            statement.setString(5, repeatUnit.value);
            statement.setString(6, label);
            ResultSet rs = statement.executeQuery();
            if (rs.next()) {
                setContractDateId(rs.getInt("contract_date_id"));
            }
            statement.close();
        } catch (SQLException e) {
            Launcher.severeError(201, e);
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (SQLException e) {
                Launcher.severeError(202, e);
            }
        }
    }
    
    /**
     * Overwrites the editable columns of the row with this contractDateId and sets modified to the
     * database's local current time; contractId and created stay as stored. A missing id changes
     * nothing and raises no error.
     */
    public void update() {
        PreparedStatement statement = null;
        try {
            Connection connection = DatabaseUtils.getConnection();
            String sql =
                "update contract_date set ("
                    + "modified"
                    + ", amount"
                    + ", date"
                    + ", repeatnumber"
                    + ", repeatunit"
                    + ", label"
                + ") = (datetime('now','localtime')"
                    + ",?"
                    + ",?"
                    + ",?"
                    + ",?"
                    + ",?"
                + ") where contract_date_id = ?";
            statement = connection.prepareStatement(sql);
            statement.setBigDecimal(1, amount);
            statement.setDate(2, date);
            statement.setInt(3, repeatNumber);
            statement.setString(4, repeatUnit.value);
            statement.setString(5, label);
            statement.setInt(6, contractDateId);
            statement.executeUpdate();
            statement.close();
        } catch (SQLException e) {
            Launcher.severeError(203, e);
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (SQLException e) {
                Launcher.severeError(204, e);
            }
        }
    }
    
    /**
     * Removes the row by contractDateId; the object keeps its fields and id afterwards.
     */
    public void
    delete()
    {
        PreparedStatement statement = null;
        try {
            Connection connection = DatabaseUtils.getConnection();
            String sql =
                "delete from contract_date"
                + " where contract_date_id = ?";
            statement = connection.prepareStatement(sql);
            statement.setInt(1, getContractDateId());
            statement.executeUpdate();
            statement.close();
        } catch (SQLException e) {
            Launcher.severeError(205, e);
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (SQLException e) {
                Launcher.severeError(206, e);
            }
        }
    }
    
    /**
     * Returns one contract's dates in ascending date order, either only those with an amount or
     * only those without. The null test is picked from two fixed strings and contractId is bound,
     * e.g. withAmount true gives "and amount is not null order by date asc". After an SQLException
     * the rows gathered so far are returned if severeError returns.
     */
    public static List<ContractDateRow>
    getRowsForContract(
        int     contractId,
        boolean withAmount
    ) {    
        List<ContractDateRow> rows = new ArrayList<ContractDateRow>();
        
        PreparedStatement statement = null;
        try {
            Connection connection = DatabaseUtils.getConnection();
            String sql =
                "select * from contract_date"
                + " where contract_id = ?"
                + " and amount " + ((withAmount) ? "is not" : "is") + " null"
                + " order by date asc";
            statement = connection.prepareStatement(sql);
            statement.setInt(1, contractId);
            ResultSet rs = statement.executeQuery();

            while (rs.next()) {
                ContractDateRow row = new ContractDateRow();
                row.setContractDateId(rs.getInt("contract_date_id"));
                row.setContractId(rs.getInt("contract_id"));
                row.setCreated(rs.getDate("created"));
                row.setModified(rs.getDate("modified"));
                row.setAmount(rs.getBigDecimal("amount"));
                row.setDate(rs.getDate("date"));
                // getInt yields 0 for SQL NULL, so a missing repeat number reads as one-time.
                row.setRepeatNumber(rs.getInt("repeatnumber"));
                // The stored text is compared with each REPEAT_UNITS value; an unknown text leaves
                // repeatUnit null, and a NULL column makes equals throw.
                String repeatUnitValue = rs.getString("repeatunit");
                for (RepeatUnit repeatUnit : REPEAT_UNITS) {
                    if (repeatUnitValue.equals(repeatUnit.value)) {
                        row.setRepeatUnit(repeatUnit);
                        break;
                    }
                }
                row.setLabel(rs.getString("label"));
                rows.add(row);
            }
            statement.close();
        } catch (SQLException e) {
            Launcher.severeError(207, e);
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (SQLException e) {
                Launcher.severeError(208, e);
            }
        }

        return rows;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Integer getRepeatNumber() {
        return repeatNumber;
    }

    public void setRepeatNumber(Integer repeatNumber) {
        this.repeatNumber = repeatNumber;
    }
    
    public RepeatUnit getRepeatUnit() {
        return repeatUnit;
    }

    public void setRepeatUnit(RepeatUnit repeatUnit) {
        this.repeatUnit = repeatUnit;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }
    
    /**
     * Example: amount 12.5, repeatNumber 3, unit Monate, label Miete gives "12.50 € am
     * <dd.MM.yyyy> (alle 3 Monate, Miete)"; %.2f follows the default locale, so the separator may
     * be a comma. repeatNumber 0 gives "einmalig", and a null or empty label adds nothing.
     */
    @Override
    public String
    toString()
    {
        String output = "";
        if (amount != null) {
            output += String.format("%.2f", amount) + " € am ";
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        output += dateFormat.format(date) + " (";
        if (repeatNumber == 0) {
            output += "einmalig";
        } else {
            output += "alle " + repeatNumber + " " + repeatUnit;
        }
        if (label != null && !label.isEmpty()) {
            output += ", " + label;
        }
        output += ")";
        return output;
    }
    
    /**
     * The repeat shrinks to the count plus the first letter of the unit label, and the label is
     * dropped. Example: no amount, repeatNumber 2, unit Wochen gives "<dd.MM.yyyy> 2W";
     * repeatNumber 0 gives "<dd.MM.yyyy> 1".
     */
    public String
    toShortString()
    {
        String output = "";
        if (amount != null) {
            output += String.format("%.2f", amount) + "€ ";
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        output += dateFormat.format(date);
        if (repeatNumber == 0) {
            output += " 1";
        } else {
            output +=  " " + repeatNumber + repeatUnit.toString().substring(0,1);
        }
        return output;
    }
    
    /**
     * The constructor is private and the code here creates only these four units; loaded rows
     * reuse them, and each value is the text stored in the repeatunit column.
     */
    public final static RepeatUnit[] REPEAT_UNITS = {
        new RepeatUnit("Tage", "days"),
        new RepeatUnit("Wochen", "weeks"),
        new RepeatUnit("Monate", "months"),
        new RepeatUnit("Jahre", "years")
    };

    /**
     * label is the German word shown through toString; value is the key written to and matched
     * from the database.
     */
    public static final class RepeatUnit {
        
        public final String label;
        public final String value;
        
        private RepeatUnit(String label, String value) {
            this.label = label;
            this.value = value;
        }
        
        @Override
        public String toString() {
            return label;
        }

    }
    
    public Integer getContractDateId() {
        return contractDateId;
    }

    public void setContractDateId(Integer contractDateId) {
        this.contractDateId = contractDateId;
    }


}
