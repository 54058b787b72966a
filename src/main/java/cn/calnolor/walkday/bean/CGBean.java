/*
 * Response adding a list of DataBean rows to Bean's status fields. The outer class and each row
 * are Serializable, so a whole response can be written as one object when its list type is
 * serializable too.
 */
package cn.calnolor.walkday.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CGBean extends Bean implements Serializable {

    /**
     * Null until setData runs or a mapper fills it, so check for null before iterating.
     */
    private List<DataBean> data;


    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * status here is the row's own field, separate from the inherited Bean.status on the outer
     * object.
     */
    public static class DataBean implements Serializable{
        private int id;
        private String uid;
        private String date;
        private int gate;
        private String pass;
        private String get_prize;
        /**
         * prize is a double, while get_prize and prize_type are Strings.
         */
        private double prize;
        private String prize_type;
        private int status;
        /**
         * Gson reads and writes this field under the JSON key "double", which cannot be a Java
         * field name because it is a keyword; the accessors keep the name isdouble.
         */
        @SerializedName("double")
        private int isdouble;

        public String getDate() {
            return date;
        }

        public int getGate() {
            return gate;
        }

        public String getGet_prize() {
            return get_prize;
        }

        public int getId() {
            return id;
        }

        public int getIsdouble() {
            return isdouble;
        }

        public String getPass() {
            return pass;
        }

        public double getPrize() {
            return prize;
        }

        public String getPrize_type() {
            return prize_type;
        }

        public int getStatus() {
            return status;
        }

        public String getUid() {
            return uid;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setGate(int gate) {
            this.gate = gate;
        }

        public void setGet_prize(String get_prize) {
            this.get_prize = get_prize;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIsdouble(int isdouble) {
            this.isdouble = isdouble;
        }

        public void setPass(String pass) {
            this.pass = pass;
        }

        public void setPrize(double prize) {
            this.prize = prize;
        }

        public void setPrize_type(String prize_type) {
            this.prize_type = prize_type;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }
}
