/*
 * Both sessions share one object per channel thread, and every instance method is synchronized on
 * it. A session starts with initSession, takes bytes through writeData, and when it reaches its
 * length it is handed to the handler as queued items. Static state, guarded by the class lock,
 * counts the channel threads that have started looping and keeps the latest session, so that
 * creating a new one stops the previous thread's Looper. awaitStarted waits on that lock until the
 * count grows.
 */
package pw.zalvitix.xftec.ble.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * BleChannel 的收发缓冲，两个会话：1 = 发往读卡器，2 = 读卡器的应答。
 * 会话 1 写满 initSession 给的长度后按 20 字节分包，每包给 handler 发一个 what = 256，
 * handler 用 readPacket 逐包取出；会话 2 收够长度后整条排队，发一个 what = 512，用 readData 取出。
 * 公开的只有 started / awaitStarted：BLEService_BH 借此等 BleChannel 的线程就绪。
 */
public class MsgSession {

	private static final int SEND = 1;
	private static final int RECV = 2;
	private static final int MSG_SEND = 256;
	private static final int MSG_RECV = 512;
	private static final int PACKET = 20;
	// 应答收了一半后超过这么久没有下文，就当作丢了，下一包重新开始
	private static final long RECV_TIMEOUT = 3000;

	// 最近一个 BleChannel 线程的会话；新通道起来后旧线程已没人用，退出它的 Looper
	private static MsgSession sLast;
	// 已开始转 Looper 的 BleChannel 线程数
	private static int sStarted;

	private final Handler mHandler;
	/**
	 * Indexed by session number, 1 or 2, so slot 0 is unused. A length of 0 means that session is
	 * idle.
	 */
	private final int[] mLength = new int[3];
	/**
	 * Slot 0 is null because session 0 is never valid.
	 */
	private final ByteArrayOutputStream[] mBuf = {null, new ByteArrayOutputStream(), new ByteArrayOutputStream()};
	/**
	 * Outgoing pieces of at most 20 bytes, one per MSG_SEND message, taken by readPacket.
	 */
	private final LinkedList<byte[]> mPackets = new LinkedList<byte[]>();
	/**
	 * Finished replies, one per MSG_RECV message, taken by readData.
	 */
	private final LinkedList<byte[]> mMessages = new LinkedList<byte[]>();
	/**
	 * Uptime of the last reply data, used by isNewSession's timeout.
	 */
	private long mLastRecv;

	MsgSession(Handler h) {
		mHandler = h;
		synchronized (MsgSession.class) {
			if (sLast != null) {
				Looper old = sLast.mHandler.getLooper();
				// Quits the old thread only when it differs from this one and is not the main
				// thread. The main Looper must never be quit.
				if (old != h.getLooper() && old != Looper.getMainLooper()) {
					old.quit();
				}
			}
			sLast = this;
		}
		// 这个 Runnable 在 Looper.loop() 里才执行，那时 BleChannel 的静态字段都已就位
		h.post(new Runnable() {
			@Override
			public void run() {
				synchronized (MsgSession.class) {
					sStarted++;
					// Wakes any awaitStarted caller, which waits on this same class monitor.
					MsgSession.class.notifyAll();
				}
			}
		});
	}

	/** 已就绪的 BleChannel 线程数 */
	public static synchronized int started() {
		return sStarted;
	}

	/** 等到就绪的 BleChannel 线程数超过 count，最多等 ms 毫秒；超时返回 false */
	public static synchronized boolean awaitStarted(int count, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (sStarted <= count) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return false;
			}
			try {
				MsgSession.class.wait(left);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag set for the caller and gives up the wait.
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return true;
	}

	/** 开始一个会话，length 是这次要收/发的总字节数 */
	synchronized boolean initSession(int session, int length) {
		if (!valid(session) || length <= 0) {
			return false;
		}
		mLength[session] = length;
		// Any partly collected data from an earlier session of this kind is dropped.
		mBuf[session].reset();
		if (session == RECV) {
			// The timeout starts from the session's start, even before any data arrives.
			mLastRecv = SystemClock.uptimeMillis();
		}
		return true;
	}

	/** 往会话里追加数据；会话 1 不能超出总长，会话 2 收够总长即完成（整包都保留） */
	synchronized boolean writeData(int session, byte[] data, int length) {
		if (!valid(session) || mLength[session] <= 0 || data == null || length < 0 || length > data.length) {
			return false;
		}
		ByteArrayOutputStream buf = mBuf[session];
		// An outgoing write that would pass the declared length is refused whole, and nothing is
		// written.
		if (session == SEND && buf.size() + length > mLength[session]) {
			return false;
		}
		buf.write(data, 0, length);
		if (session == RECV) {
			mLastRecv = SystemClock.uptimeMillis();
		}
		if (buf.size() < mLength[session]) {
			return true;
		}
		byte[] all = buf.toByteArray();
		buf.reset();
		// Back to idle, so further writes are refused until the next initSession.
		mLength[session] = 0;
		if (session == SEND) {
			// For example, 45 bytes become pieces of 20, 20 and 5, with three MSG_SEND messages.
			for (int i = 0; i < all.length; i += PACKET) {
				mPackets.add(Arrays.copyOfRange(all, i, Math.min(all.length, i + PACKET)));
				mHandler.sendEmptyMessage(MSG_SEND);
			}
		} else {
			// A reply may be longer than declared. A length of 30 written as 20 plus 20 queues one
			// 40-byte reply.
			mMessages.add(all);
			mHandler.sendEmptyMessage(MSG_RECV);
		}
		return true;
	}

	/** 取下一包要发的数据（最多 packet.length 字节），返回字节数；没有则返回 0 */
	synchronized int readPacket(int session, byte[] packet) {
		if (session != SEND || packet == null || mPackets.isEmpty()) {
			return 0;
		}
		byte[] p = mPackets.poll();
		// If the caller's array is shorter than the piece, only its length is copied.
		int n = Math.min(p.length, packet.length);
		System.arraycopy(p, 0, packet, 0, n);
		return n;
	}

	/** 取一条收完的应答放进 buf（最多 maxLen 字节），返回字节数；没有则返回 0 */
	synchronized int readData(int session, byte[] buf, int maxLen) {
		if (session != RECV || buf == null || mMessages.isEmpty()) {
			return 0;
		}
		byte[] m = mMessages.poll();
		// Bounded by both maxLen and the array size.
		int n = Math.min(m.length, Math.min(maxLen, buf.length));
		System.arraycopy(m, 0, buf, 0, n);
		return n;
	}

	/** 没有收了一半的数据时为 true；收了一半却久无下文的，丢弃后也为 true */
	synchronized boolean isNewSession(int session) {
		if (!valid(session) || mLength[session] <= 0) {
			return true;
		}
		// Only replies time out. For example, with the last data at 1000 ms, a check at 4001 ms is
		// 3001 ms later, over 3000, so the partial reply is dropped.
		if (session == RECV && SystemClock.uptimeMillis() - mLastRecv > RECV_TIMEOUT) {
			mLength[session] = 0;
			mBuf[session].reset();
			return true;
		}
		return false;
	}

	private static boolean valid(int session) {
		return session == SEND || session == RECV;
	}
}
