package drataren.android.framework.helper

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

object FileHelper {
    private const val BUFFER_SIZE = 4096

    /**
     * Delete file if exist
     * @param file is file
     */
    private fun deleteFile(file: File?) {
        try {
            // Failures are logged, never thrown.
            file?.delete()
        } catch (e: Throwable) {
            LogHelper.error(e)
        }
    }

    /**
     * Delete file recursive
     * @param file is file
     */
    private fun deleteRecursive(file: File) {
        if (file.isDirectory) {
            // listFiles returns null on an I/O error, so such children are skipped. Children go
            // first because File.delete fails on a non-empty directory.
            file.listFiles()?.forEach { child ->
                deleteRecursive(child)
            }
        }
        // The result of delete is ignored, so a failure here is silent.
        file.delete()
    }

    /**
     * Get a file in particular directory, deleting any existing one with the same name
     * @param directory is directory
     * @param fileName is file name
     */
    private fun createFile(directory: String?, fileName: String): File {
        // A null directory resolves fileName against the working directory.
        val file = File(directory, fileName)
        // Removes any old file so the caller starts empty. A non-empty directory with this name
        // survives.
        if (file.exists()) {
            file.delete()
        }
        return file
    }

    /**
     * Delete a file
     * @param path is full path of file
     */
    fun delete(path: String?) {
        if (path == null) return
        try {
            val file = File(path)
            if (file.exists()) {
                file.delete()
            }
        } catch (e: Throwable) {
            LogHelper.error(e)
        }
    }

    /**
     * Delete file/directory from a directory
     * @param path is directory
     */
    fun deleteChild(path: String?) {
        if (path == null) return
        try {
            val file = File(path)
            // Missing paths and plain files are left untouched. Only the directory's contents are
            // removed, never the directory itself.
            if (!file.isDirectory) return
            file.listFiles()?.forEach { child ->
                deleteRecursive(child)
                child.delete()
            }
        } catch (e: Throwable) {
            LogHelper.error(e)
        }
    }

    /**
     * Delete file
     * @param dir is file directory
     * @param fileName is file name
     */
    fun delete(dir: String?, fileName: String) {
        if (dir == null) return

        val file = File(dir, fileName)
        if (file.exists()) file.delete()
    }

    /**
     * Get a valid file name
     * @param fileName is file name
     */
    fun getValidFileName(fileName: String?): String {
        // A null name yields a fresh unique id.
        if (fileName == null) return StringHelper.getUniqueId()
        val builder = StringBuilder()
        for (c in fileName.toCharArray()) {
            // Drops characters reserved in file names on common file systems and keeps every other
            // character.
            if (c == '"' || c == '*' || c == '/'
                    || c == '\\' || c == ':' || c == '<'
                    || c == '>' || c == '?' || c == '|') continue
            else builder.append(c)
        }

        // A leading dot would make a hidden file, so a unique id is prefixed. For example, ".env"
        // becomes "<id>.env".
        if (builder.startsWith('.')) builder.insert(0, StringHelper.getUniqueId())
        // For example, "???" strips to an empty string and is replaced by a unique id.
        if (builder.isEmpty()) return StringHelper.getUniqueId()
        return builder.toString()
    }

    /**
     * Get file
     * @param dir is file directory
     * @param fileName is file name
     */
    fun getFile(dir: String?, fileName: String): File? {
        if (dir == null) return null

        val file = File(dir, fileName)
        if (!file.exists()) return null
        return file
    }

    /**
     * Create directory
     * @param directory is absolute directory
     * @param folder is folder name
     */
    fun createDir(directory: String, folder: String): String {
        val file = File(directory, folder)
        if (!file.exists()) {
            // mkdir creates only the last level, so the parent must already exist. The path is
            // returned even if creation failed.
            file.mkdir()
        }
        return file.absolutePath
    }

    /**
     * Save file to a output stream
     * @param file input file
     * @param out output stream
     * @return true if success, otherwise false
     */
    fun saveFile(file: File?, out: OutputStream?): Boolean {
        // Past this check, out is always flushed and closed, even on success, so the caller cannot
        // keep writing to it.
        if (file == null || out == null) return false
        var inStream: InputStream? = null
        try {
            inStream = FileInputStream(file)
            val bytes = ByteArray(BUFFER_SIZE)
            var read = inStream.read(bytes)
            while (read != -1) {
                out.write(bytes, 0, read)
                read = inStream.read(bytes)
            }
        } catch (e: Throwable) {
            LogHelper.error(e)
            // The finally block still runs, so out is closed on failure too.
            return false
        } finally {
            try {
                inStream?.close()
                out.flush()
                out.close()
            } catch (e: Throwable) {
                LogHelper.error(e)
            }
        }
        return true
    }

    /**
     * Load json file
     * @param directory is directory
     * @param fileName is json file name
     */
    fun loadJson(directory: String?, fileName: String): String? {
        val file = File(directory, fileName)
        // A missing file returns null, as does a read error below, so callers cannot tell the two
        // apart.
        if (!file.exists()) return null
        var inStream: InputStream? = null
        try {
            inStream = FileInputStream(file)
            // Decodes as UTF-8, matching the toByteArray() used in saveJson.
            return String(inStream.readBytes())
        } catch (e: Throwable) {
            LogHelper.error(e)
        } finally {
            try {
                inStream?.close()
            } catch (e: Throwable) {
                LogHelper.error(e)
            }
        }
        return null
    }

    /**
     * Save json file
     * @param directory is directory
     * @param fileName is json file name
     * @param json is content json string
     */
    fun saveJson(directory: String?, fileName: String, json: String?) {
        // With a null directory or null json, nothing is written and any existing file keeps its
        // content.
        if (directory == null || json == null) return

        val file = File(directory, fileName)
        var outStream: OutputStream? = null
        try {
            // Opening the stream truncates any existing file before the write.
            outStream = FileOutputStream(file)
            outStream.write(json.toByteArray())
        } catch (e: Throwable) {
            LogHelper.error(e)
        } finally {
            try {
                outStream?.close()
            } catch (e: Throwable) {
                LogHelper.error(e)
            }
        }
    }

    /**
     * Save input stream to a file
     * @param directory is directory
     * @param fileName is file name
     * @param inputStream is content input stream will be saved to the file
     */
    fun saveFile(directory: String?, fileName: String, inputStream: InputStream?): File? {
        // inputStream is never closed here; the caller keeps ownership of it.
        if (inputStream == null) return null
        // The data goes to a uniquely named temp file first, so a failed read never destroys an
        // existing file named fileName.
        val tempFile = createFile(directory, StringHelper.getUniqueId())
        var outputStream: FileOutputStream? = null
        try {
            val buffer = ByteArray(BUFFER_SIZE)
            outputStream = FileOutputStream(tempFile)
            var n = inputStream.read(buffer)
            while (n != -1) {
                outputStream.write(buffer, 0, n)
                n = inputStream.read(buffer)
            }
        } catch (e: Throwable) {
            LogHelper.error(e)
            outputStream?.flush()
            outputStream?.close()
            // The partial temp file is removed before null is returned.
            deleteFile(tempFile)
            return null
        }
        outputStream?.flush()
        outputStream?.close()
        try {
            // The old target is deleted only after the whole stream was read, then replaced by a
            // copy of the temp file.
            val file = createFile(directory, fileName)
            tempFile.copyTo(file, true)
            return file
        } catch (e: Throwable) {
            LogHelper.error(e)
        } finally {
            // The temp file is removed on both success and failure.
            deleteFile(tempFile)
        }
        return null
    }
}
