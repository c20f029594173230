package com.baidu.mapapi.map;

/**
 * Stands in for the Baidu map SDK's location record shown by MyLocationOverlay.
 */
public class LocationData {
	public double latitude;
	public double longitude;
	public float accuracy;
	public float direction;
}
