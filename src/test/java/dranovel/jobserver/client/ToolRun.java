package dranovel.jobserver.client;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runs a tool of this package as the program is run: a JVM of its own through bin/ejs.sh. */
class ToolRun {

    /** Output (stdout and stderr) of the last run. */
    static String out;

    /** Runs ejs.sh tool with these -D options in folder dir; returns the exit code. */
    static int run(File dir, String tool, String... options) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList("bash",
                System.getProperty("EJS_HOME") + "/bin/ejs.sh", tool));
        cmd.addAll(Arrays.asList(options));
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        out = new String(p.getInputStream().readAllBytes());
        return p.waitFor();
    }
}
