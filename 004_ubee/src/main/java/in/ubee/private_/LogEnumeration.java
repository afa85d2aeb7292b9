package in.ubee.private_;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * Opens the files one after another for a SequenceInputStream; a file gone missing reads as empty.
 */
public class LogEnumeration<T extends File> implements Enumeration<InputStream> {

    private final Iterator<T> files;

    public LogEnumeration(Iterable<T> files) {
        this.files = files.iterator();
    }

    @Override
    public boolean hasMoreElements() {
        return files.hasNext();
    }

    @Override
    public InputStream nextElement() {
        try {
            return new FileInputStream(files.next());
        } catch (FileNotFoundException e) {
            return new ByteArrayInputStream(new byte[0]);
        }
    }
}
