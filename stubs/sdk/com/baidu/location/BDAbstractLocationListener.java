// Stand-in for Baidu's BDAbstractLocationListener: the listener as an abstract class.
package com.baidu.location;

public abstract class BDAbstractLocationListener implements BDLocationListener {
}
