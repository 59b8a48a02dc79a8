/*
 * Keeps one process-wide WebSocket to the task server in the static socketInstance and forwards
 * its events to the single static SocketListener. connect replaces any existing socket and then
 * checks twice at 2 s intervals, rebuilding the socket once if it is not open after the first
 * wait, so it blocks the caller for about 4 s. initSocket builds a ws URL from the current time
 * and its MD5 signature and starts a new client. Open and close events from a client that is no
 * longer socketInstance are dropped, and onClose reconnects instead of notifying while
 * AppConfig.isOfflineCacheEnabled is set.
 */
package com.obvetro.meitubao.utils;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.socket.LargeMessageSanitizer;

/**
 * 任务推送消息的长连接
 */
public class TaskSocketClient extends WebSocketClient {
	public static TaskSocketClient socketInstance;
	public static SocketListener clientListener;
	/**
	 * Copied from AppConfig.backupServerAddress once when the class loads; initSocket reads
	 * AppConfig directly instead.
	 */
	public static String host = AppConfig.backupServerAddress;


	public TaskSocketClient(URI serverUri) {
		super(serverUri);
	}

	/**
	 * Returns false when no socket was ever created and true when the socket is already open.
	 * Otherwise it starts a fresh client without waiting and returns true only if initSocket
	 * replaced socketInstance, which means an attempt began, not that it succeeded.
	 */
	public static boolean reconnect() {
		DebugLog.info("尝试重新连接");
		if (socketInstance == null) {
			return false;
		}

		if (socketInstance.isOpen()) {
			return true;
		}

		TaskSocketClient previous = socketInstance;
		try {
			initSocket();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return socketInstance != previous;
	}

	public static void sendMessage(String message) {
		DebugLog.info("WebSocketClient-发送消息" + message);
		if (socketInstance == null) {
			return;
		}

		// reconnect does not wait for the handshake, so the new client may not be open yet. In
		// that case send throws WebsocketNotConnectedException and the message is dropped.
		if (!socketInstance.isOpen()) {
			reconnect();
		}

		try {
			socketInstance.send(message);
		} catch (WebsocketNotConnectedException e) {
			e.printStackTrace();
		}
	}

	public static void closeSocket() {
		// Clearing the flag first makes the resulting onClose notify the listener rather than
		// reconnect.
		AppConfig.isOfflineCacheEnabled = false;
		if (socketInstance != null) {
			socketInstance.close();
		}
	}

	/**
	 * 建立连接
	 */
	public static boolean connect(SocketListener listener) {
		/* 验证监听器 */
		if (listener == null) {
			DebugLog.error("WebSocketClient-connect传入的WebSocketClientListener为null，连接中止");
			return false;
		}
		// The listener is replaced for all later callbacks before any socket work starts.
		clientListener = listener;

		/* 准备WebSocketClient实例 */
		if (socketInstance != null) {

			try {
				if (socketInstance.isOpen()) {
					socketInstance.close();
				}
			} catch (Exception e) {
				DebugLog.error("WebSocketClient-connect----关闭WebSocketClient失败: " + e.getMessage());
				e.printStackTrace();
			}
			// The old socket is cleared before initSocket, so its later onClose sees it is no
			// longer socketInstance and stays silent.
			socketInstance = null;
		}
		initSocket();

		try {

			// Waits 2 s for the handshake. A socket still closed is discarded and rebuilt once,
			// then checked again after another 2 s.
			Thread.sleep(2000);
			if (socketInstance != null && !socketInstance.isOpen()) {
				socketInstance.close();
				socketInstance = null;
				initSocket();
			}

			Thread.sleep(2000);
			if (socketInstance != null && socketInstance.isOpen()) {
				return true;
			}

			DebugLog.error("WebSocketClient-connect---连接未能在指定时间内建立");
			return false;
		} catch (InterruptedException e) {
			// An interrupt ends the wait early, and connect then returns false.
			DebugLog.error("WebSocketClient-connect----连接过程中被中断: " + e.getMessage());
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 初始化socket
	 */
	public static void initSocket() {
		try {
			long timestamp = System.currentTimeMillis();
			String signature = Md5Utils.getStringMd5(timestamp + "SIGN_SALT_PLACEHOLDER");
			URI serverUri = URI.create("ws://" + AppConfig.backupServerAddress + "/TaskInfo/" + timestamp + "/" + signature + "/");
			DebugLog.info("WebSocketClient-连接地址>>>>>>>>>ws://" + AppConfig.backupServerAddress + "/TaskInfo/" + timestamp + "/" + signature + "/");
			socketInstance = new TaskSocketClient(serverUri);
			// connect() starts the handshake in the background and returns at once; the outcome
			// arrives later through onOpen or onError.
			socketInstance.connect();
		} catch (Exception e) {
			// A failure is only logged, and socketInstance keeps its previous value, which is the
			// earlier client or null.
			DebugLog.error("WebSocketClient-initSocket----初始化Socket连接异常: " + e.getMessage());
		}
	}

	/**
	 * 连接成功
	 */
	@Override
	public void onOpen(ServerHandshake handshakedata) {
		DebugLog.info("WebSocketClient-onOpen成功连接到：" + getURI());
		// A client that opens after being replaced is closed, so only socketInstance stays
		// connected.
		if (this != socketInstance) {
			close();
			return;
		}
		if (clientListener != null) {
			clientListener.onOpen();
		} else {
			DebugLog.error("WebSocketClient-onOpenmClientListener为null");
		}
	}

	/**
	 * 返回信息
	 */
	@Override
	public void onMessage(String message) {
		try {
			if (message == null) {
				DebugLog.error("WebSocketClient-onMessage 收到空消息");
				return;
			}


			// Messages longer than 100000 characters go through LargeMessageSanitizer first. A
			// null result drops the message, while an exception from the sanitizer falls through
			// to normal delivery.
			if (message.length() > 100000) {
				DebugLog.info("WebSocketClient-onMessage 接收到大型消息，长度：" + message.length());

				// 安全处理大型消息
				try {
					String processedMessage = LargeMessageSanitizer.handleLargeMessage(message);
					if (processedMessage != null) {
						clientListener.onMessage(processedMessage);
					} else {
						DebugLog.error("WebSocketClient-onMessage 消息处理失败，跳过处理");
					}
					return;
				} catch (Exception e) {
					DebugLog.error("WebSocketClient-onMessage 安全处理异常: " + e.getMessage());
					// 如果安全处理失败，继续尝试正常处理
				}
			}

			if (clientListener == null) {
				DebugLog.error("WebSocketClient-onMessage mClientListener为null");
				return;
			}

			DebugLog.info("WebSocketClient-onMessage 接收到消息，长度：" + message + "------" + message.length());
			clientListener.onMessage(message);

		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError, after requesting garbage collection, the sanitizer gets a
			// second try. Its result is delivered only when both the result and the listener are
			// non-null.
			DebugLog.error("WebSocketClient-onMessage OOM异常: " + e.getMessage());
			// 内存不足时的处理 - 触发垃圾回收
			System.gc();
			try {
				String processedMessage = LargeMessageSanitizer.handleLargeMessage(message);
				if (processedMessage != null && clientListener != null) {
					clientListener.onMessage(processedMessage);
				}
			} catch (Exception innerE) {
				DebugLog.error("WebSocketClient-onMessage 消息处理完全失败: " + innerE.getMessage());
			}
		} catch (Exception e) {
			DebugLog.error("WebSocketClient-onMessage 异常: " + e.getMessage());
		}
	}


	/**
	 * 服务端错误抛出异常信息
	 */
	@Override
	public void onError(Exception ex) {
		DebugLog.info("WebSocketClient-onError连接失败：" + ex.toString());
		if (clientListener != null) {
			clientListener.onError(ex);
		} else {
			DebugLog.error("WebSocketClient-onErrormClientListener为null");
		}
	}

	/**
	 * 关闭连接调用
	 */
	@Override
	public void onClose(int code, String reason, boolean remote) {
		DebugLog.info("WebSocketClient-onClose关闭连接：" + code + "----" + AppConfig.isOfflineCacheEnabled);
		// Close events from a replaced client are ignored, so closing the old socket in connect
		// does not trigger reconnects.
		if (this != socketInstance) {
			return;
		}
		// While the flag is set, each close waits 1 s and calls reconnect. A new client that also
		// closes repeats this, so retries continue about once a second until closeSocket clears
		// the flag.
		if (AppConfig.isOfflineCacheEnabled) {
			// 标志开启时不通知关闭，而是一直重连
			try {
				Thread.sleep(1000);
				reconnect();
			} catch (InterruptedException e) {
				// An interrupted wait still reconnects, only without the delay.
				reconnect();
				DebugLog.info("重新连接失败" + e.toString());
				e.printStackTrace();
			}

		} else {
			if (clientListener != null) {
				clientListener.onClose();
			} else {
				DebugLog.error("WebSocketClient-onClosemClientListener为null");
			}

		}
	}

	/**
	 * 返回状态类
	 */
	public interface SocketListener {
		/** 连接成功 */
		public void onOpen();

		/** 收到数据 */
		public void onMessage(String msg);

		/** 出现错误 */
		public void onError(Exception ex);

		/** 关闭连接 */
		public void onClose();
	}
}
