/*
 * Holds the product list in data, with one DataBean per product carrying an int id and four text
 * fields. Each field has a getter and a setter, and data stays null until set.
 */
package cn.calnolor.walkday.bean;

import java.util.List;

/**
 * Own products: data holds one row per product.
 */
public class ProductBean extends Bean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * An int, so it is 0 when the field is missing.
         */
        private int id;
        /**
         * Kept as plain text; nothing here checks that it is a valid address.
         */
        private String url;
        private String title;
        private String img;
        private String introduce;

        public int getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public String getImg() {
            return img;
        }

        public String getIntroduce() {
            return introduce;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setIntroduce(String introduce) {
            this.introduce = introduce;
        }
    }
}
