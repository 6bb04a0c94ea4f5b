/*
 * Frames a hex command, splits it into packets and writes them one at a time; each later write is
 * triggered by OnWritePackgeFollow. mPackets and mSerial hold the request in flight and are
 * guarded by this object's lock, which the main-looper keep-alive also takes. A new setcardrequest
 * replaces any unfinished request, and the keep-alive writes only while no request is pending.
 */
package pw.zalvitix.xftec.ble.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;

import pw.zalvitix.xftec.ble.service.BLEService_HY;
import pw.zalvitix.xftec.utils.CodeFormat;

/**
 * HY 读卡器的命令发送。setcardrequest 把十六进制命令组帧 [类型, 长度+2 (2), 长度 (2), 数据]
 * （类型 2、8；其它类型只有 [类型, 长度 (2)]），按 19 字节分包，包头 = 总包数 << 4 | 序号（最多 15 包），
 * 经 CommonData.mBluetoothLeService 写到 CommonData.characteristic；每包写完（DIDWRITE）再写下一包。
 * 应答由 BLEService_HY 拼好放进 CommonData.mydata。
 * delayCardSend / delayCardCancel 开关空闲保活：每 10 秒发一个保活包，免得读卡器空闲断开。
 */
public class HyBleApduControl {
	private static final String TAG = "HyBleApduControl";

	private static final int PAYLOAD = 19;
	private static final int MAX_PACKETS = 15;
	private static final int MAX_RETRY = 3;
	private static final long KEEP_ALIVE_MS = 10000;
	// 保活包：单包，类型 0、长度 1、数据 00；读卡器可以不回，回也只回数据 00（界面不理）
	private static final byte[] KEEP_ALIVE = {0x10, 0x00, 0x00, 0x01, 0x00};

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ArrayList<byte[]> mPackets = new ArrayList<byte[]>();
	private int mSerial;
	private int mRetry;

	public HyBleApduControl() {
	}

	/** 发送一条命令，如 setcardrequest("0101000080", 8) 读主存储区 0x00 起 0x80 字节 */
	public synchronized void setcardrequest(String apdu, int type) {
		// Empty, odd-length or non-hex input is logged and dropped, and nothing is sent.
		if (apdu == null || apdu.length() == 0 || apdu.length() % 2 != 0 || !apdu.matches("[0-9A-Fa-f]+")) {
			Log.e(TAG, "setcardrequest: not hex: " + apdu);
			return;
		}
		byte[] data = CodeFormat.hexStr2ByteArr(apdu);
		int len = data.length;
		byte[] frame;
		// Example: "0101000080" with type 8 gives 5 data bytes and the 10-byte frame 08 00 07 00
		// 05 01 01 00 00 80.
		if (type == 2 || type == 8) {
			frame = new byte[5 + len];
			frame[1] = (byte) ((len + 2) >> 8);
			frame[2] = (byte) (len + 2);
			frame[3] = (byte) (len >> 8);
			frame[4] = (byte) len;
		} else {
			frame = new byte[3 + len];
			frame[1] = (byte) (len >> 8);
			frame[2] = (byte) len;
		}
		frame[0] = (byte) type;
		System.arraycopy(data, 0, frame, frame.length - len, len);

		// Ceiling division: the 10-byte frame above needs (10 + 18) / 19 = 1 packet, with header 1
		// << 4 | 0 = 0x10. Fifteen packets (285 frame bytes) is the most the 4-bit count can
		// carry.
		int count = (frame.length + PAYLOAD - 1) / PAYLOAD;
		if (count > MAX_PACKETS) {
			Log.e(TAG, "setcardrequest: too long, " + frame.length + " bytes");
			return;
		}
		mPackets.clear();
		for (int i = 0; i < count; i++) {
			int from = i * PAYLOAD;
			int n = Math.min(PAYLOAD, frame.length - from);
			byte[] p = new byte[1 + n];
			p[0] = (byte) (count << 4 | i);
			System.arraycopy(frame, from, p, 1, n);
			mPackets.add(p);
		}
		mSerial = 0;
		mRetry = 0;
		sendCurrent();
	}

	/** DIDWRITE：写成功发下一包，失败重发本包（最多 3 次） */
	public synchronized void OnWritePackgeFollow(boolean ok) {
		// This is also true after a request completes, because mPackets is emptied and mSerial
		// reset to 0.
		if (mSerial >= mPackets.size()) {
			return; // 保活包、纠错包，或命令已发完
		}
		if (ok) {
			mSerial++;
			mRetry = 0;
			if (mSerial < mPackets.size()) {
				sendCurrent();
			} else {
				mPackets.clear();
				mSerial = 0;
			}
		} else if (mRetry++ < MAX_RETRY) {
			sendCurrent();
		} else {
			Log.e(TAG, "packet " + mSerial + " not written, request dropped");
			mPackets.clear();
			mSerial = 0;
		}
	}

	/** ERRORWRITE：应答丢了包，请读卡器从第 serial 包重发（纠错包 10 13 00 01 serial） */
	public void ErrorRecovery(int serial) {
		write(new byte[]{0x10, 0x13, 0x00, 0x01, (byte) serial});
	}

	/** PACKGEWRITE：应答停在半路，请读卡器从下一个应收的包重发 */
	public void Packgewrite() {
		ErrorRecovery(CommonData.rxNext);
	}

	/** 开始（重新计时）空闲保活 */
	public void delayCardSend() {
		mHandler.removeCallbacks(mKeepAlive);
		mHandler.postDelayed(mKeepAlive, KEEP_ALIVE_MS);
	}

	/** 停止空闲保活（读写卡前、断开、退出时） */
	public void delayCardCancel() {
		mHandler.removeCallbacks(mKeepAlive);
	}

	private final Runnable mKeepAlive = new Runnable() {
		@Override
		public void run() {
			// The lock lets the main thread read mPackets consistently with the synchronized
			// methods. The reschedule below repeats the keep-alive every 10 s until
			// delayCardCancel.
			synchronized (HyBleApduControl.this) {
				if (mPackets.isEmpty()) {
					write(KEEP_ALIVE);
				}
			}
			mHandler.postDelayed(this, KEEP_ALIVE_MS);
		}
	};

	private void sendCurrent() {
		// A write refused at once (no service, no characteristic, or the stack declines) abandons
		// the request, because no DIDWRITE will follow to continue it.
		if (!write(mPackets.get(mSerial))) {
			mPackets.clear();
			mSerial = 0;
		}
	}

	private static boolean write(byte[] packet) {
		BLEService_HY service = CommonData.mBluetoothLeService;
		if (service == null || CommonData.characteristic == null) {
			Log.w(TAG, "not connected");
			return false;
		}
		return service.writeCharacteristic(CommonData.characteristic, packet);
	}
}
