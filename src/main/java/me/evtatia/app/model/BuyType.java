/*
 * Serializable record of a price, a type code and a time, set once through the constructor.
 */
package me.evtatia.app.model;

import java.io.Serializable;

/**
 * 购买类型
 *
 */
public class BuyType implements Serializable {
    /**
     * 价格
     */
    public double price;
    /**
     * 购买类型
     */
    public int type;
    /**
     * 购买时间
     */
    public int time;

    /**
     * Argument order is price, type, time.
     */
    public BuyType(double price, int type, int time) {
        this.price = price;
        this.time = time;
        this.type = type;
    }

}
