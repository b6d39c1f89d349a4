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
        values = new int[count];
        values[0] = a;
        values[1] = b;
        values[2] = c;
    }

    public int randomValue()
    {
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
        String hold = AssetManager.getText(suspectKey);
        hold = personalize(hold, FDHMidlet.getGameScreen().suspect);
        answers[0] = AssetManager.getText("correct" + Math.abs(random.nextInt()) % 5) + " " + hold;

        // correct 2 (place)
        String placeKey = "place" + (place - 1) + "_" + Math.abs(random.nextInt() % 2);
        hold = AssetManager.getText(placeKey);
        hold = personalize(hold, FDHMidlet.getGameScreen().suspect);
        answers[1] = AssetManager.getText("correct" + Math.abs(random.nextInt()) % 5) + " " + hold;

        // randomize passing 1/2
        int index = Math.abs(random.nextInt() % 2);
        if (index == 0)
        {
            suspectKey = "suspect" + suspect + "_" + Math.abs(random.nextInt() % 14);
            hold = AssetManager.getText(suspectKey);
            hold = personalize(hold, FDHMidlet.getGameScreen().suspect);
            answers[2] = AssetManager.getText("correct" + Math.abs(random.nextInt() % 5)) + " " + hold;
        } else
        {
            placeKey = "place" + (place - 1) + "_" + Math.abs(random.nextInt() % 2);
            hold = AssetManager.getText(placeKey);
            hold = personalize(hold, FDHMidlet.getGameScreen().suspect);
            answers[2] = AssetManager.getText("correct" + Math.abs(random.nextInt() % 5)) + " " + hold;
        }
    }

    public void fillWrongAnswers()
    {
        String key;
        String hold;
        for (int k = 0; k < 3; k++)
        {
            key = "wrong" + Math.abs(random.nextInt() % 5);
            hold = AssetManager.getText(key);
            answers[k] = hold;
        }
    }

    public String getAnswer(int i)
    {
        return answers[i];
    }

    // replaces '#' and '@' with the matching pronoun (index < 3 is male)
    public String personalize(String holder, int index)
    {
        char[] identifiers = {'#', '@'};
        int insert_index;

        String[] NameCategory = new String[identifiers.length];

        if (index < 3)
        {
            NameCategory[0] = "He";
            NameCategory[1] = "he";
        } else
        {
            NameCategory[0] = "She";
            NameCategory[1] = "she";
        }

        StringBuffer sb = new StringBuffer(holder);

        for (int k = 0; k < identifiers.length; k++)
        {
            char id = identifiers[k];

            String name = NameCategory[k];

            insert_index = 0;
            int start_index = holder.length() - 1;

            while ((insert_index = holder.lastIndexOf(id, start_index)) > -1)
            {
                sb.deleteCharAt(insert_index);
                sb.insert(insert_index, name);
                start_index = insert_index - 1;
            }
            holder = sb.toString();
        }
        return sb.toString();
    }
}
