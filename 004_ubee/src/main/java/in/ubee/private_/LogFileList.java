package in.ubee.private_;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The log files of one upload.
 */
public class LogFileList extends ArrayList<File> {

    public LogFileList(List<File> files) {
        super(files);
    }

    public long getTotalSize() {
        long total = 0;
        for (File file : this) {
            total += file.length();
        }
        return total;
    }
}
