/*
 * Holds the red-packet record list in data, with one DataBean per record and a getter and setter
 * for each field. data stays null until it is set.
 */
package cn.calnolor.walkday.bean;

import java.util.List;

/**
 * Cash red-packet records: name, time and amount of each.
 */
public class HBRewordsBean extends Bean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private String gname;
        private String time;
        /**
         * A double, unlike the String amounts in the withdrawal records, so values such as 0.1 are
         * not stored exactly.
         */
        private double cash;

        public String getGname() {
            return gname;
        }

        public String getTime() {
            return time;
        }

        public double getCash() {
            return cash;
        }

        public void setGname(String gname) {
            this.gname = gname;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setCash(double cash) {
            this.cash = cash;
        }
    }
}
