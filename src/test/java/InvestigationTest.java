/*
 * Plays whole cases of the game in a headless emulator through Phone. Keys 4 and 6 move along the
 * action bar, 8 moves down a list and 5 confirms. After each press, the tests read and set the
 * game's private fields by reflection to check the clock, the trail of places, the clues, the
 * warrant, the arrest, the pause menu and the saved case. The helpers build on one another:
 * newCase reaches the briefing, action and pick choose a bar entry and a list row, travel and talk
 * join the two, and answersWith and isWrongAnswer match a dialogue against the text records. Most
 * tests press 5 once after newCase to leave the briefing before they act.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InvestigationTest {

    /**
     * Key codes are the characters' int values, so KEY_5 is 53; BACK is the negative code the
     * tests send to leave a list or dialogue.
     */
    static final int KEY_4 = '4', KEY_5 = '5', KEY_6 = '6', KEY_8 = '8', BACK = -7;

    /** Starts the MIDlet and a new case of the difficulty (0 to 2), up to the briefing. */
    static Phone newCase(int difficulty) throws Exception {
        // The phone comes back at the main menu with New Game selected, so the first 5 opens the
        // difficulty list.
        Phone phone = Phone.start();
        phone.press(KEY_5);
        // The list opens on the first difficulty and each 6 moves one down, so difficulty 2
        // presses 6 twice.
        for (int i = 0; i < difficulty; i++) {
            phone.press(KEY_6);
        }
        phone.press(KEY_5);
        // The game screen is put on show after the press has been handled, so the test polls until
        // state reads 5 rather than asserting at once.
        phone.waitFor("the briefing", () -> phone.current() == phone.game() && (int) Phone.get(phone.game(), "state") == 5);
        return phone;
    }

    static Object board(Phone phone) throws Exception {
        // The case model of the game screen; the helpers below read its current puzzle through it.
        return Phone.get(phone.game(), "caseModel");
    }

    static int[] values(Phone phone) throws Exception {
        // Destination numbers offered in the travel list, one-based: the test subtracts 1 to name
        // the place record (values[i] 3 names record "place2").
        return (int[]) Phone.get(Phone.get(board(phone), "current"), "values");
    }

    static int target(Phone phone) throws Exception {
        // One-based number of the next place on the trail; travel compares each offered value with
        // it.
        return (int) Phone.get(board(phone), "target");
    }

    static int index(Phone phone) throws Exception {
        // Zero-based place index of the current puzzle: after travelling to target n it reads n -
        // 1.
        return (int) Phone.get(Phone.get(board(phone), "current"), "index");
    }

    static int state(Phone phone) throws Exception {
        return (int) Phone.get(phone.game(), "state");
    }

    static String dialog(Phone phone) throws Exception {
        return Phone.text(Phone.get(phone.game(), "dialog"));
    }

    /** Selects an action of the action bar with 6 and presses 5. */
    static void action(Phone phone, int action) throws Exception {
        // Relies on 6 wrapping round the bar, so any reachable action is found; an action number
        // the bar never reaches keeps this loop pressing forever.
        while ((int) Phone.get(phone.game(), "selectedAction") != action) {
            phone.press(KEY_6);
        }
        phone.press(KEY_5);
    }

    /** Moves down the list to the row, with 8, and presses 5. */
    static void pick(Phone phone, int row) throws Exception {
        // Rows are counted from the top, so this assumes the list opens on row 0.
        for (int i = 0; i < row; i++) {
            phone.press(KEY_8);
        }
        phone.press(KEY_5);
    }

    /** Travels to the destination that is the next place, or to the first one that is not. */
    static void travel(Phone phone, boolean right) throws Exception {
        action(phone, 0);
        int[] values = values(phone);
        int row = 0;
        // With right true it stops at the first row equal to the target, otherwise at the first
        // row that differs: values {3, 7, 2} with target 7 give row 1 or row 0. If no row
        // qualifies, row runs past the array and throws ArrayIndexOutOfBoundsException.
        while ((values[row] == target(phone)) != right) {
            row++;
        }
        pick(phone, row);
    }

    /** Talks to the person in the row and returns the answer, back at the action bar. */
    static String talk(Phone phone, int row) throws Exception {
        // Action 1 opens the list of people to question at the current place.
        action(phone, 1);
        pick(phone, row);
        // State 2 is the dialogue showing the person's answer; the answer is read before 5 closes
        // it.
        assertEquals(2, state(phone));
        String answer = dialog(phone);
        phone.press(KEY_5);
        return answer;
    }

    /** Whether the answer is a helpful lead-in and one of the clues of the table, with its pronouns. */
    static boolean answersWith(Phone phone, String answer, String clues, int count, int suspect) throws Exception {
        // Tries the records clues + "0" up to clues + (count - 1), for example "suspect2_0" to
        // "suspect2_13" when count is 14.
        for (int k = 0; k < count; k++) {
            String clue = phone.record(clues + k);
            // Suspects 0 to 2 take He and he, and 3 and 4 take She and she, the same split
            // personalize is checked for below.
            clue = suspect < 3 ? clue.replace("#", "He").replace("@", "he") : clue.replace("#", "She").replace("@", "she");
            // The answer must be exactly one of the five lead-ins "correct0" to "correct4", a
            // single space, then the clue.
            for (int c = 0; c < 5; c++) {
                if (answer.equals(phone.record("correct" + c) + " " + clue)) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean isWrongAnswer(Phone phone, String answer) throws Exception {
        // A wrong answer is a whole record "wrong0" to "wrong4" on its own, with no clue after it.
        for (int w = 0; w < 5; w++) {
            if (answer.equals(phone.record("wrong" + w))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void actionBarFollowsFourAndSixWithTheStatusLine() throws Exception {
        Phone phone = newCase(0);
        Object game = phone.game();
        Object[] buttons = (Object[]) Phone.get(game, "buttons");
        // Leaving the briefing shows the map at 8:00 in the Main Hall, with the first action
        // selected.
        phone.press(KEY_5);
        assertEquals(0, state(phone));
        assertTrue((boolean) Phone.get(game, "showMap"));
        assertEquals("8:00", Phone.get(game, "time"));
        assertEquals("Main Hall", Phone.get(game, "locationName"));
        assertEquals("New Location", Phone.get(game, "statusText"));
        String[] labels = {"New Location", "Investigate", "Go to Principal", "Exit"};
        // Each 6 moves one action right; i % 4 makes the fourth press wrap back to index 0, and
        // the highlighted button shows frame 1.
        for (int i = 1; i <= 4; i++) {
            phone.press(KEY_6);
            assertEquals(labels[i % 4], Phone.get(game, "statusText"));
            assertEquals(1, Phone.get(buttons[i % 4], "currentFrame"));
        }
        // From index 0, 4 wraps to the last action; the button it leaves drops back to frame 0.
        phone.press(KEY_4);
        assertEquals("Exit", Phone.get(game, "statusText"));
        assertEquals(1, Phone.get(buttons[3], "currentFrame"));
        assertEquals(0, Phone.get(buttons[0], "currentFrame"));
    }

    @Test
    public void travelToTheNextPlaceCountsAStepAndAWrongPlaceDoesNot() throws Exception {
        // Difficulty 1, where one travel moves the clock 20 minutes, as the times below show.
        Phone phone = newCase(1);
        Object game = phone.game();
        phone.press(KEY_5);
        action(phone, 0);
        String[] names = (String[]) Phone.get(game, "placeNames");
        int[] values = values(phone);
        // The first three rows of the travel list are named after the place records of their
        // values.
        for (int i = 0; i < 3; i++) {
            assertEquals(phone.record("place" + (values[i] - 1)), names[i]);
        }
        // BACK closes the list without travelling, so the travel below is the first step.
        phone.press(BACK);

        // Read before travelling, because reaching the next place deals a new target.
        int next = target(phone);
        travel(phone, true);
        assertEquals(0, state(phone));
        assertEquals(1, Phone.get(game, "numTraversals"));
        // Travelling to target n sets index n - 1 and shows the stage image "stage" + n; with next
        // 4, that is index 3 and "stage4".
        assertEquals(next - 1, index(phone));
        assertEquals(phone.record("place" + (next - 1)), Phone.get(game, "locationName"));
        assertEquals("stage" + next, Phone.get(Phone.get(game, "stage"), "imageKey"));
        assertEquals("8:20", Phone.get(game, "time"));
        // new clues are dealt here, on the place after this one
        String[] answers = (String[]) Phone.get(Phone.get(board(phone), "current"), "answers");
        int suspect = (int) Phone.get(game, "suspect");
        // The second answer describes the place after this one, named from the new target.
        assertTrue(answers[1], answersWith(phone, answers[1], "place" + (target(phone) - 1) + "_", 2, suspect));

        // A wrong place leaves the step count at 1, but the clock still moves on 20 minutes to
        // 8:40.
        travel(phone, false);
        assertEquals(1, Phone.get(game, "numTraversals"));
        assertEquals("8:40", Phone.get(game, "time"));
        // At a place off the trail, every person gives only a wrong answer.
        for (int row = 0; row < 3; row++) {
            assertTrue(isWrongAnswer(phone, talk(phone, row)));
        }
    }

    @Test
    public void talkOnTheTrailGivesAClueOnTheSuspectAndOneOnTheNextPlace() throws Exception {
        Phone phone = newCase(0);
        Object game = phone.game();
        phone.press(KEY_5);
        action(phone, 1);
        String[] names = (String[]) Phone.get(game, "personNames");
        // Person numbers of the current puzzle, one-based like the destination values: option 1
        // names record "person0".
        int[] options = (int[]) Phone.get(Phone.get(board(phone), "current"), "options");
        for (int i = 0; i < 3; i++) {
            assertEquals(phone.record("person" + (options[i] - 1)), names[i]);
        }
        phone.press(BACK);

        int suspect = (int) Phone.get(game, "suspect");
        String place = "place" + (target(phone) - 1) + "_";
        // Row 0 gives a clue on the suspect, out of 14 per suspect, and one talk costs 10 minutes
        // on this difficulty.
        String onSuspect = talk(phone, 0);
        assertTrue(onSuspect, answersWith(phone, onSuspect, "suspect" + suspect + "_", 14, suspect));
        assertEquals("8:10", Phone.get(game, "time"));
        // Row 1 gives one of the two clues on the next place.
        String onPlace = talk(phone, 1);
        assertTrue(onPlace, answersWith(phone, onPlace, place, 2, suspect));
        String third = talk(phone, 2);
        // The third person may give either kind of clue, so both tables are tried.
        assertTrue(third, answersWith(phone, third, "suspect" + suspect + "_", 14, suspect)
                || answersWith(phone, third, place, 2, suspect));
        assertEquals("8:30", Phone.get(game, "time"));
    }

    @Test
    public void principalShowsTheFiveSuspectsAndGrantsAWarrantForTheOneShown() throws Exception {
        Phone phone = newCase(0);
        Object game = phone.game();
        // The first picture of the people row; its image key follows the suspect being browsed.
        Object picture = ((Object[]) Phone.get(game, "people"))[0];
        phone.press(KEY_5);
        // Action 2 opens the principal in state 3 on suspect 0, with that student's profile as the
        // dialogue.
        action(phone, 2);
        assertEquals(3, state(phone));
        assertEquals("suspect0", Phone.get(picture, "imageKey"));
        assertEquals(phone.record("/profile0.txt"), dialog(phone));
        phone.press(KEY_6);
        assertEquals("suspect1", Phone.get(picture, "imageKey"));
        assertEquals(phone.record("/profile1.txt"), dialog(phone));
        // Two presses of 4 from suspect 1 go to 0 and then wrap to 4.
        phone.press(KEY_4, KEY_4);
        assertEquals("suspect4", Phone.get(picture, "imageKey"));
        assertEquals(phone.record("/profile4.txt"), dialog(phone));

        // 5 grants the warrant for the suspect shown, costing 10 minutes.
        phone.press(KEY_5);
        assertTrue((boolean) Phone.get(game, "warrantGranted"));
        assertEquals("You now have authority to apprehend this student.", dialog(phone));
        assertEquals("8:10", Phone.get(game, "time"));
        phone.press(KEY_5);
        assertEquals(0, state(phone));

        // back at the principal's, the picture is the one the warrant is for
        action(phone, 2);
        assertEquals("suspect4", Phone.get(picture, "imageKey"));
        // BACK leaves the principal without changing the choice, so selectedSuspect still holds 4.
        phone.press(BACK);
        assertEquals(0, state(phone));
        assertEquals(4, Phone.get(game, "selectedSuspect"));
    }

    @Test
    public void arrestOfTheRightStudentAfterFiveStepsSolvesTheCase() throws Exception {
        Phone phone = newCase(0);
        Object game = phone.game();
        phone.press(KEY_5);
        // Five correct travels bring the count to five, the least tryArrest accepts, as the last
        // test shows.
        for (int step = 1; step <= 5; step++) {
            travel(phone, true);
            assertEquals(step, Phone.get(game, "numTraversals"));
        }
        int suspect = (int) Phone.get(game, "suspect");
        action(phone, 2);
        // Cycles the principal's pictures until the shown student is the real suspect.
        while ((int) Phone.get(game, "selectedSuspect") != suspect) {
            phone.press(KEY_6);
        }
        // The first 5 grants the warrant and the second closes its dialogue.
        phone.press(KEY_5, KEY_5);
        // With five steps and a warrant for the suspect, Investigate makes the arrest and ends the
        // case in state 4.
        action(phone, 1);

        assertEquals(4, state(phone));
        assertEquals("You have apprehended the correct student.\n\n" + phone.record("solve" + Phone.get(game, "crimeId"))
                + "\n\n Press 5 to continue", dialog(phone));
        assertEquals("9:00", Phone.get(game, "time"));
        // Solving stores the clock as the best time in the "easy" record and clears the saved
        // place and suspect to a single space.
        assertEquals("9:00", phone.record("easy"));
        assertEquals(" ", phone.record("currNode"));
        assertEquals(" ", phone.record("suspect"));

        // Continuing starts a new briefing in state 5 with the clock and step count reset.
        phone.press(KEY_5);
        assertEquals(5, state(phone));
        assertEquals("8:00", Phone.get(game, "time"));
        assertEquals(0, Phone.get(game, "numTraversals"));
    }

    @Test
    public void timeOutAtFivePmLetsTheSuspectEscape() throws Exception {
        // Difficulty 2, the Difficult case.
        Phone phone = newCase(2);
        Object game = phone.game();
        phone.press(KEY_5);
        // With the bar on its first action, each pair of 5 presses opens the destination list and
        // picks its top row, a travel that moves the clock on.
        while ((int) Phone.get(game, "hour") < 17) {
            phone.press(KEY_5, KEY_5);
        }
        assertEquals("17:00", Phone.get(game, "time"));
        // The time-out switches to state 4 after the clock reaches 17:00, so the test polls for
        // it.
        phone.waitFor("the time-out", () -> state(phone) == 4);
        assertEquals("Your investigation took too long and the suspect has escaped. BOO.", dialog(phone));
        assertFalse((boolean) Phone.get(game, "showMap"));

        phone.press(KEY_5);
        assertEquals(5, state(phone));
        assertEquals("8:00", Phone.get(game, "time"));
        assertEquals(8, Phone.get(game, "hour"));
    }

    @Test
    public void pauseMenuResumesTheSameCase() throws Exception {
        Phone phone = newCase(0);
        Object game = phone.game();
        // The selection list of the menu screen; the pause menu shows its items in it.
        Object menu = Phone.get(phone.menu(), "menu");
        phone.press(KEY_5);
        travel(phone, true);
        Object suspect = Phone.get(game, "suspect");
        Object crime = Phone.get(game, "crimeId");

        // Action 3 leaves the game for the pause menu, which is put on show asynchronously.
        action(phone, 3);
        phone.waitFor("the pause menu", () -> phone.current() == phone.menu());
        String[] items = {"Resume Game", "Instructions", "Quit Game", "Sound: ON", "Exit"};
        // After the loop the five presses have wrapped the selection back to Resume Game.
        for (int i = 1; i <= items.length; i++) {
            assertEquals(items[i - 1], phone.selected(menu));
            phone.press(KEY_6);
        }
        // 6 then 5 opens the instructions, with # in the record shown as a line break.
        phone.press(KEY_6, KEY_5);
        assertEquals(phone.record("instructions").replace('#', '\n'), Phone.text(Phone.get(phone.menu(), "textBox")));
        phone.press(BACK);
        assertEquals("Instructions", phone.selected(menu));

        // 4 goes back from Instructions to Resume Game, and 5 brings back the same game screen.
        phone.press(KEY_4, KEY_5);
        phone.waitFor("the game", () -> phone.current() == game);
        assertEquals(0, state(phone));
        // The suspect, the crime, one step and the 8:10 clock all survive the pause.
        assertEquals(suspect, Phone.get(game, "suspect"));
        assertEquals(crime, Phone.get(game, "crimeId"));
        assertEquals(1, Phone.get(game, "numTraversals"));
        assertEquals("8:10", Phone.get(game, "time"));
    }

    @Test
    public void quitSavesTheCaseAndContinueBringsItBack() throws Exception {
        Phone phone = Phone.start();
        Object menu = Phone.get(phone.menu(), "menu");
        // Continue with nothing saved sets noSavedGame; the 5 pressed after it leaves the flag
        // cleared.
        phone.press(KEY_6, KEY_5);
        assertTrue((boolean) Phone.get(phone.menu(), "noSavedGame"));
        phone.press(KEY_6);
        assertEquals("Continue", phone.selected(menu));
        phone.press(KEY_5);
        assertFalse((boolean) Phone.get(phone.menu(), "noSavedGame"));

        // 4 returns to New Game, 5 opens the difficulties, 6 selects the second, and 5 starts it.
        phone.press(KEY_4, KEY_5, KEY_6, KEY_5);
        phone.waitFor("the briefing", () -> phone.current() == phone.game() && state(phone) == 5);
        Object game = phone.game();
        phone.press(KEY_5);
        // One correct travel, then one wrong one, so the shown place differs from the trail's next
        // place.
        travel(phone, true);
        travel(phone, false);
        String[] saved = {"suspect", "numTraversals", "hour", "minute", "time", "difficulty", "locationName"};
        Object[] values = new Object[saved.length];
        for (int i = 0; i < saved.length; i++) {
            values[i] = Phone.get(game, saved[i]);
        }
        // Place and target are taken before quitting and compared after the restart.
        int place = index(phone);
        int next = target(phone);
        action(phone, 3);
        phone.waitFor("the pause menu", () -> phone.current() == phone.menu());
        // From Resume Game, two presses of 6 reach Quit Game; quitting writes the place index to
        // the "currNode" record and returns to the main menu on New Game.
        phone.press(KEY_6, KEY_6, KEY_5);
        assertEquals("New Game", phone.selected(menu));
        assertEquals(String.valueOf(place), phone.record("currNode"));

        // The restart keeps the record stores, so 6 and 5 choose Continue and load the saved case.
        Phone later = phone.restart();
        later.press(KEY_6, KEY_5);
        later.waitFor("the saved case", () -> later.current() == later.game());
        for (int i = 0; i < saved.length; i++) {
            assertEquals(saved[i], values[i], Phone.get(later.game(), saved[i]));
        }
        assertEquals(place, index(later));
        assertEquals(next, target(later));
        // The stage image number is the saved index plus one.
        assertEquals("stage" + (place + 1), Phone.get(Phone.get(later.game(), "stage"), "imageKey"));
        // the clues of the place describe the saved suspect
        int suspect = (int) values[0];
        String[] answers = (String[]) Phone.get(Phone.get(board(later), "current"), "answers");
        // On the restored puzzle, the first answer is a clue on the saved suspect.
        assertTrue(answers[0], answersWith(later, answers[0], "suspect" + suspect + "_", 14, suspect));
    }

    @Test
    public void rulesOfTheClockTheBestTimeThePronounsAndTheArrest() throws Exception {
        Phone phone = newCase(0);
        Object game = phone.game();

        // advanceTime: the hour rolls over at 60 minutes, and a whole hour reads "h:00"
        Phone.set(game, "minute", 50);
        // From 8:50, adding 10 makes minute 60, so the hour becomes 9 and the minute 0, shown
        // "9:00".
        phone.call(game, "advanceTime", 10);
        assertEquals("9:00", Phone.get(game, "time"));
        phone.call(game, "advanceTime", 20);
        assertEquals("9:20", Phone.get(game, "time"));
        Phone.set(game, "minute", 0);
        phone.call(game, "advanceTime", 0);
        assertEquals("9:00", Phone.get(game, "time"));

        // updateBestTime keeps only a better time
        String[][] times = {{"10", "30", "10:30"}, {"11", "0", "10:30"}, {"10", "40", "10:30"}, {"10", "20", "10:20"},
                {"9", "50", "9:50"}};
        // Starting from the "0" record, 10:30 is kept, 11:00 and 10:40 are not, and 10:20 and 9:50
        // each replace the best.
        for (String[] t : times) {
            Phone.set(game, "hour", Integer.parseInt(t[0]));
            Phone.set(game, "minute", Integer.parseInt(t[1]));
            // The time string is set directly because the best-time record takes its text from the
            // time field.
            Phone.set(game, "time", t[0] + ":" + t[1]);
            phone.call(game, "updateBestTime");
            assertEquals(t[2], phone.record("easy"));
        }

        // personalize: He/he for suspects 0-2, She/she for 3-4
        Object puzzle = Phone.get(board(phone), "current");
        // The second argument is the suspect number: 2 gives He and he, 3 gives She and she, at
        // every # and @.
        assertEquals("He saw he and He left", phone.call(puzzle, "personalize", "# saw @ and # left", 2));
        assertEquals("She saw she and She left", phone.call(puzzle, "personalize", "# saw @ and # left", 3));

        // tryArrest: not before the steps, not without a warrant; a warrant for another student is a wrong arrest
        Phone.set(game, "state", 0);
        Phone.set(game, "numTraversals", 4);
        Phone.set(game, "warrantGranted", true);
        assertEquals(false, phone.call(game, "tryArrest"));
        Phone.set(game, "numTraversals", 5);
        Phone.set(game, "warrantGranted", false);
        // Without a warrant, tryArrest returns false and the state stays 0.
        assertEquals(false, phone.call(game, "tryArrest"));
        assertEquals(0, state(phone));
        Phone.set(game, "warrantGranted", true);
        // One past the suspect, modulo 5, always names another student: suspect 4 gives 0.
        Phone.set(game, "selectedSuspect", ((int) Phone.get(game, "suspect") + 1) % 5);
        // tryArrest returns true when an arrest is made, even a wrong one, and ends the case in
        // state 4.
        assertEquals(true, phone.call(game, "tryArrest"));
        assertEquals(4, state(phone));
        assertEquals("You have apprehended the wrong student. BOO! \n\n Press 5 to continue", dialog(phone));
        // The "easy" record still reads 9:50, the best set above, and the saved place is cleared.
        assertEquals("9:50", phone.record("easy"));
        assertEquals(" ", phone.record("currNode"));
        assertNotEquals(Phone.get(game, "suspect"), Phone.get(game, "selectedSuspect"));
    }
}
