/*
 * Runs BawabClient's -validate command in its own JVM through ToolRun, checking exit codes and the
 * text in ToolRun.out.
 */
package dranovel.jobserver.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** BawabClient through ejs.sh: the Ruksaw stand-in refuses every key. */
public class BawabClientTest {

    private static int bawab(String... options) throws Exception {
        return ToolRun.run(new File("."), "BawabClient", options);
    }

    @Test
    public void validateRefuses() throws Exception {
        // A ten-part key still exits 0, so the refusal shows only in the output.
        assertEquals(0, bawab("-DCOMMAND=-validate", "-DPARAM1=a&b&c&d&e&f&g&h&i&j"));
        assertTrue(ToolRun.out, ToolRun.out.contains("Key is NOT valid"));
        assertEquals(0, bawab("-DCOMMAND=-validate", "-DPARAM1=a&b"));
        assertTrue(ToolRun.out, ToolRun.out.contains("Key is NOT parsable"));
        // A missing PARAM1 is the only case here that exits nonzero; an unknown command exits 0
        // with a notice.
        assertEquals(1, bawab("-DCOMMAND=-validate"));
        assertEquals(0, bawab("-DCOMMAND=-bogus"));
        assertTrue(ToolRun.out, ToolRun.out.contains("Unknown option"));
    }
}
