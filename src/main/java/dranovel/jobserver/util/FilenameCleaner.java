package dranovel.jobserver.util;

public class FilenameCleaner {
    private FilenameCleaner() {
    }

    /**
     * Replaces every character other than a letter, digit, '_', '-' or '.' with cReplace, so the
     * result is a plain file name (no separators, wildcards or control characters).
     */
    public static String cleanFileName(String stName, char cReplace) {
        StringBuilder sb = new StringBuilder(stName.length());
        for (int i = 0; i < stName.length(); i++) {
            char c = stName.charAt(i);
            sb.append(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' ? c : cReplace);
        }
        return sb.toString();
    }
}
