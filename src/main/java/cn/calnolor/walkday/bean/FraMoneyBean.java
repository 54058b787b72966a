/*
 * Standalone Serializable row, not a Bean subclass, holding id, money, left, top and sta as ints;
 * its fields match JBBean.DataBean except that it has no reduce_money.
 */
package cn.calnolor.walkday.bean;

import java.io.Serializable;

public class FraMoneyBean implements Serializable{

    private int id;
    private int money;
    /**
     * left and top are ints, and all five fields default to 0 when unset.
     */
    private int left;
    private int top;
    private int sta;

    public int getId() {
        return id;
    }

    public int getLeft() {
        return left;
    }

    public int getMoney() {
        return money;
    }

    public int getSta() {
        return sta;
    }

    public int getTop() {
        return top;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public void setSta(int sta) {
        this.sta = sta;
    }

    public void setTop(int top) {
        this.top = top;
    }
}
