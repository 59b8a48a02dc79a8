/*
 * Drives the message centre with raw JSON: an array of two new messages, a repeat of one of them,
 * and text that is not JSON. Each receive returns how many messages it newly stored. Listener
 * calls arrive through the main looper, so it is idled before the counts are read. The stored list
 * is then checked for the help entry the first open writes plus the two messages.
 */
package com.obvetro.meitubao.connect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obvetro.meitubao.connect.info.MessageInfo;
import com.obvetro.meitubao.database.AppDatabaseHelper;
import com.obvetro.meitubao.database.MessageDao;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.utils.networkutil.AppTu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The message centre: pushed messages are stored once and the open screens are told. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTu.class)
public class ConnectionManagerTest {

    /** The database singletons keep the first app's database open; this test's app opens its own, new one. */
    @Before
    public void freshDatabase() {
        // All three fields are cleared before any DAO call in the test.
        AppDatabaseHelper.instance = null;
        MessageDao.instance = null;
        RepairedPicDao.instance = null;
    }

    @Test
    public void newMessagesAreStoredUnreadOnceAndListenersTold() {
        final int[] told = new int[2];
        MessageListener listener = new MessageListener() {
            @Override
            public void onMessageReceived() {
                told[0]++;
            }

            @Override
            public void onUserUpdated() {
                told[1]++;
            }
        };
        // the first open of the database writes the help entry
        assertEquals(ProtocolConstants.TYPE_NONE, MessageDao.getInstance().getAllMessages().get(0).getType());
        // Tasks posted by the first open run before the listener is added, so they are not
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        ConnectionManager.getInstance().addListener(listener);

        int added = ConnectionManager.getInstance().receive(
                "[{\"messageId\":11,\"type\":16,\"userId\":\"7\",\"content\":\"{}\",\"createTime\":1000},"
                        + "{\"messageId\":12,\"type\":14,\"content\":\"{\\\"web_url\\\":\\\"https://x.example/p\\\"}\",\"createTime\":2000}]");
        // Same messageId 11 as before, so nothing new is stored and 0 comes back.
        int again = ConnectionManager.getInstance().receive("{\"messageId\":11,\"type\":16}");
        // Unparsable input yields 0 rather than an exception.
        int broken = ConnectionManager.getInstance().receive("not json");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, added);
        assertEquals(0, again);
        assertEquals(0, broken);
        // Two new messages give just one onMessageReceived call, and one onUserUpdated call.
        assertEquals(1, told[0]);
        assertEquals(1, told[1]);
        List<MessageInfo> stored = MessageDao.getInstance().getAllMessages();
        MessageInfo rank = MessageDao.getInstance().getMessageByMessageId(11);
        assertEquals(ProtocolConstants.MSG_TYPE_16, rank.getType());
        // Read 0 means the message is stored unread.
        assertEquals(0, rank.getRead());
        // Three rows: the help entry and messages 11 and 12.
        assertEquals(3, stored.size());
        assertEquals(12, stored.get(1).getMessageId());
        // The manager is a singleton, so the listener is removed to keep it out of later tests.
        ConnectionManager.getInstance().removeListener(listener);
    }
}
