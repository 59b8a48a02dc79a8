/*
 * Holder for one stored message: ConnectionManager.store fills it from a received JSON object, and
 * MessageDao writes it.
 */
package com.obvetro.meitubao.connect.info;

/**
 * One message, as the "message" table stores it. id is the local row id, messageId the server's;
 * read is 1 once opened.
 */
public class MessageInfo {
    public int id;
    /**
     * Read from the JSON key messageId, or from id when messageId is missing; store drops a
     * message whose messageId is already in the table.
     */
    public int messageId;
    /**
     * Set to 0 when a message arrives from the connection.
     */
    public int read;
    public int type;
    /**
     * Kept as the text that arrived in the JSON.
     */
    public String userId;
    public String content;
    public String extras;
    /**
     * Milliseconds; store falls back to the current time when the JSON has no createTime.
     */
    public long createTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
