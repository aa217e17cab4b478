import java.lang.reflect.InvocationTargetException;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs each test in a newly started ARPGMIDlet in MicroEmulator (Headless): the test's class is
 * loaded by the MIDlet's class loader, so it sees the game's own classes, statics and resources.
 */
public final class InEmulator extends BlockJUnit4ClassRunner
{

    public InEmulator(Class c) throws InitializationError
    {
        super(c);
    }

    protected Statement methodInvoker(final FrameworkMethod method, Object test)
    {
        return new Statement()
        {
            public void evaluate() throws Throwable
            {
                // A fresh MIDlet for each test, so statics such as rewardCounts start anew.
                Headless.main(new String[] {"ARPGMIDlet"});
                ClassLoader loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
                // Loading the test through the MIDlet's loader makes its GameCanvas the same class
                // the game runs, not a second copy.
                Class inside = loader.loadClass(method.getDeclaringClass().getName());
                try
                {
                    // The test needs a public no-argument constructor and public no-argument test
                    // methods.
                    inside.getMethod(method.getName()).invoke(inside.newInstance());
                }
                catch(InvocationTargetException e)
                {
                    // Rethrowing the cause lets JUnit report the assertion itself, not the
                    // reflection wrapper.
                    throw e.getTargetException();
                }
            }
        };
    }

    /**
     * The running game with its loop stopped, for a test that steps it itself.
     */
    public static GameCanvas stoppedGame() throws InterruptedException
    {
        ARPGMIDlet.gameCanvas.running = false;
        // 150 ms covers the loop's 50 ms sleep plus a step, so the loop has exited before the test
        // steps the game.
        Thread.sleep(150);
        return ARPGMIDlet.gameCanvas;
    }
}
