/*
 * Response carrying a single DataBean object, not a list, on top of Bean's status fields; the
 * outer class is Serializable through Bean, and the nested class declares it itself.
 */
package cn.calnolor.walkday.bean;

import java.io.Serializable;

public class HBLBean extends Bean {

    /**
     * Null until setData runs or a mapper fills it.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {

        /**
         * Every field here, including the times, interval and prize, is a String, so callers must
         * parse them before comparing or doing arithmetic.
         */
        private String nextTime;
        private String now;
        private String interval;
        /**
         * prize is a String here, unlike the double prize in CGBean.DataBean.
         */
        private String prize;
        private String type;
        private String bid;


        public String getBid() {
            return bid;
        }

        public String getInterval() {
            return interval;
        }

        public String getNextTime() {
            return nextTime;
        }

        public String getNow() {
            return now;
        }

        public String getPrize() {
            return prize;
        }

        public String getType() {
            return type;
        }

        public void setBid(String bid) {
            this.bid = bid;
        }

        public void setInterval(String interval) {
            this.interval = interval;
        }

        public void setNextTime(String nextTime) {
            this.nextTime = nextTime;
        }

        public void setNow(String now) {
            this.now = now;
        }

        public void setPrize(String prize) {
            this.prize = prize;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
