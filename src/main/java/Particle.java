/**
 * One particle of an effect: position, speed per update, and its age against its lifetime.
 */
public final class Particle
{

    public Particle(int x, int y, int vx, int vy, int lifetime)
    {
        this.x = x;
        this.y = y;
        this.vx = vx;
        this.vy = vy;
        // age starts at 0 and dead at false.
        this.lifetime = lifetime;
    }

    public int x;
    public int y;
    public int vx;
    public int vy;
    public int age;
    public int lifetime;
    public boolean dead;
}
