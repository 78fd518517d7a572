/*
 * Deletes the given path only when it is a regular file, and logs any thrown error.
 */
package app.util

import java.io.File

fun deleteFile(path:String?){
    try {
        val file = File(path?:"")
        if(file.isFile){
           file.delete()
            logIfDebug("删除成功")
        }
    }catch (t:Throwable){
        logIfDebug(t.message)
    }
}
