package jp.co.velralio.xgp.common.authorization.impl;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import jp.co.velralio.xgp.common.authorization.AclAdmin;
import jp.co.velralio.xgp.common.util.DbUtils;

/**
 * AclTableGenerator generates database table to store access control list.
 * For configuration of database connection, see constructor's arguments of {@link DefaultAclAccessController}.
 */
public class AclTableGenerator {


    //---------------------------------------------------------------
    // Member variables
    //---------------------------------------------------------------
    /** URL. */
    private final String url;
    /** database administrator's name. */
    private final String user;
    /** database administrator's password. */
    private final String password;


    //---------------------------------------------------------------
    // Constructor
    //---------------------------------------------------------------


    public AclTableGenerator(String url, String user, String password) {
        // Keeps the connection settings only; no connection is opened until generate is called.
        this.url = url;
        this.user = user;
        this.password = password;
    }

    /**
     * Creates the access_control text table with one boolean column per
     * operation and binds it to the given source.
     *
     * @param source text table source
     * @param operations operation column names
     * @throws SQLException
     */
    public void generate(
        String source,
        String[] operations)
        throws SQLException
    {
        Connection connection = null;

        try {
            connection = DbUtils.getConnection(this.url, this.user, this.password);

            Statement stmt = connection.createStatement();

            StringBuffer tmpStmt = new StringBuffer();
            String delim = ",";

            // Every operation becomes a NOT NULL boolean column, while noPermission defaults to
            // false. UNIQUE(target, user) allows one row per pair. DefaultAclAccessController
            // reads the operation columns from column 4 onward, so the column order here must stay
            // as it is.
            tmpStmt.append("CREATE TEXT TABLE access_control (");
            tmpStmt.append(DefaultAclAccessController.TARGET_COLUMN);
            tmpStmt.append(" VARCHAR(128) NOT NULL");
            tmpStmt.append(delim);
            tmpStmt.append(DefaultAclAccessController.USER_COLUMN);
            tmpStmt.append(" VARCHAR(128) NOT NULL");
            tmpStmt.append(delim);
            tmpStmt.append(AclAdmin.NOPERMISSION_COLUMN);
            tmpStmt.append(" BOOLEAN DEFAULT FALSE NOT NULL");
            // Operation names are inserted into the SQL as column identifiers without quoting.
            for(int i=0;i<operations.length;i++){
                tmpStmt.append(delim);
                tmpStmt.append(operations[i]);
                tmpStmt.append(" BOOLEAN NOT NULL");
            }
            tmpStmt.append(delim);
            tmpStmt.append("UNIQUE(");
            tmpStmt.append(DefaultAclAccessController.TARGET_COLUMN);
            tmpStmt.append(delim);
            tmpStmt.append(DefaultAclAccessController.USER_COLUMN);
            tmpStmt.append(")");
            tmpStmt.append(");");

            // The CREATE and SET TABLE SOURCE statements are sent together as one string. The
            // source path is wrapped in double quotes.
            tmpStmt.append("SET TABLE access_control SOURCE ");
            tmpStmt.append("\"");
            tmpStmt.append(source);
            tmpStmt.append("\"");

            stmt.executeQuery(tmpStmt.toString());
        } finally {
            // The connection is closed even if statement execution fails.
            if (connection != null) { connection.close(); }
        }
    }

}
