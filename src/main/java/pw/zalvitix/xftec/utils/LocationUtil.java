/*
 * Requests a single Baidu location fix. startLocation builds a new LocationClient, registers the
 * inner listener and starts it. The listener passes the first non-null result to the ILocation
 * callback, then stops and releases the client.
 */
package pw.zalvitix.xftec.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;

/**
 * 实现定位功能
 */
public class LocationUtil {
    private ILocation mLocation;
    public LocationClient mLocClient;
    public MyLocationListenner myListener = new MyLocationListenner();
    public LatLng mLatLng=null;
    private Context mContext;



    public LocationUtil(Context context, ILocation location) {
        mContext = context;
        mLocation = location;
    }

    public void startLocation() {
        /**
         * 1.创建此类的对象时必须给此构造方法传入Context对象
         */
        System.out.println("util中开始定位！");
        // A new client is made on each call, so calling again before a fix arrives replaces the
        // reference the listener later stops.
        mLocClient = new LocationClient(mContext);
        /**
         *2.注册监听
         */
        mLocClient.registerLocationListener(myListener);
        /**
         *3.设置参数
         */
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // A scan span of 0 asks for a single fix, which fits the listener stopping the client
        // after the first result.
        option.setScanSpan(0);//当请求时，是否手动定位一次（0表示手动定位一次，大于0则表示定时定位）
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        /**
         *4.启动定位
         */
        mLocClient.start();
    }

    public interface ILocation {
        /**
         * 执行地理位置操作
         *
         * @param location
         */
        void getLocation(BDLocation location);
    }

    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                return;
            }
            if (location != null && mLocation != null) {
                mLocation.getLocation(location);
            }
            // Stopping the client and setting it to null after delivery ends updates from this
            // client.
            if (mLocClient != null) {
                System.out.println("销毁定位");
                mLocClient.stop();
                mLocClient = null;
            }
        }

        public void onReceivePoi(BDLocation location) {
        }
    }
}
