/*
 * Stand-in for the Baidu search SDK's forward geocode result (com.baidu.mapapi.search.geocode.GeoCodeResult).
 */
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
