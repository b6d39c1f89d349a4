/*
 * Starts the game and checks that it reaches the main menu with its sprites, its text and image
 * tables loaded, and its records at their fresh values: "0" as the easy best time and a single
 * space as the saved place.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Hashtable;

import org.junit.Test;

public class StartTest {

    @Test
    public void startReachesTheMainMenuWithItsTablesAndRecords() throws Exception {
        Phone phone = Phone.start();
        Object menu = phone.menu();

        assertEquals("New Game", phone.selected(Phone.get(menu, "menu")));
        assertNotNull(Phone.get(menu, "arrowSprite"));
        assertNotNull(Phone.get(menu, "menuPanel"));
        Hashtable<?, ?> texts = (Hashtable<?, ?>) phone.staticField("AssetManager", "textTable");
        assertEquals("Main Hall", texts.get("place0"));
        assertEquals("Teacher", texts.get("person0"));
        assertNotNull(texts.get("suspect4_13"));
        assertNotNull(texts.get("solve3"));
        Hashtable<?, ?> images = (Hashtable<?, ?>) phone.staticField("AssetManager", "imageTable");
        // The "stage10" image entry is an array whose fifth element is loaded.
        assertNotNull(((Object[]) images.get("stage10"))[4]);
        assertEquals("0", phone.record("easy"));
        assertEquals(" ", phone.record("currNode"));
    }
}
