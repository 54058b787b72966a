/*
 * Response that adds a groupNum count and a list of DataBean rows to Bean's status fields. Each
 * row mixes group-level fields, named with a group_ prefix, with message-level fields such as
 * content, nickname and redCash, so one flat row type carries both. GroupBean is Serializable
 * through Bean, but its DataBean does not implement Serializable.
 */
package cn.calnolor.walkday.bean;

import java.util.List;

public class GroupBean extends Bean{

    /**
     * groupNum is stored separately from the list, so it need not equal data.size(); nothing here
     * keeps the two in step.
     */
    private int groupNum;
    /**
     * Null until setData runs or a mapper fills it; Java serialization of this object throws
     * NotSerializableException once it reaches any DataBean in the list.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public int getGroupNum() {
        return groupNum;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public void setGroupNum(int groupNum) {
        this.groupNum = groupNum;
    }

    public static class DataBean {

        /**
         * id and group_id are separate ints; a row carries both, and nothing here requires them to
         * match.
         */
        private int id;
        private String group_name;
        private String group_icon;
        private String group_thumb_msg;
        private int group_status;
        /**
         * type is a String and which is an int; neither is checked against any fixed set of values
         * here.
         */
        private String type;
        private int which;

        /**
         * redCash is a double, unlike the int and String fields around it, so it can hold
         * fractional amounts.
         */
        private double redCash;
        private String content;
        private String redInfo;
        private String nickname;
        private String portrait;
        /**
         * chat_position is a String, not a number, so any position logic must parse it first.
         */
        private String chat_position;
        private String red_cover;
        /**
         * sort is an int here but a String in MainGoldBean.DataBean and QdBean.DataBean.
         */
        private int sort;
        /**
         * isGet is camel case and belongs to the row, while Bean has its own is_get on the outer
         * object; the two are distinct fields.
         */
        private int isGet;
        private int msgTotalCount;
        private int group_id;

        public String getChat_position() {
            return chat_position;
        }

        public String getContent() {
            return content;
        }

        public String getGroup_icon() {
            return group_icon;
        }

        public int getGroup_id() {
            return group_id;
        }

        public String getGroup_name() {
            return group_name;
        }

        public int getGroup_status() {
            return group_status;
        }

        public String getGroup_thumb_msg() {
            return group_thumb_msg;
        }

        public int getId() {
            return id;
        }

        public int getIsGet() {
            return isGet;
        }

        public int getMsgTotalCount() {
            return msgTotalCount;
        }

        public String getNickname() {
            return nickname;
        }

        public String getPortrait() {
            return portrait;
        }

        public double getRedCash() {
            return redCash;
        }

        public String getRedInfo() {
            return redInfo;
        }

        public String getRed_cover() {
            return red_cover;
        }

        public int getSort() {
            return sort;
        }

        public String getType() {
            return type;
        }

        public int getWhich() {
            return which;
        }

        public void setChat_position(String chat_position) {
            this.chat_position = chat_position;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setGroup_icon(String group_icon) {
            this.group_icon = group_icon;
        }

        public void setGroup_id(int group_id) {
            this.group_id = group_id;
        }

        public void setGroup_name(String group_name) {
            this.group_name = group_name;
        }

        public void setGroup_status(int group_status) {
            this.group_status = group_status;
        }

        public void setGroup_thumb_msg(String group_thumb_msg) {
            this.group_thumb_msg = group_thumb_msg;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIsGet(int isGet) {
            this.isGet = isGet;
        }

        public void setMsgTotalCount(int msgTotalCount) {
            this.msgTotalCount = msgTotalCount;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setPortrait(String portrait) {
            this.portrait = portrait;
        }

        public void setRedCash(double redCash) {
            this.redCash = redCash;
        }

        public void setRedInfo(String redInfo) {
            this.redInfo = redInfo;
        }

        public void setRed_cover(String red_cover) {
            this.red_cover = red_cover;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setWhich(int which) {
            this.which = which;
        }

    }
}
