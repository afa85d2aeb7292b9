package in.ubee.private_;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Response cache in the app's cache directory, bounded in bytes: the least recently written entries
 * go first.
 */
public final class CacheManager {

	private static CacheManager instance;

	private final File dir;
	private long maxSize = 10 * 1024 * 1024;

	private CacheManager(Context context) {
		dir = new File(context.getCacheDir(), "in.ubee.responses");
	}

	public static synchronized CacheManager getInstance(Context context) {
		if (instance == null) {
			instance = new CacheManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return instance;
	}

	public synchronized void setMaxSize(long maxSize) {
		this.maxSize = maxSize;
		trim();
	}

	public synchronized byte[] get(String key) {
		File file = fileFor(key);
		if (!file.isFile()) {
			return null;
		}
		try (InputStream in = new FileInputStream(file)) {
			return RequestBuilder.readFully(in);
		} catch (IOException e) {
			return null;
		}
	}

	public synchronized void put(String key, byte[] data) {
		if (data.length > maxSize || (!dir.isDirectory() && !dir.mkdirs())) {
			return;
		}
		try (OutputStream out = new FileOutputStream(fileFor(key))) {
			out.write(data);
		} catch (IOException e) {
			fileFor(key).delete();
		}
		trim();
	}

	private File fileFor(String key) {
		return new File(dir, Integer.toHexString(key.hashCode()) + "_" + key.length());
	}

	private void trim() {
		File[] files = dir.listFiles();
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
		for (int i = 0; total > maxSize && i < files.length; i++) {
			total -= files[i].length();
			files[i].delete();
		}
	}
}
