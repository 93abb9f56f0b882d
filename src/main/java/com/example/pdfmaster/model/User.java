/*
 * A user that LoidOrm stores locally in table LocalUser and that is also parsed from backend
 * responses. dbid identifies the user, remaind_times holds the point balance and expiration_time
 * holds the subscription end, which Consume compares with the current date. Both counters default
 * to 0, so a fresh user has no points and no active subscription.
 */
package com.example.pdfmaster.model;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

@Table("LocalUser")
public class User implements Serializable {
    /**
     * BY_MYSELF takes the key value from the object instead of generating it.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    private int dbid;
    private String name;
    private String head;
    private int remaind_times = 0;

    private long expiration_time = 0;


    public User(int dbid, String name) {
        this.dbid = dbid;
        this.name = name;
    }

    public int getDbid() {
        return dbid;
    }


    public String getName() {
        return name;
    }

    public String getHead() {
        return head;
    }

    public void setRemaind_times(int remaind_times) {
        this.remaind_times = remaind_times;
    }

    public void setExpiration_time(long expiration_time) {
        this.expiration_time = expiration_time;
    }

    public int getRemaind_times() {
        return remaind_times;
    }

    public long getExpiration_time() {
        return expiration_time;
    }

    @Override
    public String toString() {
        return " LocalMsg{" +
                "dbid=" + dbid +
                ", name=" + name +
                ", head=" + head +
                ", remaind_times=" + remaind_times +
                ", expiration_time=" + expiration_time +
                "} ";
    }


}
