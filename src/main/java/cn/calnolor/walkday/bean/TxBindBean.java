/*
 * Holds the bound account in data, as a name and an account string, each with a getter and setter.
 * data stays null until set, for example when no account is bound in the answer.
 */
package cn.calnolor.walkday.bean;

/**
 * The bound Alipay account.
 */
public class TxBindBean extends Bean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String alipay_name;
        private String alipay_account;

        public String getAlipay_name() {
            return alipay_name;
        }

        public String getAlipay_account() {
            return alipay_account;
        }

        public void setAlipay_name(String alipay_name) {
            this.alipay_name = alipay_name;
        }

        public void setAlipay_account(String alipay_account) {
            this.alipay_account = alipay_account;
        }
    }
}
