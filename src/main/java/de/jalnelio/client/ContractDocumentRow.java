/*
 * Maps rows of the contract_document table to objects and back. Instances are filled through
 * setters, either by the caller before insert or by the static loaders, which build one object per
 * result row. A contract id of 0 in memory stands for a null contract_id in the table, which marks
 * a template. Each method gets its connection from DatabaseUtils and passes any SQLException to
 * Launcher.severeError with a code unique to that call site, so a failed query leaves an empty
 * list, a zero count or an unchanged id.
 */
package de.jalnelio.client;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ContractDocumentRow {
    /**
     * Stays null until insert reads back the generated key or a loader sets it; delete must only
     * run once it is set, because setInt unboxes it.
     */
    private Integer contractDocumentId = null;
    /**
     * 0 means no contract, so the row is treated as a template.
     */
    private int contractId;
    private Date created;
    private Date modified;
    private String path;
    private String label;

    public ContractDocumentRow() {
        Launcher.setUncaugthExeptionHandler();
    }

    /**
     * The returning clause makes the insert yield the new key as a result row, which is why
     * executeQuery is used rather than executeUpdate. Created and modified are not sent, so this
     * object keeps whatever values those fields already had.
     */
    public void insert() {
        PreparedStatement st = null;
        String sql = null;
        try {
            Connection c = DatabaseUtils.getConnection();
            // a contract id of 0 stores the document as a template without contract
            if (contractId == 0) {
                sql =
                        "insert into contract_document (path, label) "
                                + "values (?,?) returning contract_document_id";
            } else {
                sql =
                    "insert into contract_document (path, label, contract_id) "
                        + "values (?,?,?) returning contract_document_id";
            }
            st = c.prepareStatement(sql);

            st.setString(1, path);
            st.setString(2, label);
            // Parameter 3 exists only in the second statement, so binding it for a template would
            // fail.
            if (contractId != 0) {
                st.setInt(3, contractId);
            }

            ResultSet rs = st.executeQuery();
            // If no row comes back, the id keeps its previous value.
            if (rs.next()) {
                setContractDocumentId(rs.getInt("contract_document_id"));
            }
            // Also closed in finally; closing an already closed Statement has no effect.
            st.close();
        } catch (SQLException e) {
            Launcher.severeError(196, e);
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (SQLException e) {
                Launcher.severeError(278, e);
            }
        }
    }

    public void delete() {
        PreparedStatement st = null;
        String sql = null;

        try {
            Connection c = DatabaseUtils.getConnection();
            sql = "delete from contract_document where contract_document_id = ?";
            st = c.prepareStatement(sql);
            // The id can come from insert or from one of the loaders.
            st.setInt(1, getContractDocumentId());
            st.executeUpdate();
            st.close();
        } catch (SQLException e) {
            Launcher.severeError(279, e);
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (SQLException e) {
                Launcher.severeError(280, e);
            }
        }
    }


    /**
     * Equality never matches a null contract_id, so templates are never returned; passing 0 finds
     * only rows whose contract_id is literally 0.
     */
    public static List<ContractDocumentRow> getRowsForContract(int contractId) {
        List<ContractDocumentRow> rows = new ArrayList<ContractDocumentRow>();
        PreparedStatement st = null;
        String sql = null;

        try {
            Connection c = DatabaseUtils.getConnection();
            sql = "select * from contract_document where contract_id = ?";
            st = c.prepareStatement(sql);
            st.setInt(1, contractId);
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                ContractDocumentRow row = new ContractDocumentRow();

                row.setContractDocumentId(rs.getInt("contract_document_id"));
                row.setContractId(rs.getInt("contract_id"));
                row.setCreated(rs.getDate("created"));
                row.setModified(rs.getDate("modified"));
                row.setPath(rs.getString("path"));
                row.setLabel(rs.getString("label"));

                rows.add(row);
            }
            st.close();
        } catch (SQLException e) {
            Launcher.severeError(281, e);
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (SQLException e) {
                Launcher.severeError(282, e);
            }
        }

        // Empty when nothing matched or the query failed.
        return rows;
    }

    public static List<ContractDocumentRow> getTemplateRows() {
        List<ContractDocumentRow> rows = new ArrayList<ContractDocumentRow>();
        PreparedStatement st = null;
        String sql = null;

        try {
            Connection c = DatabaseUtils.getConnection();
            sql = "select * from contract_document where contract_id is null";
            st = c.prepareStatement(sql);
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                ContractDocumentRow row = new ContractDocumentRow();

                row.setContractDocumentId(rs.getInt("contract_document_id"));
                // Mirrors the insert convention, so inserting a loaded template again stores it
                // without a contract.
                row.setContractId(0);
                row.setCreated(rs.getDate("created"));
                row.setModified(rs.getDate("modified"));
                row.setPath(rs.getString("path"));
                row.setLabel(rs.getString("label"));

                rows.add(row);
            }
            st.close();
        } catch (SQLException e) {
            Launcher.severeError(313, e);
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (SQLException e) {
                Launcher.severeError(314, e);
            }
        }

        return rows;
    }

    /**
     * count(*) always yields one row, so the default of 0 survives only when the query fails.
     */
    public static int countRowsForContract(int contractId) {
        PreparedStatement st = null;
        String sql = null;
        int count = 0;

        try {
            Connection c = DatabaseUtils.getConnection();
            sql = "select count(*) from contract_document where contract_id = ?";
            st = c.prepareStatement(sql);
            st.setInt(1, contractId);
            ResultSet rs = st.executeQuery();
            if (rs.next()) {
                count = rs.getInt(1);
            }
            st.close();
        } catch (SQLException e) {
            Launcher.severeError(288, e);
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (SQLException e) {
                Launcher.severeError(289, e);
            }
        }

        return count;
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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Integer getContractDocumentId() {
        return contractDocumentId;
    }


    public void setContractDocumentId(Integer contractDocumentId) {
        this.contractDocumentId = contractDocumentId;
    }

    /**
     * The greedy pattern removes everything up to the last slash or backslash; label "Offer" with
     * path "C:\docs\a.pdf" gives "Offer (a.pdf)".
     */
    @Override
    public String toString() {
        // shows the label followed by the file name without its directory
        return label + " (" + path.replaceAll("^.*[\\/\\\\]", "") + ")";
    }


}
