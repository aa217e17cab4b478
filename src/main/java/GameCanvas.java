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
        groundY = getHeight() - 30;
        level = new ResourcePack("/level.pak");
        flagBytes = level.loadBytes("/flags.bin");
        typeNames = splitLines(level.loadString("/names.txt"));
        tileImage = loadCachedImage(level, "/tile.png");
        iconImage = loadCachedImage(level, "/icon.png");
        actors = new ActorSprite[5];
        for(int i = 0; i < actors.length; i++)
        {
            actors[i] = new ActorSprite(10 + i, 0);
            actors[i].offsetX = 8 + i * (getWidth() / actors.length);
            actors[i].offsetY = 40;
        }
        player = new Player(getWidth() - 24, 16);
        playerImage = loadCachedImage(level, "/player.png");
        animation = new AnimationData();
        animation.load(new DataInputStream(new ByteArrayInputStream(level.loadBytes("/player.anim"))));
        rewards = new Vector();
        for(int j = 0; j < rewardCounts.length; j++)
        {
            rewards.addElement(new EffectPlayer(10 + j * (getWidth() - 60) / 3, groundY - 16, 0, j, 0));
        }
        addCommand(new Command("Exit", Command.EXIT, 1));
        setCommandListener(this);
        running = true;
        new Thread(this).start();
    }

    private static String[] splitLines(String s)
    {
        Vector vector = new Vector();
        int i = 0;
        for(int j = s.indexOf('\n'); j != -1; j = s.indexOf('\n', i))
        {
            vector.addElement(s.substring(i, j));
            i = j + 1;
        }
        vector.addElement(s.substring(i));
        String as[] = new String[vector.size()];
        vector.copyInto(as);
        return as;
    }

    public static int readBigEndianInt(byte abyte0[])
    {
        return (abyte0[0] & 0xff) << 24 | (abyte0[1] & 0xff) << 16 | (abyte0[2] & 0xff) << 8 | abyte0[3] & 0xff;
    }

    /**
     * Returns the cached image of that name, else loads it from the pack (from the jar when pack is
     * null) and caches it.
     */
    public static Image loadCachedImage(ResourcePack resourcepack, String s)
    {
        Image image = (Image)imageCache.get(s);
        if(image != null)
        {
            return image;
        }
        if(resourcepack != null)
        {
            image = resourcepack.loadImage(s);
        } else
        {
            try
            {
                image = Image.createImage(s);
            }
            catch(IOException ioexception)
            {
                System.out.println(new StringBuffer().append(ioexception).append("  LOAD ").append(s).toString());
            }
        }
        if(image != null)
        {
            imageCache.put(s, image);
        }
        return image;
    }

    public static void grantReward(byte byte0)
    {
        rewardCounts[byte0]++;
    }

    public void run()
    {
        while(running)
        {
            step();
            repaint();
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
            player.x = Math.max(0, Math.min(getWidth() - player.width, player.x + player.walking * 2));
            player.frame = (player.frame + 1) % animation.frames.length;
        }
        for(int j = rewards.size() - 1; j >= 0; j--)
        {
            EffectPlayer effectplayer = (EffectPlayer)rewards.elementAt(j);
            effectplayer.update();
            effectplayer.checkHit(player);
            if(effectplayer.finished)
            {
                rewards.removeElementAt(j);
            }
        }
    }

    protected void paint(Graphics g)
    {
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
        animation.paint(g, playerImage, player.x + player.width / 2, groundY, player.frame, player.facing);
        g.setClip(0, 0, getWidth(), getHeight());
        StringBuffer stringbuffer = new StringBuffer("Rewards");
        for(int k = 0; k < rewardCounts.length; k++)
        {
            stringbuffer.append(' ').append(rewardCounts[k]);
        }
        g.setColor(0xffffff);
        g.drawString(stringbuffer.toString(), 2, 2, Graphics.TOP | Graphics.LEFT);
    }

    protected void keyPressed(int i)
    {
        int j = getGameAction(i);
        if(j == LEFT || j == RIGHT)
        {
            player.walking = j == LEFT ? -1 : 1;
            player.facing = player.walking;
        }
    }

    protected void keyReleased(int i)
    {
        player.walking = 0;
    }

    public void commandAction(Command command, Displayable displayable)
    {
        if(!running)
        {
            return;
        }
        running = false;
        level.clear();
        ARPGMIDlet.quit();
    }

    public static final int recordSize = 28;
    public static String typeNames[];
    public static ResourcePack level;
    public static byte flagBytes[];
    public static Image tileImage;
    public static Image iconImage;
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
