/*
 * Drives EffectPlayer directly, or through a canvas whose loop is stopped so that time is counted
 * in calls to step. Results are read from the static rewardCounts.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class RewardTest
{

    @Test
    public void walkingOntoARewardGrantsItOnceAndDropsIt() throws Exception
    {
        GameCanvas canvas = InEmulator.stoppedGame();
        // Keeps only the first reward, which is of type 0.
        canvas.rewards.setSize(1);
        EffectPlayer reward = (EffectPlayer)canvas.rewards.elementAt(0);
        // The player starts 30 pixels to the right of the reward and walks left 2 pixels per step,
        // so 30 steps cover 60 pixels and carry it across.
        canvas.player.x = reward.originX + 30;
        canvas.keyPressed(canvas.getKeyCode(Canvas.LEFT));
        for(int i = 0; i < 30; i++)
        {
            canvas.step();
        }
        assertEquals(1, GameCanvas.rewardCounts[reward.effectType]);
        assertTrue(reward.finished);
        assertEquals(0, canvas.rewards.size());
    }

    @Test
    public void anUntouchedRewardFinishesAfterItsLifetime()
    {
        EffectPlayer reward = new EffectPlayer(10, 100, 0, 1, 0);
        Player player = new Player(100, 16);
        // The player covers x 100 to 115, clear of a reward at 10. Its 301 updates leave the
        // reward unfinished, and the 302nd finishes it.
        for(int i = 0; i < 301; i++)
        {
            reward.update();
            reward.checkHit(player);
        }
        assertFalse(reward.finished);
        reward.update();
        assertTrue(reward.finished);
        assertEquals(0, GameCanvas.rewardCounts[1]);
    }

    @Test
    public void aPlayerBesideARewardTakesNothing()
    {
        EffectPlayer reward = new EffectPlayer(50, 100, 0, 1, 0);
        // One player covers x 34 to 49 and the other 71 to 86, so the reward at 50 lies between
        // them.
        reward.checkHit(new Player(34, 16));
        reward.checkHit(new Player(71, 16));
        assertEquals(0, GameCanvas.rewardCounts[1]);
        assertFalse(reward.particles[0].dead);
    }

    @Test
    public void theCountsShowOnTheCanvas() throws Exception
    {
        GameCanvas canvas = InEmulator.stoppedGame();
        Image before = Image.createImage(canvas.getWidth(), canvas.getHeight());
        Image after = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(before.getGraphics());
        GameCanvas.grantReward((byte)2);
        canvas.paint(after.getGraphics());
        // The 80 by 14 region at the top left holds the counts text drawn at (2, 2). Granting a
        // type-2 reward changes its last number.
        int a[] = new int[80 * 14];
        int b[] = new int[80 * 14];
        before.getRGB(a, 0, 80, 0, 0, 80, 14);
        after.getRGB(b, 0, 80, 0, 0, 80, 14);
        assertFalse(java.util.Arrays.equals(a, b));
    }
}
