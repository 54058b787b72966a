/*
 * Response whose list holds MainFourBean.DataBean rows rather than the DataBean class nested here;
 * the nested class has only a subset of those rows' fields and lacks img_src and status.
 */
package cn.calnolor.walkday.bean;

import java.util.List;

public class H5AllBean extends Bean{
    /**
     * Elements are MainFourBean.DataBean, so they bring that class's toString and its img_src and
     * status fields.
     */
    private List<MainFourBean.DataBean> data;

    public List<MainFourBean.DataBean> getData() {
        return data;
    }

    public void setData(List<MainFourBean.DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String activity_name;  //名称
        private String h5_url;        //地址
        private int id;    //id
        /**
         * Held as a String, so the count must be parsed before any arithmetic.
         */
        private String uv; //访问量

        public String getActivity_name() {
            return activity_name;
        }

        public String getH5_url() {
            return h5_url;
        }

        public int getId() {
            return id;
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

        public void setUv(String uv) {
            this.uv = uv;
        }
    }
}
