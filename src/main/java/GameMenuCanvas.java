/*
 * Runs the game's front end on a full-screen canvas: a timed loading and splash sequence, the main
 * and pause menus, a difficulty picker, and scrolling text screens for instructions, credits and
 * top scores. One background thread, started from showNotify, loops while the canvas is visible
 * and dispatches on the integer state (-1 loading, 0 menus, 1 instructions, 2 credits, 3 top
 * scores). paint and keyPressed dispatch on the same state. Key handlers change the state or the
 * menu contents, or set startPending, which the menu tick reads on the thread to hand control to
 * the game screen. Stored settings, scores and the saved node are read and written as AssetManager
 * records.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main menu canvas
 * 
 */
public final class GameMenuCanvas extends FullCanvas implements Runnable {

	// Loading Screen Images
	private int state = -1;
	/**
	 * Drawn by drawSplash whenever it is non-null; nothing in this class assigns it.
	 */
	private String statusText = "";
	/**
	 * Top-left corner of logoImage, recomputed for each logo to centre it: a 100-pixel-wide image
	 * on the 176 layout width gives x = 38.
	 */
	private int imageX = 0;
	private int imageY = 0;
	private String loadingText = "Loading...";
	/**
	 * Handed to AssetManager.loadManifest during loading.
	 */
	private String resourcePath = "/resource.txt";

	// Global Values

	public int screenWidth = 176;
	/**
	 * Logical layout size used for every position; getWidth and getHeight are used only for the
	 * background fill and the clip.
	 */
	public int screenHeight = 208;

	/**
	 * Advanced by gameTick; drawMenu uses its parity to move the arrows between 3 and 6 pixels
	 * from the menu text.
	 */
	public int animTick = 0;
	/**
	 * 0 lists the main or pause items, 1 lists difficulties; change it through setMenuMode so the
	 * items match.
	 */
	public int menuMode = 0;
	/**
	 * 0 draws the first logo on white with black text, 1 draws the second logo on black with white
	 * text.
	 */
	public int splashPhase = 0;

	/**
	 * Loop condition of run; hideNotify clears it so the thread ends after its current tick.
	 */
	public boolean visible = false;
	/**
	 * drawInstructions paints the text box only when this is true; both routes into
	 * showInstructions set it first.
	 */
	public boolean instructionsShown = false;
	/**
	 * Chooses between selectMainItem and selectPauseItem, enables the Back soft key, and makes
	 * buildPauseMenu reuse the main items.
	 */
	public boolean inMainMenu = true;
	/**
	 * While true, drawMenu shows only the alert and handleMenuKey ignores every key except 5 and
	 * fire.
	 */
	public boolean noSavedGame = false;
	/**
	 * True only while saveGame runs in selectPauseItem, so the forced repaint shows "Saving...".
	 */
	public boolean saving = false;
	/**
	 * Set by key handlers and consumed by gameTick on the menu thread, which then calls
	 * FDHMidlet.showGame.
	 */
	public boolean startPending = false;

	public SelectionArea menu;
	public ScrollArea textBox;
	public WorldEntity menuPanel;
	public Image logoImage;
	public Sprite arrowSprite;
	public Font font;
	public Thread thread;
	/**
	 * -1 means no 300 ms interval is being timed.
	 */
	public long holdStartTime;

	/**
	 * Corners of the translucent rectangle drawn behind the text box.
	 */
	public int[] polygonX;
	public int[] polygonY;

	/**
	 * Order must match the index branches of selectMainItem; slot 5 holds the sound label and is
	 * rewritten from soundLabel.
	 */
	public String[] mainMenuItems;
	public String[] difficultyItems;

	/**
	 * Current sound label, kept in step with the stored "sound" record and copied into the menus
	 * whenever they are rebuilt.
	 */
	public String soundLabel;

