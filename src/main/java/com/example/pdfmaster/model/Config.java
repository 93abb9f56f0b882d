/*
 * Holds one priced option: an id, its price and a count of uses or days, readable only through
 * getters.
 */
package com.example.pdfmaster.model;

public class Config {

    private int id;
    // 价格
    private int value1;
    // 次数或天数
    private int value2;

    public int getId() {
        return id;
    }

    public int getValue1() {
        return value1;
    }

    public int getValue2() {
        return value2;
    }
}
