package com.baidu.mapapi.map;

/**
 * Stands in for the Baidu map SDK's point of interest on the base map. The stand-in map has no
 * base-map points of interest, so none is ever made.
 */
public class MapPoi {
}
