package unnamed;

import android.database.sqlite.SQLiteProgram;

/**
 * Base of the wrappers around a compiled SQLite program; kind says which wrapper it is (2 for
 * SQLiteStatementAdapter).
 */
public class StatementWrapper {
    public final SQLiteProgram program;
    public final int kind;

    public StatementWrapper(SQLiteProgram program, int kind) {
        this.program = program;
        this.kind = kind;
    }
}
