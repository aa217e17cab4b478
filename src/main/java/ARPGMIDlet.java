/*
 * MIDlet entry point: the constructor builds the game canvas and stores itself, the canvas and the
 * display in static fields, startApp shows that canvas, and quit ends the app through the stored
 * instance.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class ARPGMIDlet extends MIDlet
{

    public ARPGMIDlet()
    {
        instance = this;
        gameCanvas = new GameCanvas();
        display = Display.getDisplay(this);
    }

    public void startApp() throws MIDletStateChangeException
    {
        display.setCurrent(gameCanvas);
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean flag)
    {
    }

    /**
     * Relies on the instance set by the constructor and clears it after notifying the platform.
     */
    public static void quit()
    {
        instance.destroyApp(false);
        instance.notifyDestroyed();
        instance = null;
    }

    public static GameCanvas gameCanvas;
    public static Display display;
    public static ARPGMIDlet instance;
}
