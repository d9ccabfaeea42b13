package com.amap.api.services.geocoder;

/**
 * Stand-in for the AMap search SDK (not served by any registry): a reverse-geocoding result (never produced).
 */
public class RegeocodeResult {
}
