/*
 * Stores and reads rows of the "message" table through one shared instance, which opens the
 * writable database on first use and keeps it in the database field. Writes turn a MessageInfo
 * into columns with toContentValues, and reads turn a cursor row back into one with
 * cursorToMessage. The read methods (hasUnreadMessages, getAllMessages, getMessageByMessageId) log
 * a failure to open the database and return an empty answer, while deletes, insert and update let
 * that failure propagate. insertPlaceholder writes through the database it is given, not the
 * cached one, and tells ConnectionManager's listeners when the insert succeeds.
 */
package com.obvetro.meitubao.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvetro.meitubao.connect.ConnectionManager;
import com.obvetro.meitubao.connect.ProtocolConstants;
import com.obvetro.meitubao.connect.info.MessageInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageDao {
    public AppDatabaseHelper helper;
    /**
     * Null until the first method that needs it opens it, then reused by every method except
     * insertPlaceholder.
     */
    public SQLiteDatabase database;

    public static MessageDao instance;

    public MessageDao() {
        helper = AppDatabaseHelper.getInstance();
    }

    /**
     * Creates the instance under a lock on the class, so concurrent first calls all get the same
     * object.
     */
    public static MessageDao getInstance() {
        synchronized (MessageDao.class) {
            if (instance == null) {
                instance = new MessageDao();
            }
            return instance;
        }
    }

    public void deleteOtherTypeMessages() {
        if(database == null){
            database = helper.getWritableDatabase();
        }
        // Keeps only rows whose _type equals ProtocolConstants.TYPE_NONE; the value is bound as a
        // string argument.
        database.delete("message", "_type!=?", new String[]{"" + ProtocolConstants.TYPE_NONE});
    }

    /**
     * Reads the current row by column name. If any read throws, for example because a column is
     * missing from the cursor, the exception is dropped and null is returned; callers skip null
     * results.
     */
    @SuppressLint("Range")
    public final MessageInfo cursorToMessage(Cursor cursor) {
        try {
            // 生成MessageInfo对象并把数据读取进去
            MessageInfo messageInfo = new MessageInfo();
            messageInfo.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            messageInfo.setMessageId(cursor.getInt(cursor.getColumnIndex("_messageId")));
            messageInfo.setRead(cursor.getInt(cursor.getColumnIndex("_read")));
            messageInfo.setType(cursor.getInt(cursor.getColumnIndex("_type")));
            messageInfo.setUserId(cursor.getString(cursor.getColumnIndex("_userId")));
            messageInfo.setContent(cursor.getString(cursor.getColumnIndex("_content")));
            messageInfo.setExtras(cursor.getString(cursor.getColumnIndex("_extras")));
            messageInfo.setCreateTime(cursor.getLong(cursor.getColumnIndex("_createTime")));
            return messageInfo;
        } catch (Exception e) {
        }
        return null;
    }

    public boolean deleteById(int id) {
        if(database == null){
            database = helper.getWritableDatabase();
        }
        // True when at least one row was removed; an id with no matching row gives false.
        return database.delete("message", "_id=?", new String[]{"" + id}) > 0;
    }

    /**
     * 查询是否还有未读消息
     */
    public boolean hasUnreadMessages() {
        // A failure to open the database is logged and reported as "no unread messages".
        if(database == null){
            try {
                database = helper.getWritableDatabase();
            }catch (Exception e){
                e.printStackTrace();
                return false;
            }
        }
        // Counts rows whose _read is anything but 1, such as the 0 set by insertPlaceholder. A
        // NULL _read is not counted, because NULL != 1 is not true in SQL.
        Cursor cursor = database.rawQuery(
                "SELECT COUNT(*) FROM message WHERE _read!=1" , null);
        boolean hasUnread = false;
        if (cursor.moveToFirst()) {
            // Get the count value from the first (and only) row
            int count = cursor.getInt(0);
            hasUnread = count > 0;
        }
        cursor.close();
        return hasUnread;
    }

    /**
     * 插入一条类型为-1的占位消息，成功后通知连接管理器
     */
    public void insertPlaceholder(SQLiteDatabase db){
        // Builds an unread row of type -1 with the current time, message id 0 and empty content
        // and extras.
        MessageInfo message = new MessageInfo();
        message.setType(-1);
        message.setRead(0);
        long now = System.currentTimeMillis();
        message.setCreateTime(now);
        message.setMessageId(0);
        message.setContent("");
        message.setExtras("");
        // insert returns the new row id, or -1 on error, so any non-negative value counts as
        // success; listeners are notified only then.
        boolean success = (int)db.insert("message", null, toContentValues(message)) >=0;
        if(success){
            ConnectionManager.getInstance().notifyListeners();
        }
    }

    /**
     * _id is not written, so update never changes a row's id and insert leaves the id to the
     * table.
     */
    public final ContentValues toContentValues(MessageInfo messageInfo){
        ContentValues contentValues = new ContentValues();
        contentValues.put("_messageId", messageInfo.getMessageId());
        contentValues.put("_read", messageInfo.getRead());
        contentValues.put("_type", messageInfo.getType());
        contentValues.put("_userId", messageInfo.getUserId());
        contentValues.put("_content", messageInfo.getContent());
        contentValues.put("_extras", messageInfo.getExtras());
        contentValues.put("_createTime", messageInfo.getCreateTime());
        return contentValues;
    }

    public List<MessageInfo> getAllMessages() {
        if(database == null){
            try {
                database = helper.getWritableDatabase();
            }catch (Exception e){
                e.printStackTrace();
                return new ArrayList<>();
            }
        }
        List<MessageInfo> messages = new ArrayList<>();
        // All rows, newest _createTime first.
        Cursor cursor = database.query("message", null, null, null, null, null, "_createTime DESC", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MessageInfo messageInfo = cursorToMessage(cursor);
                if(messageInfo != null){
                    // Each TYPE_NONE row is inserted at index 0, which puts these rows ahead of
                    // the others and reverses their order. For example, TYPE_NONE rows at times 30
                    // and 10 are scanned as 30, then 10, and end up as [10, 30]. Other rows
                    // follow, newest first.
                    if(messageInfo.getType() == ProtocolConstants.TYPE_NONE){
                        messages.add(0, messageInfo);
                    }else{
                        messages.add(messageInfo);
                    }
                }
            }
            cursor.close();
        }
        return messages;
    }

    public MessageInfo getMessageByMessageId(int messageId) {
        if(database == null){
            try {
                database = helper.getWritableDatabase();
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }
        MessageInfo messageInfo = null;
        // Several rows can share a _messageId; the newest by _createTime is read first.
        Cursor cursor = database.query("message", null, "_messageId=?", new String[]{"" + messageId}, null, null, "_createTime DESC", null);
        if (cursor != null) {
            // Returns the first row that maps successfully; if no row matches or every row fails
            // to map, the result is null.
            while (cursor.moveToNext()) {
                messageInfo = cursorToMessage(cursor);
                if (messageInfo != null) {
                    cursor.close();
                    return messageInfo;
                }
            }
            cursor.close();
        }
        return messageInfo;
    }

    /***
     * 执行数据-插入
     *
     * @param msg 信息实体
     */
    public int insert(MessageInfo msg) {
        if(database == null){
            database = helper.getWritableDatabase();
        }
        // Returns the new row id cast to int, or -1 when the insert fails.
        return (int) database.insert("message", null, toContentValues(msg));
    }

    public int update(MessageInfo msg) {
        if(database == null){
            database = helper.getWritableDatabase();
        }
        // Matches on msg.getId(), so msg should carry the _id read by cursorToMessage; returns the
        // number of rows changed.
        return database.update("message", toContentValues(msg), "_id=?", new String[]{"" + msg.getId()});
    }
}
