/*
 * Synchronous file utilities that prepare directories and empty target files, write data through a
 * pluggable WriteExecutor, read it back through a ReadExecutor, and delete files or trees. Every
 * save overload funnels into the generic save. That method first prepares the target with
 * createEmptyFile, then hands an open FileOutputStream to the executor, checking a Cancellation
 * before and after writing. load opens the file only if it exists and closes the stream itself
 * once the executor returns. delete and deleteContent call each other to walk a directory tree
 * depth first.
 */
package drataren.android.storage.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import drataren.android.storage.file.executor.ProgressStreamWriteExecutor;
import drataren.android.storage.file.executor.ReadExecutor;
import drataren.android.storage.file.executor.StreamWriteExecutor;
import drataren.android.storage.file.executor.WriteExecutor;

import rx.functions.Action1;

public class FileHelper {

    /**
     * Only the last path level is created; an ordinary file sitting at that path is deleted and
     * replaced by a directory.
     */
    public static File createDirectory(String directory) {
        File d = new File(directory);
        if (!d.exists()) {
            d.mkdir();

        } else if (!d.isDirectory()) {
            d.delete();
            d.mkdir();
        }
        return d;
    }

    /**
     * Returns a File whose path no longer exists: an existing file is deleted, otherwise missing
     * parent directories are created, with a plain file blocking the directory path removed first.
     */
    public static File createEmptyFile(String directory, String fileName) {
        File file = new File(directory, fileName);
        if (file.exists()) {
            file.delete();

        } else {
            File d = new File(directory);
            if (!d.exists())
                d.mkdirs();
            else if (!d.isDirectory()) {
                d.delete();
                d.mkdirs();
            }
            file = new File(d, fileName);
        }
        return file;
    }

    public static File save(String directory, String filename, InputStream inputStream) throws Throwable {
        return save(directory, filename, inputStream, null);
    }

    public static File save(String directory, String filename, InputStream inputStream, Cancellation cancellation) throws Throwable {
        StreamWriteExecutor streamExecutor = new StreamWriteExecutor();
        return save(directory, filename, inputStream, streamExecutor, cancellation);
    }

    public static File save(String directory, String filename, InputStream inputStream, Cancellation cancellation, Action1<Integer> onProceedBytesListener) throws Throwable {
        ProgressStreamWriteExecutor streamExecutor = new ProgressStreamWriteExecutor(onProceedBytesListener);
        return save(directory, filename, inputStream, streamExecutor, cancellation);
    }

    public static <T> File save(String directory, String filename, T data, WriteExecutor<T> streamExecutor, Cancellation cancellation) throws Throwable {
        // A save already cancelled before it starts returns null without touching the disk.
        if (cancellation != null && cancellation.isCancel)
            return null;

        File file = createEmptyFile(directory, filename);
        // With null data the old file is still removed, so the returned File points at nothing.
        if (data != null) {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                streamExecutor.save(data, fileOutputStream, cancellation);

            } finally {
                fileOutputStream.flush();
                try {
                    // A write cancelled midway leaves no partial file behind.
                    if (cancellation != null && cancellation.isCancel)
                        file.delete();
                    fileOutputStream.close();
                } catch (Throwable e) {
                }
            }
        }
        return file;
    }

    public static <R> R load(String directory, String filename, ReadExecutor<R> streamExecutor) throws Throwable {
        FileInputStream fileInputStream = null;
        R object = null;
        File file = new File(directory, filename);

        try {
            // A missing file skips the executor entirely and yields null.
            if (file.exists()) {
                fileInputStream = new FileInputStream(file);
                object = streamExecutor.read(fileInputStream);
            }
            return object;

        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static void delete(String file) {
        delete(new File(file));
    }

    public static void delete(String directory, String filename) {
        delete(new File(directory, filename));
    }

    public static void delete(File file) {
        if (file != null && file.exists()) {
            try {
                if (file.isFile()) {
                    file.delete();
                } else {
                    // Directory contents go first because File.delete fails on a non-empty
                    // directory.
                    deleteContent(file);
                    file.delete();
                }
            } catch (Throwable e) {
            }
        }
    }

    public static void deleteContent(File file) {
        if (file != null && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null)
                for (File f : files) {
                    delete(f);
                }
        }

    }

    public static File copyFile(File file, String destDir, String destFileName) {
        File newFile = null;
        try {
            InputStream inputStream = new FileInputStream(file);
            newFile = save(destDir, destFileName, inputStream);
            // The source is removed after the copy, so this acts as a move; on an exception
            // newFile stays null and the trace is printed.
            file.delete();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return newFile;
    }
}
