package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's MKMapViewListener (the SDK is not served by any registry). The
 * screens only declare a field of this type, so it has no callbacks.
 */
public interface MKMapViewListener {
}
