/*
 * Builds INSERT, INSERT OR REPLACE, UPDATE and DELETE statements for one table from the column and
 * key-column names given at construction. Each statement is compiled against the database on its
 * first request, and later calls return that same compiled object. All four getters follow one
 * pattern. Each checks its field, builds the SQL text with the SqlUtil helpers, compiles outside
 * any lock, then publishes the statement under the instance monitor. Callers of the same instance
 * share the cached statements.
 */
package com.ss.android.socialbase.downloader.b;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.ss.android.socialbase.downloader.ipc.SqlUtil;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

/* Lazily compiles and caches the SQL statements for one table. */
public final class StatementCache {
    private final SQLiteDatabase database;
    private SQLiteStatement deleteStatement;
    private SQLiteStatement insertOrReplaceStatement;
    private SQLiteStatement insertStatement;
    /**
     * Column order fixes the column list and the placeholder count in both insert statements, and
     * the SET list in the update.
     */
    private final String[] columns;
    private final String tableName;
    private SQLiteStatement updateStatement;
    /**
     * Key columns for the WHERE clause of update and delete; null or empty leaves those statements
     * without a WHERE, so they affect every row.
     */
    private final String[] whereColumns;

    public StatementCache(SQLiteDatabase database, String tableName, String[] columns, String[] whereColumns) {
        this.database = database;
        this.tableName = tableName;
        this.columns = columns;
        this.whereColumns = whereColumns;
    }

    public final SQLiteStatement compileInsertStatement() {
        AppMethodBeat.i(19330);
        // This null check takes no lock, so two threads can both build and compile a statement on
        // first use; the synchronized block below keeps just one of them.
        if (this.insertStatement == null) {
            StringBuilder builder = new StringBuilder("INSERT INTO ");
            // Double quotes make SQLite read the table name as an identifier even if it contains
            // spaces or matches a keyword.
            builder.append('"');
            builder.append(this.tableName);
            builder.append('"');
            builder.append(" (");
            SqlUtil.appendColumns(builder, this.columns);
            builder.append(") VALUES (");
            // columns must be non-null here, because its length sets how many value placeholders
            // are written to match the column list.
            SqlUtil.appendPlaceholders(builder, this.columns.length);
            builder.append(')');
            // Compiling happens outside the lock, so a slow compile does not hold up other threads
            // using this instance.
            SQLiteStatement statement = this.database.compileStatement(builder.toString());
            synchronized (this) {
                try {
                    // Re-checked inside the lock so only the first thread to arrive stores its
                    // statement.
                    if (this.insertStatement == null) {
                        this.insertStatement = statement;
                    }
                } catch (Throwable error) {
                    AppMethodBeat.o(19330);
                    throw error;
                }
            }
            // A thread that lost the race closes its own duplicate, leaving just the cached
            // statement open.
            if (this.insertStatement != statement) {
                statement.close();
            }
        }
        SQLiteStatement result = this.insertStatement;
        AppMethodBeat.o(19330);
        return result;
    }

    public final SQLiteStatement compileDeleteStatement() {
        AppMethodBeat.i(19331);
        if (this.deleteStatement == null) {
            String quotedTable = "\"" + this.tableName + "\"";
            StringBuilder builder = new StringBuilder("DELETE FROM ");
            builder.append(quotedTable);
            // With no key columns this stays a bare DELETE that removes every row of the table.
            if (this.whereColumns != null && this.whereColumns.length > 0) {
                builder.append(" WHERE ");
                SqlUtil.appendWhereClause(builder, quotedTable, this.whereColumns);
            }
            SQLiteStatement statement = this.database.compileStatement(builder.toString());
            synchronized (this) {
                try {
                    if (this.deleteStatement == null) {
                        this.deleteStatement = statement;
                    }
                } catch (Throwable error) {
                    AppMethodBeat.o(19331);
                    throw error;
                }
            }
            if (this.deleteStatement != statement) {
                statement.close();
            }
        }
        SQLiteStatement result = this.deleteStatement;
        AppMethodBeat.o(19331);
        return result;
    }

    public final SQLiteStatement compileUpdateStatement() {
        AppMethodBeat.i(19332);
        if (this.updateStatement == null) {
            String quotedTable = "\"" + this.tableName + "\"";
            StringBuilder builder = new StringBuilder("UPDATE ");
            builder.append(quotedTable);
            builder.append(" SET ");
            // The SET list comes from the full columns array, not from a subset.
            SqlUtil.appendSetClause(builder, this.columns);
            // Without key columns the UPDATE has no WHERE and rewrites every row.
            if (this.whereColumns != null && this.whereColumns.length > 0) {
                builder.append(" WHERE ");
                SqlUtil.appendWhereClause(builder, quotedTable, this.whereColumns);
            }
            SQLiteStatement statement = this.database.compileStatement(builder.toString());
            synchronized (this) {
                try {
                    if (this.updateStatement == null) {
                        this.updateStatement = statement;
                    }
                } catch (Throwable error) {
                    AppMethodBeat.o(19332);
                    throw error;
                }
            }
            if (this.updateStatement != statement) {
                statement.close();
            }
        }
        SQLiteStatement result = this.updateStatement;
        AppMethodBeat.o(19332);
        return result;
    }

    public final SQLiteStatement compileInsertOrReplaceStatement() {
        AppMethodBeat.i(19333);
        if (this.insertOrReplaceStatement == null) {
            // OR REPLACE makes SQLite remove an existing row that clashes on a unique or primary
            // key and insert the new one, instead of failing.
            StringBuilder builder = new StringBuilder("INSERT OR REPLACE INTO ");
            builder.append("\"" + this.tableName + "\"");
            builder.append(" (");
            SqlUtil.appendColumns(builder, this.columns);
            builder.append(") VALUES (");
            SqlUtil.appendPlaceholders(builder, this.columns.length);
            builder.append(')');
            SQLiteStatement statement = this.database.compileStatement(builder.toString());
            synchronized (this) {
                try {
                    if (this.insertOrReplaceStatement == null) {
                        this.insertOrReplaceStatement = statement;
                    }
                } catch (Throwable error) {
                    AppMethodBeat.o(19333);
                    throw error;
                }
            }
            if (this.insertOrReplaceStatement != statement) {
                statement.close();
            }
        }
        SQLiteStatement result = this.insertOrReplaceStatement;
        AppMethodBeat.o(19333);
        return result;
    }
}
