/*
 * Sends a log file to a UDP log server, one datagram per line, and then deletes the file. The host
 * and port come from Request.hostOr and Request.portOr, which receive the constants below as
 * fallbacks.
 */
package in.ubee.obfuscated;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends the log file to Papertrail over UDP, one datagram per line, then deletes it. The server
 * setting (Request) sends it to that host and port instead.
 */
public class LogUploader implements Runnable {
    private File logFile;

    public LogUploader(final File logFile) {
        this.logFile = logFile;
    }

    @Override
    public void run() {
        try {
            DatagramSocket socket = null;
            BufferedReader file = null;
            try {
                if (logFile != null && logFile.exists()) {
                    file = new BufferedReader(new FileReader(logFile));
                    socket = new DatagramSocket();
                    InetAddress address = InetAddress.getByName(Request.hostOr(UDP_LOGGER_HOST));
                    int port = Request.portOr(LOGGER_PORT);
                    String line;
                    // Each line becomes one datagram encoded in the platform default charset.
                    // readLine strips the line terminator, so a record only stays in one packet if
                    // it was written on one line.
                    while ((line = file.readLine()) != null) {
                        byte[] data = line.getBytes();
                        DatagramPacket packet =
                                new DatagramPacket(data, data.length, address, port);
                        socket.send(packet);
                    }

                    // The file is deleted only after every line was sent. Any exception skips the
                    // delete, so the next run sends the whole file again, including lines that
                    // already went out.
                    logFile.delete();
                }
            } catch (Exception e) {
                // sending the logs is best effort
            } finally {
                // Both resources are closed whatever happened, and each one that was never opened
                // is skipped.
                if (socket != null)
                    socket.close();

                if (file != null) {
                    try {
                        file.close();
                    } catch (IOException e) {
                        Logger.logException(e);
                    }
                }
            }
        } catch (Throwable throwable) {
            Logger.logException(throwable);
        }
    }

    private static final String UDP_LOGGER_HOST = "logs.papertrailapp.com";
    private static final int LOGGER_PORT = 52579;

}
