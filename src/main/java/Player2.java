/**
 * The player: its left edge and width on the ground, the way it walks and faces, and its
 * animation frame.
 */
public final class Player2
{

    public Player2(int i, int j)
    {
        x = i;
        width = j;
        facing = 1;
    }

    public final boolean isInside(int i)
    {
        return i >= x && i < x + width;
    }

    public int x;
    public int width;
    public int walking;
    public int facing;
    public int frame;
}
