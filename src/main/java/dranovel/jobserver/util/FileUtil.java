/*
 * Copies files matching an Ant include pattern from one directory to another, overwriting existing
 * targets, by driving Ant's Copy task directly.
 */
package dranovel.jobserver.util;

import java.io.File;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.Target;
import org.apache.tools.ant.taskdefs.Copy;
import org.apache.tools.ant.types.FileSet;

public class FileUtil {
    private FileUtil() {
    }

    public static void copyFilesToDir(String stSourceDir, String stFilePatternToCopy, String stDestDir) {


        Copy copyTask = new Copy() {
            {
                // The task runs outside any build file, so it gets its own initialized Project and
                // Target before use.
                project = new Project();
                project.init();
                this.taskType = "copy";
                this.taskName = "copy";
                this.target = new Target();
            }
        };

        copyTask.setTodir(new File(stDestDir));
        copyTask.setOverwrite(true);

        FileSet oFileSet = new FileSet();
        oFileSet.setDir(new File(stSourceDir));
        // Takes Ant include syntax, e.g. *.jar matches the jar files directly in the source
        // directory.
        oFileSet.setIncludes(stFilePatternToCopy);

        copyTask.addFileset(oFileSet);

        copyTask.execute();

    }

}
