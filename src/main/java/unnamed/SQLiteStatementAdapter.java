/*
 * Wraps an SQLiteStatement and executes it as an update or delete, discarding the returned row
 * count.
 */
package unnamed;

import android.database.sqlite.SQLiteStatement;

public final class SQLiteStatementAdapter extends StatementWrapper {
    public final SQLiteStatement statement;

    public SQLiteStatementAdapter(final SQLiteStatement statement) {
        super(statement, 2);
        this.statement = statement;
    }

    public final void execute() {
        this.statement.executeUpdateDelete();
    }
}
