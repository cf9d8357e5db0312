package dranovel.jobserver.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * trimField as its callers use it: values cut to the column size before they are stored, and
 * unset messages passed on as null.
 */
public class DbPropUtilTest {

    @Test
    public void cutsToTheColumnAndKeepsNull() {
        assertEquals("abc", DbPropUtil.trimField("abcdef", 3));
        assertNull(DbPropUtil.trimField(null, 255));
    }
}
