/*
 * Sends a chat prompt to a server as a JSON POST on a pool thread and hands every result to a
 * ResultCallback on the main thread. Both request methods first check the network type, then build
 * a body with a timestamp, an MD5 token, a character and the prompt, and read the reply line by
 * line as JSON objects. requestStream posts each non-empty "content" as its own SUCCESS and then a
 * FINISH, while requestText joins them into one SUCCESS. No network, a status other than 200 or
 * 201, or any exception gives a FAIL instead. stop() sets a flag shared with the streaming read
 * loop, and requestStream clears it at the start of each call.
 */
package com.obvetro.meitubao.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import org.json.JSONObject;

public class AiChatClient {
    /**
     * Shared instance, created lazily by getInstance on first use.
     */
    public static AiChatClient instance;

    /**
     * Returns the same object on every call after the first, so the stopped flag and handler are
     * shared by all callers.
     */
    public static AiChatClient getInstance() {
        if (instance == null)
            instance = new AiChatClient();
        return instance;
    }

    /**
     * SUCCESS carries reply text in response, FAIL carries a reason in msg with an empty response,
     * and FINISH has both empty and marks the end of a stream.
     */
    public enum ResultType {
        RESULT_TYPE_SUCCESS,
        RESULT_TYPE_FAIL,
        RESULT_TYPE_FINISH;

        ResultType() {
        }

        /**
         * Builds a new array on each call with the three constants in declaration order.
         */
        public static ResultType[] all() {
            return new ResultType[]{
                    RESULT_TYPE_SUCCESS,
                    RESULT_TYPE_FAIL,
                    RESULT_TYPE_FINISH
            };
        }
    }

    /**
     * Every call to onResult is posted through mainHandler, so it runs on the main looper thread.
     */
    public interface ResultCallback {
        void onResult(ResultType type, String response, String msg);
    }

