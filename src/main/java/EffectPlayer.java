/*
 * Runs a short-lived pickup effect made of particles; the constructor creates one particle at the
 * origin with a lifetime of 300 updates. update moves and ages the live particles and marks the
 * effect finished once none is alive. draw renders each live particle from the shared tile image,
 * blinking near the end of its life, and overlays a cycling icon. checkHit grants the reward for
 * effectType when the player overlaps a live particle and then kills that particle.
 */
import javax.microedition.lcdui.Graphics;

public final class EffectPlayer
{

    /**
     * The third and fifth arguments are not stored.
     */
    public EffectPlayer(int x, int y, int k, int type, int i1)
    {
        finished = false;
        originX = x;
        originY = y;
        frame = 0;
        effectType = type;
        active = true;
        init();
    }

    private void init()
    {
        clipWidth = 20;
        clipHeight = 16;
        particles = new Particle[1];
        particles[0] = new Particle(originX, originY, 0, 0, 300);
    }

    public final void draw(Graphics g, int offsetX, int offsetY)
    {
        for(int k = 0; k < particles.length; k++)
        {
            if(particles[k].dead)
            {
                continue;
            }
            g.setClip(particles[k].x + offsetX, particles[k].y + offsetY, clipWidth, clipHeight);
            // Blink during the last part of the particle's life
            if(particles[k].age < 250 || particles[k].age % 2 == 0)
            {
                g.drawImage(GameCanvas.tileImage, particles[k].x + offsetX, particles[k].y + offsetY, 0);
            }
            // The icon clip is 12 by 11; drawing 12 pixels left shows the strip's second icon for
            // frames 4 to 7.
            g.setClip(particles[k].x + offsetX, particles[k].y + offsetY, 12, 11);
            if(frame < 4)
            {
                g.drawImage(GameCanvas.iconImage, particles[k].x + offsetX, particles[k].y + offsetY, 0);
                continue;
            }
            if(frame < 8)
            {
                g.drawImage(GameCanvas.iconImage, (particles[k].x + offsetX) - 12, particles[k].y + offsetY, 0);
                continue;
            }
            // Frames 12 to 19 draw no icon; at 20 the counter is set to 0 before the increment
            // below, but only inside the loop for a live particle.
            if(frame < 12)
            {
                g.drawImage(GameCanvas.iconImage, particles[k].x + offsetX, particles[k].y + offsetY, 0);
            } else
            if(frame >= 20)
            {
                frame = 0;
            }
        }

        // Advances one step per draw call, shared by all particles.
        frame++;
    }

    public final void update()
    {
        int alive = 0;
        for(int j = 0; j < particles.length; j++)
        {
            if(particles[j].dead)
            {
                continue;
            }
            particles[j].x += particles[j].vx;
            particles[j].y += particles[j].vy;
            // A particle dies on the update that takes its age past its lifetime, yet still counts
            // as alive in that pass, so finish runs one update later.
            if(++particles[j].age > particles[j].lifetime)
            {
                particles[j].dead = true;
            }
            alive++;
        }

        if(alive == 0)
        {
            finished = true;
            finish();
        }
    }

    private void finish()
    {
        finished = true;
        System.gc();
    }

    /**
     * Tests the particle's left and right edge against the player, grants the reward once and
     * kills that particle; dead particles are skipped.
     */
    public final void checkHit(Player player)
    {
        if(finished)
        {
            return;
        }
        for(int j = 0; j < particles.length; j++)
        {
            if(particles[j].dead)
            {
                continue;
            }
            int left = particles[j].x;
            if(player.isInside(left) || player.isInside(left + clipWidth))
            {
                GameCanvas.grantReward((byte)effectType);
                particles[j].dead = true;
                break;
            }
        }

    }

    public int originX;
    public int originY;
    public int frame;
    public int effectType;
    public boolean active;
    public Particle particles[];
    public int clipWidth;
    public int clipHeight;
    public boolean finished;
}
