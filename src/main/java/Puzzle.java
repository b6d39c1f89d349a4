/*
 * Models one level with three options, three values naming linked levels, and three answer texts.
 * Answers start as random wrong texts from AssetManager. generateAnswers replaces them with clues
 * about the suspect and the target place. Each clue is prefixed by a random correct text and has
 * its pronoun markers filled in by personalize.
 */
import java.util.Random;

public final class Puzzle
{
    //configuration variables
    public int count = 0;
    public int[] options = new int[3];
    public int[] values;
    public int index;                       // index 0-9

    public String[] answers;

    public static Random random = new Random();

    public Puzzle(int index, int[] options)
    {
        this.index = index;
        this.options = options;

        answers = new String[3];
        fillWrongAnswers();
    }

    //methods
    public void setValues(int a, int b, int c)
    {
        this.count = 3;
        // setValues must run before randomValue or getValue, which read this array.
        values = new int[count];
        values[0] = a;
        values[1] = b;
        values[2] = c;
    }

    public int randomValue()
    {
        // The remainder lies between -2 and 2 for three values, so its absolute value is an index
        // from 0 to 2.
        int index = Math.abs(random.nextInt() % values.length);
        return values[index];
    }

    public int getValue(int i)
    {
        return values[i];
    }

    public void generateAnswers(int suspect, int place)
    {
        // correct 1 (suspect)
        String suspectKey = "suspect" + suspect + "_" + Math.abs(random.nextInt() % 14);
        // personalize (male/female)
        String clue = AssetManager.getText(suspectKey);
        // Pronouns follow the game screen's suspect field, not the suspect argument used in the
        // key.
        clue = personalize(clue, FDHMidlet.getGameScreen().suspect);
        answers[0] = AssetManager.getText("correct" + Math.abs(random.nextInt()) % 5) + " " + clue;

        // correct 2 (place)
        String placeKey = "place" + (place - 1) + "_" + Math.abs(random.nextInt() % 2);
        clue = AssetManager.getText(placeKey);
        clue = personalize(clue, FDHMidlet.getGameScreen().suspect);
        answers[1] = AssetManager.getText("correct" + Math.abs(random.nextInt()) % 5) + " " + clue;

        // randomize passing 1/2
        int index = Math.abs(random.nextInt() % 2);
        if (index == 0)
        {
            suspectKey = "suspect" + suspect + "_" + Math.abs(random.nextInt() % 14);
            clue = AssetManager.getText(suspectKey);
            clue = personalize(clue, FDHMidlet.getGameScreen().suspect);
            answers[2] = AssetManager.getText("correct" + Math.abs(random.nextInt() % 5)) + " " + clue;
        } else
        {
            placeKey = "place" + (place - 1) + "_" + Math.abs(random.nextInt() % 2);
            clue = AssetManager.getText(placeKey);
            clue = personalize(clue, FDHMidlet.getGameScreen().suspect);
            answers[2] = AssetManager.getText("correct" + Math.abs(random.nextInt() % 5)) + " " + clue;
        }
    }

    public void fillWrongAnswers()
    {
        String key;
        for (int k = 0; k < 3; k++)
        {
            // Each slot draws independently from wrong0 to wrong4, so repeats can occur.
            key = "wrong" + Math.abs(random.nextInt() % 5);
            answers[k] = AssetManager.getText(key);
        }
    }

    public String getAnswer(int i)
    {
        return answers[i];
    }

    // replaces '#' and '@' with the matching pronoun (suspect < 3 is male)
    public String personalize(String text, int suspect)
    {
        char[] identifiers = {'#', '@'};
        int insertIndex;

        String[] pronouns = new String[identifiers.length];

        if (suspect < 3)
        {
            pronouns[0] = "He";
            pronouns[1] = "he";
        } else
        {
            pronouns[0] = "She";
            pronouns[1] = "she";
        }

        StringBuffer sb = new StringBuffer(text);

        for (int k = 0; k < identifiers.length; k++)
        {
            char id = identifiers[k];

            String pronoun = pronouns[k];

            // The scan runs backward, so each replacement only shifts characters after it and
            // positions found in text still match sb. text is refreshed after each marker, so the
            // '@' pass reads the string with '#' already replaced.
            int startIndex = text.length() - 1;

            while ((insertIndex = text.lastIndexOf(id, startIndex)) > -1)
            {
                sb.deleteCharAt(insertIndex);
                sb.insert(insertIndex, pronoun);
                startIndex = insertIndex - 1;
            }
            text = sb.toString();
        }
        return sb.toString();
    }
}
