/*
 * Builds a face request: the image fields start empty, and the three option fields carry fixed
 * defaults.
 */
package com.elvevik.data.procotol

class BaiduFaceReq : CommonConfig(){
    var image: String = ""
    var image_type: String = ""
    var face_type: String = "LIVE"
    var quality_control: String = "NONE"
    var liveness_control: String = "NONE"
}
