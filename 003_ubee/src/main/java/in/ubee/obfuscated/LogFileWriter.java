/*
 * Appends one formatted log line to a file as a Runnable, which Logger queues on its single-thread
 * executor.
 */
package in.ubee.obfuscated;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

public class LogFileWriter extends LogFormatter implements Runnable {
    private File outputFile;

    public LogFileWriter(final Context androidContext,
                         final LogLevel level,
                         final String tag,
                         final String message,
                         final String session,
                         final File outputFile) {
        super(androidContext, level, tag, message, session);
        this.outputFile = outputFile;
    }

    @Override
    public void run() {
        try {
            PrintWriter out = null;
            try {
                String line = formatLine();
                out = new PrintWriter(new BufferedWriter(
                        new FileWriter(outputFile, true)));
                out.println(line);
            } catch (Exception e) {
                // writing the log line is best effort
            } finally {
                if (out != null)
                    out.close();
            }
        } catch (Throwable throwable) {
            Logger.logException(throwable);
        }
    }

}
