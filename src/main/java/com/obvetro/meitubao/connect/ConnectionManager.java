package com.obvetro.meitubao.connect;

import android.os.Handler;
import android.os.Looper;

import com.obvetro.meitubao.Infos.User;
import com.obvetro.meitubao.connect.info.MessageInfo;
import com.obvetro.meitubao.database.MessageDao;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.networkutil.SessionState;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息长连接
 * <p>
 * Connects to the message server that the remote config's MESSAGE_URL names (host:port, in the
 * TUQU_IP row) at ws://host:port/Message/{userId}/; before that config has arrived there is no
 * address to connect to. Each text frame is one message object, or
 * an array of them, with the keys messageId, type, userId, content, extras and createTime. A
 * message not stored yet goes into the "message" table (unread), then every registered listener is
 * told on the main thread.
 */
public class ConnectionManager {

    public static ConnectionManager instance;

    public final List<MessageListener> listeners = new ArrayList<>();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public WebSocketClient client;

    public static synchronized ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    public synchronized void addListener(MessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(MessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells every listener, on the main thread, that messages and the user may have changed.
     */
    public void notifyListeners() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<MessageListener> copy;
                synchronized (ConnectionManager.this) {
                    copy = new ArrayList<>(listeners);
                }
                for (MessageListener listener : copy) {
                    listener.onMessageReceived();
                    listener.onUserUpdated();
                }
            }
        });
    }

    /**
     * Opens the connection for the current user; does nothing while one is open or without a user.
     */
    public synchronized void connect() {
        if (client != null && client.isOpen()) {
            return;
        }
        User user = UserSessionManager.getCurrentUser();
        if (user == null || user.getId() == null) {
            return;
        }
        String serverRow = SessionState.sessionCache.get("TUQU_IP");
        if (serverRow == null) {
            return;
        }
        if (client != null) {
            client.close();
            client = null;
        }
        try {
            URI uri = URI.create("ws://" + new JSONObject(serverRow).getString("MESSAGE_URL") + "/Message/" + user.getId() + "/");
            client = new WebSocketClient(uri) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    DebugLog.info("消息连接已建立");
                }

                @Override
                public void onMessage(String text) {
                    receive(text);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    DebugLog.info("消息连接关闭: " + reason);
                }

                @Override
                public void onError(Exception ex) {
                    DebugLog.error("消息连接异常: " + ex.getMessage());
                }
            };
            client.connect();
        } catch (Exception e) {
            DebugLog.error("消息连接失败: " + e.getMessage());
        }
    }

    public synchronized void disconnect() {
        if (client != null) {
            client.close();
            client = null;
        }
    }

    /**
     * Stores the messages of one frame and notifies the listeners when any was new.
     *
     * @return how many messages were new
     */
    public int receive(String text) {
        int added = 0;
        try {
            Object json = text.trim().startsWith("[") ? new JSONArray(text) : new JSONObject(text);
            if (json instanceof JSONArray) {
                JSONArray array = (JSONArray) json;
                for (int i = 0; i < array.length(); i++) {
                    added += store(array.getJSONObject(i));
                }
            } else {
                added += store((JSONObject) json);
            }
        } catch (JSONException e) {
            DebugLog.error("消息格式错误: " + text);
        }
        if (added > 0) {
            notifyListeners();
        }
        return added;
    }

    public int store(JSONObject object) {
        int messageId = object.optInt("messageId", object.optInt("id"));
        if (MessageDao.getInstance().getMessageByMessageId(messageId) != null) {
            return 0;
        }
        MessageInfo message = new MessageInfo();
        message.setMessageId(messageId);
        message.setType(object.optInt("type"));
        message.setUserId(object.optString("userId"));
        message.setContent(object.optString("content"));
        message.setExtras(object.optString("extras"));
        message.setCreateTime(object.optLong("createTime", System.currentTimeMillis()));
        message.setRead(0);
        return MessageDao.getInstance().insert(message) >= 0 ? 1 : 0;
    }
}
