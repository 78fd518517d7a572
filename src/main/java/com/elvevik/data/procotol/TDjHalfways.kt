/*
 * Holds a mutable begin and end time string pair, both nullable, and extends CommonConfig.
 */
package com.elvevik.data.procotol

data class TDjHalfways(
    var begintime: String?,
    var endtime: String?
) : CommonConfig()
