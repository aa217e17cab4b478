/*
 * Builds the game world once at construction from the level pack, then a background thread repeats
 * step, repaint and serviceRepaints about every 50 ms until running is cleared. Key events only
 * set the player's walking and facing, and step applies them on the next tick. Reward hits raise
 * the static rewardCounts, which paint shows as text. Images go through a static cache keyed by
 * name. The Exit command stops the loop, clears the pack and quits the MIDlet, and any later call
 * does nothing.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's screen: loads the level pack, runs the game loop on its own thread and paints the
 * actors, the rewards and the player.
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener
{

    public GameCanvas()
    {
        // The ground is a 30-pixel strip at the bottom. Rewards sit 16 pixels above it, and the
        // player's feet are drawn on it.
        groundY = getHeight() - 30;
        level = new ResourcePack("/level.pak");
        // The shared static fields are overwritten each time a canvas is built.
        flagBytes = level.loadBytes("/flags.bin");
        typeNames = splitLines(level.loadString("/names.txt"));
        tileImage = loadCachedImage(level, "/tile.png");
        iconImage = loadCachedImage(level, "/icon.png");
        actors = new ActorSprite[5];
        for(int i = 0; i < actors.length; i++)
        {
            actors[i] = new ActorSprite(10 + i, 0);
            // Actors are spread evenly across the width. With a width of 240, the step is 48,
            // giving offsets 8, 56, 104, 152 and 200.
            actors[i].offsetX = 8 + i * (getWidth() / actors.length);
            actors[i].offsetY = 40;
        }
        // The player is 16 pixels wide, with its left edge 24 pixels in from the right edge.
        player = new Player(getWidth() - 24, 16);
        playerImage = loadCachedImage(level, "/player.png");
        animation = new AnimationData();
        animation.load(new DataInputStream(new ByteArrayInputStream(level.loadBytes("/player.anim"))));
        rewards = new Vector();
        for(int j = 0; j < rewardCounts.length; j++)
        {
            // Multiplication happens before the division. With a width of 240 this gives x = 10,
            // 70 and 130. The fourth argument j becomes the reward's type and picks its
            // rewardCounts slot, as RewardTest checks.
            rewards.addElement(new EffectPlayer(10 + j * (getWidth() - 60) / rewardCounts.length, groundY - 16, 0, j, 0));
        }
        addCommand(new Command("Exit", Command.EXIT, 1));
        setCommandListener(this);
        // Must be set before the thread starts, or run would return at once.
        running = true;
        new Thread(this).start();
    }

    /**
     * Splits on '\n' only, so any '\r' stays in the lines. The text after the last newline is
     * always added: "a\nb" gives two lines, "a\n" gives "a" and "", and "" gives one empty line.
     */
    private static String[] splitLines(String s)
    {
        Vector lines = new Vector();
        int start = 0;
        for(int end = s.indexOf('\n'); end != -1; end = s.indexOf('\n', start))
        {
            lines.addElement(s.substring(start, end));
            start = end + 1;
        }
        lines.addElement(s.substring(start));
        String array[] = new String[lines.size()];
        lines.copyInto(array);
        return array;
    }

    public static int readBigEndianInt(byte bytes[])
    {
        // Reads the first four bytes as a big-endian int, so {0,0,1,2} gives 258. Masking with
        // 0xff stops negative bytes from sign-extending. The array must hold at least four bytes.
        return (bytes[0] & 0xff) << 24 | (bytes[1] & 0xff) << 16 | (bytes[2] & 0xff) << 8 | bytes[3] & 0xff;
    }

    /**
     * Returns the cached image of that name, else loads it from the pack (from the jar when pack is
     * null) and caches it.
     */
    public static Image loadCachedImage(ResourcePack pack, String name)
    {
        Image image = (Image)imageCache.get(name);
        if(image != null)
        {
            return image;
        }
        if(pack != null)
        {
            image = pack.loadImage(name);
        } else
        {
            try
            {
                image = Image.createImage(name);
            }
            catch(IOException ioexception)
            {
                System.out.println(new StringBuffer().append(ioexception).append("  LOAD ").append(name).toString());
            }
        }
        // A failed load is not cached, so the next call with that name tries again.
        if(image != null)
        {
            imageCache.put(name, image);
        }
        return image;
    }

    public static void grantReward(byte type)
    {
        // The type must index rewardCounts, which means 0 to 2.
        rewardCounts[type]++;
    }

    public void run()
    {
        while(running)
        {
            step();
            repaint();
            // Waits for the pending paint to finish, so each frame is drawn before the next step
            // changes the state.
            serviceRepaints();
            try
            {
                Thread.sleep(50);
            }
            catch(InterruptedException interruptedexception) { }
        }
    }

    /**
     * One step of the game: the actors' phase, the player's walk, then each reward's update and
     * hit test; finished rewards are dropped.
     */
    public final void step()
    {
        for(int i = 0; i < actors.length; i++)
        {
            actors[i].phase++;
        }
        if(player.walking != 0)
        {
            // Moves 2 pixels per step and keeps the player within 0 to width minus player width.
            // For example, x = 1 walking left gives max(0, -1) = 0.
            player.x = Math.max(0, Math.min(getWidth() - player.width, player.x + player.walking * 2));
            // The frame advances only while walking, wrapping through the frame count, so with 4
            // frames it goes 0, 1, 2, 3, 0.
            player.frame = (player.frame + 1) % animation.frames.length;
        }
        // Iterates backwards so that removeElementAt does not shift an unvisited element into the
        // current index.
        for(int j = rewards.size() - 1; j >= 0; j--)
        {
            EffectPlayer reward = (EffectPlayer)rewards.elementAt(j);
            reward.update();
            reward.checkHit(player);
            if(reward.finished)
            {
                rewards.removeElementAt(j);
            }
        }
    }

    protected void paint(Graphics g)
    {
        // Resets the clip so the whole screen is cleared, whatever clip the previous frame left
        // behind.
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0x203040);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x406020);
        g.fillRect(0, groundY, getWidth(), getHeight() - groundY);
        for(int i = 0; i < actors.length; i++)
        {
            actors[i].draw(g, 0, 0);
        }
        for(int j = 0; j < rewards.size(); j++)
        {
            ((EffectPlayer)rewards.elementAt(j)).draw(g, 0, 0);
        }
        // The animation is anchored at the player's centre and at groundY, and facing selects the
        // mirrored drawing.
        animation.paint(g, playerImage, player.x + player.width / 2, groundY, player.frame, player.facing);
        // Restores the full clip so the counts are not cut off by any clip the earlier drawing
        // left.
        g.setClip(0, 0, getWidth(), getHeight());
        // The result is, for example, "Rewards 0 1 0": one number per type, in index order.
        StringBuffer counts = new StringBuffer("Rewards");
        for(int k = 0; k < rewardCounts.length; k++)
        {
            counts.append(' ').append(rewardCounts[k]);
        }
        g.setColor(0xffffff);
        g.drawString(counts.toString(), 2, 2, Graphics.TOP | Graphics.LEFT);
    }

    protected void keyPressed(int keyCode)
    {
        int action = getGameAction(keyCode);
        if(action == LEFT || action == RIGHT)
        {
            player.walking = action == LEFT ? -1 : 1;
            // facing copies walking, so the player still faces the same way after the key is
            // released.
            player.facing = player.walking;
        }
    }

    protected void keyReleased(int keyCode)
    {
        // Releasing any key stops walking, not only the arrow keys.
        player.walking = 0;
    }

    public void commandAction(Command command, Displayable displayable)
    {
        // Makes repeated commands, of any kind, do nothing after the first.
        if(!running)
        {
            return;
        }
        running = false;
        level.clear();
        ARPGMIDlet.quit();
    }

    /**
     * Bytes per record in flagBytes, after a two-byte header, as ResourcePackTest lays them out.
     */
    public static final int recordSize = 28;
    public static String typeNames[];
    public static ResourcePack level;
    public static byte flagBytes[];
    public static Image tileImage;
    public static Image iconImage;
    /**
     * One count per reward type. These are static, so they are shared by every canvas.
     */
    public static int rewardCounts[] = new int[3];
    private static Hashtable imageCache = new Hashtable();
    public ActorSprite actors[];
    public Player player;
    public AnimationData animation;
    public Image playerImage;
    public Vector rewards;
    public int groundY;
    public boolean running;
}
