package filetype

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** File types told by their content. */
enum class FileExt(val firstLine: String) {
    M3U8("#EXTM3U")
}

object FileTypeChecker {
    /** Whether the file's first line marks it as the type (an M3U8 playlist starts with #EXTM3U). */
    suspend fun isFileType(file: File, ext: FileExt): Boolean = withContext(Dispatchers.IO) {
        // Missing files and directories give false, as does any read error.
        file.isFile && runCatching {
            // A leading byte-order mark and surrounding spaces are ignored; an empty file has no
            // line and gives false.
            file.bufferedReader().use { it.readLine()?.trim()?.removePrefix("\uFEFF") == ext.firstLine }
        }.getOrDefault(false)
    }
}
