package cn.calnolor.walkday.bean;

import java.util.List;

/**
 * Withdrawal tiers: amount in yuan, the user's days of sign-in in a row (which WithdrawalActivity compares with
 * the 4 and 8 days its second and third tiers need) and the coins it costs.
 */
public class TxItemBean extends Bean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private int id;
        /**
         * Kept as a String, so an amount such as "0.3" shows exactly as sent.
         */
        private String amount;
        private int days;
        /**
         * days and gold stay 0 when their keys are missing.
         */
        private int gold;

        public int getId() {
            return id;
        }

        public String getAmount() {
            return amount;
        }

        public int getDays() {
            return days;
        }

        public int getGold() {
            return gold;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setDays(int days) {
            this.days = days;
        }

        public void setGold(int gold) {
            this.gold = gold;
        }
    }
}
