/*
 * Stores one chat message as a row of the LiteOrm table Msg, keyed by an id the app assigns itself
 * rather than one the database generates. self decides which side the bubble is drawn on,
 * create_time keeps the sending time as text, and toString prints all five fields.
 */
package com.example.pdfmaster.model;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

@Table("Msg")
public class Msg implements Serializable {
    // 服务器的消息id, 同一条消息保存两次仍是一行
    @PrimaryKey(AssignType.BY_MYSELF)
    private int id;
    // 所属账号的dbid
    private int dbid;
    private String msg;
    // 0: 客服发来的(左侧气泡); 其他: 用户自己发的(右侧气泡)
    private int self;
    // "yyyy-MM-dd HH:mm:ss"
    private String create_time;

    public String getMsg() {
        return msg;
    }

    public int getSelf() {
        return self;
    }

    public String getCreate_time() {
        return create_time;
    }

    @Override
    public String toString() {
        return " Msg{" +
                "id=" + id +
                ", dbid=" + dbid +
                ", msg=" + msg +
                ", self=" + self +
                ", create_time=" + create_time +
                "} ";
    }
}
