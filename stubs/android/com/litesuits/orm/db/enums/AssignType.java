// Stand-in for LiteOrm (com.litesuits.orm), which no registry serves: how a primary key gets its value.
package com.litesuits.orm.db.enums;

public enum AssignType {
    /** The app sets the key itself. */
    BY_MYSELF
}
