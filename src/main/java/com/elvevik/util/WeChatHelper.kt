/*
 * Wraps the WeChat OpenSDK for login, link sharing, mini-program sharing and payment. ensureApi
 * creates the IWXAPI and one PayReq the first time it runs and registers the app id; each action
 * goes through isWeChatAvailable, which calls ensureApi, so api and payRequest exist before a
 * request is built. When WeChat is not installed the user sees a toast and the action returns
 * without sending.
 */
package com.elvevik.util

import android.graphics.Bitmap
import android.widget.Toast
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.elvevik.common.AppConfig
import com.elvevik.common.BaseApplication
import com.elvevik.data.procotol.PrePayIdResp

class WeChatHelper {

    companion object {
        private var api: IWXAPI? = null

        private var payRequest: PayReq? = null

        fun ensureApi(): IWXAPI {
            if (api == null) {
                val context = BaseApplication.context
                api = WXAPIFactory.createWXAPI(context, null)
                payRequest = PayReq()
                api?.registerApp(AppConfig.wxAppId)
            }
            // Non-null here because creation happens on the first call and the field is never
            // reset.
            return api!!
        }

        fun isWeChatAvailable(): Boolean {
            ensureApi()
            if (!api!!.isWXAppInstalled) {
                val context = BaseApplication.context
                Toast.makeText(context, "请先安装微信", Toast.LENGTH_LONG).show()
                return false
            }
            return true
        }

        fun sendAuthRequest() {
            if (!isWeChatAvailable()) {
                return
            }
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "wechat_sdk_demo_test"
            api?.sendReq(req)
        }

        fun shareToFriend(text: String) {
            if (!isWeChatAvailable()) {
                return
            }

            val textObject = WXWebpageObject()
            // The text is sent as a webpage link and reused as the description; the title comes
            // from the APP_NAME manifest meta-data, which is "" when absent.
            textObject.webpageUrl = text

            val msg = WXMediaMessage()
            msg.mediaObject = textObject
            msg.title = AppMetaData.readMetaData("APP_NAME")
            msg.description = text

            val req = SendMessageToWX.Req()
            req.transaction = "textshare"
            req.message = msg
            req.scene = SendMessageToWX.Req.WXSceneSession
            api?.sendReq(req)
        }

        fun shareMiniProgram(bitmap: Bitmap, title: String) {
            if (!isWeChatAvailable()) {
                return
            }
            val miniProgramObj = WXMiniProgramObject()
            miniProgramObj.webpageUrl = "http://www.qq.com" // 兼容低版本的网页链接
            miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE // 正式版:0，测试版:1，体验版:2
            miniProgramObj.userName = AppMetaData.readMetaData("WX_YSID") // 小程序原始id
            // The page path carries the tenant id, DR code, driver id and username read from
            // AppPrefs2, so these reflect the last saved login.
            miniProgramObj.path = "pages/phone/login?tenantid="+ AppPrefs2.getTenantId()+"&recommendnum="+ AppPrefs2.dRCode+"&recommendid="+ AppPrefs2.driverId+"&recommendname="+ AppPrefs2.getUsername()+"&flag=A"//小程序页面路径
            val msg = WXMediaMessage(miniProgramObj)
            msg.title = title // 小程序消息title
            msg.description = title // 小程序消息desc
            val matrixBitmap = BitmapUtils.centerOnCanvas(bitmap, bitmap.width, bitmap.height)

            // Thumbnails over 128 KB are first scaled to 300 by 240 and then compressed to 128 KB,
            // WeChat's size cap for mini-program thumbnails; smaller ones are only compressed.
            if (BitmapUtils.isLargerThanKb(
                    matrixBitmap,
                    128
                )
            ) {
                msg.thumbData = BitmapUtils.compressToSize(BitmapUtils.scaleBitmap(matrixBitmap, 300.0, 240.0), 128)
            } else {
                msg.thumbData =
                    BitmapUtils.compressToSize(matrixBitmap, 128)
            }
            // Recycles the caller's bitmap, so the caller must not draw or reuse it after this
            // call.
            bitmap.recycle() //回收bitmap空间

            val req = SendMessageToWX.Req()
            req.transaction = "示例出行"
            req.message = msg
            req.scene = SendMessageToWX.Req.WXSceneSession
            api?.sendReq(req)
        }

        fun pay(resp: PrePayIdResp) {
            if (!isWeChatAvailable()) {
                return
            }

            // The single PayReq is reused, each call overwriting its fields from the prepay
            // response before sending.
            payRequest?.appId = AppConfig.wxAppId
            payRequest?.partnerId = "YOUR_WX_PARTNER_ID"
            payRequest?.prepayId = resp.prepayId
            payRequest?.packageValue = "Sign=WXPay"
            payRequest?.nonceStr = resp.nonceStr
            payRequest?.timeStamp = resp.timeStamp
            payRequest?.sign = resp.sign
            api?.registerApp(AppConfig.wxAppId)
            api?.sendReq(payRequest)
        }
    }
}
