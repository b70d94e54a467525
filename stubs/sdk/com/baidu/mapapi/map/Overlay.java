// Stand-in for Baidu's Overlay: something added to a BaiduMap.
package com.baidu.mapapi.map;

public class Overlay {
}
