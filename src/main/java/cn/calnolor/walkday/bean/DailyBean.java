/*
 * Adds days and isSign int fields to Bean's status fields, and is Serializable through Bean.
 */
package cn.calnolor.walkday.bean;

public class DailyBean extends Bean {
    private int days;
    private  int isSign;

    public int getDays() {
        return days;
    }

    public int getIsSign() {
        return isSign;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setIsSign(int isSign) {
        this.isSign = isSign;
    }
}
