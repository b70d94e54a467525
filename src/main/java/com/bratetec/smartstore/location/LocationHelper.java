/*
 * Wraps a Baidu LocationClient that gets a fixed default option set at construction, and lets
 * callers add listeners, swap in their own option, and start or stop positioning. setOption stops
 * a running client and leaves it stopped, so start() has to be called again afterwards. start and
 * stop check isStarted first, so repeated calls do nothing.
 */
package com.bratetec.smartstore.location;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationHelper {
  /**
   * 百度定位客户端对象
   */
  private LocationClient client = null;
  /**
   * 默认的定位参数
   */
  private LocationClientOption defaultOption;
  /**
   * 用户定制的定位参数
   */
  private LocationClientOption userOption;
  private Object lock = new Object();

  /**
   * Applies the cached default option before any start, so a client started without setOption uses
   * it.
   */
  public LocationHelper(Context ctx) {
    synchronized (lock) {
      if (client == null) {
        client = new LocationClient(ctx);
        client.setLocOption(buildDefaultOption());
      }
    }
  }

  /**
   * 注册用户需要的定位回调
   *
   * @param listener 用户定位回调
   */
  public boolean registerListener(BDAbstractLocationListener listener) {
    // A null listener registers nothing and yields false.
    boolean isSuccess = false;
    if (listener != null) {
      client.registerLocationListener(listener);
      isSuccess = true;
    }
    return isSuccess;
  }

  /**
   * 移除用户的定位回调
   *
   * @param listener 用户定位回调
   */
  public void unregisterListener(BDAbstractLocationListener listener) {
    if (listener != null) {
      client.unRegisterLocationListener(listener);
    }
  }

  /**
   * 设置一个非空的定位参数对象，来定制定位参数
   *
   * @param option 定制的定位参数
   */
  public boolean setOption(LocationClientOption option) {
    boolean isSuccess = false;
    if (option != null) {
      // Stopping first means the new option is applied to an idle client; it is not restarted
      // here.
      if (client.isStarted()) {
        client.stop();
      }
      userOption = option;
      client.setLocOption(option);
      isSuccess = true;
    }
    return isSuccess;
  }

  /**
   * 获取默认定位参数对象
   *
   * @return 默认定位参数对象
   */
  public LocationClientOption buildDefaultOption() {
    // Built on the first call and cached, so the constructor and later callers get the same
    // object.
    if (defaultOption == null) {
      // Defaults are high accuracy, bd09ll coordinates, a new fix every 3000 ms, GPS on, and
      // address, description and POI list included, with no altitude or direction.
      defaultOption = new LocationClientOption();
      // 可选，设置定位模式，默认高精度 LocationMode.Hight_Accuracy：高精度；
      // LocationMode. Battery_Saving：低功耗；
      // LocationMode. Device_Sensors：仅使用设备；
      defaultOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
      // 可选，设置返回经纬度坐标类型，默认gcj02 gcj02：国测局坐标；
      // bd09ll：百度经纬度坐标；
      // bd09：百度墨卡托坐标；
      // 海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
      defaultOption.setCoorType("bd09ll");
      // 可选，设置发起定位请求的间隔，int类型，单位ms
      // 如果设置为0，则代表单次定位，即仅定位一次，默认为0
      // 如果设置非0，需设置1000ms以上才有效
      defaultOption.setScanSpan(3000);
      // 可选，设置是否需要地址信息，默认不需要
      defaultOption.setIsNeedAddress(true);
      // 可选，设置是否需要地址描述
      defaultOption.setIsNeedLocationDescribe(true);
      // 可选，设置是否需要设备方向结果
      defaultOption.setNeedDeviceDirect(false);
      // 可选，默认false，设置是否当gps有效时按照1S1次频率输出GPS结果
      defaultOption.setLocationNotify(false);
      // 可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
      defaultOption.setIgnoreKillProcess(true);
      // 可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.
      // getLocationDescribe里得到，结果类似于“在北京天安门附近”
      defaultOption.setIsNeedLocationDescribe(true);
      // 可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
      defaultOption.setIsNeedLocationPoiList(true);
      // 可选，默认false，设置是否收集CRASH信息，默认收集
      defaultOption.SetIgnoreCacheException(false);
      // 可选，设置是否使用gps，默认false
      defaultOption.setOpenGps(true);
      // 可选，默认false，设置定位时是否需要海拔信息，默认不需要，除基础定位版本都可用
      defaultOption.setIsNeedAltitude(false);
    }
    return defaultOption;
  }

  /**
   * 获取用户定制定位参数
   *
   * @return 用户定制的定位参数
   */
  public LocationClientOption getUserOption() {
    // Lazily creates a blank option when none was set; it is only stored here and is not handed to
    // the client.
    if (userOption == null) {
      userOption = new LocationClientOption();
    }
    return userOption;
  }

  /**
   * 开始定位
   */
  public void start() {
    synchronized (lock) {
      if (client != null && !client.isStarted()) {
        client.start();
      }
    }
  }

  /**
   * 结束定位
   */
  public void stop() {
    synchronized (lock) {
      if (client != null && client.isStarted()) {
        client.stop();
      }
    }
  }
}
