package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's MapController (the SDK is not served by any registry). The screens
 * only declare fields of this type and show static map images instead, so no member is needed.
 */
public class MapController {
}
