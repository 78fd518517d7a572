/*
 * Describes one file entry by uid, name, status and response, all nullable, and extends
 * CommonConfig.
 */
package com.elvevik.data.procotol

data class PostFileInfo(
    val uid: String?,
    val name: String?,
    val status: String?,
    val response: String?
): CommonConfig()
