/**
 * One particle of an effect: position, speed per update, and its age against its lifetime.
 */
public final class Particle
{

    public Particle(int i, int j, int k, int l, int i1)
    {
        x = i;
        y = j;
        vx = k;
        vy = l;
        lifetime = i1;
    }

    public int x;
    public int y;
    public int vx;
    public int vy;
    public int age;
    public int lifetime;
    public boolean dead;
}
