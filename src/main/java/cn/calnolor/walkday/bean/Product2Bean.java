/*
 * Response adding a list of DataBean rows to Bean's status fields; each row has amount bounds, a
 * rate, display strings such as name, icon, link, slogan and qr_code, and a list of tag strings.
 */
package cn.calnolor.walkday.bean;

import java.util.List;

public class Product2Bean extends Bean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * is_lock is an int, not a boolean, so it can hold values other than 0 and 1.
         */
        private int is_lock;
        private String perid;
        /**
         * max_amount and min_amount are independent doubles; nothing here checks that min_amount
         * is not above max_amount.
         */
        private double max_amount;
        private double min_amount;
        /**
         * rate is a double stored as given, with no scaling here.
         */
        private double rate;
        private String name;
        private String icon;
        private String link;
        private String slogan;
        private int id;
        private String qr_code;
        /**
         * tags stays null until set, and the getter returns the same list object, so changes made
         * to it are seen by this row.
         */
        private List<String> tags;

        public String getIcon() {
            return icon;
        }

        public int getId() {
            return id;
        }

        public int getIs_lock() {
            return is_lock;
        }

        public String getLink() {
            return link;
        }

        public double getMax_amount() {
            return max_amount;
        }

        public double getMin_amount() {
            return min_amount;
        }

        public String getName() {
            return name;
        }

        public String getPerid() {
            return perid;
        }

        public String getQr_code() {
            return qr_code;
        }

        public double getRate() {
            return rate;
        }

        public String getSlogan() {
            return slogan;
        }

        public List<String> getTags() {
            return tags;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIs_lock(int is_lock) {
            this.is_lock = is_lock;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setMax_amount(double max_amount) {
            this.max_amount = max_amount;
        }

        public void setMin_amount(double min_amount) {
            this.min_amount = min_amount;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPerid(String perid) {
            this.perid = perid;
        }

        public void setQr_code(String qr_code) {
            this.qr_code = qr_code;
        }

        public void setRate(double rate) {
            this.rate = rate;
        }

        public void setSlogan(String slogan) {
            this.slogan = slogan;
        }

        public void setTags(List<String> tags) {
            this.tags = tags;
        }
    }
}
