package in.ubee.models.persistence.storage;

import android.os.Environment;
import android.os.StatFs;

import in.ubee.models.persistence.exception.FileStorageException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * File and SQL helpers of the offline store.
 */
public final class Util {

    /**
     * Doubles each single quote, because ORMLite writes a String argument into the SQL as
     * '...' without escaping it.
     */
    public static String escapeSqlString(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public static void saveStringToFile(String data, File file, boolean append) throws FileStorageException {
        file.getParentFile().mkdirs();
        try {
            FileWriter writer = new FileWriter(file, append);
            try {
                writer.write(data);
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            throw new FileStorageException("Cannot write " + file + ": " + e.getMessage());
        }
    }

    public static void zip(File source, File destination) throws IOException {
        destination.getParentFile().mkdirs();
        InputStream input = new FileInputStream(source);
        ZipOutputStream output;
        try {
            output = new ZipOutputStream(new FileOutputStream(destination));
        } catch (IOException e) {
            input.close();
            throw e;
        }
        try {
            output.putNextEntry(new ZipEntry(source.getName()));
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            output.closeEntry();
        } finally {
            input.close();
            output.close();
        }
    }

    /**
     * Free bytes of the data partition.
     */
    public static long getAvailableSpace() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBytes();
    }
}
