// Stand-in for LiteOrm (com.litesuits.orm), which no registry serves: the database name and version LiteOrm opens.
package com.litesuits.orm.db;

import android.content.Context;

public class DataBaseConfig {
    public Context context;
    public String dbName;
    public boolean debugged = false;
    public int dbVersion = 1;
    /** Kept for the callers; this stand-in makes no schema upgrades. */
    public Object onUpdateListener;

    public DataBaseConfig(Context context, String dbName) {
        this.context = context.getApplicationContext();
        this.dbName = dbName;
    }
}
