/*
 * Frames reader commands and server data for a BLE peripheral, sends them as GATT characteristic
 * writes, and turns the peripheral's replies into local broadcasts. The constructor starts a
 * worker thread that builds a Looper-bound Handler and then the MsgSession around it, so
 * mMsgSession and mChannelHandler exist only once that thread has run. Send methods stage a frame
 * in session 1, and on message 256 the handler pulls a 20-byte packet from it and writes it
 * through sendPacket. Received chunks go into session 2 via recvResponse, and on message 512 the
 * handler reads them back and dispatches them through processDevRsp. Status, handler and session
 * are static, so every instance shares them.
 */
package pw.zalvitix.xftec.ble.manager;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.Arrays;
import java.util.UUID;

import pw.zalvitix.xftec.ble.util.ByteUtil;

public class BleChannel implements Runnable{
    private final static String TAG = "BleChannel";

    //蓝牙通道只有两种状态，已经创建蓝牙链接并等待另一方写UUID，另一种是已经申请了一次写的UUID
    //当申请一次写以后就要等待写返回，即回调方法
    public static final int STATUS_CHANNEL_WAIT = 0;
    /**
     * STATUS_CHANNEL_WRITE marks a GATT write in flight; sendPacket will not write again until
     * changeChannelState or Close puts the status back to STATUS_CHANNEL_WAIT.
     */
    public static final int STATUS_CHANNEL_WRITE = 2;

    private Service mSrv;
    private BluetoothGatt mBleGatt;

    /**
     * Static, so the write flag is shared by all instances, and constructing a new channel resets
     * it to STATUS_CHANNEL_WAIT for every one of them.
     */
    private static int mChannelStatus;
    /**
     * INT_TAG_CMD is the first byte of the fixed 32-byte command frame; INT_TAG_RSP is the first
     * byte that processDevRsp decodes by command code.
     */
    private static final int INT_TAG_CMD = 0x70;
    private static final int INT_TAG_RSP = 0x71;

    private static Handler mChannelHandler;
    private static MsgSession mMsgSession;

