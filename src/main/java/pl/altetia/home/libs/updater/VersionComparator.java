package pl.altetia.home.libs.updater;

import java.util.regex.Pattern;

/**
 * Porownywarka wersji w formacie "MAJOR.MINOR.PATCH[-SUFFIX]".
 *
 * Semantic Versioning (simplified):
 * - 1.0.3 < 1.0.10 < 1.1.0 < 2.0.0
 * - 1.0.3-beta < 1.0.3-rc1 < 1.0.3-release < 1.0.3
 *
 * Prefixy "v" sa ignorowane.
 */
public final class VersionComparator {
    private static final Pattern CLEAN_PATTERN = Pattern.compile("^[vV]");

    private VersionComparator() {
    }

    /**
     * @return true jesli {@code candidateVersion} jest NOWSZA niz {@code currentVersion}
     */
    public static boolean isNewer(String candidateVersion, String currentVersion) {
        if (candidateVersion == null || currentVersion == null) return false;
        return compare(candidateVersion, currentVersion) > 0;
    }

    /**
     * @return &gt; 0 jesli v1 &gt; v2, &lt; 0 jesli v1 &lt; v2, 0 jesli rowne
     */
    public static int compare(String v1, String v2) {
        if (v1 == null && v2 == null) return 0;
        if (v1 == null) return -1;
        if (v2 == null) return 1;

        String clean1 = CLEAN_PATTERN.matcher(v1.trim()).replaceFirst("");
        String clean2 = CLEAN_PATTERN.matcher(v2.trim()).replaceFirst("");

        // Rozdziel MAJOR.MINOR.PATCH od sufiksu (-beta, -rc1, -release itd.)
        String[] mainAndSuffix1 = clean1.split("[-_]", 2);
        String[] mainAndSuffix2 = clean2.split("[-_]", 2);

        // Porownaj numeryczne czesci
        String[] parts1 = mainAndSuffix1[0].split("\\.");
        String[] parts2 = mainAndSuffix2[0].split("\\.");
        int length = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < length; i++) {
            long num1 = 0, num2 = 0;
            if (i < parts1.length) num1 = parseNumeric(parts1[i]);
            if (i < parts2.length) num2 = parseNumeric(parts2[i]);
            if (num1 != num2) return Long.compare(num1, num2);
        }

        // Numeryczna czesc rowna, porownaj suffixy:
        // "1.0.3" (brak suffixu) > "1.0.3-beta" (suffix)
        // "1.0.3-beta" < "1.0.3-rc1" < "1.0.3-release"
        boolean hasSuffix1 = mainAndSuffix1.length > 1 && !mainAndSuffix1[1].isEmpty();
        boolean hasSuffix2 = mainAndSuffix2.length > 1 && !mainAndSuffix2[1].isEmpty();
        if (!hasSuffix1 && hasSuffix2) return 1;  // 1.0.3 > 1.0.3-beta
        if (hasSuffix1 && !hasSuffix2) return -1; // 1.0.3-beta < 1.0.3
        if (hasSuffix1 && hasSuffix2) {
            return mainAndSuffix1[1].compareToIgnoreCase(mainAndSuffix2[1]);
        }
        return 0;
    }

    private static long parseNumeric(String part) {
        if (part == null || part.isEmpty()) return 0L;
        StringBuilder sb = new StringBuilder();
        for (char c : part.toCharArray()) {
            if (!Character.isDigit(c)) break;
            sb.append(c);
        }
        if (sb.length() == 0) return 0L;
        try {
            return Long.parseLong(sb.toString());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
