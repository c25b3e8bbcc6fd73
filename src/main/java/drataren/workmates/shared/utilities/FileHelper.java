/*
 * Stores, loads, copies and deletes files in app-private directories resolved from the Application
 * given to initialize. getDirectory builds the directory fields lazily through _init and rebuilds
 * them whenever the chosen directory is missing on disk. A streamed image save registers a lock
 * object under its file name in the shared _locks map. Further saves of that name, and loadImage
 * or loadFile calls, wait on that lock until the entry is removed and notifyAll runs. initialize
 * has to run before any directory is resolved, because _init reads the stored Application.
 */
package drataren.workmates.shared.utilities;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.Formatter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import drataren.android.framework.function.IAction1;
import drataren.android.framework.helper.ThreadHelper;
import drataren.workmates.shared.utilities.Image.ImageHelper;

public class FileHelper {

    /**
     * Selects the storage area. DATA and IMAGES also name subfolders of the files directory, while
     * TEMP maps straight to the cache directory.
     */
    public enum Directory {
        DATA,
        IMAGES,
        TEMP
    }

    /**
     * These fields stay null until _init runs, and getDirectory refreshes them when the selected
     * one no longer exists.
     */
    private static File _rootDirectory;
    private static File _dataDirectory;
    private static File _imageDirectory;
    private static File _tempDirectory;

    /**
     * Maps a local file name to the monitor of a streamed save in progress. The key is the name
     * alone, so equal names in different directories share one entry.
     */
    private static Map<String, Object> _locks = Collections.synchronizedMap(new HashMap<>());
    private static Application _application;

    /**
     * Call this before anything resolves a directory, because _init reads _application.
     */
    public static void initialize(Application application){
        _application = application;
    }

    /**
     * Returns a handle in the chosen directory after deleting any existing file of that name. No
     * file is created here; the caller's output stream creates it.
     */
    public static File createEmptyFile(Directory directory, String localName) {
        File file = new File(getDirectory(directory), localName);
        if (file.exists()) {
            file.delete();
        }
        return file;
    }

    /**
     * The first caller for a name inserts a lock while holding the map's monitor and then writes
     * its stream. A caller that finds an entry already present waits for that save to finish and
     * returns without reading its own input.
     */
    public static void saveImage(Directory directory, String localName, InputStream input, Cancellation cancellation) {
        Object lock;
        boolean saving;
        synchronized (_locks) {
            lock = _locks.get(localName);
            saving = lock != null;
            if (!saving) {
                lock = new Object();
                _locks.put(localName, lock);
            }
        }
        if (saving) {
            waitUntilSaved(lock, localName);
            return;
        }
        // The entry is removed before notifyAll, under the same monitor, so woken waiters find it
        // gone and leave their loop.
        synchronized (lock) {
            _saveImage(directory, localName, input, cancellation);
            _locks.remove(localName);
            lock.notifyAll();
        }
    }

