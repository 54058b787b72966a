/*
 * Common response fields (status, msg, is_get, cash and code) with accessors; many response
 * classes here extend it, so they inherit these fields and Serializable.
 */
package cn.calnolor.walkday.bean;

import java.io.Serializable;

public class Bean implements Serializable {
    public int status;  //状态码
    public String msg;  //返回消息
    public int is_get;
    public double cash;
    /**
     * code has no getter or setter, unlike the other four fields, so it is read and written only
     * as a public field.
     */
    public int code;

    public double getCash() {
        return cash;
    }

    public int getIs_get() {
        return is_get;
    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }

    public void setCash(double cash) {
        this.cash = cash;
    }

    public void setIs_get(int is_get) {
        this.is_get = is_get;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