	public GameMenuCanvas() {
		// Polygon for Background

		polygonX = new int[4];
		polygonY = new int[4];
		holdStartTime = -1L;
		// A 150 by 150 square from (13, 29) to (163, 179), the same size as the text box built
		// below.
		polygonX[0] = 13; // Top Left
		polygonX[1] = 163; // Top Right
		polygonX[2] = 163; // Bottom Right
		polygonX[3] = 13; // Bottom Left
		polygonY[0] = 29; // Top Left
		polygonY[1] = 29; // Top Right
		polygonY[2] = 179; // Bottom Right
		polygonY[3] = 179; // Bottom Left

		// The "Sound: OFF" entry is replaced during loading according to the stored setting.
		mainMenuItems = new String[] { "New Game", "Continue", "High Score", "Instructions", "Credits", "Sound: OFF",
				"Exit" };

		difficultyItems = new String[] { "Easy", "Normal", "Difficult" };
		soundLabel = "Sound: OFF";

		// Font and Menu
		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		menu = new SelectionArea();
		menu.color = 0xFFFFFF;
		menu.shadowColor = 0x000000;
		menu.outlined = true;
		menu.setFont(font);
		for (int i = 0; i < mainMenuItems.length; i++) {
			menu.addItem(mainMenuItems[i]);
		}

		textBox = new ScrollArea(150, 150);
		textBox.setText("");
		textBox.setAnchor(Graphics.HCENTER | Graphics.TOP);
		textBox.color = 0xFFFFFF;
		textBox.shadowColor = 0x000000;
		textBox.outlined = true;
		textBox.setFont(font);
		// Centres the box; with a width and height of 150 this gives (13, 29), the polygon's
		// top-left corner.
		textBox.setPosition((screenWidth - textBox.width) / 2, (screenHeight - textBox.height) / 2);
		textBox.setScrollDelay(250L);
	}

