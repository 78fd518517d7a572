/*
 * Request to change an order's destination, all fields as strings.
 */
package com.elvevik.data.procotol

class ChangeZhongdianReq {
    var id :String = ""    //主订单号
    var destinationX :String = ""  //x
    var destinationY :String = ""  //y
    var destination :String = ""
}
