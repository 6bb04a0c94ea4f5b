/*
 * Stand-in for the CCB (China Construction Bank) pay SDK's IPUtil (the SDK is served by no
 * registry, and it asks a CCB server for the phone's address): a small working replacement that
 * asks no server. It reads the device's first non-loopback IPv4 address from its network
 * interfaces (127.0.0.1 when there is none) and hands it to success(), on the main thread, after
 * getIPAddress has returned. failed() is never called.
 */
package com.ccb.ccbnetpay.util;

import android.os.Handler;
import android.os.Looper;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public final class IPUtil {

	public interface GetPhoneIPListener {
		void success(String ip);

		void failed(String msg);
	}

	private IPUtil() {
	}

	public static void getIPAddress(final GetPhoneIPListener listener) {
		final String ip = localIPv4();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.success(ip);
				}
			}
		});
	}

	private static String localIPv4() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException | NullPointerException e) {
			// no interfaces to read: fall back to loopback below
		}
		return "127.0.0.1";
	}
}
