// Stand-in for the content engine's API: a database transaction handed to a TransactionOperation.
package neo.dbaccess;

import java.sql.Connection;

public class Transaction {
    private final Connection mConnection;

    public Transaction(Connection pConnection) {
        mConnection = pConnection;
    }

    public Connection getConnection() {
        return mConnection;
    }
}
