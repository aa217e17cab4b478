/*
 * Checks in the emulator that the game shows its canvas with the loop advancing actor phases, and
 * that Exit clears ARPGMIDlet.instance and halts stepping. The first sleep lets a step already
 * under way finish before the phase is sampled.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class GameTest
{

    @Test
    public void startsOnTheGameCanvasAndItsLoopRuns() throws Exception
    {
        GameCanvas canvas = ARPGMIDlet.gameCanvas;
        int phase = canvas.actors[0].phase;
        Thread.sleep(300);
        assertSame(canvas, ARPGMIDlet.display.getCurrent());
        assertTrue(canvas.actors[0].phase > phase);
    }

    @Test
    public void exitQuitsTheMidletAndStopsTheLoop() throws Exception
    {
        GameCanvas canvas = ARPGMIDlet.gameCanvas;
        canvas.commandAction(null, canvas);
        assertNull(ARPGMIDlet.instance);
        Thread.sleep(150);
        int phase = canvas.actors[0].phase;
        Thread.sleep(150);
        assertEquals(phase, canvas.actors[0].phase);
    }
}
