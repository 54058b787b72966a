package cn.calnolor.walkday.bean;

/**
 * Answer of the WeChat official-account image request.
 */
public class GZHBean extends Bean {
}
