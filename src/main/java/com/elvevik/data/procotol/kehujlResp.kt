/*
 * Response with a num string and a list of KehujlListItemResp entries.
 */
package com.elvevik.data.procotol

data class kehujlResp(val num: String, val listi: List<KehujlListItemResp>)
