package pw.zalvitix.xftec.ble.util;

import android.bluetooth.BluetoothGattCharacteristic;

import pw.zalvitix.xftec.ble.service.BLEService_HY;

/**
 * HY 读卡器各部分共用的数据：界面、BLEService_HY 和 HyBleApduControl
 */
public class CommonData {

	/** 最近一条完整应答的数据（大写十六进制，已去掉帧头）；"00" 表示没有数据 */
	public static volatile String mydata = "00";

	/** 界面绑定到的服务，HyBleApduControl 经它写数据 */
	public static BLEService_HY mBluetoothLeService;

	/** 写特征（SampleGattAttributes.HEART_WRITE），界面发现服务后设置 */
	public static BluetoothGattCharacteristic characteristic;

	/** 收应答时下一个应收的包序号；纠错时请读卡器从这一包重发 */
	public static volatile int rxNext;
}
