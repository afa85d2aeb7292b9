package in.ubee.private_;

import android.support.annotation.NonNull;

/**
 * Wi-Fi access point as a 48-bit MAC and a signal level. Equality, hashing and ordering use only
 * the MAC, so two sightings of one AP at different levels are equal.
 */
public class AccessPoint implements Comparable {

    private final long mac;
    private final int level;

    public AccessPoint(long mac, int level) {
        this.mac = mac;
        this.level = level;
    }

    public AccessPoint(String mac, int level) {
        this.mac = MacAddress.parseMac(mac);
        this.level = level;
    }

    public static AccessPoint fromScanResult(WifiScanEntry result) {
        return new AccessPoint(result.getBssid(), result.getLevel());
    }

    public static AccessPoint fromProto(BatchProtos.ApEntryProto apEntryProto) {
        return new AccessPoint(apEntryProto.getMac(), apEntryProto.getLevel());
    }

    public BatchProtos.ApEntryProto toProto() {
        return BatchProtos.ApEntryProto.newBuilder()
            .setMac(this.mac)
            .setLevel(this.level)
            .build();
    }

    /**
     * Subtraction cannot overflow because both values fit in 48 bits. signum reduces the
     * difference to -1, 0 or 1.
     */
    public int compareMac(@NonNull AccessPoint another) {
        return Long.signum(mac - another.mac);
    }

    @Override
    public String toString() {
        return MacAddress.formatMac(mac) + " (" + level + ")";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes only mac, to stay consistent with equals.
        result = prime * result + (int) (mac ^ (mac >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof AccessPoint)) {
            return false;
        }
        AccessPoint another = (AccessPoint) obj;
        // level is ignored: same MAC means equal.
        if (Long.signum(this.mac - another.mac) != 0) {
            return false;
        }
        return true;
    }

    @Override
    public int compareTo(Object another) {
        // Throws ClassCastException for anything that is not an AccessPoint.
        return compareMac((AccessPoint) another);
    }

    public static class MacAddress {

        /**
         * Convenience method to convert a long-encoded MAC address to a string representation.
         *
         * @param mac The 6 low-order bytes of the long value are interpreted as a MAC address, and
         *            the remaining bytes are ignored.
         * @return A string with this MAC, with leading zeros for each of the six bytes and colons
         * separating each byte, e.g. "04:00:AA:3A:FD:EE".
         */
        public static String formatMac(long mac) {
            // Formats the low 48 bits, e.g. 0x0400AA3AFDEE gives "04:00:AA:3A:FD:EE".
            StringBuilder builder = new StringBuilder();
            for (int i = 5; i >= 0; i--) {
                builder.append(String.format("%02X", 0xFF & (mac >> (i * 8))));
                if (i != 0) {
                    builder.append(':');
                }
            }
            return builder.toString();
        }

        /**
         * Reads two hex digits starting at each index 0, 3, 6, 9, 12 and 15. "04:00:AA:3A:FD:EE"
         * gives 0x0400AA3AFDEE. The separator characters are never examined.
         */
        public static long parseMac(String macString) {
            // Byte -> Long, to make sure the bit shifting plays along.
            // String: "XX:XX:XX:XX:XX:XX"
            // Each byte starts at string index 3 * i.
            if (macString.length() < 6) {
                return 0;
            }
            long mac = 0;
            for (int i = 0; i < 6; i++) {
                mac <<= 8;
                // Masking with 0xff stops the sign of bytes at 0x80 and above from spreading into
                // the upper bits.
                mac |= pairToByte(macString.charAt(3 * i), macString.charAt(3 * i + 1)) & 0xff;
            }
            return mac;
        }

        private static byte pairToByte(char firstHexDigit, char secondHexDigit) {
            return (byte) ((hexDigitValue(firstHexDigit) << 4) | hexDigitValue(secondHexDigit));
        }

        private static byte hexDigitValue(char hexDigit) {
            if ('0' <= hexDigit && hexDigit <= '9') {
                return (byte) (hexDigit - '0');
            }
            else if ('a' <= hexDigit && hexDigit <= 'f') {
                return (byte) (hexDigit - 'a' + 10);
            }
            else if ('A' <= hexDigit && hexDigit <= 'F') {
                return (byte) (hexDigit - 'A' + 10);
            }
            // Any character that is not a hex digit counts as 0.
            return 0;
        }
    }
}
