/*
 * Checks drawing by rendering into new mutable images, which start white, then sampling pixels
 * with painted. Covers one actor cell, the mirrored player animation, and key-driven walking on a
 * canvas whose loop is stopped.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class SceneTest
{

    static boolean painted(Image image, int x, int y)
    {
        int rgb[] = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masks off alpha, so any colour other than pure white counts as drawn.
        return (rgb[0] & 0xffffff) != 0xffffff;
    }

    @Test
    public void anActorDrawsOnlyItsCellOfTheStrip()
    {
        ActorSprite actor = new ActorSprite(10, 0);
        assertEquals(4, actor.columns);
        assertEquals(16, actor.frameWidth);
        Image image = Image.createImage(40, 30);
        actor.phase = 1;
        // Drawn at (10, 5) with a frame 16 wide, so row 10 must be painted at x 10 to 25 only. Any
        // pixel from a neighbouring cell would fail this.
        actor.draw(image.getGraphics(), 10, 5);
        for(int x = 0; x < 40; x++)
        {
            assertEquals("column " + x, x >= 10 && x < 26, painted(image, x, 10));
        }
    }

    @Test
    public void theShippedAnimationMirrorsWhenFacingLeft()
    {
        GameCanvas canvas = ARPGMIDlet.gameCanvas;
        assertEquals(4, canvas.animation.frames.length);
        Image right = Image.createImage(60, 40);
        Image left = Image.createImage(60, 40);
        // Both are drawn at the same anchor (30, 35) with frame 0, facing right and then left.
        canvas.animation.paint(right.getGraphics(), canvas.playerImage, 30, 35, 0, 1);
        canvas.animation.paint(left.getGraphics(), canvas.playerImage, 30, 35, 0, -1);
        // The flipped arm stands right of the body facing right, left of it facing left.
        assertTrue(painted(right, 39, 20));
        assertFalse(painted(left, 39, 20));
        for(int y = 0; y < 40; y++)
        {
            for(int x = 0; x < 60; x++)
            {
                // Pixel x facing right matches pixel 59 - x facing left, so the two drawings are
                // exact mirrors across the 60-pixel image.
                assertEquals(painted(right, x, y), painted(left, 59 - x, y));
            }
        }
    }

    @Test
    public void theArrowKeysWalkAndTurnThePlayer() throws Exception
    {
        GameCanvas canvas = InEmulator.stoppedGame();
        int x = canvas.player.x;
        canvas.keyPressed(canvas.getKeyCode(Canvas.LEFT));
        canvas.step();
        canvas.step();
        // Two steps at 2 pixels each give 4, and the frame advances from 0 to 2.
        assertEquals(x - 4, canvas.player.x);
        assertEquals(-1, canvas.player.facing);
        assertEquals(2, canvas.player.frame);
        canvas.keyReleased(canvas.getKeyCode(Canvas.LEFT));
        canvas.step();
        assertEquals(x - 4, canvas.player.x);
        canvas.keyPressed(canvas.getKeyCode(Canvas.RIGHT));
        canvas.step();
        // One step to the right from x - 4 gives x - 2, and the player turns to face right.
        assertEquals(x - 2, canvas.player.x);
        assertEquals(1, canvas.player.facing);
    }
}
