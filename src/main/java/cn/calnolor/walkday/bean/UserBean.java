/*
 * Holds the user in data: id, phone and head image address, all as strings with getters and
 * setters. data stays null until set.
 */
package cn.calnolor.walkday.bean;

/**
 * The logged-in user.
 */
public class UserBean extends Bean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * A String, unlike the int ids of the product and tier rows.
         */
        private String id;
        private String phone;
        private String headimgurl;

        public String getId() {
            return id;
        }

        public String getPhone() {
            return phone;
        }

        public String getHeadimgurl() {
            return headimgurl;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setHeadimgurl(String headimgurl) {
            this.headimgurl = headimgurl;
        }
    }
}
