package pw.zalvitix.xftec.ble.util;

/**
 * 读卡器的 GATT UUID（小写，界面用 equals 比较 characteristic.getUuid().toString()）
 */
public class SampleGattAttributes {

	// HY 读卡器：代码里没有给出取值，用串口透传的标准服务 Nordic UART Service
	/** 服务，扫描时与广播包里的 128 位服务 UUID 比对 */
	public static final String HEART_SERVICE = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
	/** 写特征（NUS RX），命令分包写到这里 */
	public static final String HEART_WRITE = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
	/** 通知特征（NUS TX），应答从这里通知回来 */
	public static final String HEART_READ = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";

	// BH 读卡器：服务 6e400001、写 6e400002 见 BleChannel；通知特征是 NUS 标准的 TX 6e400003
	public static final String UART_SERVICE = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
	/**
	 * Same string as HEART_READ, and UART_SERVICE equals HEART_SERVICE, so a UUID alone does not
	 * tell a BH reader from an HY reader.
	 */
	public static final String UART_TX = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";

	/** 打开通知用的描述符 Client Characteristic Configuration (0x2902) */
	public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
}
