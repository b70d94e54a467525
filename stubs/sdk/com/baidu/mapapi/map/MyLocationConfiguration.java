// Stand-in for Baidu's MyLocationConfiguration: only its LocationMode is used.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public enum LocationMode { NORMAL }
}
