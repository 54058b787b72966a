/*
 * Response whose row list is stored in a field named lst but exposed through getData and setData;
 * the outer class and its rows are both Serializable.
 */
package cn.calnolor.walkday.bean;

import java.io.Serializable;
import java.util.List;

public class CHBBean extends Bean implements Serializable{

    /**
     * Tools that map by field name see the key lst, while those that map through accessors see
     * data.
     */
    private  List<DataBean> lst;

    public List<DataBean> getData(){
        return  lst;
    }
    
    public void setData(List<DataBean> l){
        this.lst = l;
    }


    public static class DataBean implements Serializable{

        private int id;
        private int uid;
        private String NEXTTIME;
        /**
         * ID is a separate field from id because Java names are case-sensitive, so getID and getId
         * can return different values.
         */
        private int ID;
        private int GIFT;
        private int status;

        public int getGIFT() {
            return GIFT;
        }

        public int getID() {
            return ID;
        }

        public int getId() {
            return id;
        }

        public String getNEXTTIME() {
            return NEXTTIME;
        }

        public int getStatus() {
            return status;
        }

        public int getUid() {
            return uid;
        }

        public void setGIFT(int GIFT) {
            this.GIFT = GIFT;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setNEXTTIME(String NEXTTIME) {
            this.NEXTTIME = NEXTTIME;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }
    }
}
