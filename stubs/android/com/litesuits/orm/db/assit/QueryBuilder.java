// Stand-in for LiteOrm (com.litesuits.orm), which no registry serves: a query of one entity class by column values.
package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.List;

public class QueryBuilder<T> {
    private final Class<T> claxx;
    private final StringBuilder where = new StringBuilder();
    private final List<String> whereArgs = new ArrayList<>();

    public QueryBuilder(Class<T> claxx) {
        this.claxx = claxx;
    }

    /** Adds "column = ?" (joined by AND); the value is bound, never put into the SQL. */
    public QueryBuilder<T> whereEquals(String column, Object value) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append(column).append(" = ?");
        whereArgs.add(String.valueOf(value));
        return this;
    }

    public Class<T> getQueryClass() {
        return claxx;
    }

    public String getWhere() {
        return where.length() > 0 ? where.toString() : null;
    }

    public String[] getWhereArgs() {
        return whereArgs.isEmpty() ? null : whereArgs.toArray(new String[0]);
    }
}
