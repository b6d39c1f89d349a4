import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class FDHMidlet extends MIDlet {
    /**
     * Singleton instance
     */
    public static FDHMidlet instance;

    /**
     * Display
     */
    public static Display display = null;

    /**
     * Main screen
     */
    public static GameMenuCanvas menuScreen;

    /**
     * Game screen
     */
    public static InvestigationCanvas gameScreen;

    /**
     * Constructor. Gets the application ready for use
     */
    public FDHMidlet() {
        // Set instance and the display
        instance = this;
        display = Display.getDisplay(this);
        AssetManager.setCachingEnabled(false);
    }

    /**
     * Called to start the Midlet
     */
    public final void startApp() {
        // Quick show the menu screen
        showMenu();
    }

    /**
     * Called when the Midlet is being paused
     */
    public final void pauseApp() {
    }

    /**
     * Called when the application is being destroyed (we can clean up
     * resources here).
     *
     * @param unconditional
     */
    public final void destroyApp(boolean unconditional) {
        // Notify that we are destroyed
        notifyDestroyed();
    }

    /**
     * Gets the game screen
     *
     * @return the game screen
     */
    public static final InvestigationCanvas getGameScreen() {
        // Create the game screen if necessary
        if (gameScreen == null)
            gameScreen = new InvestigationCanvas();

        return gameScreen;
    }

    /**
     * Gets the main menu screen
     *
     * @return the main menu screen
     */
    public static final GameMenuCanvas getMenuScreen() {
        // Create the menu screen if necessary
        if (menuScreen == null)
            menuScreen = new GameMenuCanvas();

        return menuScreen;
    }

    /**
     * Shows the menu screen
     */
    public static final void showMenu() {
        if (menuScreen == null)
            menuScreen = new GameMenuCanvas();
        // Quick show the screen
        display.setCurrent(menuScreen);
    }

    /**
     * Activates the Main game screen
     */
    public static final void showGame() {
        // Create the main game screen
        if (gameScreen == null)
            gameScreen = new InvestigationCanvas();
        // Quick show the screen
        display.setCurrent(gameScreen);
    }

    /**
     * Exits the application
     */
    public static final void exitApp() {
        // Make sure we safely destroy ourselves
        try {
            instance.destroyApp(true);
        } catch (Exception e) {
        }
    }
}
