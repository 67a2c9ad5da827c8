package fentevo.arpav.utils;

/**
 * A dotted version number such as "2.9" or "2.10.1", compared part by part as numbers; missing
 * parts count as 0, so "2.9" equals "2.9.0".
 */
public class Version implements Comparable<Version> {
    private final int[] parts;

    public Version(String version) {
        if (version == null || !version.matches("\\d+(\\.\\d+)*")) {
            throw new IllegalArgumentException("Invalid version: " + version);
        }
        String[] split = version.split("\\.");
        parts = new int[split.length];
        for (int i = 0; i < split.length; i++) {
            parts[i] = Integer.parseInt(split[i]);
        }
    }

    @Override
    public int compareTo(Version other) {
        for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
            int part = i < parts.length ? parts[i] : 0;
            int otherPart = i < other.parts.length ? other.parts[i] : 0;
            if (part != otherPart) {
                return Integer.compare(part, otherPart);
            }
        }
        return 0;
    }
}
