package com.obvetro.meitubao.utils;

/**
 * MeituApi的基类：HttpHelper的HTTP请求（getRequest / post / postJson / parseResponse /
 * buildErrorMessage），另有两个调用处使用的名称
 */
public class BaseApi extends HttpHelper {

    public String get(String path, String charset, boolean retry) {
        return getRequest(path, charset, retry);
    }

    public String getErrorMessage(Exception e, String prefixMsg) {
        return buildErrorMessage(e, prefixMsg);
    }
}
