/*
 * Response carrying one DataBean object on top of Bean's status fields, with both classes
 * Serializable.
 */
package cn.calnolor.walkday.bean;

import java.io.Serializable;

public class MainGoldBean extends Bean implements Serializable{

    /**
     * Null until setData runs or a mapper fills it, so check for null before reading value.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable{

        /**
         * Only value is numeric, a double; sort, gtype, round and id are Strings, so id cannot be
         * compared as a number without parsing.
         */
        private String sort;
        private double value;
        private String gtype;
        private String round;
        private String id;

        public String getGtype() {
            return gtype;
        }

        public String getId() {
            return id;
        }

        public String getRound() {
            return round;
        }

        public String getSort() {
            return sort;
        }

        public double getValue() {
            return value;
        }

        public void setGtype(String gtype) {
            this.gtype = gtype;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setRound(String round) {
            this.round = round;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }

        public void setValue(double value) {
            this.value = value;
        }
    }
}
