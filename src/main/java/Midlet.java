/*
 * startApp runs on the first start and after every pause, so it builds the canvas only when none
 * exists yet and resumes it every time. pauseApp and destroyApp pass the call on to that same
 * canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. It creates the one GameCanvas, shows it and hands the
 * start, pause and exit of the application on to it.
 */
public class Midlet extends MIDlet {

    private GameCanvas canvas = null;

    public void startApp() {
        if (this.canvas == null) {
            this.canvas = new GameCanvas(this);
        }
        // MicroEmulator hides the current screen after showing the new one, even when the two
        // are the same, and a hidden canvas pauses itself; so it is made current only once.
        if (Display.getDisplay(this).getCurrent() != this.canvas) {
            Display.getDisplay(this).setCurrent(this.canvas);
        }
        this.canvas.resume();
    }

    public void pauseApp() {
        this.canvas.pause();
    }

    public void destroyApp(boolean unconditional) {
        // destroyApp can come before any startApp, while canvas is still null, so both the canvas
        // and its current sound are checked before sound is stopped.
        if (this.canvas != null && this.canvas.currentSound != null) {
            this.canvas.currentSound.stop();
        }
    }
}
