/*
 * Response with one nullable String, so callers must handle its absence.
 */
package com.elvevik.data.procotol

data class StartOrderResp(val custvirnum: String?)
