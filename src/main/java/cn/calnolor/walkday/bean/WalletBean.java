/*
 * Response carrying one DataBean with balance, tgold, withdraw, total and cashBalance on top of
 * Bean's status fields.
 */
package cn.calnolor.walkday.bean;

public class WalletBean extends Bean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Not Serializable, unlike the outer class, which is Serializable through Bean.
     */
    public static class DataBean {

        /**
         * balance, tgold and total are longs, while withdraw and cashBalance are doubles, so
         * mixing them in arithmetic promotes the longs to double and can lose precision past 2^53.
         */
        private long balance;
        private long tgold;
        private double withdraw;
        private long total;
        private double cashBalance;

        public long getBalance() {
            return balance;
        }

        public double getCashBalance() {
            return cashBalance;
        }

        public long getTgold() {
            return tgold;
        }

        public long getTotal() {
            return total;
        }

        public double getWithdraw() {
            return withdraw;
        }

        public void setBalance(long balance) {
            this.balance = balance;
        }

        public void setCashBalance(double cashBalance) {
            this.cashBalance = cashBalance;
        }

        public void setTgold(long tgold) {
            this.tgold = tgold;
        }

        public void setTotal(long total) {
            this.total = total;
        }

        public void setWithdraw(double withdraw) {
            this.withdraw = withdraw;
        }
    }
}
