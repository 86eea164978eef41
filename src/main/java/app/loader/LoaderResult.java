/*
 * A new instance has status 0; ApiLoader sets it to 2 before any call runs.
 */
package app.loader;

import java.util.HashMap;

/**
 * 异步加载结果：params 为请求参数，status 1 = 成功，2 = 失败
 */
public class LoaderResult {

    public HashMap<String, Object> params;

    public int status;

    public Object data;

    public String errorMessage;

    public LoaderResult() {
    }
}
