/*
 * Response carrying one DataBean with requestId, an int result, verification_key and smsMsg on top
 * of Bean's status fields.
 */
package cn.calnolor.walkday.bean;

public class PhoneCodeBean extends Bean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Not Serializable, though PhoneCodeBean is through Bean, so Java serialization throws
     * NotSerializableException when data is set.
     */
    public static class DataBean {

        private String requestId;
        /**
         * result is an int, separate from the inherited status and code on the outer object.
         */
        private int result;
        private String verification_key;
        private String smsMsg;

        public String getRequestId() {
            return requestId;
        }

        public int getResult() {
            return result;
        }

        public String getSmsMsg() {
            return smsMsg;
        }

        public String getVerification_key() {
            return verification_key;
        }

        public void setRequestId(String requestId) {
            this.requestId = requestId;
        }

        public void setResult(int result) {
            this.result = result;
        }

        public void setSmsMsg(String smsMsg) {
            this.smsMsg = smsMsg;
        }

        public void setVerification_key(String verification_key) {
            this.verification_key = verification_key;
        }
    }
}
