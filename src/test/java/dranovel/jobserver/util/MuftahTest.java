/*
 * Checks how the licence key loader reports a missing, a malformed and an edited key file. Every
 * test writes or deletes conf/license.key in one temporary home that the whole class shares. It
 * then builds a new SystemInfo to read that file, so each test sets its own key state and does not
 * depend on the order the tests run in. The factory is set up once in tool mode before any test
 * and closed after all of them.
 */
package dranovel.jobserver.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The licence check on the key file path: SystemInfo.loadMuftah reads conf/license.key of the
 * product home and Muftah refuses what it finds there.
 */
public class MuftahTest {

    private static File root;

    @BeforeClass
    public static void setUp() throws Exception {
        root = Files.createTempDirectory("ejs-home").toFile();
        new File(root, "conf").mkdirs();
        ResourceFactory.initInstance(root.getPath(), ResourceFactory.RFactoryType.TOOL);
        ResourceFactory.getInstance().toolConfig(false);
    }

    @AfterClass
    public static void tearDown() {
        ResourceFactory.closeInstance();
    }

    /**
     * A null line deletes the key file, and any other line is written with a trailing newline. A
     * new SystemInfo is built on each call.
     */
    private Muftah loadWithKeyLine(String line) throws Exception {
        File key = new File(root, "conf/license.key");
        if (line == null)
            key.delete();
        else
            Files.writeString(key.toPath(), line + "\n");
        return new SystemInfo().getMuftah();
    }

    @Test
    public void noKeyFile() throws Exception {
        Muftah m = loadWithKeyLine(null);
        assertFalse(m.isMuftahValid());
        assertEquals("License key file not found", m.muftahParseMsg());
    }

    @Test
    public void malformedKey() throws Exception {
        // This line has three ampersand-separated fields and editedKey's has ten; reached through
        // the file, the message carries an AllHosts prefix.
        Muftah m = loadWithKeyLine("company&localhost&hash");
        assertFalse(m.isMuftahValid());
        assertEquals("AllHosts: Key not formatted properly", m.muftahParseMsg());
    }

    @Test
    public void editedKey() throws Exception {
        Muftah m = loadWithKeyLine("company&localhost&hash&JobServer-Pro&3&0&0&0&ANY&PRODUCTION");
        assertFalse(m.isMuftahValid());
        assertEquals("AllHosts: Key is not valid", m.muftahParseMsg());
        // parseMuftah, which the server start runs, gives the same refusal
        Muftah direct = new Muftah("company&localhost&hash&JobServer-Pro&3&0&0&0&ANY&PRODUCTION");
        // A key built directly is judged only when parseMuftah runs against a host name, and its
        // message has no AllHosts prefix.
        direct.parseMuftah("localhost");
        assertFalse(direct.isMuftahValid());
        assertEquals("Key is not valid", direct.muftahParseMsg());
    }
}
