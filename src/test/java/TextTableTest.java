/*
 * Checks how text tables are read and looked up. It starts the game with the test classes on its
 * classpath, so the extra resources /table.txt and /unclosed.txt can be loaded by reflection next
 * to the game's own table.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;

import org.junit.Test;

public class TextTableTest {

    @Test
    public void blocksJoinTheirLinesLeaveOutCommentsAndNeedTheirEndMarker() throws Exception {
        Phone phone = Phone.start("target/classes", "target/test-classes");
        phone.call("AssetManager", "loadTextFile", "/table.txt");
        // The lines of one block are joined with "\n".
        assertEquals("first line\nsecond line", phone.record("joined"));
        try {
            phone.call("AssetManager", "loadTextFile", "/unclosed.txt");
            fail("a block without ENDDATA: was taken");
        } catch (InvocationTargetException e) {
            // Reflection wraps the parse error in InvocationTargetException, so its cause carries
            // the message.
            assertEquals("END MARKER 'ENDDATA:' missing before DATA: next", e.getCause().getMessage());
        }
    }

    @Test
    public void getTextFallsBackFromTheTablesToTheRecordStoresAndTheJar() throws Exception {
        Phone phone = Phone.start("target/classes", "target/test-classes");
        phone.call("AssetManager", "loadTextFile", "/table.txt");
        // Loading another table keeps the game's entries, so "place0" still resolves.
        assertEquals("Main Hall", phone.record("place0"));
        assertEquals("hello", phone.record("greeting"));
        // "easy" is in no table and comes from the record store; a name starting with / is read as
        // a file from the JAR.
        assertEquals("0", phone.record("easy"));
        assertTrue(phone.record("/profile0.txt").startsWith("Tom Baker, a boy\nHair: red"));
        try {
            phone.record("nothing");
            fail("a text that is nowhere was found");
        } catch (InvocationTargetException e) {
            // A name found nowhere surfaces as a NullPointerException.
            assertTrue(e.getCause() instanceof NullPointerException);
        }
    }
}
