package com.lordelin.digitalchannels.util;

/**
 * A dotted version name such as "1.35", compared part by part as numbers; a missing part counts
 * as 0, so "1.10" is newer than "1.9" and "1.0" equals "1".
 */
public class Version implements Comparable<Version> {

    private final String[] parts;

    public Version(String version) {
        parts = version.trim().split("\\.");
    }

    /**
     * 1 when this version is newer than other, 0 when equal, -1 when older.
     */
    @Override
    public int compareTo(Version other) {
        for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
            int compared = Integer.compare(part(i), other.part(i));
            if (compared != 0) {
                return compared > 0 ? 1 : -1;
            }
        }
        return 0;
    }

    private int part(int i) {
        return i < parts.length ? Integer.parseInt(parts[i]) : 0;
    }
}
