/*
 * Holds step and money counters plus a list of DataBean rows. The counters are plain ints, except
 * last_time, which is a long, and phone, which is a String. Nothing here links the counters to
 * each other or to the rows.
 */
package cn.calnolor.walkday.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Does not extend Bean, so it has no status or msg; the whole object is Serializable, its nested
 * DataBean rows too.
 */
public class JBBean implements Serializable{

    /**
     * A long, so values beyond Integer.MAX_VALUE (2147483647) fit without wrapping; copying it
     * into an int would wrap.
     */
    private long last_time;
    /**
     * today_step and last_system_step are separate ints; no method here derives one from the other
     * or from add_step.
     */
    private int today_step;
    private int last_system_step;
    private String phone;
    /**
     * today_display_money, today_reduce_step and today_reduce_money are independent ints; nothing
     * here computes one from the others.
     */
    private int today_display_money;
    private int today_reduce_step;
    private int today_reduce_money;
    /**
     * add_step defaults to 0 when unset, as every int field here does.
     */
    private int add_step;
    /**
     * Contains DataBean rows, which are Serializable too, so a non-empty list serializes.
     */
    private List<DataBean> data;

    public int getAdd_step() {
        return add_step;
    }

    public List<DataBean> getData() {
        return data;
    }

    public int getLast_system_step() {
        return last_system_step;
    }

    public long getLast_time() {
        return last_time;
    }

    public String getPhone() {
        return phone;
    }

    public int getToday_display_money() {
        return today_display_money;
    }

    public int getToday_reduce_money() {
        return today_reduce_money;
    }

    public int getToday_reduce_step() {
        return today_reduce_step;
    }

    public int getToday_step() {
        return today_step;
    }

    public void setAdd_step(int add_step) {
        this.add_step = add_step;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public void setLast_system_step(int last_system_step) {
        this.last_system_step = last_system_step;
    }

    public void setLast_time(long last_time) {
        this.last_time = last_time;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setToday_display_money(int today_display_money) {
        this.today_display_money = today_display_money;
    }

    public void setToday_reduce_money(int today_reduce_money) {
        this.today_reduce_money = today_reduce_money;
    }

    public void setToday_reduce_step(int today_reduce_step) {
        this.today_reduce_step = today_reduce_step;
    }

    public void setToday_step(int today_step) {
        this.today_step = today_step;
    }

    /**
     * Has the same fields as FraMoneyBean plus reduce_money, but it is a separate class, so one
     * cannot be passed where the other is expected without copying fields.
     */
    public static class DataBean implements Serializable {

        private int id;
        private int money;
        /**
         * reduce_money sits beside money; both are ints, and nothing here relates them.
         */
        private int reduce_money;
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

        public int getReduce_money() {
            return reduce_money;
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

        public void setReduce_money(int reduce_money) {
            this.reduce_money = reduce_money;
        }

        public void setSta(int sta) {
            this.sta = sta;
        }

        public void setTop(int top) {
            this.top = top;
        }
    }
}
