// Stand-in for the content engine's API: runs SQL operations on the engine's database (an in-memory H2 database here).
package neo.xredsys.content;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;

import neo.dbaccess.Transaction;
import neo.dbaccess.TransactionOperation;
import neo.xredsys.store.Rec;
import neo.xredsys.store.Store;

import org.h2.jdbcx.JdbcDataSource;

/**
 * The database holds the tables article and section, filled from the store before each
 * operation, so the operation sees the engine's current articles and sections.
 */
public class ContentManager {
    private final JdbcDataSource mDataSource = new JdbcDataSource();

    public ContentManager() {
        mDataSource.setURL("jdbc:h2:mem:engine-content;DB_CLOSE_DELAY=-1");
    }

    public synchronized void doQuery(TransactionOperation pOperation) throws SQLException {
        try (Connection connection = mDataSource.getConnection()) {
            connection.setAutoCommit(false);
            try {
                fill(connection);
                pOperation.execute(new Transaction(connection));
                connection.commit();
            }
            catch (SQLException | RuntimeException e) {
                connection.rollback();
                throw e;
            }
        }
    }

    private void fill(Connection pConnection) throws SQLException {
        try (Statement st = pConnection.createStatement()) {
            st.execute("CREATE TABLE IF NOT EXISTS article (id INT PRIMARY KEY, publication INT, section INT,"
                + " title VARCHAR, state VARCHAR, type VARCHAR, created TIMESTAMP, modified TIMESTAMP)");
            st.execute("CREATE TABLE IF NOT EXISTS section (id INT PRIMARY KEY, publication INT, parent INT,"
                + " name VARCHAR, unique_name VARCHAR)");
            // Each call empties both tables and refills them from the store, so rows an operation
            // writes to article or section last only until the next doQuery, unlike a real
            // database, where committed changes stay.
            st.execute("DELETE FROM article");
            st.execute("DELETE FROM section");
        }
        Store store = Store.get();
        try (PreparedStatement ps = pConnection.prepareStatement("INSERT INTO article VALUES (?, ?, ?, ?, ?, ?, ?, ?)")) {
            for (Rec a : store.find(Store.ARTICLE, a -> true)) {
                ps.setInt(1, a.i("id"));
                ps.setInt(2, a.i("pub"));
                ps.setInt(3, a.i("home"));
                ps.setString(4, a.s("title"));
                ps.setString(5, a.s("state"));
                ps.setString(6, a.s("type"));
                ps.setTimestamp(7, timestamp(a.get("created")));
                ps.setTimestamp(8, timestamp(a.get("modified")));
                ps.executeUpdate();
            }
        }
        try (PreparedStatement ps = pConnection.prepareStatement("INSERT INTO section VALUES (?, ?, ?, ?, ?)")) {
            for (Rec s : store.find(Store.SECTION, s -> true)) {
                ps.setInt(1, s.i("id"));
                ps.setInt(2, s.i("pub"));
                ps.setInt(3, s.i("parent"));
                ps.setString(4, s.s("name"));
                ps.setString(5, s.s("uniqueName"));
                ps.executeUpdate();
            }
        }
    }

    private static Timestamp timestamp(Object pDate) {
        return pDate == null ? null : new Timestamp(((Date) pDate).getTime());
    }
}
