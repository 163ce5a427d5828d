// Stand-in for the Baidu Map SDK's OverlayOptions (the real SDK is not available).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
