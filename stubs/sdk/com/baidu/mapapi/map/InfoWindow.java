// Stand-in for the Baidu Map SDK's InfoWindow: the screens only declare a field of this type.
package com.baidu.mapapi.map;

public class InfoWindow {
}