    public BleChannel(Service srv, BluetoothGatt gatt) {
    	this.mSrv = srv;
    	this.mBleGatt = gatt;
        this.mChannelStatus = STATUS_CHANNEL_WAIT;
        // When the constructor returns, run() may not yet have assigned the handler and session,
        // and the send methods need that session.
        new Thread(this).start();

    }
    @Override
	public void run() {
		// Looper.prepare must come before the Handler is created so the Handler binds to this
		// worker thread's message queue.
		Looper.prepare();
		mChannelHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 256) {
                    // Each 256 message moves at most one 20-byte packet from session 1, and it is
                    // written only when readPacket reports a positive length.
                    byte[] packet = new byte[20];
                    int readLength = mMsgSession.readPacket(1, packet);
                    if (readLength > 0) {
                        sendPacket(packet);
                        Log.i(TAG, "sendPacket() read_length = " + readLength);
                        Log.i(TAG, "sendPacket() packet = " + Arrays.toString(packet));
                    } 
                } else if (msg.what == 512) {
                    // 512 equals the largest session recvResponse accepts (32 blocks of 16).
                    // processDevRsp gets the whole buffer, not just length bytes, so its length
                    // checks run against 512.
                    byte[] data = new byte[512];
                    int length = mMsgSession.readData(2, data, data.length);
                    if (length == 0) {
                       return;
                    }
                    if (length > 0) {
                        processDevRsp(data);
                    }
                }
            }
        };
        mMsgSession = new MsgSession(mChannelHandler);
        // loop() blocks this thread and handles one message at a time, so while sendPacket sleeps
        // in its wait loop, no other 256 or 512 message is processed.
        Looper.loop();

	}
    /**
     * Drops only the local service and GATT references and clears the write flag; notifyData then
     * returns -1 and sendPacket reports disconnection. close() instead sends command 0x08 to the
     * device.
     */
    public void Close() {
    	mSrv = null;
    	mBleGatt = null;
    	mChannelStatus = STATUS_CHANNEL_WAIT;
    }
    /**
     * Each notifyData overload returns -1 without broadcasting when the service is gone or an
     * argument is null, otherwise 0 after a local broadcast whose action is str; this one puts i
     * under the int extra key.
     */
    public int notifyData(String str, int i) {
    	if(mSrv ==null) return -1;
    	if(str == null) return -1;
    	Intent intent = new Intent(str);
        intent.putExtra("com.datang.uart.EXTRA_DATA_INT", i);
        LocalBroadcastManager.getInstance(mSrv).sendBroadcast(intent);
        return 0;
    }
    public int notifyData(String str, byte[] buffer) {
    	if(mSrv ==null) return -1;
    	if(buffer == null) return -1;
    	if(str == null) return -1;
    	Intent intent = new Intent(str);
        intent.putExtra("com.datang.uart.EXTRA_DATA_BYTE", buffer);
        LocalBroadcastManager.getInstance(mSrv).sendBroadcast(intent);
        return 0;
    }
    public int notifyData(String str) {
    	if(mSrv ==null) return -1;
    	if(str == null) return -1;
    	Intent intent = new Intent(str);
        LocalBroadcastManager.getInstance(mSrv).sendBroadcast(intent);
        return 0;
    }
    public boolean transimit(byte[] data) {
        return false;
    }
    
    /**
     * Together with Close and the constructor, this is the only way to return the status to
     * STATUS_CHANNEL_WAIT and release a waiting sendPacket.
     */
    public void changeChannelState(int state) {
        mChannelStatus = state;
    }

    /**
     * Reads the first four bytes big-endian; masking each with 0xff stops sign extension, e.g. {0,
     * 0, 0x01, 0x2C} gives 300.
     */
    private static int byte2Int(byte[] buffer) {
        int temp =  ((buffer[0] & 0xff) << 0x18) |
                ((buffer[1] & 0xff) << 0x10) |
                ((buffer[2] & 0xff) << 0x08) |
                (buffer[3] & 0xff);
        return temp;
    }

    /**
     * Writes big-endian, most significant byte first, e.g. 0x0103 gives {0, 0, 1, 3}.
     */
    private static void int2Bytes(int para, byte[] result) {
        result[3] = (byte) (para & 0xff);
        result[2] = (byte) ((para >> 8) & 0xff);
        result[1] = (byte) ((para >> 16) & 0xff);
        result[0] = (byte) ((para >> 24) & 0xff);
    }

    private static void short2Bytes(short para, byte[] result) {
        result[0] = (byte) ((para >> 8) & 0xff);
        result[1] = (byte) (para & 0xff);
    }

    private static short byte2short(byte[] b) {
        return (short) ((b[0] << 8 & 0xFF00) | (b[1] & 0xFF));
    }

    /**
     * Starts at 0xFFFF and returns it unchanged for null or zero-length input. For each byte it
     * swaps the register's two halves, XORs in the byte, then XORs in shifted copies of the low
     * byte; the short casts keep only 16 bits.
     */
    private static short crc16(byte[] pData, int len) {
        short Crc16;
        Crc16 = (short) 0xFFFF;

        if (pData == null || len == 0) {
            return Crc16;
        }

        for (int i = 0; i < len; i++) {
            // The shifted short is sign-extended to int, but the cast back keeps only the low 16
            // bits, so this is a plain byte swap.
            Crc16 = (short) (Crc16 << 8 | ((Crc16 & 0xFFFF) >>> 8));
            Crc16 ^= (short) (pData[i] & 0xFF);
            Crc16 ^= (short) ((Crc16 & 0xFF) >>> 4);
            Crc16 ^= (short) ((Crc16 << 8) << 4);
            Crc16 ^= (short) ((Crc16 & 0xFF) << 4 << 1);
        }
        return Crc16;
    }

    public boolean sendPacket(byte[] data) {
        UUID reademUuid =
                UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
        UUID writeUuid =
                UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
        BluetoothGattCharacteristic mRwC;
        BluetoothGattService localService;
        //根据蓝牙设备设备提供的UUID，获取GATT
        if (mBleGatt == null) {
            notifyData("com.datang.uart.ACTION_GATT_DISCONNECTED");
            return false;
        }
        localService = mBleGatt.getService(reademUuid);
        //这里先循环等待，当通道状态为0时，才能发送数据，否则在本地就已经发生错误了
        while (BleChannel.mChannelStatus != STATUS_CHANNEL_WAIT) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
        if (localService == null) {
            //提示：设备不支持UART模式
            notifyData("com.datang.uart.DEVICE_DOES_NOT_SUPPORT_UART");
            return false;
        }
        mRwC = localService.getCharacteristic(writeUuid);
        if (mRwC == null) {
            //提示：设备不支持UART模式
            notifyData("com.datang.uart.DEVICE_DOES_NOT_SUPPORT_UART");
            return false;
        }

        //数据是要发送的，发送以前改变蓝牙通道状态
        changeChannelState(STATUS_CHANNEL_WRITE);
        // The status stays STATUS_CHANNEL_WRITE whatever writeCharacteristic returns; only
        // changeChannelState or Close clears it.
        mRwC.setValue(data);
        return mBleGatt.writeCharacteristic(mRwC);
    }

    /*
     * int command
     * int id
     * int param_length
     * int param
     */
    public boolean sendCommand(int command, int id, int param_length, int param) {
        // Builds one 32-byte frame: tag 0x70, block count 2, then command, id, param_length and
        // param as big-endian ints at offsets 2, 6, 10 and 14. A CRC16 of bytes 0-17 sits at
        // 18-19, high byte first, and twelve 0x0C bytes fill 20-31. For example, getBatteryLevel
        // gives 70 02 00 00 00 01 followed by zeros up to the CRC.
        byte[] tempBytes = new byte[4];
        byte[] bTemp = new byte[32];

        // Refuses while a GATT write is pending, before session 1 is re-initialised to 32 bytes.
        if (mChannelStatus != STATUS_CHANNEL_WAIT) {
            Log.e(TAG, "sendCommand() mChannelStatus is false");
            return  false;
        }
        if (!mMsgSession.initSession(1, 32)) {
            Log.e(TAG, "sendCommand() mMsgSession.initSession().");
            return false;
        }
        bTemp[0] = INT_TAG_CMD;
        bTemp[1] = 0x02; // 32字节长度一共有两个块
        int2Bytes(command, tempBytes);
        System.arraycopy(tempBytes, 0, bTemp, 2, 4);
        int2Bytes(id, tempBytes);
        System.arraycopy(tempBytes, 0, bTemp, 6, 4);
        int2Bytes(param_length, tempBytes);
        System.arraycopy(tempBytes, 0, bTemp, 10, 4);
        int2Bytes(param, tempBytes);
        System.arraycopy(tempBytes, 0, bTemp, 14, 4);

        short2Bytes(crc16(bTemp, 18), tempBytes);
        System.arraycopy(tempBytes, 0, bTemp, 18, 2);

        for (int i = 0; i < 12; i++) {
            bTemp[20+i] = 0x0C;
        }

        return mMsgSession.writeData(1, bTemp, 32);
    }


    /*
     * 将十六进制字符串转换为二进制数据
     */
    private boolean hex2pdu(byte[] hex, byte[] pdu) {
        // Needs an even count of ASCII hex digits in either case and room for half as many bytes.
        // Each pair becomes one byte, high nibble first, so "1F" gives 0x1F and "ff" gives (byte)
        // 0xFF. The first non-hex character returns false, leaving earlier bytes written.
        if (hex.length % 2 != 0) {
            Log.e(TAG, "hex2pdu() hex.length error.");
            return false;
        }
        if (pdu.length * 2 < hex.length) {
            Log.e(TAG, "hex2pdu() hex.length error.");
            return false;
        }
        int i = 0;
        int index = 0;
        int len = hex.length;
        byte ch_temp = 0;
        while (len != 0) {
            ch_temp = 0;
            for(i=0; i<2; i++) {
                ch_temp <<= 4;
                if (hex[index] >= 'A' && hex[index] <= 'F') {
                    ch_temp += hex[index] - 'A' + 0xa;
                } else if (hex[index] >= 'a' && hex[index] <= 'f') {
                    ch_temp += hex[index] - 'a' + 0xa;
                } else if (hex[index] >= '0' && hex[index] <= '9') {
                    ch_temp += hex[index] - '0';
                } else {
                    Log.e(TAG, "hex2pdu() the input string is not a hex.");
                    return false;
                }
                index++;
            }
            // By now index has passed both digits of the pair, so index/2 - 1 is its byte slot:
            // after "1F", index is 2, giving slot 0.
            pdu[index/2 - 1] = ch_temp;
            len -= 2;
        }
        return true;
    }

    private boolean pdu2hex(byte[] pdu, byte[] hex) {
        int pdu_length = pdu.length;
        int hex_length = hex.length;
        int index = 0;
        byte[] hex_symbol = new byte[] {'0', '1', '2', '3', '4',
                                        '5', '6', '7', '8', '9',
                                        'A', 'B', 'C', 'D', 'E', 'F'};
        // Needs at least two hex slots per byte; extra slots stay untouched. Each byte becomes two
        // uppercase digits, high nibble first, e.g. 0xA5 gives 'A', '5', and the & 0xf drops
        // sign-extended bits of negative bytes.
        if (hex_length < pdu_length * 2) {
            Log.e(TAG, "pdu2hex() hex.length error.");
            return false;
        }
        while (pdu_length != 0){
            hex[index] = hex_symbol[(pdu[index/2] >>> 4) & 0xf];
            hex[index+1] = hex_symbol[pdu[index/2] & 0xf];
            index += 2;
            pdu_length--;
        }
        return true;
    }

    /*
     * 发送的是16进制的数字的字符串
     */
    public boolean sendServerData(byte[] srv_data_hex) {
        // The input is ASCII hex, so the byte count is half its length: 8 characters stage 4
        // bytes. Session 1 is initialised for that count before conversion, and odd or non-hex
        // input then returns false from hex2pdu.
        byte[] srv_data_pdu = new byte[srv_data_hex.length/2];

        if (mChannelStatus != STATUS_CHANNEL_WAIT) {
            Log.e(TAG, "sendServerData() mChannelStatus is false.");
            return  false;
        }
        if (!mMsgSession.initSession(1, srv_data_pdu.length)) {
            Log.e(TAG, "sendServerData() mMsgSession.initSession().");
            return false;
        }

        // 将十六进制的字符串转化为二进制
        if (!hex2pdu(srv_data_hex, srv_data_pdu)) {
            Log.e(TAG, "sendServerData() hex2pdu() fail.");
            return false;
        }

        return mMsgSession.writeData(1, srv_data_pdu, srv_data_pdu.length);
    }

    /*
     * int command
     * int param_length
     * byte[] param
     */
    public boolean sendCommand(int command, int param_length, byte[] param) {
        // Stages the command's low byte, the block count param_length/16, the parameters and the
        // terminator 0x33 0x44, so session 1 holds 4 + param_length bytes. For example,
        // readCardData's 224 bytes give block count 14 and a 228-byte session.
        byte[] tempBytes = new byte[4];

        if (mChannelStatus != STATUS_CHANNEL_WAIT) {
            Log.e(TAG, "sendCommand() mChannelStatus is false");
            return  false;
        }

        // 参数的长度要为16的倍数，且 16 =< 长度 =< 0x100
        if (param_length % 16 != 0 || param_length > 0x100 || param_length < 16) {
            Log.e(TAG, "sendCommand() len = " + param_length + " is wrong length.");
            return false;
        }

        // 按照参数的长度来初始化BUFF
        if (!mMsgSession.initSession(1, 4 + param_length)) {
            Log.e(TAG, "sendCommand() mMsgSession.initSession().");
            return false;
        }

        // 写入命令头 AA LEN
        tempBytes[0] = (byte) command;
        tempBytes[1] = (byte) ((param_length ) / 16);
        mMsgSession.writeData(1, tempBytes, 2);

        // 写入命令参数
        if (!mMsgSession.writeData(1, param, param_length)) {
            Log.e(TAG, "sendCommand() mMsgSession.writeData.");
            return false;
        }

        // 写入结束符
        tempBytes[0] = 0x33;
        tempBytes[1] = 0x44;
        return mMsgSession.writeData(1, tempBytes, 2);
    }

    /*
     * 接收设备返回的响应数据
     */
    public boolean recvResponse(byte[] value, int length) {
        // The first chunk of a new response sizes session 2 from its second byte times 16, so
        // value[1] = 2 gives 32 bytes; later chunks are appended. The byte is signed, so 0x80 and
        // above gives a negative size; that, zero and anything over 512 are rejected.
        if (true == mMsgSession.isNewSession(2)) {
            int session_len = value[1] * 16;
            Log.i(TAG, "recvResponse() new session length = " + session_len );
            if (session_len > 512 || session_len <= 0) {
              	Log.i(TAG, "recvResponse() length is to large.");
                return false;
            }
//          下面进行响应的存储，
            mMsgSession.initSession(2, session_len);
            return mMsgSession.writeData(2, value, length);
        } else {
            return mMsgSession.writeData(2, value, length);
        }
    }

    /**
     * Fixed-frame shortcuts: getBatteryLevel, reset, setTimeout, close and powerOff send codes
     * 0x01, 0x07, 0x03, 0x08 and 0x09 with id and param_length zero, and only setTimeout fills the
     * param word.
     */
    public boolean getBatteryLevel() {
        boolean ret = sendCommand(0x01, 0, 0, 0);
        Log.i(TAG, "sendCommand() getBatteryLevel() status = " + ret);
        return ret;
    }



    public boolean reset() {
        boolean ret = sendCommand(0x07, 0, 0, 0);
        Log.i(TAG, "sendCommand() reset() status = " + ret);
        return ret;
    }

    public boolean setTimeout(int timeout) {
        boolean ret = sendCommand(0x03, 0, 0, timeout);
        Log.i(TAG, "sendCommand() setTimeout() status = " + ret);
        return ret;
    }

    /**
     * Sends command 0x08 to the device and, unlike Close, keeps the GATT and service references.
     */
    public boolean close() {
        boolean ret = sendCommand(0x08, 0, 0, 0);
        Log.i(TAG, "sendCommand() close() status = " + ret);
        return ret;
    }

    public boolean powerOff() {
        boolean ret = sendCommand(0x09, 0, 0, 0);
        Log.i(TAG, "sendCommand() powerOff() status = " + ret);
        return ret;
    }

