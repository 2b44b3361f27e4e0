/*
 * Empty base type. Subclasses call this constructor and keep whatever state they need themselves.
 */
package unnamed;

import android.database.sqlite.SQLiteProgram;

/**
 * Base of the wrappers around a compiled SQLite program; kind says which wrapper it is (2 for
 * SQLiteStatementAdapter). Neither is kept: the subclass holds its own statement.
 */
public class StatementWrapper {

    public StatementWrapper(SQLiteProgram program, int kind) {
    }
}
