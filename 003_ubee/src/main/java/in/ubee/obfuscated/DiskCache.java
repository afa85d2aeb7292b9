package in.ubee.obfuscated;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Downloaded bodies kept as files in the app's cache dir: an entry expires after the capacity
 * (minutes); past the threshold (megabytes) the oldest entries are removed.
 */
public final class DiskCache {

    private static DiskCache instance;

    private final File directory;
    private long capacityMinutes = 24 * 60;
    private long thresholdMegaBytes = 10;

    public static synchronized DiskCache getInstance(Context context) {
        if (instance == null) {
            instance = new DiskCache(new File(context.getCacheDir(), "inubeecache"));
        }
        return instance;
    }

    private DiskCache(File directory) {
        this.directory = directory;
    }

    public static String concatIfNotNull(String url, String data) {
        return data != null ? url + data : url;
    }

    public void setCapacity(long minutes) {
        capacityMinutes = minutes;
    }

    public void setThreshold(long megaBytes) {
        thresholdMegaBytes = megaBytes;
        evict();
    }

    public synchronized InputStream openStream(String key) {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        if (System.currentTimeMillis() - file.lastModified() > capacityMinutes * 60000L) {
            file.delete();
            return null;
        }
        try {
            return new FileInputStream(file);
        } catch (IOException e) {
            return null;
        }
    }

    public synchronized InputStream writeStream(String key, InputStream input) throws IOException {
        directory.mkdirs();
        File file = fileFor(key);
        OutputStream output;
        try {
            output = new FileOutputStream(file);
        } catch (IOException e) {
            input.close();
            throw e;
        }
        boolean complete = false;
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            complete = true;
        } finally {
            output.close();
            input.close();
            if (!complete) {
                file.delete();
            }
        }
        evict();
        return new FileInputStream(file);
    }

    private synchronized void evict() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length - 1 && total > thresholdMegaBytes * 1024 * 1024; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    private File fileFor(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            return new File(directory, String.format("%032x", new BigInteger(1, digest)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