//  下面进行ICCard数据的发送
    public boolean readCardData() {
//      这里是模拟数据
        byte[] param = new byte[16*14];
//      当前应该的长度是16*14
        int index = 0;
        // Fills the bytes with ASCII digits cycling '1' to '9' then '0': index reaches 10 on the
        // tenth byte and is reset to 0 before use.
        for (int i = 0; i < param.length; i++) {
            index++;
            if (index % 10 == 0) {
                index = 0;
            }
            param[i] = (byte) ( '0' + index);
        }
        boolean ret = sendCommand(0x05, param.length, param);
        Log.w(TAG, "sendCommand() readCardData() status = " + ret);
        return ret;
    }

    public void processDevRsp(byte[] value) {
        // Bytes 2-5 hold the big-endian command code when value[0] is 0x71. Battery and timeout
        // replies carry an int at bytes 14-17, the param slot of outgoing frames. Code 0x05
        // broadcasts the whole buffer, and 7, 8 and 9 broadcast bare actions. Code 0x01, and any
        // frame with another first byte, go to processingReturnCode; other codes under tag 0x71
        // are dropped.
        byte[] data = Arrays.copyOfRange(value, 2, 6);

        //下面直接进行显示是否有数据
        Log.w(TAG, "processDevRsp() rsp value = " + value);
        if (INT_TAG_RSP == value[0]) {
//          data[2, 6]是一个int型的
            int rsp_cmd = byte2Int(data);
            if (0x02 == rsp_cmd) {
                // 提示：正确获取到了电量
            	notifyData("com.datang.uart.rsp.BATTERY_LEVEL", byte2Int(Arrays.copyOfRange(value, 14, 18)));
        	} else if (0x03 == rsp_cmd) {
//              提示：正确设置了蓝牙的超时时间
                notifyData("com.datang.uart.rsp.SET_TIMEOUT", byte2Int(Arrays.copyOfRange(value, 14, 18)));
            } else if (0x05 == rsp_cmd) {
//              提示：上面的应用层对结果进行处理
                notifyData("com.datang.uart.ACTION_DATA_AVAILABLE", value);
            } else if (0x07 == rsp_cmd) {
//              提示：正确的重置了读卡器
                notifyData("com.datang.uart.rsp.RESET");
            } else if (0x08 == rsp_cmd) {
//              提示：正确关闭了蓝牙通道
                notifyData("com.datang.uart.rsp.CLOSE");
            } else if (0x09 == rsp_cmd) {
//              提示：正确进行了下电操作
                notifyData("com.datang.uart.rsp.POWEROFF");
            }else if (0x01 == rsp_cmd) {
                /**
                 * 新的请求接口，返回的是16进制的二进制码
                 */
                Log.w(TAG, "processDevRsp: " + rsp_cmd + "--"+value.length+"---" + ByteUtil.bytesToHexString(value));
                processingReturnCode(value);
            }
        } else {
            processingReturnCode(value);
        }
    }

    private void processingReturnCode(byte[] value) {
        /**
         * 新的请求接口，返回的是16进制的二进制码
         */
        Log.w(TAG, "processDevRsp: " + "--" + value.length + "---" + ByteUtil.bytesToHexString(value));
        if (value.length < 2) {
            Log.e(TAG, "processDevRsp() response length error.");
            return;
        }
        // value[1] times 16 is the block length, and the byte at blockLength + 3 is subtracted
        // from it. That many bytes from the start of value are hex-encoded and broadcast: value[1]
        // = 2 and value[35] = 12 give 20 bytes, a 40-character payload.
        int blockLength = value[0x01] * 16;
        // A signed second byte can make blockLength negative; the upper bound keeps index
        // blockLength + 3 inside value.
        if (blockLength < 0 || blockLength + 3 >= value.length) {
            Log.e(TAG, "processDevRsp() response length error.");
            return;
        }
        int lengthPdu = blockLength - value[blockLength + 3];
        // A subtracted count larger than the block length makes lengthPdu negative, and that frame
        // is dropped.
        if (lengthPdu < 0 || lengthPdu > value.length) {
            Log.e(TAG, "processDevRsp() response length error.");
            return;
        }
        byte[] temp = Arrays.copyOfRange(value, 0, lengthPdu);
        byte[] data_hex = new byte[lengthPdu * 2];
        if (!pdu2hex(temp, data_hex)) {
            Log.e(TAG, "processDevRsp() pdu2hex() fail.");
            return;
        }
        notifyData("com.datang.uart.rsp.SERVER_DATA", data_hex);
    }

}