    /**
     * Used to wait 0 to 199 ms before each streamed chunk is posted.
     */
    public Random random = new Random();
    /**
     * Read by the requestStream loop on a pool thread and written by requestStream and stop().
     */
    public boolean stopped = false;
    /**
     * Bound to the main looper so that runnables posted from pool threads run on the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The question is sent as "prompt" and roleName as "character". The callback gets zero or more
     * SUCCESS chunks followed by FINISH, or a FAIL, possibly after some chunks.
     */
    public void requestStream(final String question, final String roleName, final ResultCallback callback) {
        // Cleared before the task is queued, so a stop() made after this call returns still ends
        // the new stream.
        stopped = false;
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A network type of 0 ends the request at once with a FAIL callback carrying a
                // fixed network message, and no connection is opened.
                if (NetworkUtil.getNetworkType() == 0) {
                    android.os.Handler handler = AiChatClient.this.mainHandler;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(ResultType.RESULT_TYPE_FAIL, "",
                                    "网络不佳");
                        }
                    });
                } else {
                    try {
                        long timestamp = System.currentTimeMillis();
                        // The token is the MD5 of the millisecond timestamp followed by a fixed
                        // suffix, and the same timestamp goes into the body next to it.
                        String token = Md5Utils.getStringMd5(timestamp + "YOUR_TOKEN_SALT");
                        JSONObject jsonParam = new JSONObject();
                        jsonParam.put("timestamp", timestamp);
                        jsonParam.put("token", token);
                        jsonParam.put("character", roleName);
                        jsonParam.put("prompt", question);
                        String param = jsonParam.toString();
                        // Both request methods post to this same path under analyseServerUrl.
                        String url = MeituApi.analyseServerUrl + "ChatBotStream/";
                        OutputStream outputStream = null;
                        PrintWriter out = null;
                        // 1.创建请求链接
                        System.setProperty("http.keepAlive", "false");
                        // System properties are JVM-wide, so setting them here affects other HTTP
                        // connections in the process as well.
                        System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
                        DebugLog.info("请求地址" + url);
                        URL realUrl = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
                        // 2.设置请求头信息
                        // 设置连接超时
                        //限制连接超时的毫秒
                        conn.setConnectTimeout(20000);
                        // 设置读取主机数据超时
                        //限制读取数据超时的毫秒
                        conn.setReadTimeout(20000);
                        conn.setRequestProperty("accept", "*/*");
                        conn.setRequestProperty("connection", "Keep-Alive");
                        conn.setRequestProperty("user-agent",
                                "Mozilla/4.0 (compatible; MSIE 6.0;Windows NT 5.1; SV1)");
                        conn.setRequestProperty("Content-Type", "application/json");
                        // The length is the byte count of param in the default charset, which on
                        // Android is UTF-8, so a two-character Chinese prompt adds 6 bytes, not 2.
                        conn.setRequestProperty("Content-Length", TextUtils.isEmpty(param) ? "0" : String.valueOf(param.getBytes().length));
                        conn.setRequestProperty("Charset", "utf-8");
                        // 3.请求参数配置
                        // 在Android中默认是true
                        //默认doinput为true所以可以不写
                        //设置是否向httpURLConnection输入,默认为true
                        //用于指示应用程序是否从URL连接读取数据，其默认值为true，始终从URL连接中读取数据
                        conn.setDoInput(true);
                        //设置是否向httpURLConnection写入数据以进行输出
                        //用于指示应用程序是否要将数据写入URL连接，其默认值为false，不会将数据写入URL连接
                        conn.setDoOutput(true);
                        //默认是GET方式
                        conn.setRequestMethod("POST");
                        // 4.开始连接请求
                        //返回一个输出流，写入的数据会传递到服务器
                        outputStream = conn.getOutputStream();
                        // PrintWriter also encodes in the default charset, so the bytes written
                        // match the Content-Length declared above.
                        out = new PrintWriter(outputStream);
                        // 获取请求参数
                        if (!TextUtils.isEmpty(param)) {
                            //把JSON请求参数写入输出流中
                            out.print(param);
                        }
                        // flush输出流的缓冲
                        //请求的数据会立即发送到服务器
                        out.flush();
                        // 5.关闭io流
                        out.close();
                        // The body is flushed and closed before getResponseCode, which waits for
                        // the server's status line.
                        outputStream.close();
                        // 6.获取服务器返回的相应码
                        //调动此方法之后才能对数据服务端响应数据
                        int code = conn.getResponseCode();
                        // 7.请求成功通过输入流获取服务区响应的信息
                        if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_CREATED) {
                            //获取输入流数据
                            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                            // The finally closes the reader and disconnects even when reading
                            // throws. The exception still reaches the outer catch and becomes a
                            // FAIL.
                            try {
                            String content = "";
                            //循环读取
                            while ((content = in.readLine()) != null) {
                                // The flag is checked once per line after readLine returns, so a
                                // stop takes effect only when the next line arrives. FINISH is
                                // still posted after the break.
                                if (stopped) {
                                    break;
                                }
                                // Blank lines between JSON objects are skipped.
                                if (content.trim().length() > 0) {
                                    try {
                                        // Each non-blank line must be a complete JSON object; a
                                        // line that fails to parse is dropped by the empty catch
                                        // and the loop goes on.
                                        JSONObject object = new JSONObject(content.trim());
                                        // optBoolean gives false when "status" is missing, so such
                                        // lines are ignored like lines with a false status.
                                        if (object.optBoolean("status")) {
                                            final String reply = object.optString("content");
                                            if (!TextUtils.isEmpty(reply)) {
                                                try {
                                                    // The pause also holds up reading, so chunks reach
                                                    // the callback no faster than the random delay
                                                    // allows.
                                                    Thread.sleep(random.nextInt(200));
                                                } catch (Exception e) {
                                                }
                                                // reply is a new final local for each line, so each
                                                // posted runnable delivers its own chunk in the
                                                // order read.
                                                mainHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        callback.onResult(ResultType.RESULT_TYPE_SUCCESS, reply, "");
                                                    }
                                                });
                                            }
                                        }
                                    } catch (Exception ex) {

                                    }
                                }
                            }
                            // Posted when the loop ends normally or through stop. If readLine
                            // throws, for example on the 20000 ms read timeout, the callback gets
                            // FAIL instead and no FINISH.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(ResultType.RESULT_TYPE_FINISH, "", "");
                                }
                            });
                            } finally {
                            //关闭流
                            in.close();
                            conn.disconnect();
                            }
                        } else {
                            // The log line includes the full body, token and prompt included.
                            DebugLog.info("responseCode:" + code + "," + url + "," + param);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // For a 500 response the message is "responseCode:500".
                                    callback.onResult(ResultType.RESULT_TYPE_FAIL, "", "responseCode:" + code);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        // Any exception in building the body, connecting or reading becomes a FAIL
                        // whose msg is the exception message, which may be null.
                        DebugLog.info("链接失败" + e.getMessage());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(ResultType.RESULT_TYPE_FAIL, "", e.getMessage());
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Sends the same kind of request with a fixed character value, ignores the stopped flag and
     * returns the whole reply in a single SUCCESS; no FINISH is posted.
     */
    public void requestText(final String question, final ResultCallback callback) {
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtil.getNetworkType() == 0) {
                    android.os.Handler handler = AiChatClient.this.mainHandler;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(ResultType.RESULT_TYPE_FAIL, "",
                                    "网络不佳");
                        }
                    });
                } else {
                    try {
                        long timestamp = System.currentTimeMillis();
                        String token = Md5Utils.getStringMd5(timestamp + "YOUR_TOKEN_SALT");
                        JSONObject jsonParam = new JSONObject();
                        jsonParam.put("timestamp", timestamp);
                        jsonParam.put("token", token);
                        // The character is this constant rather than a caller-supplied role.
                        jsonParam.put("character", "AI文案生成");
                        jsonParam.put("prompt", question);
                        String param = jsonParam.toString();
                        String url = MeituApi.analyseServerUrl + "ChatBotStream/";
                        OutputStream outputStream = null;
                        PrintWriter out = null;
                        // 1.创建请求链接
                        System.setProperty("http.keepAlive", "false");
                        System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
                        DebugLog.info("请求地址" + url);
                        URL realUrl = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
                        // 2.设置请求头信息
                        // 设置连接超时
                        //限制连接超时的毫秒
                        conn.setConnectTimeout(20000);
                        // 设置读取主机数据超时
                        //限制读取数据超时的毫秒
                        conn.setReadTimeout(20000);
                        conn.setRequestProperty("accept", "*/*");
                        conn.setRequestProperty("connection", "Keep-Alive");
                        conn.setRequestProperty("user-agent",
                                "Mozilla/4.0 (compatible; MSIE 6.0;Windows NT 5.1; SV1)");
                        conn.setRequestProperty("Content-Type", "application/json");
                        conn.setRequestProperty("Content-Length", TextUtils.isEmpty(param) ? "0" : String.valueOf(param.getBytes().length));
                        conn.setRequestProperty("Charset", "utf-8");
                        // 3.请求参数配置
                        // 在Android中默认是true
                        //默认doinput为true所以可以不写
                        //设置是否向httpURLConnection输入,默认为true
                        //用于指示应用程序是否从URL连接读取数据，其默认值为true，始终从URL连接中读取数据
                        conn.setDoInput(true);
                        //设置是否向httpURLConnection写入数据以进行输出
                        //用于指示应用程序是否要将数据写入URL连接，其默认值为false，不会将数据写入URL连接
                        conn.setDoOutput(true);
                        //默认是GET方式
                        conn.setRequestMethod("POST");
                        // 4.开始连接请求
                        //返回一个输出流，写入的数据会传递到服务器
                        outputStream = conn.getOutputStream();
                        out = new PrintWriter(outputStream);
                        // 获取请求参数
                        if (!TextUtils.isEmpty(param)) {
                            //把JSON请求参数写入输出流中
                            out.print(param);
                        }
                        // flush输出流的缓冲
                        //请求的数据会立即发送到服务器
                        out.flush();
                        // 5.关闭io流
                        out.close();
                        outputStream.close();
                        // 6.获取服务器返回的相应码
                        //调动此方法之后才能对数据服务端响应数据
                        int code = conn.getResponseCode();
                        // 7.请求成功通过输入流获取服务区响应的信息
                        if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_CREATED) {
                            //获取输入流数据
                            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                            String content = "";
                            // Chunks are appended in arrival order, so "Hel" and "lo" give
                            // "Hello".
                            StringBuffer stringBuffer = new StringBuffer();
                            //循环读取
                            while ((content = in.readLine()) != null) {
                                // Lines are filtered and parsed the same way as in requestStream;
                                // unparseable lines are skipped.
                                if (content.trim().length() > 0) {
                                    try {
                                        JSONObject object = new JSONObject(content.trim());
                                        if (object.optBoolean("status")) {
                                            String reply = object.optString("content");
                                            if (!TextUtils.isEmpty(reply))
                                                stringBuffer.append(reply);
                                        }
                                    } catch (Exception ex) {

                                    }
                                }
                            }
                            // SUCCESS is posted even when no line gave content, in which case
                            // response is an empty string.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(ResultType.RESULT_TYPE_SUCCESS, stringBuffer.toString(), "");
                                }
                            });
                            //关闭流
                            in.close();
                        } else {
                            // A non-200/201 status is logged and reported as FAIL the same way as
                            // in requestStream.
                            DebugLog.info("responseCode:" + code + "," + url + "," + param);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(ResultType.RESULT_TYPE_FAIL, "", "responseCode:" + code);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        // Here the failure is logged inside the posted runnable, so the log line
                        // is written on the main thread.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                DebugLog.info("链接失败" + e.getMessage());
                                callback.onResult(ResultType.RESULT_TYPE_FAIL, "", e.getMessage());
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Only the requestStream loop reads this flag. Because the instance is shared, it stops
     * whichever stream is being read, and the next requestStream clears it.
     */
    public void stop() {
        stopped = true;
    }
}
