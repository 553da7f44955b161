// Stand-in for the content engine's API: work done inside a database transaction.
package neo.dbaccess;

import java.sql.SQLException;

public interface TransactionOperation {
    void execute(Transaction pTransaction) throws SQLException;
}
