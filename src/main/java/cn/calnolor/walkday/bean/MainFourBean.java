/*
 * Response with a list of DataBean rows, each holding an image source, a page URL, a name, a
 * status and a uv string; H5AllBean reuses this row type for its own list.
 */
package cn.calnolor.walkday.bean;

import java.util.List;

/**
 *  相当于H5的地址
 */
public class MainFourBean extends Bean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Prints data through List.toString, which calls each DataBean's toString, plus the inherited
     * msg and status; is_get, cash and code are left out, and a null list prints as data=null.
     */
    @Override
    public String toString() {
        return "MainFourBean{" +
                "data=" + data +
                ", msg='" + msg + '\'' +
                ", status=" + status +
                '}';
    }

    public static class DataBean {

        private int id;
        private String img_src;
        private String h5_url;
        private String activity_name;
        /**
         * status here is the row's own field, separate from the inherited Bean.status that the
         * outer toString prints.
         */
        private int status;
        private String uv;

        public String getActivity_name() {
            return activity_name;
        }

        public String getH5_url() {
            return h5_url;
        }

        public int getId() {
            return id;
        }

        public String getImg_src() {
            return img_src;
        }

        public int getStatus() {
            return status;
        }

        public String getUv() {
            return uv;
        }

        public void setActivity_name(String activity_name) {
            this.activity_name = activity_name;
        }

        public void setH5_url(String h5_url) {
            this.h5_url = h5_url;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setImg_src(String img_src) {
            this.img_src = img_src;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setUv(String uv) {
            this.uv = uv;
        }

        /**
         * String fields print inside single quotes, so a null one shows as 'null'; numbers print
         * bare.
         */
        @Override
        public String toString() {
            return "DataBean{" +
                    "id=" + id +
                    ", img_src='" + img_src + '\'' +
                    ", h5_url='" + h5_url + '\'' +
                    ", activity_name='" + activity_name + '\'' +
                    ", status=" + status +
                    ", uv='" + uv + '\'' +
                    '}';
        }
    }
}
