/*
 * getTotalCacheSize walks the internal cache dir and, when it exists, the external one, and sums
 * every file's length into a readable size. clearAllCache deletes each dir's contents but keeps
 * the dirs themselves.
 */
package cn.calnolor.walkday.tool

import android.content.Context
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode

/** Size and clearing of the app's cache dirs (internal and external). */
class CacheTool {

    /**
     * externalCacheDir is null when external storage is unavailable, and listOfNotNull drops it.
     */
    private fun cacheDirs(context: Context): List<File> = listOfNotNull(context.cacheDir, context.externalCacheDir)

    /** Total size of the cache dirs, e.g. "0K", "12.5KB", "3.2MB". */
    fun getTotalCacheSize(context: Context): String = getFormatSize(cacheDirs(context).sumOf { getFolderSize(it) })

    fun clearAllCache(context: Context) {
        cacheDirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    private fun getFolderSize(file: File): Long =
        if (file.isDirectory) file.listFiles()?.sumOf { getFolderSize(it) } ?: 0L else file.length()

    /**
     * Example: 3,355,443 bytes is 3276.8 KB, at least 1024, so it is divided once to 3.19999 MB.
     * That rounds HALF_UP to 3.20, and stripping the trailing zero gives "3.2MB". Under 1024 bytes
     * the result is "0K". Values stop at TB however large they get.
     */
    private fun getFormatSize(size: Long): String {
        val kb = size / 1024.0
        if (kb < 1) return "0K"
        val units = listOf("KB", "MB", "GB", "TB")
        var value = kb
        var unit = 0
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        return BigDecimal(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + units[unit]
    }
}
