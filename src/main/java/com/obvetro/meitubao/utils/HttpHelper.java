/*
 * Sends blocking HTTP GET and JSON POST requests with HttpURLConnection and returns the reply body
 * as a string. Failures come back as a JSON string with resultCode "-1" and a reason built by
 * buildErrorMessage. Both calls attach the signed-in user's id and label: GET adds them as query
 * parameters and POST adds them as JSON fields. Before connecting, GET checks connectivity and,
 * for a well-formed host name, runs a DNS lookup capped at one second on a separate thread through
 * DnsLookupTask. parseResponse turns a reply into a JSONObject and raises AppException unless its
 * code or resultCode is "0".
 */
package com.obvetro.meitubao.utils;

import android.text.TextUtils;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {

    /**
     * 发送GET请求
     *
     * @param path    请求地址
     * @param charset 编码
     */
    public String getRequest(String path, String charset, boolean retry) {
        /** 上传用户的 userId和label */
        String userId = null, label = null;
        // Any exception here, such as there being no current user, leaves userId and label null,
        // so the URL is sent unchanged.
        try {
            userId = UserSessionManager.getCurrentUser().getId();
            label = UserSessionManager.getCurrentUser().getLabel();
        } catch (Exception e) {
            // 未登录时不附加用户参数
        }


        // Both values must be non-empty. The separator is & when the path already has a query and
        // ? otherwise, so /list?page=2 becomes /list?page=2&userId=...&label=...
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(label)) {
            if (path.contains("?")) {
                path += "&";
            } else {
                path += "?";
            }
            try {
                // URLEncoder with UTF-8 escapes spaces as + and reserved characters as %XX. An
                // encoding failure returns error JSON instead of sending the request.
                path += "userId=" + URLEncoder.encode(userId, "UTF-8") + "&label=" + URLEncoder.encode(label, "UTF-8");
            } catch (Exception e) {
                return buildErrorJson(e, "");
            }
        }

        String host = TextUtil.extractDomain(path);
        // A network type of 0 is treated as offline, and the request is abandoned with the
        // localized no-network message.
        int networkType = NetworkUtil.getNetworkType();
        if (networkType == 0) {
            return buildErrorJson(null, AppTu.getContext().getString(R.string.connect_no_net));
        }
        if (!TextUtils.isEmpty(host)) {
            /**检查是否有效域名*/
            boolean okHost = TextUtil.matchesRegex("([a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z0-9]{1,6}", host);
            // A host that does not resolve within a second fails at once with an
            // UnknownHostException message instead of waiting on the 40 s connect timeout.
            if (okHost && networkType != 0 && !isResolvableHost(host)) {
                return buildErrorJson(new UnknownHostException(), "");
            }
        }

        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
            // Connecting may take up to 40 s, and each read may then wait up to 30 s.
            conn.setConnectTimeout(40 * 1000);
            conn.setReadTimeout(30 * 1000);//读取超时 单位毫秒
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            conn.setRequestProperty("Charset", charset);
            // getResponseCode sends the request. Any code other than 200, including other 2xx
            // codes, becomes error JSON with a reason such as responseCode:404.
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len;
                    // Copies the body in 1 KB chunks until read returns -1 at the end of the
                    // stream.
                    while (-1 != (len = is.read(buffer))) {
                        baos.write(buffer, 0, len);
                        baos.flush();
                    }
                    // The body is decoded as UTF-8 whatever charset was passed; that argument is
                    // used only as a request header here.
                    return baos.toString("utf-8");
                } finally {
                    // This runs whether the loop returns or throws, so the stream and connection
                    // are released. A read exception is then caught below and turned into error
                    // JSON.
                    is.close();
                    conn.disconnect();
                }
            } else {
                return buildErrorJson(null, "responseCode:" + responseCode);
            }
        } catch (Exception e) {
            return buildErrorJson(e, "");
        }

    }

    /**
     * Same as postJson with a 30 s timeout.
     */
    public String post(String url, String postString, Map<String, String> headerProperties, String charset) {
        return postJson(url, postString, headerProperties, charset, 30 * 1000);
    }

    /**
     * The timeout value serves as both the connect timeout and the read timeout.
     */
    public String postJson(String url, String postString, Map<String, String> headerProperties, String charset, int readTimeoutMillis) {
        // When a user is signed in, postString is parsed as JSON. It gets userId only if that
        // field is absent or empty, and the label is always written under the key lable. For
        // example, {"a":1} becomes {"a":1,"userId":"u","lable":"l"}.
        if (UserSessionManager.getCurrentUser() != null) {
            String userId = UserSessionManager.getCurrentUser().getId();
            String label = UserSessionManager.getCurrentUser().getLabel();
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(label)) {
                try {
                    // A body that is not a JSON object throws here and is sent unchanged.
                    JSONObject addDeviceJo = new JSONObject(postString);
                    if (TextUtils.isEmpty(addDeviceJo.optString("userId"))) {
                        addDeviceJo.put("userId", userId);
                    }
                    addDeviceJo.put("lable", label);
                    postString = addDeviceJo.toString();
                } catch (Exception e) {
                    // 请求体不是JSON时原样发送
                }
            }
        }


        // These are process-wide system properties, set again on every POST and visible to all
        // later code in the process.
        System.setProperty("http.keepAlive", "false");
        System.setProperty("sun.net.http.allowRestrictedHeaders", "true");

        if (NetworkUtil.getNetworkType() == 0) {
            return buildErrorJson(null, AppTu.getContext().getString(R.string.connect_no_net));
        }
        try {
            URL requestUrl = new URL(url);
            HttpURLConnection conn =
                    (HttpURLConnection) requestUrl.openConnection();
            conn.setConnectTimeout(readTimeoutMillis);
            conn.setReadTimeout(readTimeoutMillis);
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0;Windows NT 5.1; SV1)");
            conn.setRequestProperty("Content-Type", "application/json");
            // getBytes() uses the platform default charset, which is UTF-8 on Android. Length
            // therefore counts bytes, not characters, so "é" counts as 2.
            conn.setRequestProperty("Content-Length", TextUtils.isEmpty(postString) ? "0" : String.valueOf(postString.getBytes().length));
            conn.setRequestProperty("Charset", charset);

            // Caller headers are applied after the defaults, so a caller header with the same name
            // replaces the default value.
            if (headerProperties != null) {
                Iterator<Map.Entry<String, String>> itr = headerProperties.entrySet().iterator();
                while (itr.hasNext()) {
                    Map.Entry<String, String> entry = itr.next();
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            // Request properties can only be read before the connection is made, which is why this
            // log comes before getOutputStream.
            DebugLog.info("RequestProperties::" + url + "," + conn.getRequestProperties());
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // getOutputStream opens the connection, so every setRequestProperty call must come
            // before it. An empty body still opens the stream and writes nothing.
            OutputStream os = conn.getOutputStream();
            PrintWriter out = new PrintWriter(os);
            if (!TextUtils.isEmpty(postString)) {
                out.print(postString);
            }
            out.flush();
            out.close();
            os.close();

            int httpResponseCode = conn.getResponseCode();
            // Both 200 and 201 count as success.
            if (httpResponseCode == HttpURLConnection.HTTP_OK || httpResponseCode == HttpURLConnection.HTTP_CREATED) {

                // Unlike GET, this decodes the reply with the charset argument. readLine strips
                // line breaks and blank lines are skipped, so a multi-line body is joined into one
                // line.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), charset));
                try {
                    String line;
                    String result = null;
                    StringBuffer str = new StringBuffer("");
                    while ((line = reader.readLine()) != null) {
                        if (line.trim().length() > 0) {
                            str.append(line);
                        }
                    }
                    result = str.toString();
                    // An empty body is still returned as an empty string rather than error JSON,
                    // and parseResponse then rejects it as "empty result".
                    if (TextUtils.isEmpty(result)) {
                        DebugLog.info("empty callback:" + url);
                    }
                    // Closing here and setting the reader to null stops the finally block from
                    // closing it a second time. The finally block still closes it if reading
                    // throws.
                    reader.close();
                    reader = null;
                    return result;
                } finally {
                    if (reader != null) {
                        reader.close();
                    }
                    conn.disconnect();
                }
            } else {
                DebugLog.info("responseCode:" + httpResponseCode + "," + url + "," + postString);
                return buildErrorJson(null, "responseCode:" + httpResponseCode);
            }
        } catch (Exception e) {
            DebugLog.error("异常信息=" + e.getMessage() + "," + url + "," + postString);
            return buildErrorJson(e, "");
        }
    }


    /**
     * The status is taken from code, or from resultCode when code is empty, and only "0" passes.
     * The message comes from reason, then msg, then "code:<code>". For example,
     * {"resultCode":"-1","reason":"x"} produced by buildErrorJson raises AppException("x"), and
     * JSON with neither field raises "code:".
     */
    public JSONObject parseResponse(String responstring) throws AppException {
        try {
            if (TextUtils.isEmpty(responstring)) {
                throw new AppException("empty result");
            }
            JSONObject jsonObject = new JSONObject(responstring);
            String code = TextUtil.optStringOrEmpty(jsonObject, "code");
            if (TextUtils.isEmpty(code)) {
                code = TextUtil.optStringOrEmpty(jsonObject, "resultCode");
            }
            if (!code.equals("0")) {
                String error = TextUtil.optStringOrEmpty(jsonObject, "reason");
                if (TextUtils.isEmpty(error)) {
                    error = TextUtil.optStringOrEmpty(jsonObject, "msg");
                }
                if (TextUtils.isEmpty(error)) {
                    error = "code:" + code;
                }
                if (TextUtils.isEmpty(error)) {
                    error = responstring;
                }
                throw new AppException(error);
            }
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure, including the AppException thrown above, is rethrown through
            // buildErrorMessage. That method returns an AppException's message unchanged, so the
            // reason text survives, while a parse error becomes text such as JSONException(...).
            throw new AppException(buildErrorMessage(e, null));
        }
    }

    /**
     * Produces {"reason":msg,"resultCode":"-1"}, the form that parseResponse reads back as a
     * failure. It returns an empty string only if building the JSON throws.
     */
    public String buildErrorJson(Exception e, String prefixMsg) {
        String errorMsg = buildErrorMessage(e, prefixMsg);
        JSONObject json = null;
        String jsonstr = "";
        try {
            json = new JSONObject();
            json.put("reason", errorMsg);
            json.put("resultCode", "-1");
            jsonstr = json.toString();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return jsonstr;
    }


    public String getErrorMessage(Exception e, String prefixMsg) {
        return buildErrorMessage(e, prefixMsg);
    }

    /**
     * With no exception, the prefix is returned, or an empty string if none was given. For an
     * AppException only its message is returned, and prefixMsg is not used whenever an exception
     * is passed.
     */
    public String buildErrorMessage(Exception e, String prefixMsg) {
        String restString = "";

        // in case prefix empty
        if (TextUtils.isEmpty(prefixMsg)) {
            prefixMsg = "";
        }
        if (e != null) {
            if (e instanceof AppException) {
                return e.getMessage();
            } else {
                restString = e.getMessage();
                StackTraceElement[] stes = Thread.currentThread().getStackTrace();
                // stes[4] is a frame a fixed depth up the current call stack, so the reported
                // location depends on the chain of calls that led here.
                if (stes != null && stes.length > 4) {
                    // skip self call
                    try {
                        // The frame is shown as simple class name, method and line, for example
                        // (HttpHelper.getRequest:153): timed out. If formatting fails, the bare
                        // message is used instead.
                        restString = "(" + stes[4].getClassName().substring(stes[4].getClassName().lastIndexOf(".") + 1) + "." + stes[4].getMethodName() + ":" + stes[4].getLineNumber() + "): " + e.getMessage();
                    } catch (Exception e2) {
                        restString = e.getMessage();
                    }
                }

                // A null message becomes an empty string, so the result reads, for example,
                // UnknownHostException(), after removeUrls strips URLs from the text.
                if (TextUtils.isEmpty(restString)) {
                    restString = "";
                }
                restString = TextUtil.removeUrls(restString);

                String errorMsg = e.getClass().getSimpleName() + "(" + restString + ")";
                String exceptionInfo = AppTu.getContext().getString(R.string.net_abnormal);
                // errorMsg always holds at least the class name and the parentheses, so it is the
                // value returned.
                if (!TextUtils.isEmpty(errorMsg)) {
                    return errorMsg;
                }
                return exceptionInfo;
            }
        }

        return prefixMsg;
    }

    /**
     * 检测主机地址是否可以在1秒内解析
     *
     * @param url 主机名
     * @return 能解析出地址时为true
     */
    public final boolean isResolvableHost(String url) {
        // The result is true only when the lookup thread has stored an address by the time the
        // one-second wait ends.
        boolean returnflag = false;
        try {
            if (TextUtils.isEmpty(url))
                return false;
            DnsLookupTask lookupTask = new DnsLookupTask(url);
            Thread lookupThread = new Thread(lookupTask);
            lookupThread.start();
            // join waits at most 1000 ms. If the lookup is still running, getAddress returns null,
            // the host counts as unresolvable, and the thread carries on in the background.
            lookupThread.join(1000);
            InetAddress address = lookupTask.getAddress();
            if (address != null)
                returnflag = true;
        } catch (Exception e) {
            returnflag = false;
        }
        return returnflag;
    }

    /**
     * Holds the result of one InetAddress.getByName call. address stays null when the host is
     * empty or the lookup fails. As an inner class, each instance is tied to a HttpHelper
     * instance.
     */
    public class DnsLookupTask implements Runnable {
        public InetAddress address;
        public String host;

        public DnsLookupTask(String host) {
            this.host = host;
        }

        public synchronized InetAddress getAddress() {
            return address;
        }

        @Override
        public void run() {
            try {
                if (!TextUtils.isEmpty(host)) {
                    address = InetAddress.getByName(host);
                }
            } catch (UnknownHostException e) {
                DebugLog.error("DNS解析失败: " + e.getMessage());
                address = null;
            } catch (Exception e) {
                DebugLog.error("DNS解析出现未知异常: " + e.getMessage());
                address = null;
            }
        }
    }
}
