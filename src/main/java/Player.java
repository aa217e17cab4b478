/**
 * The player: its left edge and width on the ground, the way it walks and faces, and its
 * animation frame.
 */
public final class Player
{

    public Player(int x, int width)
    {
        this.x = x;
        this.width = width;
        facing = 1;
    }

    /**
     * Half-open range: x 34 with width 16 covers 34 to 49.
     */
    public final boolean isInside(int groundX)
    {
        return groundX >= x && groundX < x + width;
    }

    public int x;
    public int width;
    public int walking;
    public int facing;
    public int frame;
}
