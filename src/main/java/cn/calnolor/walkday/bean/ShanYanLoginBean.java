package cn.calnolor.walkday.bean;

/**
 * Login answer: the token to send with later requests.
 */
public class ShanYanLoginBean extends Bean {

    /**
     * Filled from the "token" key; null when the answer has none.
     */
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
