/*
 * A plain holder; its fields stay 0 and null until a caller sets them.
 */
package app.loader;

/**
 * 网络请求结果：HTTP 状态码、响应体与错误信息
 */
public class HttpResult {

    public int code;

    public String body;

    public String message;
}