    /**
     * Writes the bitmap as PNG and returns the absolute path, or null when opening or writing
     * fails. PNG is lossless and ignores the quality argument.
     */
    public static String saveImage(Directory directory, String localName, Bitmap bitmap) {
        File imageFile = createEmptyFile(directory, localName);

        try (FileOutputStream out = new FileOutputStream(imageFile)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return imageFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Blocks while a streamed save of the same name is running. It then decodes the file at the
     * requested size, or returns null if the file is absent.
     */
    public static Bitmap loadImage(Directory directory, String localName, int width, int height) {
        Object lock = _locks.get(localName);
        if (lock != null) {
            waitUntilSaved(lock, localName);
        }
        File file = new File(getDirectory(directory), localName);
        if (!file.exists()) {
            return null;
        }
        return ImageHelper.decodeFile(file.getAbsolutePath(), width, height);
    }

    /**
     * Empties all three areas but keeps the directories themselves. A field that is still null is
     * skipped by _deleteChildren.
     */
    public static void reset(){
        _deleteChildren(_dataDirectory);
        _deleteChildren(_tempDirectory);
        _deleteChildren(_imageDirectory);
    }

    public static void delete(FileHelper.Directory directory, String localName) {
        File file = new File(getDirectory(directory), localName);
        file.delete();
    }

    public static void deleteTempFiles() {
        _deleteChildren(_tempDirectory);
    }

    /**
     * Returns null rather than a File when nothing exists at the path.
     */
    public static File loadFileFromPath(String path) {
        File file = new File(path);
        if(file.exists()) {
            return file;
        }
        return null;
    }

    public static File loadFile(Directory directory, String localName) {
        Object lock = _locks.get(localName);
        if (lock != null) {
            waitUntilSaved(lock, localName);
        }
        File file = new File(getDirectory(directory), localName);
        if (!file.exists()) {
            return null;
        }
        return file;
    }

    /**
     * Compares the first three bytes with the ASCII signature GIF. A missing or unreadable file
     * yields false.
     */
    public static boolean isGifFile(File file) {
        if (file == null || !file.exists()){
            return false;
        }
        try {
            byte[] byteArr = new byte[3];
            BufferedInputStream reader = new BufferedInputStream(new FileInputStream(file));
            reader.read(byteArr, 0, 3);
            reader.close();
            String result = new String(Arrays.copyOfRange(byteArr, 0, 3), StandardCharsets.UTF_8);
            return StringHelper.equals(result, "GIF");
        } catch (IOException e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Keeps the platform's short size text but truncates its leading number to an integer. For
     * example, "1.5 MB" matches "1.5", which parses to 1, and the unit " MB" follows, giving "1
     * MB".
     */
    public static String formatFileSize(Context context, int fileSizeInBytes){
        String size = Formatter.formatShortFileSize(context, fileSizeInBytes);
        String number = "0";
        String unit = null;
        Pattern p = Pattern.compile("[0-9]\\d{0,9}([.,]\\d{1,3})?%?");
        Matcher m = p.matcher(size);
        if (m.find()) {
            number = m.group();
            // A comma decimal separator from some locales is turned into a dot before parsing.
            double dNumber = StringHelper.parseDouble(number.replace(',', '.'), 0);
            int iNumber = (int) dNumber;
            // The unit is whatever follows the matched number's length, which relies on the number
            // starting the string.
            unit = size.substring(number.length());
            number = iNumber + "";
        }
        return String.format("%s%s", number, unit);
    }

    /**
     * Copies on a background thread in 1 KB chunks, then calls the callback on the main thread. A
     * null source passes null; otherwise the target File is passed even if copying threw.
     */
    public static void copyFile(File sourceFile, Directory targetDirectory, String targetFileName, IAction1<File> fileIAction1) {
        ThreadHelper.INSTANCE.runBackground(()->{
            File targetFile = null;
            if(sourceFile != null){
                targetFile = new File(getDirectory(targetDirectory), targetFileName);
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = new FileInputStream(sourceFile);
                    out = new FileOutputStream(targetFile);
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    // Each stream is set to null after closing, so the finally block only closes
                    // streams left open by an exception.
                    in.close();
                    in = null;
                    out.flush();
                    out.close();
                    out = null;
                } catch (Exception ignored) {

                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception ignored) {
                        }
                    }
                    if (out != null) {
                        try {
                            out.flush();
                            out.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }

            File finalTargetFile = targetFile;
            ThreadHelper.INSTANCE.runMain(()->{
                fileIAction1.call(finalTargetFile);
            });
        });
    }

    /**
     * TEMP is the cache directory itself, while DATA and IMAGES are subfolders named after the
     * enum constants.
     */
    private static void _init() {
        _rootDirectory = _application.getFilesDir();
        _tempDirectory = _application.getCacheDir();
        _dataDirectory = _initDirectory(Directory.DATA.toString());
        _imageDirectory = _initDirectory(Directory.IMAGES.toString());
    }

    private static File _initDirectory(String name) {
        File directory = new File(_rootDirectory, name);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }

    /**
     * Copies the input into a fresh file in 2 KB chunks, and saved turns true only after the whole
     * stream is read. The input stream is closed in the finally block.
     */
    private static void _saveImage(Directory directory, String name, InputStream in, Cancellation cancellation) {
        File imageFile = createEmptyFile(directory, name);
        OutputStream out = null;
        boolean saved = false;
        try {
            byte[] buf = new byte[2048];
            int len;
            out = new FileOutputStream(imageFile);
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            saved = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Remove the partially written file when copying failed
                if (!saved) {
                    _deleteFile(imageFile);
                }
                in.close();
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Recurses into directories before deleting them, because File.delete fails on a non-empty
     * directory.
     */
    private static void _delete(File file) {
        if (file == null) {
            return;
        }
        if (file.isFile()) {
            file.delete();
        } else {
            _deleteChildren(file);
            file.delete();
        }
    }

    private static void _deleteFile(File file) {
        if (file == null) {
            return;
        }
        try {
            file.delete();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static void _deleteChildren(File directory) {
        if (directory != null && directory.isDirectory()) {
            File[] children = directory.listFiles();
            // listFiles returns null on an I/O error, so that case is skipped.
            if (children != null)
                for (File file : children) {
                    _delete(file);
                }
        }
    }

    /**
     * A null DATA, IMAGES or TEMP field falls back to the files directory in the last branch. When
     * the chosen field is null or missing on disk, _init rebuilds every field and the lookup runs
     * again.
     */
    public static File getDirectory(Directory directory) {
        File result;
        if (directory == Directory.DATA) {
            result = _dataDirectory;
        } else if (directory == Directory.IMAGES) {
            result = _imageDirectory;
        } else if (directory == Directory.TEMP) {
            result = _tempDirectory;
        } else {
            result = _rootDirectory;
        }

        if (result != null && result.exists()) {
            return result;
        }

        _init();

        return getDirectory(directory);
    }

    /**
     * Waits until the name leaves _locks, rechecking after each wakeup. An interrupt is logged and
     * the wait continues.
     */
    private static void waitUntilSaved(Object lock, String localName) {
        synchronized (lock) {
            while (_locks.get(localName) != null) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static class Cancellation {
        public boolean isCancel;
    }
}
