/**
 * Manages ten linked puzzle levels. Each level's values are one-based numbers of the levels it
 * leads to, and one of those numbers is the target. select follows a chosen link. On reaching the
 * target it counts a traversal, picks a new target from the new level and rebuilds that level's
 * clues. setSuspect regenerates the current level's clues for the same target.
 */
public final class GameBoard
{
    public Puzzle[] levels = new Puzzle[10];

    public Puzzle current;
    public int target;
    public int suspect = 0;

    public int[][] table = {
        { 2, 6, 3 },
        { 3, 2, 6 },
        { 4, 1, 5 },
        { 6, 3, 2 },
        { 1, 3, 5 },
        { 2, 3, 6 },
        { 5, 4, 1 },
        { 2, 1, 6 },
        { 5, 1, 3 },
        { 1, 3, 4 }
    };

    public GameBoard()
    {
        for (int i = 0; i < 10; i++)
        {
            levels[i] = new Puzzle(i, table[i]);
        }
        // values (2, 4, 9)
        levels[0].setValues(2, 4, 9);
        // values (1, 4, 3)
        levels[1].setValues(1, 4, 3);
        // values (2, 5, 7)
        levels[2].setValues(2, 5, 7);
        // values (1, 2, 5)
        levels[3].setValues(1, 2, 5);
        // values (3, 4, 7)
        levels[4].setValues(3, 4, 7);
        // values (8, 10, 7)
        levels[5].setValues(8, 10, 7);
        // values (3, 5, 6)
        levels[6].setValues(3, 5, 6);
        // values (6, 9, 10)
        levels[7].setValues(6, 9, 10);
        // values (1, 8, 10)
        levels[8].setValues(1, 8, 10);
        // values (6, 8, 9)
        levels[9].setValues(6, 8, 9);

        //Set the current and target(random) levels
        current = levels[0];
        // The first target is one of level 0's values: 2, 4 or 9.
        target = levels[0].randomValue();
        current.generateAnswers(0, target);
    }

    public void select(int i)
    {
        // reach by random (available)
        int nextIndex = current.getValue(i) - 1; // -1 for mapping
        Puzzle next = levels[nextIndex];

        if (next.index == target - 1)
        {
            FDHMidlet.getGameScreen().numTraversals++;
            target = next.randomValue();
            // The level being left gets wrong answers again, so revisiting it shows no old clues.
            levels[current.index].fillWrongAnswers();
            current = next;
            current.generateAnswers(suspect, target);
        } else
        { this.current = next; }
    }

    public int[] getOptions()
    {
        return this.current.options;
    }

    public int[] getValues()
    {
        return this.current.values;
    }

    public int getIndex()
    {
        return this.current.index;
    }

    public String getAnswer(int i)
    {
        return this.current.getAnswer(i);
    }

    public void setSuspect(int s)
    {
        suspect = s;
        this.current.generateAnswers(suspect, target);
    }

    public int getCurrentIndex()
    {
        return current.index;
    }

    public void setLevel(int i)
    {
        // Only switches the level; its answers are left unchanged.
        this.current = levels[i];
    }
}
