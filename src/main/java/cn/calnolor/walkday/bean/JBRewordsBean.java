/*
 * Response adding a list of DataBean rows, each with convert_time, fname, gname and lid, to Bean's
 * status fields; the rows do not implement Serializable, although the outer class is Serializable
 * through Bean.
 */
package cn.calnolor.walkday.bean;

import java.util.List;

public class JBRewordsBean extends Bean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * convert_time is a String, so ordering rows by time needs parsing; lexical order matches
         * time order only for fixed-width formats.
         */
        private String convert_time;
        private String fname;
        private String gname;
        private int lid;

        public String getConvert_time() {
            return convert_time;
        }

        public String getFname() {
            return fname;
        }

        public String getGname() {
            return gname;
        }

        public int getLid() {
            return lid;
        }

        public void setConvert_time(String convert_time) {
            this.convert_time = convert_time;
        }

        public void setFname(String fname) {
            this.fname = fname;
        }

        public void setGname(String gname) {
            this.gname = gname;
        }

        public void setLid(int lid) {
            this.lid = lid;
        }
    }
}
