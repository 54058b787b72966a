/*
 * Response whose list of DataBean rows is stored in a field named lst and reached through getData
 * and setData; each row holds signDate, is_sign, sort and money-related strings.
 */
package cn.calnolor.walkday.bean;

import java.util.List;

public class QdBean extends Bean {

    /**
     * Tools that map by field name see lst, while those that map through accessors see data.
     */
    private List<DataBean> lst;

    public List<DataBean> getData() {
        return lst;
    }

    public void setData(List<DataBean> lst) {
        this.lst = lst;
    }

    public static class DataBean {

        /**
         * dayGift, envelop_money and sort are Strings, so amounts and order must be parsed before
         * arithmetic or numeric sorting; lexical order puts "10" before "9".
         */
        private String dayGift;
        private String signDate;
        private String envelop_money;
        private String note;
        private String sort;
        /**
         * is_sign and id are the only int fields in a row.
         */
        private int is_sign;
        private int id;

        public String getDayGift() {
            return dayGift;
        }

        public String getEnvelop_money() {
            return envelop_money;
        }

        public int getId() {
            return id;
        }

        public int getIs_sign() {
            return is_sign;
        }

        public String getNote() {
            return note;
        }

        public String getSignDate() {
            return signDate;
        }

        public String getSort() {
            return sort;
        }

        public void setDayGift(String dayGift) {
            this.dayGift = dayGift;
        }

        public void setEnvelop_money(String envelop_money) {
            this.envelop_money = envelop_money;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIs_sign(int is_sign) {
            this.is_sign = is_sign;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public void setSignDate(String signDate) {
            this.signDate = signDate;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }
    }
}
