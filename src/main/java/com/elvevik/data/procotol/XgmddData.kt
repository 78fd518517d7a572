/*
 * Holds a mutable AMap LatLonPoint with a name and address, defaulting to point (0.0, 0.0) and
 * empty strings.
 */
package com.elvevik.data.procotol

import com.amap.api.services.core.LatLonPoint

data class XgmddData(
    var point: LatLonPoint? = LatLonPoint(0.0, 0.0),
    var name: String? = "",
    var address: String? = "",
) : CommonConfig()
