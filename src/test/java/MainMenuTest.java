/*
 * Checks the main menu of a freshly started game through Phone: cycling its seven items both ways,
 * choosing a difficulty, reading the high score, instruction and credit texts, toggling sound and
 * exiting. The menu screen's state field reads 0 for the main list, 1 for instructions, 2 for
 * credits and 3 for high scores, as the assertions show.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.sound.midi.MetaMessage;

import org.junit.Test;

public class MainMenuTest {

    static final int KEY_2 = '2', KEY_4 = '4', KEY_5 = '5', KEY_6 = '6', KEY_8 = '8', BACK = -7;

    /**
     * The main items in menu order, so an item's index is the number of 6 presses choose needs.
     */
    static final String[] ITEMS = {"New Game", "Continue", "High Score", "Instructions", "Credits", "Sound: ON", "Exit"};

    /** Moves from New Game to the item at index, with 6. */
    static void choose(Phone phone, int index) throws Exception {
        // Assumes the selection starts on New Game, as it does right after start.
        for (int i = 0; i < index; i++) {
            phone.press(KEY_6);
        }
    }

    @Test
    public void itemsCycleBothWaysAndWrap() throws Exception {
        Phone phone = Phone.start();
        Object menu = Phone.get(phone.menu(), "menu");
        // i % ITEMS.length makes the last press wrap back to New Game.
        for (int i = 1; i <= ITEMS.length; i++) {
            phone.press(KEY_6);
            assertEquals(ITEMS[i % ITEMS.length], phone.selected(menu));
        }
        phone.press(KEY_4);
        assertEquals("Exit", phone.selected(menu));
        // Key code -3 steps back one item, as 4 does.
        phone.press(-3);
        assertEquals("Sound: ON", phone.selected(menu));
    }

    @Test
    public void newGameOpensTheBriefingOfTheChosenDifficulty() throws Exception {
        Phone phone = Phone.start();
        Object menu = Phone.get(phone.menu(), "menu");
        phone.press(KEY_5);
        assertEquals("Easy", phone.selected(menu));
        // The list opens on Easy, and two presses of 6 reach Difficult, stored as difficulty 2.
        phone.press(KEY_6, KEY_6);
        assertEquals("Difficult", phone.selected(menu));
        phone.press(KEY_5);
        phone.waitFor("the briefing", () -> phone.current() == phone.game() && (int) Phone.get(phone.game(), "state") == 5);

        Object game = phone.game();
        assertEquals(2, Phone.get(game, "difficulty"));
        assertEquals("8:00", Phone.get(game, "time"));
        String crime = phone.record("crime" + Phone.get(game, "crimeId"));
        // The briefing is the crime's record, " \n\n", then the "crimetail" record.
        assertEquals(crime + " \n\n" + phone.record("crimetail"), Phone.text(Phone.get(game, "dialog")));
    }

    @Test
    public void backFromTheDifficultiesShowsTheMainItemsWithTheSoundAsItIs() throws Exception {
        Phone phone = Phone.start();
        Object menu = Phone.get(phone.menu(), "menu");
        // BACK from the difficulties returns to the main items at New Game, with the sound item
        // unchanged.
        phone.press(KEY_5, BACK);
        assertEquals("New Game", phone.selected(menu));
        choose(phone, 5);
        assertEquals("Sound: ON", phone.selected(menu));
        phone.press(KEY_5);
        assertEquals("Sound: OFF", phone.selected(menu));
        // Sound off is saved as the record "0".
        assertEquals("0", phone.record("sound"));
    }

    @Test
    public void highScoreListsTheBestTimesAndReturns() throws Exception {
        Phone phone = Phone.start();
        Object screen = phone.menu();
        choose(phone, 2);
        phone.press(KEY_5);
        assertEquals(3, Phone.get(screen, "state"));
        // On a fresh record store, each best time reads "0".
        assertEquals("Top Scores:\n\nEasy:\n0\n\nMedium:\n0\n\nDifficult:\n0\n\nPress 5 to return to Main Menu",
                Phone.text(Phone.get(screen, "textBox")));
        phone.press(KEY_5);
        assertEquals(0, Phone.get(screen, "state"));
    }

    @Test
    public void instructionsAndCreditsShowTheirTextsAndReturn() throws Exception {
        Phone phone = Phone.start();
        Object screen = phone.menu();
        Object textBox = Phone.get(screen, "textBox");
        choose(phone, 3);
        phone.press(KEY_5);
        assertEquals(1, Phone.get(screen, "state"));
        assertEquals(phone.record("instructions").replace('#', '\n'), Phone.text(textBox));
        // 8 scrolls with direction -1 and 2 with direction 1.
        phone.press(KEY_8);
        assertEquals(-1, Phone.get(textBox, "scrollDirection"));
        phone.press(KEY_2);
        assertEquals(1, Phone.get(textBox, "scrollDirection"));
        assertTrue((boolean) Phone.get(textBox, "scrolling"));
        // 5 does not leave the instructions; only BACK returns state to 0.
        phone.press(KEY_5);
        assertEquals(1, Phone.get(screen, "state"));
        phone.press(BACK);
        assertEquals(0, Phone.get(screen, "state"));

        phone.press(KEY_6, KEY_5);
        assertEquals(2, Phone.get(screen, "state"));
        assertEquals(phone.record("credits").replace('#', '\n'), Phone.text(textBox));
        phone.press(BACK);
        assertEquals(0, Phone.get(screen, "state"));
        // Unlike the instructions, the state reads 0 again after both presses of 5.
        phone.press(KEY_5, KEY_5);
        assertEquals(0, Phone.get(screen, "state"));
    }

    @Test
    public void soundTogglesAndIsReadAtTheNextStart() throws Exception {
        Phone phone = Phone.start();
        Object menu = Phone.get(phone.menu(), "menu");
        // The shared sound manager the toggle drives.
        Object sounds = phone.staticField("AssetManager", "soundManager");
        choose(phone, 5);
        phone.press(KEY_5);
        assertEquals("Sound: OFF", phone.selected(menu));
        assertEquals("0", phone.record("sound"));
        assertEquals(false, Phone.get(sounds, "enabled"));
        // Cleared so that the check below shows turning sound on sets the loop again.
        Phone.set(sounds, "loop", false);
        phone.press(KEY_5);
        assertEquals("Sound: ON", phone.selected(menu));
        assertEquals("1", phone.record("sound"));
        assertEquals(true, Phone.get(sounds, "enabled"));
        // the looping theme goes to the host's player (which, without an audio device, fails to open a line)
        phone.waitFor("the player", () -> (int) Phone.get(sounds, "state") == 1);
        assertEquals(true, Phone.get(sounds, "loop"));
        assertTrue(Phone.get(sounds, "player") != null || "th".equals(Phone.get(sounds, "pendingSound")));
        // a sound of a higher priority, not looped, that ends by itself lets the theme play again
        phone.call("AssetManager", "playSound", "th", 1, 0);
        phone.waitFor("the sound", () -> (int) Phone.get(sounds, "state") == 1 && Phone.get(sounds, "pendingSound") == null);
        assertEquals(false, Phone.get(sounds, "loop"));
        phone.call(Phone.get(sounds, "player"), "meta", new MetaMessage(47, new byte[0], 0)); // the host's end of track
        // When the track ends, the priority falls back to 0.
        phone.waitFor("the end of the sound", () -> (int) Phone.get(sounds, "priority") == 0);
        // The theme started again at priority 0 is looped once more.
        phone.call("AssetManager", "playSound", "th", 0, -1);
        assertEquals(true, Phone.get(sounds, "loop"));
        // Sound is left off so the next start reads "0" from the record store.
        phone.press(KEY_5);

        Phone next = phone.restart();
        Object nextMenu = Phone.get(next.menu(), "menu");
        choose(next, 5);
        assertEquals("Sound: OFF", next.selected(nextMenu));
        assertEquals(false, Phone.get(next.staticField("AssetManager", "soundManager"), "enabled"));
    }

    @Test
    public void exitDestroysTheMidlet() throws Exception {
        Phone phone = Phone.start();
        choose(phone, 6);
        phone.display().keyPressed(KEY_5); // no event of the MIDlet runs after it is gone
        // The MIDlet is destroyed off the test thread, so the test polls until the bridge holds
        // another one.
        phone.waitFor("the MIDlet to go", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != phone.midlet);
        assertNotSame(phone.midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
    }
}
