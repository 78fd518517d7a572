/*
 * An empty class with no fields, so its instances carry no data.
 */
package com.elvevik.data.procotol

class StopTingDanReq
