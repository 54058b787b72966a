/*
 * Holds the withdrawal list in data, one DataBean per withdrawal. The amount and time are both
 * kept as text, so any number or date parsing happens where they are used.
 */
package cn.calnolor.walkday.bean;

import java.util.List;

/**
 * Past withdrawals: amount in yuan and time of each.
 */
public class WithdrawalRecordBean extends Bean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private String amount;
        private String time;

        public String getAmount() {
            return amount;
        }

        public String getTime() {
            return time;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }
}
