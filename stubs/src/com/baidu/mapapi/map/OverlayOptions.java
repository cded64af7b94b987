/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), written for this project from the way the app
 * calls it; it is not Baidu's code and renders no map. What is added to the map.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
