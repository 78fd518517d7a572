/*
 * Mutable CommonConfig subclass sending userid and amount as nullable strings.
 */
package com.elvevik.data.procotol

class YaoqingTixianReq : CommonConfig(){
      var userid : String ? =""
      var  amount : String ? =""
}
