package tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtil {
    /** The external storage root, or null when it is not mounted. */
    public static String getRootPath() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** Writes root/dir/name; does nothing when there is no root. */
    public static void write(Context context, byte[] bytes, String dir, String name) {
        if (getRootPath() == null) {
            return;
        }
        File folder = new File(getRootPath(), dir);
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(bytes);
        } catch (IOException e) {
            Logger.debug("write failed: " + e);
        }
    }

    /** The file's bytes, or null when it can't be read. */
    public static byte[] read(Context context, String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            return null;
        }
    }
}
