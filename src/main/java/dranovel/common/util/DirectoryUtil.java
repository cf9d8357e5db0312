package dranovel.common.util;

import java.io.File;
import java.nio.file.Files;

public class DirectoryUtil
{
    private DirectoryUtil()
    {
    }

    /**
     * Deletes the file or directory with everything below it. Links are removed, not followed;
     * what cannot be deleted is left.
     */
    public static void deleteDirList(File oDir)
    {
        if (oDir == null) {
            return;
        }
        File[] arFiles = Files.isSymbolicLink(oDir.toPath()) ? null : oDir.listFiles();
        if (arFiles != null) {
            for (int i = 0; i < arFiles.length; i++) {
                deleteDirList(arFiles[i]);
            }
        }
        oDir.delete();
    }
}
