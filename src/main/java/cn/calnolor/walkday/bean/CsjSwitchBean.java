/*
 * Holder for the ad switch answer. data wraps a single int status, which stays 0 when the answer
 * leaves the field out; data itself is null until set.
 */
package cn.calnolor.walkday.bean;

/**
 * Ad switch answer: data.status 1 turns the ads on.
 */
public class CsjSwitchBean extends Bean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private int status;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
