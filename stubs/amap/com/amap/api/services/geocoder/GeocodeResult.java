// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): the answer to a geocoding request (never made here).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