	// Called when midlet shows canvas
	public final synchronized void showNotify() {

		try {
			visible = true;
			// Starts a thread only if none exists; if the old loop is still finishing, run's end
			// block starts the replacement.
			if (thread == null) {
				thread = new Thread(this);
				thread.start();
			}

			// The first show loads and centres the first logo; later shows restart the menu sound
			// and recreate menuPanel and arrowSprite if they are null.
			if (state == -1) {
				logoImage = AssetManager.loadImage("/gamester.png");
				imageX = (screenWidth - logoImage.getWidth()) / 2;
				imageY = (screenHeight - logoImage.getHeight()) / 2;
				repaint();
			} else {
				AssetManager.playSound("th", 0, -1);
				ensureComponents();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Called when midlet hides the canvas
	public final void hideNotify() {
		// Not synchronized; the loop notices the change at its next check.
		visible = false;
	}

	// Entity Cache

	public final void ensureComponents() {

		// Lazily creates the panel and arrow sprite so they exist after loading or after a later
		// show.
		if (menuPanel == null)
			menuPanel = new WorldEntity("menu");

		if (arrowSprite == null)
			arrowSprite = new Sprite("arrow");

	}

	/**
	 * Releases the images but keeps the objects, and empties the text box; called before each
	 * screen change.
	 */
	public final void clearMenu() {

		if (menuPanel != null)
			menuPanel.releaseImage();

		if (arrowSprite != null)
			arrowSprite.releaseImage();

		textBox.setText("");

	}

	// Main Thread

	public final void run() {

		// loadResources ends in showMainMenu, which sets state 0, so loading runs once unless a
		// RuntimeException escapes before then, in which case the loop runs it again.
		while (visible) {
			try {
				switch (state) {
					case -1: // Loading Images and Data
						loadResources();
						break;
					case 0: // Menus
						gameTick();
						break;
					case 1: // Scrolling Text
						textTick();
						break;
					case 2: // Credits
						textTick();
						break;
					case 3: // Top Scores
						textTick();
						break;
				}

			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		// Pairs with showNotify's lock so that a show arriving while the loop ends still gets
		// exactly one running thread.
		synchronized (this) {
			thread = null;
			// shown again while this loop was ending: go on in a new thread
			if (visible) {
				thread = new Thread(this);
				thread.start();
			}
		}

	}

	// Screen Drawing

	public final void paint(Graphics g) {
		// Each frame fills blue, draws the shared background and panel, then overlays the screen
		// for the current state.
		g.setColor(0x0054A6);
		g.fillRect(0, 0, getWidth(), getHeight());
		AssetManager.fillBackground(g, getWidth(), getHeight(), screenWidth, screenHeight, 0x00000000);

		if (menuPanel != null) {
			menuPanel.paint(g);
		}

		switch (state) {
			case -1: // Loading Screen

				drawSplash(g);

				break;
			case 0: // Menu

				drawMenu(g);
				return;
			case 1: // Instructions

				drawInstructions(g);
				return;
			case 2: // Credits Screen

				drawTextScreen(g);
				return;
			case 3: // Top Scores Screen

				drawTextScreen(g);
				return;
		}
	}

	// Input
	public final void keyPressed(int keyCode) {
		// State -1 has no case, so keys pressed during loading are ignored.
		switch (state) {
			case 0: // Game Menu
				handleMenuKey(keyCode);
				break;
			case 1: // Scrolling text (instructions)
				handleScrollKey(keyCode);
				break;
			case 2: // Scrolling text (credits)
				// Credits and scores also return on 5; instructions accept only the right soft
				// key.
				handleTextKey(keyCode);
				break;
			case 3: // Scrolling text (top scores)
				handleTextKey(keyCode);
				break;

		}
	}

	// State Transitions
	private void showMainMenu() {
		// Does not call setMenuMode, so the menu keeps the item list it had before the text
		// screen.
		clearMenu();
		state = 0;
		ensureComponents();

		// The record holds "1" for on and "0" for off, as written by loadResources and the sound
		// toggles.
		int num = Integer.parseInt(AssetManager.getText("sound"));

		if (num == 1) 
			AssetManager.playSound("th", 0, -1);
		
	}

	private void showCredits() {
		state = 2;
		String text = AssetManager.getText("credits");

		clearMenu();
		// The stored text uses '#' to mark line breaks.
		textBox.setText(text.replace('#', '\n'));
		ensureComponents();
	}

	private void showTopScores() {
		state = 3;

		// Every score record is seeded as "0"; a failing read stops appending but the text
		// gathered so far is still shown.
		StringBuffer info = new StringBuffer();

		info.append("Top Scores:\n\n");

		try {
			info.append("Easy:\n");
			info.append(AssetManager.getText("easy"));
			info.append("\n\n");

			info.append("Medium:\n");
			info.append(AssetManager.getText("med"));
			info.append("\n\n");

			System.out.println("TIME:" + AssetManager.getText("diff"));
			info.append("Difficult:\n");
			info.append(AssetManager.getText("diff"));
			info.append("\n");
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

		info.append("\nPress 5 to return to Main Menu");

		clearMenu();
		textBox.setText(info.toString());
		ensureComponents();
	}

	private void showInstructions() {
		state = 1;

		String info = AssetManager.getText("instructions");

		clearMenu();
		textBox.setText(info.replace('#', '\n'));
		ensureComponents();

	}

	private void handleMenuKey(int keyCode) {

		// Fire is mapped to '5' so a joystick press acts like the select key; KEY_NUM5 has the
		// value '5'.
		int action = getGameAction(keyCode);

		// Process Game Actions first

		switch (action) {
			case Canvas.FIRE:
				keyCode = '5';
				break;
		}

		// Process "No Saved Game" screen
		if (noSavedGame) {
			// Only key 5 dismisses it

			switch (keyCode) {
				case Canvas.KEY_NUM5:
					noSavedGame = false;
					break;
			}

			return;
		}

		// Process Regular menu screen
		switch (keyCode) {
			// -7, -6, -3 and -4 are the right soft, left soft, left and right key codes of
			// FullCanvas.
			case -7: // Right Soft Key

				// Back only leaves the difficulty list; it does nothing on the main or pause list.
				if (menuMode == 1 && inMainMenu) { // Back to Main Menu
					setMenuMode(0);
				}
				break;

			case -6: // Left Soft Key
			case '5': // Select Key

				if (!inMainMenu)
					selectPauseItem();
				else {
					// Action

					if (menuMode == 0)
						selectMainItem();

					else if (menuMode == 1)
						selectDifficulty();
				}
				break;

			case -3: // Left
			case '4': // Left
				menu.previous();
				repaint();
				break;

			case -4: // Right
			case '6': // Right
				menu.next();
				repaint();
				break;

			// Prints a memory report and returns without repainting.
			case '#':
				AssetManager.printMemoryReport();
				return;

		}

	}

	public final void selectMainItem() {

		int selectedIndex = menu.selectedIndex;

		if (selectedIndex == 0) { // New Game - Go to Difficulty Screen

			if (menuMode == 0)
				setMenuMode(1);

		} else if (selectedIndex == 1) { // Continue Game

			String node = null;
			try {
				// A single space means no saved game, the value seeded in loadResources.
				node = AssetManager.getText("currNode");

				if (node.compareTo(" ") == 0) { // No saved game found
					noSavedGame = true;
					return;

				} else { // Resume game

					clearMenu();

					// The switch to the game happens on the thread at the next gameTick, which
					// reads startPending.
					FDHMidlet.getGameScreen().loadGame();
					startPending = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (selectedIndex == 2) {

			showTopScores();

		} else if (selectedIndex == 3) {

			instructionsShown = true;
			showInstructions();

		} else if (selectedIndex == 4) {

			showCredits();

		} else if (selectedIndex == 5) {

			String current = (String) menu.getSelectedItem();
			// soundText is the new setting: leaving "Sound: ON" stores "0", otherwise "1".
			String soundText = current == "Sound: ON" ? "0" : "1";

			if (current == "Sound: ON") {

				AssetManager.setSoundEnabled(false);
				AssetManager.saveRecord("sound", soundText.getBytes());
				soundLabel = "Sound: OFF";
				menu.setItem(5, soundLabel);

			} else {

				AssetManager.setSoundEnabled(true);
				AssetManager.playSound("th", 0, -1);
				AssetManager.saveRecord("sound", soundText.getBytes());
				soundLabel = "Sound: ON";
				menu.setItem(5, soundLabel);

			}

		}else if (selectedIndex == 6) {
			FDHMidlet.exitApp();
		}
	}

	/**
	 * The list index (0 Easy, 1 Normal, 2 Difficult) either starts a case at once when the game
	 * screen's state is above -1, or is stored as its difficulty.
	 */
	public final void selectDifficulty() {
		try {
			
			final int selectedIndex = menu.selectedIndex;
			clearMenu();

			FDHMidlet.getGameScreen().resetGame();

			if (FDHMidlet.getGameScreen().state > -1) {
				FDHMidlet.getGameScreen().startCase(selectedIndex);
				
			} else {
				FDHMidlet.getGameScreen().difficulty = selectedIndex;
			}

			startPending = true;
			
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Indexes match the five-item list that buildPauseMenu builds when inMainMenu is false.
	 */
	public final void selectPauseItem() {

		final int selectedIndex = menu.selectedIndex;

		if (selectedIndex == 0) { // Resume Game

			clearMenu();
			startPending = true;

		} else if (selectedIndex == 1) { // Instructions

			instructionsShown = true;
			showInstructions();

		} else if (selectedIndex == 2) { // Save Game & Quit

			// Save Game and Prepare to Return to Main Menu
			saving = true;
			// repaint plus serviceRepaints draws "Saving..." before saveGame blocks this thread.
			repaint();
			serviceRepaints();
			FDHMidlet.getGameScreen().saveGame(); // Saving...
			// After saving, the menu turns back into the main menu: inMainMenu makes
			// buildPauseMenu load the main items, and setMenuMode(0) rebuilds them with the
			// current sound label.
			inMainMenu = true;
			saving = false;

			buildPauseMenu();
			setMenuMode(0);

		} else if (selectedIndex == 3) { // Toggle Sound

			String current = (String) menu.getSelectedItem();
			String soundText = current == "Sound: ON" ? "0" : "1";

			if (current == "Sound: ON") {

				AssetManager.setSoundEnabled(false);
				AssetManager.saveRecord("sound", soundText.getBytes());
				soundLabel = "Sound: OFF";
				menu.setItem(3, soundLabel);

			} else {

				AssetManager.setSoundEnabled(true);
				AssetManager.playSound("th", 0, -1);
				AssetManager.saveRecord("sound", soundText.getBytes());
				soundLabel = "Sound: ON";
				menu.setItem(3, soundLabel);

			}

		} else if (selectedIndex == 4) { // Exit
			FDHMidlet.exitApp();
		}

	}

	private void handleTextKey(int keyCode) {
		switch (keyCode) {
			case -7: // Right soft key
			case '5': // Select
				showMainMenu();
				break;
			case -2: // Down
			case '8': // Keypad down
				// Down keys call scrollUp and up keys scrollDown; a change of direction must be
				// made in both handlers.
				textBox.scrollUp();
				break;
			case -1: // Up
			case '2': // Keypad up
				textBox.scrollDown();
				break;
		}
	}

	private void handleScrollKey(int keyCode) {
		switch (keyCode) {
			case -7: // Right soft key
				showMainMenu();
				break;
			case -2: // Down
			case '8': // Keypad down
				textBox.scrollUp();
				break;
			case -1: // Up
			case '2': // Keypad up
				textBox.scrollDown();
				break;
		}
	}

	/**
	 * With a 100 ms sleep per call, the timer starts at t=0, fires at t=300 and restarts at t=400,
	 * so animTick advances about every 400 ms.
	 */
	private void gameTick() {
		long curr = System.currentTimeMillis();

		if (holdStartTime == -1L) {
			holdStartTime = curr;
		} else if (curr - holdStartTime >= 300L) {
			holdStartTime = -1L;
			animTick++;
		}
		// Flushes any pending paint before queuing the next one, which keeps at most one repaint
		// outstanding per tick.
		serviceRepaints();
		repaint();

		if (startPending) {
			startPending = false;
			FDHMidlet.showGame();
		}

		try {
			Thread.sleep(100L);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passing the clock lets the text box advance its time-based scrolling.
	 */
	private void textTick() {
		textBox.updateTime(System.currentTimeMillis());
		serviceRepaints();
		repaint();
		try {
			Thread.sleep(100L);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Initial Loading
	private boolean isInitialized() {

		// The INIT record marks seeded data; a missing record or any read error counts as not
		// initialized and causes reseeding.
		boolean result;
		try {
			byte[] data = AssetManager.readRecord("INIT");

			if (data != null)
				result = true;
			else
				result = false;

		} catch (Exception e) {
			result = false;
		}

		return result;
	}

	private void loadResources() {
		// 1 - Loading animation
		long started = System.currentTimeMillis();
		try {
			repaint();
			AssetManager.setSoundManager(new SoundManager());
			AssetManager.loadManifest(resourcePath);

			try {
				Thread.sleep(500L);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		logoImage = null;

		long imgLoadTime = System.currentTimeMillis() - started;
		// Keeps the first logo on screen for about 750 ms in total: if loading took 600 ms, it
		// waits another 150.
		long waitTime = 750L - imgLoadTime;
		try {
			Thread.sleep(waitTime);
		} catch (Exception e) {
		}

		// 2 - Developer splash

		logoImage = AssetManager.loadImage("/ajwcc.png");
		splashPhase = 1;
		imageX = (screenWidth - logoImage.getWidth()) / 2;
		imageY = (screenHeight - logoImage.getHeight()) / 2;
		repaint();
		started = System.currentTimeMillis();

		// 3 - Initialize Data
		if (!isInitialized()) {
			System.out.println("PRELOADING...");
			AssetManager.saveRecord("easy", "0".getBytes());
			AssetManager.saveRecord("med", "0".getBytes());
			AssetManager.saveRecord("diff", "0".getBytes());
			AssetManager.saveRecord("sound", "1".getBytes());
			AssetManager.saveRecord("control", "0".getBytes());
			AssetManager.saveRecord("life", "a".getBytes());
			AssetManager.saveRecord("score", "a".getBytes());
			AssetManager.saveRecord("currNode", " ".getBytes());
			AssetManager.saveRecord("INIT", "0".getBytes());
		}

		AssetManager.loadTextFile("/clues0.txt");
		AssetManager.loadTextFile("/clues1.txt");
		AssetManager.loadTextFile("/correct.txt");
		AssetManager.loadTextFile("/wrong.txt");
		AssetManager.loadTextFile("/names.txt");
		AssetManager.loadTextFile("/crime.txt");

		try {
			System.out.println("LOADING SOUND...");

			// Defaults to on if the stored value is missing or not a number.
			int sound = 1;

			try {
				sound = Integer.parseInt(AssetManager.getText("sound"));
			} catch (RuntimeException e) {
				e.printStackTrace();
			}

			if (sound == 0) {
				System.out.println("SETTING TO 0");
				menu.setItem(5, "Sound: OFF");
				soundLabel = "Sound: OFF";
				AssetManager.setSoundEnabled(false);
			} else {
				System.out.println("SETTING TO 1");
				menu.setItem(5, "Sound: ON");
				soundLabel = "Sound: ON";
				AssetManager.setSoundEnabled(true);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		imgLoadTime = System.currentTimeMillis() - started;
		waitTime = 750L - imgLoadTime;
		try {
			// Holds the second logo for about 750 ms from when it appeared, waiting at least 1 ms.
			Thread.sleep(waitTime >= 0L ? waitTime : 1L);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 4 - Load menu assets

		try {

			logoImage = null;
			// Only the panel is built here; the arrow sprite comes from ensureComponents in
			// showMainMenu.
			menuPanel = new WorldEntity("menu");

		} catch (RuntimeException e) {
			e.printStackTrace();
		}

		AssetManager.sleep(100L);
		repaint();
		serviceRepaints();

		// Sets state 0 as the last step, so paint shows the splash until the menu is ready.
		showMainMenu();
	}

	// Draw Methods

	private void drawMenu(Graphics g) {

		// No Saved Game - Alert text box

		if (noSavedGame) {

			// Draw text box

			// Background
			g.setColor(0x00000000);
			// A 50-pixel band centred vertically: (208 - 50) / 2 = 79.
			g.fillRect(0, (screenHeight - 50) / 2, screenWidth, 50);

			// Text
			g.setColor(0xFFFFFF);
			g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
			g.drawString("NO SAVED GAME", screenWidth / 2, screenHeight / 2 - 10, Graphics.HCENTER | Graphics.TOP);
			g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			g.drawString("Press 5 to Continue", screenWidth / 2, screenHeight - 2, Graphics.HCENTER | Graphics.BASELINE);

			return;
		}

		// Regular menu screen

		// Menu bottom bar background
		g.setColor(0x000000);
		// The bar starts 2 * fontHeight + 3 above the bottom and is fontHeight + 4 tall, just
		// under the menu row.
		g.fillRect(0, screenHeight - font.getHeight() * 2 - 3, screenWidth, font.getHeight() + 4);

		// Soft key labels
		g.setColor(0x000000);
		g.setFont(font);
		if (menuMode == 1 && inMainMenu)
			g.drawString("Back", screenWidth - 2, screenHeight - 2, Graphics.RIGHT | Graphics.BASELINE);

		g.drawString("Select", 2, screenHeight - 2, Graphics.LEFT | Graphics.BASELINE);

		// Menu items

		if (!saving) {
			// Moves the origin to the horizontal centre of the menu row; the arrow positions below
			// use menu.leftBound and menu.rightBound in this shifted space.
			g.translate(screenWidth / 2, screenHeight - font.getHeight() * 2);
			menu.paint(g);

			if (arrowSprite != null) {

				// Animate arrow sprites
				if (animTick % 2 == 0) {
					// Left Arrow
					arrowSprite.setFrame(0);
					// Even ticks place the arrows 3 pixels out, odd ticks 6, so they pulse.
					arrowSprite.placeAnchored(menu.leftBound - 3, font.getHeight() / 2, Graphics.RIGHT | Graphics.VCENTER);
					arrowSprite.paint(g);
					// Right Arrow
					arrowSprite.setFrame(1);
					arrowSprite.placeAnchored(menu.rightBound + 3, font.getHeight() / 2, Graphics.LEFT | Graphics.VCENTER);
					arrowSprite.paint(g);
				} else {
					arrowSprite.setFrame(0);
					arrowSprite.placeAnchored(menu.leftBound - 6, font.getHeight() / 2, Graphics.RIGHT | Graphics.VCENTER);
					arrowSprite.paint(g);
					// Right Arrow
					arrowSprite.setFrame(1);
					arrowSprite.placeAnchored(menu.rightBound + 6, font.getHeight() / 2, Graphics.LEFT | Graphics.VCENTER);
					arrowSprite.paint(g);
				}
			}

		} else { // Saving Screen
			g.setColor(0xFFFFFF);
			g.drawString("Saving...", screenWidth / 2, screenHeight - font.getHeight() * 2, Graphics.HCENTER | Graphics.TOP);
		}

	}

	private void drawTextScreen(Graphics g) {

		// Back Menu Button
		g.setFont(font);
		g.setColor(0x000000);
		g.drawString("Back", screenWidth - 2, screenHeight - 2, Graphics.RIGHT | Graphics.BASELINE);

		// Text Box Background

		g.setClip(0, 0, screenWidth, screenHeight);
		g.clipRect(0, 0, getWidth(), getHeight());

		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		// DirectGraphics accepts an ARGB colour, so 0x77 alpha gives a translucent black square.
		dg.fillPolygon(polygonX, 0, polygonY, 0, 4, 0x77000000);

		textBox.paint(g);
	}

	private void drawInstructions(Graphics g) {
		g.setColor(0);
		g.setFont(font);
		g.drawString("Back", screenWidth - 2, screenHeight - 2, Graphics.RIGHT | Graphics.BASELINE);

		if (instructionsShown) {

			g.setClip(0, 0, screenWidth, screenHeight);
			g.clipRect(0, 0, getWidth(), getHeight());

			DirectGraphics dg = DirectUtils.getDirectGraphics(g);
			dg.fillPolygon(polygonX, 0, polygonY, 0, 4, 0x77000000);

			textBox.paint(g);
		}
	}

	private void drawSplash(Graphics g) {
		// Phase 0 uses a white background with black text; phase 1 inverts both.
		if (splashPhase == 0)
			g.setColor(0xFFFFFF);
		else
			g.setColor(0);

		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));

		if (logoImage != null) {
			g.drawImage(logoImage, imageX, imageY, Graphics.TOP | Graphics.LEFT);

			if (splashPhase == 0)
				g.setColor(0);
			else
				g.setColor(0xFFFFFF);

			g.drawString(loadingText, 2, screenHeight - 3, Graphics.LEFT | Graphics.BASELINE);

		} else {
			// Without a logo, the loading text is drawn at a fixed point, right-aligned.
			g.setColor(0);
			g.drawString(loadingText, 126, 126, Graphics.RIGHT | Graphics.BASELINE);

		}

		if (statusText != null) {
			g.setColor(0);
			g.drawString(statusText, 126, 126, Graphics.RIGHT | Graphics.BASELINE);
		}
	}

	/**
	 * Builds the five in-game pause items, with the sound toggle at index 3.
	 */
	public final void buildPauseMenu() {
		String pauseMenuItems[] = { "Resume Game", "Instructions", "Quit Game", soundLabel, "Exit" };

		if (inMainMenu) {
			// Assigns the same array, so writing slot 5 also updates mainMenuItems.
			pauseMenuItems = mainMenuItems;
			pauseMenuItems[5] = soundLabel;
		}

		menu.clearItems();
		for (int i = 0; i < pauseMenuItems.length; i++) {
			menu.addItem(pauseMenuItems[i]);
		}

	}

	/**
	 * Rebuilds the menu for mode 0 or 1; any other value changes menuMode but leaves the items as
	 * they were.
	 */
	public final void setMenuMode(int mode) {

		menuMode = mode;

		if (menuMode == 0) { // MAIN MENU
			mainMenuItems[5] = soundLabel;
			menu.clearItems();
			for (int i = 0; i < mainMenuItems.length; i++) {
				menu.addItem(mainMenuItems[i]);
			}
		} else if (menuMode == 1) { // DIFFICULTY MENU
			menu.clearItems();
			for (int i = 0; i < difficultyItems.length; i++) {
				menu.addItem(difficultyItems[i]);
			}
		}

	}

}
