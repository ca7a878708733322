// Stand-in for the Yandex MapKit library (not served by any registry): keeps state only, draws nothing.
package com.yandex.mapkit.map;

public enum CameraUpdateReason { APPLICATION }
