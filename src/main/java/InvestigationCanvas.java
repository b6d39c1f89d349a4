/*
 * Runs one detective case as a full-screen canvas driven by its own thread: run() calls init() on
 * first show, then repaints about every 33 ms while visible, while keyPressed() moves an integer
 * state machine (5 briefing, 0 map with action buttons, 1 place or person list, 2 person reply, 3
 * warrant and suspect picker, 4 outcome). Key handling and the loop share the state, the clock
 * fields and the returnToMenu flag, which the key handler sets and the loop acts on after a frame.
 * A case is started by startCase(), reset by resetGame(), and written to or read from records by
 * saveGame() and loadGame(); crossing 17:00 on the clock ends the case.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class InvestigationCanvas extends FullCanvas implements Runnable {

    /**
     * Screen state; -1 means init() has not run yet, and people, buttons and dialog are still null
     * until it does.
     */
    public int state = -1;
    public int blinkFrame = 0;
    /**
     * -1 means the next frame should start a new 300 ms blink interval rather than measure one.
     */
    public long blinkTimer = -1;
    //Used for acquiring resources.
    public boolean visible = false;
    /**
     * Set on the first confirm in the warrant screen; tryArrest() requires it along with enough
     * traversals.
     */
    public boolean warrantGranted = false;
    /**
     * Paint shows only the loading message until init() finishes and clears this.
     */
    public boolean loading = true;
    /**
     * Set by the key handler and consumed by the game thread at the end of a frame, so the switch
     * to the menu happens on the loop thread.
     */
    public boolean returnToMenu = false;
    public Thread gameThread;
    public ScrollArea dialog;
    /**
     * Pool of crime ids drawn without replacement; startCase() refills it with 0 to 3 once it is
     * empty, so each crime appears once per four cases.
     */
    public Vector crimeIds = new Vector();
    /**
     * Logical layout size; all drawing coordinates assume this 176 by 208 area regardless of the
     * real canvas size.
     */
    public int screenWidth = 176;
    public int screenHeight = 208;
    public int selectedAction = 0;
    public int selectedPerson = 0;
    public int suspect;
    public int crimeId;
    public int selectedSuspect = 0;
    //Timer information.
    public int difficulty = -1;
    /**
     * Compared against totalTraversals in tryArrest(); an arrest is refused until numTraversals
     * reaches it.
     */
    public int numTraversals = 0;
    public int totalTraversals = 0;
    public int hour = 8;
    public int minute = 0;
    /**
     * Corners of the shaded box drawn behind the clock on the map; the time text at x 160 and 161
     * falls inside it.
     */
    public int[] polygonX = {133, 162, 162, 133};
    public int[] polygonY = {23, 23, 38, 38};
    /**
     * True while the map and action buttons are showing; paint checks it before states 2, 3 and 4,
     * so each of those paths clears it.
     */
    public boolean showMap = true;
    public Random random = new Random();
    /**
     * Three portrait slots reused for people, places and suspects; setImage swaps what each slot
     * shows.
     */
    public WorldEntity[] people;
    public WorldEntity background;
    public WorldEntity stage;
    public Sprite leftArrow;
    public Sprite rightArrow;
    public Sprite upArrow;
    public Sprite downArrow;
    public Sprite[] buttons;
    public String[] placeNames = new String[3];
    public String[] personNames = new String[3];
    public String[] actionLabels = {"New Location", "Investigate", "Go to Principal", "Exit"};
    public String locationName = "";
    public String time = "8:00";
    public String statusText = "Press 5 to start.";
    public String loadingText = "Loading";
    public GameBoard caseModel;

    /**
     * Builds all sprites and the dialog, then starts a case with the current difficulty, which is
     * still -1 unless it was set before the first show.
     */
    public final void init() {
        caseModel = new GameBoard();
        // Create all necessary images,layouts,etc

        //Fill the pool of crime ids.
        for (int i = 0; i < 4; i++) {
            this.crimeIds.addElement(new Integer(i));
        }

        // Text box for briefings, replies and profiles; startCase() moves it to y 43 and leaving
        // the briefing moves it back to y 63.
        dialog = new ScrollArea(150, 69);
        dialog.setPosition(12, 63);
        dialog.color = 0xffffff;

        dialog.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        dialog.setText("");
        dialog.setScrollDelay(250);

        // Load person sprites.
        people = new WorldEntity[3];
        // Portraits sit in a column at y 25, 65 and 105; backToMenu() relies on this 40 * i + 25
        // layout to put a moved portrait back.
        for (int i = 0; i < 3; i++) {
            people[i] = new WorldEntity("person" + (i + 1));
            people[i].setPosition(9, 40 * i + 25);
        }

        background = new WorldEntity("bg");
        background.setPosition((screenWidth - background.width) / 2, 0);

        stage = new WorldEntity("stage1");
        stage.setPosition((screenWidth - stage.width) / 2, 23);

        // Create buttons.
        buttons = new Sprite[4];
        // Buttons are laid side by side from x 10 at y 188, each offset by its own width.
        for (int i = 0; i < 4; i++) {
            buttons[i] = new Sprite("button" + (i + 1));
            buttons[i].setPosition((i * buttons[i].width) + 10, 188);
        }
        // Frame 1 marks the highlighted action; key handlers clear the old button's frame before
        // setting the new one.
        buttons[0].setFrame(1); //Sets default selection

        //Create arrows.
        leftArrow = new Sprite("arrow");
        leftArrow.setPosition(3, 191);
        leftArrow.setFrame(0);

        rightArrow = new Sprite("arrow");
        rightArrow.setPosition(167, 191);
        rightArrow.setFrame(1);

        //Create more arrows.
        upArrow = new Sprite("arrow2");
        upArrow.setPosition(154, 26);
        upArrow.setFrame(0);

        downArrow = new Sprite("arrow2");
        downArrow.setPosition(154, 130);
        downArrow.setFrame(1);

        //Load the location name.
        locationName = AssetManager.getText("place" + caseModel.getIndex());

        //Start the case.
        startCase(difficulty);

        // Cleared before state becomes 5, so paint switches from the loading text to the game
        // screen.
        loading = false;
        state = 5;
    }

    /**
     * Synchronized with the end of run() so a show that arrives while the old loop is exiting
     * never leaves two threads or none.
     */
    public final synchronized void showNotify() {
        visible = true;
        // Sprites exist only after init(), so images are reacquired only when the canvas has been
        // initialised.
        if (state > -1) {
            showSprites();
        }
        // A running loop is reused; a new thread starts only when none is recorded.
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    /**
     * Ends the run() loop on its next check.
     */
    public final void hideNotify() {
        visible = false;
    }

    /**
     * Reacquires images released by hideSprites(); only portraits, background and buttons are
     * covered, not the stage or arrows.
     */
    public final void showSprites() {
        for (int i = 0; i < 3; i++) {
            people[i].acquireImage();
        }
        background.acquireImage();
        for (int i = 0; i < 4; i++) {
            buttons[i].acquireImage();
        }
    }

    public final void hideSprites() {
        for (int i = 0; i < 3; i++) {
            people[i].releaseImage();
        }
        background.releaseImage();
        for (int i = 0; i < 4; i++) {
            buttons[i].releaseImage();
        }
    }

    /**
     * First run initialises the canvas, then loops until hidden; each pass updates dialog timing,
     * checks the clock deadline, toggles the blink frame, repaints and sleeps for the rest of a 33
     * ms frame.
     */
    public final void run() {
        System.out.println("STATE: " + state);
        System.out.println("LOADING: " + loading);
        if (state == -1) {
            init();
        }
        while (visible) {
            long start = System.currentTimeMillis();
            // Only the text-showing states advance the dialog's scroll timing.
            if (state == 2 || state == 3 || state == 4 || state == 5) {
                dialog.updateTime(start);
            }

            // The state != 4 guard sets the timeout text once instead of on every frame after
            // 17:00.
            if (hour >= 17 && state != 4) {
                showMap = false;
                state = 4;
                dialog.setText("Your investigation took too long and the suspect has escaped. BOO.");
            }

            //Logic for blinking arrows.
            if (blinkTimer == -1) {
                blinkTimer = start;
            } else {
                // The interval restarts on the frame after a toggle, so each blink lasts a little
                // over 300 ms plus one frame.
                if (start - blinkTimer > 300) {
                    blinkFrame = (blinkFrame + 1) % 2;
                    blinkTimer = -1;
                }
            }

            repaint();
            serviceRepaints();
            long end = System.currentTimeMillis();
            // Sleeps whatever is left of a 33 ms budget; a frame that took 20 ms sleeps about 13.
            AssetManager.sleepRemaining(33, end - start);

            //Return to menu if requested.
            if (returnToMenu) {
                returnToMenu = false;
                resetToMenu();
            }
        }
        // If showNotify ran while the loop was ending it saw a live thread and started none, so
        // this block starts the replacement.
        synchronized (this) {
            gameThread = null;
            // shown again while this loop was ending: go on in a new thread
            if (visible) {
                gameThread = new Thread(this);
                gameThread.start();
            }
        }
    }

    /**
     * Fills the whole real canvas, then draws into the 176 by 208 layout area; any exception while
     * drawing is reduced to an error line at the top left.
     */
    public final void paint(Graphics g) {
        try {
            g.setColor(0x0054a6);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());

            AssetManager.fillBackground(g, this.getWidth(), this.getHeight(),
                    screenWidth, screenHeight, 0x000000);

            if (loading) {
                // Clear screen
                g.setColor(0x0054a6);
                g.fillRect(0, 0, screenWidth, screenHeight);
                // Draw message in the middle of the screen
                g.setColor(0xffffff);
                g.drawString(loadingText, screenWidth / 2, screenHeight / 2,
                        Graphics.HCENTER | Graphics.BASELINE);
            } else {
                // Clear background
                g.setColor(0x0054a6);
                g.fillRect(0, 0, screenWidth, screenHeight);

                background.paint(g);

                //The beginning one flow which adds the cast to the story and gives instructions
                if (state == 5) {
                    drawDialog(g);
                } else if (showMap) {
                    drawStage(g);
                    drawButtons(g);
                } else if (state == 2) {
                    drawPersonReply(g);
                } else if (state == 3) {
                    drawWarrant(g);
                } else if (state == 4) {
                    drawTimeout(g);
                } else {
                    drawMenuList(g);
                }

                //Only show the location name when appropriate.
                if (state != 5) {
                    g.setColor(0xffffff);
                    g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    g.drawString(locationName, screenWidth / 2, 2,
                            Graphics.HCENTER | Graphics.TOP);
                }

                // Status text is drawn in every state once loading ends.
                g.drawString(statusText, screenWidth / 2, 150,
                        Graphics.HCENTER | Graphics.TOP);
            }

        } catch (Exception e) {
            g.drawString("ERROR IN PAINT", 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void drawDialog(Graphics g) {
        dialog.paint(g);
    }

    /**
     * Draws the current location, the two side arrows and the clock over a translucent box.
     */
    public final void drawStage(Graphics g) {
        //Paint the stage.
        stage.paint(g);

        // Blink frame 1 nudges each arrow 2 pixels inward, so they pulse toward the centre.
        if (blinkFrame == 0) {
            leftArrow.setPosition(3, 191);
            rightArrow.setPosition(167, 191);
        } else if (blinkFrame == 1) {
            leftArrow.setPosition(5, 191);
            rightArrow.setPosition(165, 191);
        }

        leftArrow.paint(g);
        rightArrow.paint(g);

        //Draw the polygon on the map.
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        // Nokia DirectGraphics takes an ARGB colour, so alpha 0x77 gives a see-through black box
        // behind the clock.
        dg.fillPolygon(polygonX, 0, polygonY, 0, 4, 0x77000000);

        //Draw the current time.
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // Black text one pixel down-left of the white text acts as a drop shadow.
        g.setColor(0x000000);
        g.drawString(time, 160, 26, Graphics.TOP | Graphics.RIGHT);
        g.setColor(0xffffff);
        g.drawString(time, 161, 25, Graphics.TOP | Graphics.RIGHT);

    }

    public final void drawButtons(Graphics g) {
        //Draw the buttons and the current selection.
        for (int i = 0; i < 4; i++) {
            buttons[i].paint(g);
        }
    }

    /**
     * Shows the reply text with the chosen portrait, which the talk action moved to the top slot
     * at y 25, and its name beside it.
     */
    public final void drawPersonReply(Graphics g) {
        dialog.paint(g);

        people[this.selectedPerson].paint(g);

        g.drawString(personNames[this.selectedPerson],
                people[this.selectedPerson].x + people[this.selectedPerson].width + 3,
                people[this.selectedPerson].y + 5,
                Graphics.TOP | Graphics.LEFT);

        //Show the bottom label.
        g.setColor(0xffffff);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString("Press 5 to continue", screenWidth / 2, screenHeight - 4, Graphics.HCENTER | Graphics.BASELINE);
    }

    /**
     * Suspect picker: people[0] holds the suspect image centred by showSuspect(), and the side
     * arrows blink 3 pixels inward.
     */
    public final void drawWarrant(Graphics g) {
        people[0].paint(g);
        dialog.paint(g);

        g.setColor(0xffffff);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));

        // Soft key labels only apply before the warrant is granted; after that 5 just returns to
        // the map.
        if (warrantGranted) {
            g.drawString("Press 5 to continue", screenWidth / 2, screenHeight - 4, Graphics.HCENTER | Graphics.BASELINE);
        } else {
            g.drawString("Get Warrant", 3, screenHeight - 4, Graphics.BASELINE | Graphics.LEFT);
            g.drawString("Back", screenWidth - 3, screenHeight - 4, Graphics.BASELINE | Graphics.RIGHT);
        }

        if (blinkFrame == 0) {
            leftArrow.setPosition(12, 30);
            rightArrow.setPosition(158, 30);
        } else if (blinkFrame == 1) {
            leftArrow.setPosition(15, 30);
            rightArrow.setPosition(155, 30);
        }

        leftArrow.paint(g);
        rightArrow.paint(g);

    }

    /**
     * State 4 reached by an arrest keeps hour below 17 and shows the suspect portrait; a timeout
     * shows only the message.
     */
    public final void drawTimeout(Graphics g) {
        if (hour < 17) {
            people[0].paint(g);
        }
        dialog.paint(g);
    }

    /**
     * Draws the three portraits and, in state 1, either place names or person names beside them
     * with the selection in red.
     */
    public final void drawMenuList(Graphics g) {
        //Draw the close-up images
        for (int i = 0; i < 3; i++) {
            people[i].paint(g);
        }

        //List of new locations
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // Place entries are used when the New Location action opened the list, person entries when
        // Investigate did.
        if (this.selectedAction == 0 && this.state == 1) {
            //Remeber place indexes start at 1 not 0 (also in terms of maps)
            for (int i = 0; i < 3; i++) {
                //Highlight the current selection.
                if (this.selectedPerson == i) {
                    g.setColor(0xff0000);
                } else {
                    g.setColor(0xffffff);
                }
                g.drawString(placeNames[i], people[i].x + people[i].width + 3,
                        people[i].y + 5, Graphics.TOP | Graphics.LEFT);
            }
            //Soft key labels
            g.setColor(0xffffff);
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.drawString("Go To", 3, screenHeight - 4, Graphics.BASELINE | Graphics.LEFT);
            g.drawString("Back", screenWidth - 3, screenHeight - 4, Graphics.BASELINE | Graphics.RIGHT);
        } //List of people to talk to
        else if (this.selectedAction == 1 && this.state == 1) {
            for (int i = 0; i < 3; i++) {
                //Highlight the current selection.
                if (this.selectedPerson == i) {
                    g.setColor(0xff0000);
                } else {
                    g.setColor(0xffffff);
                }
                g.drawString(personNames[i], people[i].x + people[i].width + 3,
                        people[i].y + 5, Graphics.TOP | Graphics.LEFT);
            }

            //Use the Talk Context
            g.setColor(0xffffff);
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.drawString("Talk", 3, screenHeight - 4, Graphics.BASELINE | Graphics.LEFT);
            g.drawString("Back", screenWidth - 3, screenHeight - 4, Graphics.BASELINE | Graphics.RIGHT);
        }

        // The up and down arrows bob 3 pixels toward each other on blink frame 1.
        if (blinkFrame == 0) {
            upArrow.setPosition(154, 26);
            downArrow.setPosition(154, 130);
        } else if (blinkFrame == 1) {
            upArrow.setPosition(154, 29);
            downArrow.setPosition(154, 127);
        }

        upArrow.paint(g);
        downArrow.paint(g);

    }

    /**
     * Maps the device FIRE action to key 5, then dispatches on the key and the current state; the
     * raw negative codes are the soft and arrow keys named in the case comments.
     */
    public final void keyPressed(int key) {
        System.out.println("SerialKeyPressed");

        int tempKey = 0;
        int gameAction = this.getGameAction(key);

        switch (gameAction) {
            case Canvas.FIRE:
                tempKey = Canvas.KEY_NUM5;
                break;
            default:
                tempKey = key;
                break;
        }

        switch (tempKey) {
            // The right soft key returns to the map from any state, including the briefing.
            case -7: //Right soft key
                backToMenu();
                break;
            //Numpad 5 - Button
            case Canvas.KEY_NUM5:
            case -6: //Left soft key
                // Leaving the briefing puts the dialog back at y 63 and shows the highlighted
                // action's label.
                if (this.state == 5) {
                    this.state = 0;
                    dialog.setPosition(12, 63);
                    statusText = actionLabels[selectedAction];
                } else if (this.state == 0) {
                    //Set State to new place.
                    switch (selectedAction) {
                        //Break the New Place up into new place options.
                        case 0:
                            this.state = 1;
                            this.loadPlaces();
                            this.loadPlaceNames();
                            showMap = false;
                            break;
                        //Investigate the current location
                        case 1:
                            // state is set to 1 first so a refused arrest falls through to the
                            // person list; a successful one switches to state 4.
                            this.state = 1;
                            // Try to arrest first
                            if (tryArrest()) {
                                break;
                            }
                            this.loadPeople();
                            this.loadPersonNames();
                            showMap = false;
                            break;
                        //Go to the principal for a warrant
                        case 2:
                            // warrantGranted is cleared each visit, so a warrant must be asked for
                            // again every time the principal screen opens.
                            this.state = 3;
                            warrantGranted = false;
                            showSuspect(selectedSuspect);
                            showMap = false;
                            break;
                        //Exit to the menu
                        case 3:
                            returnToMenu = true;
                            break;
                        default:
                            break;
                    }

                } else if (this.state == 1) {
                    //Logic to handle Selecting a pace or Person
                    switch (selectedAction) {
                        //Move to a new Location
                        case 0:
                            // Travelling costs time before the move; the new node is the entry the
                            // player highlighted.
                            advanceTime((difficulty * 10) + 10);
                            travelToNode();
                            break;
                        //Talk about Location
                        case 1:
                            advanceTime((difficulty * 10) + 10);
                            dialog.setText(caseModel.getAnswer(selectedPerson));
                            // The chosen portrait moves to the top slot for the reply screen;
                            // backToMenu() puts it back in its column.
                            people[this.selectedPerson].setPosition(9, 25);
                            this.state = 2;
                            break;
                        default:
                            break;
                    }
                } else if (this.state == 2) {
                    backToMenu();
                } else if (this.state == 3) {
                    // First confirm grants the warrant and costs time; the second confirm returns
                    // to the map.
                    if (!warrantGranted) {
                        advanceTime((difficulty * 10) + 10);
                        warrantGranted = true;
                        dialog.setText("You now have authority to apprehend this student.");
                    } else {
                        backToMenu();
                    }
                } else if (this.state == 4) {
                    //Reset the game.
                    startCase(difficulty);
                    // startCase() picks a new suspect and crime first, then resetGame() restores
                    // the clock and sets the briefing state.
                    resetGame();
                }
                break;
            //Numpad 6
            case Canvas.KEY_NUM6:
            case -4: //Right Key
                if (this.state == 0) {
                    buttons[selectedAction].setFrame(0);
                    // Wraps forward over four actions: from 3, (3 + 1) % 4 gives 0.
                    this.selectedAction = (selectedAction + 1) % 4;
                    buttons[selectedAction].setFrame(1);
                    statusText = actionLabels[selectedAction];
                } else if (this.state == 3) {
                    // Five suspects, ids 0 to 4, matching the range startCase() draws the real
                    // suspect from.
                    this.selectedSuspect = (this.selectedSuspect + 1) % 5;
                    showSuspect(selectedSuspect);
                }
                break;
            //Numpad 4
            case Canvas.KEY_NUM4:
            case -3: //Left Key
                if (this.state == 0) {
                    buttons[selectedAction].setFrame(0);
                    this.selectedAction--;
                    // Wraps backward: from 0 the decrement gives -1, which becomes 3.
                    if (selectedAction < 0) {
                        selectedAction = 3; //Switch the first and back option to last
                    } else {
                        this.selectedAction %= 4;
                    }
                    buttons[selectedAction].setFrame(1);
                    statusText = actionLabels[selectedAction];
                } else if (this.state == 3) {
                    this.selectedSuspect--;
                    if (selectedSuspect < 0) {
                        selectedSuspect = 4; //Switch the first and back option to last
                    } else {
                        this.selectedSuspect %= 5;
                    }
                    showSuspect(selectedSuspect);
                }
                break;
            //Numpad 8
            case Canvas.KEY_NUM8:
            case -2: //Down Key = Next option
                if (this.state == 1) {
                    // Wraps the list cursor over three entries in the list state; the text states
                    // scroll the dialog instead.
                    this.selectedPerson = (this.selectedPerson + 1) % 3;
                } else if (this.state == 2 || this.state == 3 || this.state == 4
                        || this.state == 5) { //Can Scroll all this times
                    dialog.scrollUp();
                }
                break;
            case Canvas.KEY_NUM2:
            case -1: //Up Key = Previous Option
                if (this.state == 1) {
                    this.selectedPerson--;
                    if (selectedPerson < 0) {
                        this.selectedPerson = 2; //Switch the first and back option to last
                    } else {
                        this.selectedPerson %= 3;
                    }
                } else if (this.state == 2 || this.state == 3 || this.state == 4
                        || this.state == 5) { //Can Scroll all this times
                    dialog.scrollDown();
                }
                break;
        }
    }

    /**
     * Releases images before switching, and marks the shared menu screen as a pause menu rather
     * than the main menu.
     */
    private void resetToMenu() {
        hideSprites();
        FDHMidlet.getMenuScreen().inMainMenu = false;
        FDHMidlet.getMenuScreen().buildPauseMenu();
        FDHMidlet.showMenu();
    }

    /**
     * Restores the clock and selections for a new case; the sprite updates are skipped before
     * init() because people and buttons are still null.
     */
    public final void resetGame() {
        hour = 8;
        minute = 0;
        time = "8:00";
        warrantGranted = false;
        if (state != -1) {
            state = 5;
            this.people[0].setPosition(9, 25);
            // Clears the highlight on whichever button was selected before moving it to button 0.
            this.buttons[selectedAction].setFrame(0);
            this.buttons[0].setFrame(1);
        }
        selectedAction = 0;
        selectedPerson = 0;
        selectedSuspect = 0;
        numTraversals = 0;
        statusText = "Press 5 to start.";
        showMap = true;
    }

    /**
     * Returns to the map and puts portraits back in their column: slot 0 at y 25 and the selected
     * slot at 40 * index + 25, so a portrait moved up for a reply is restored.
     */
    public final void backToMenu() {
        state = 0;
        showMap = true;
        this.people[0].setPosition(9, 25);
        this.people[selectedPerson].setPosition(9, this.selectedPerson * 40 + 25);
        leftArrow.setPosition(3, 191);
        rightArrow.setPosition(167, 191);
        this.selectedPerson = 0;
    }

    /**
     * Portrait images use the option value directly while loadPersonNames() uses the value minus 1
     * as the text key.
     */
    public final void loadPeople() {
        int[] options = caseModel.getOptions();
        for (int i = 0; i < 3; i++) {
            people[i].setImage("person" + options[i]);
        }
    }

    public final void loadPlaces() {
        int[] options = caseModel.getValues();
        for (int i = 0; i < 3; i++) {
            people[i].setImage("place" + options[i]);
        }
    }

    /**
     * Text keys are the option value minus 1, since image indexes start at 1; option 3 shows image
     * place3 and name place2.
     */
    public final void loadPlaceNames() {
        int[] options = caseModel.getValues();
        for (int i = 0; i < 3; i++) {
            placeNames[i] = AssetManager.getText("place" + (options[i] - 1));
        }
    }

    /**
     * A failure while looking up names is printed and the remaining names keep their old values.
     */
    public final void loadPersonNames() {
        try {
            int[] values = caseModel.getOptions();
            for (int i = 0; i < 3; i++) {
                personNames[i] = AssetManager.getText("person" + (values[i] - 1));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses portrait slot 0 for the suspect picture, keeps its y, centres it across the 176 pixel
     * width and loads the matching profile text.
     */
    public final void showSuspect(int suspectNum) {
        //Place the arrows.
        leftArrow.setPosition(12, 30);
        rightArrow.setPosition(158, 30);

        //Center the image.
        people[0].setImage("suspect" + suspectNum);
        people[0].setPosition((this.screenWidth - people[0].width) / 2, people[0].y);

        //Set the description here.
        dialog.setText(AssetManager.getText("/profile" + suspectNum + ".txt"));
    }

    /**
     * Moves the case model by the highlighted entry, then reloads the title and stage for the new
     * index; the stage image is numbered index + 1.
     */
    public final void travelToNode() {
        //Advance the current node.
        caseModel.select(selectedPerson);

        locationName = AssetManager.getText("place" + caseModel.getIndex());

        //Set the selected stage index.
        stage.setImage("stage" + (caseModel.getIndex() + 1));
        stage.setPosition((this.screenWidth - stage.width) / 2, 23);

        state = 0;
        showMap = true;
        selectedPerson = 0;
    }

    /**
     * Starts a case: picks a suspect, draws an unused crime and loads the briefing, but leaves the
     * clock to resetGame().
     */
    public final void startCase(int difficulty) {
        this.difficulty = difficulty;

        // The remainder keeps the sign of nextInt(), so abs of it gives 0 to 4; -7 % 5 is -2,
        // which becomes 2.
        suspect = Math.abs(random.nextInt() % 5);
        //Number of moves needed before an arrest.
        totalTraversals = 5;

        //Pass the suspect to the case model.
        caseModel.setSuspect(suspect);

        //Select a random crime.
        if (this.crimeIds.isEmpty()) {
            for (int i = 0; i < 4; i++) {
                this.crimeIds.addElement(new Integer(i));
            }
        }

        // Same trick gives 0 to size - 1; removing the entry stops that crime from repeating until
        // the pool is refilled.
        int index = Math.abs(random.nextInt() % crimeIds.size());
        this.crimeId = ((Integer) crimeIds.elementAt(index)).intValue();

        crimeIds.removeElementAt(index);

        //Show the briefing.

        String text = AssetManager.getText("crime" + crimeId);
        dialog.setText(text + " \n\n" + AssetManager.getText("crimetail"));

        //Offset the dialog.
        dialog.setPosition(12, 43);
    }

    /**
     * Adds minutes and rebuilds the clock text; hour rolls over only when minute reaches exactly
     * 60, and steps of 10, 20 or 30 starting on the hour all reach it. Example: 8:40 plus 20 gives
     * minute 60, so hour 9 and "9:00".
     */
    public final void advanceTime(int amount) {
        minute += amount;
        if (minute == 60) {
            hour++;
            minute = 0;
            time = hour + ":00";
        } else if (minute == 0) {
            time = hour + ":00";
        } else {
            time = hour + ":" + minute;
        }
    }

    /**
     * Allows an arrest only with a warrant and numTraversals at or above totalTraversals;
     * otherwise returns false and changes nothing.
     */
    public final boolean tryArrest() {
        //Make sure the player is not trying to arrest early.
        if (!(numTraversals >= totalTraversals) || !warrantGranted) {
            return false;
        }
        numTraversals++;
        showMap = false;
        state = 4;
        //Show our suspect.
        showSuspect(suspect);
        //Check if the suspect was arrested.
        if (selectedSuspect == suspect) {
            dialog.setText("You have apprehended the correct student.\n\n" +
                    AssetManager.getText("solve" + crimeId) +
                    "\n\n Press 5 to continue");
            updateBestTime();
        } else {
            dialog.setText("You have apprehended the wrong student. BOO! \n\n Press 5 to continue");
        }
        clearSaveData();
        return true;
    }

    /**
     * Overwrites seven of the keys saveGame() writes with a single space; difficulty, crimeId and
     * selectedSuspect are left unchanged.
     */
    public final void clearSaveData() {
        AssetManager.saveRecord("currNode", " ".getBytes());
        AssetManager.saveRecord("nextNode", " ".getBytes());
        AssetManager.saveRecord("suspect", " ".getBytes());
        AssetManager.saveRecord("numTraversals", " ".getBytes());
        AssetManager.saveRecord("totalTraversals", " ".getBytes());
        AssetManager.saveRecord("hour", " ".getBytes());
        AssetManager.saveRecord("min", " ".getBytes());
    }

    /**
     * Each value is stored as its decimal text under a fixed key, which loadGame() reads back by
     * the same names.
     */
    public final void saveGame() {
        AssetManager.saveRecord("difficulty", String.valueOf(difficulty).getBytes());
        AssetManager.saveRecord("currNode", String.valueOf(caseModel.getCurrentIndex()).getBytes());
        AssetManager.saveRecord("nextNode", String.valueOf(caseModel.target).getBytes());
        AssetManager.saveRecord("suspect", String.valueOf(suspect).getBytes());
        AssetManager.saveRecord("crimeId", String.valueOf(crimeId).getBytes());

        AssetManager.saveRecord("numTraversals", String.valueOf(numTraversals).getBytes());
        AssetManager.saveRecord("totalTraversals", String.valueOf(totalTraversals).getBytes());
        AssetManager.saveRecord("hour", String.valueOf(hour).getBytes());
        AssetManager.saveRecord("min", String.valueOf(minute).getBytes());
        AssetManager.saveRecord("selectedSuspect", String.valueOf(this.selectedSuspect).getBytes());
    }

    /**
     * Initialises the canvas if needed, then restores the case from the saved keys;
     * Integer.parseInt throws if any value is not a decimal integer.
     */
    public final void loadGame() {
        if (state == -1) {
            init();
        }

        this.caseModel.setLevel(Integer.parseInt(AssetManager.getText("currNode")));
        this.caseModel.target = Integer.parseInt(AssetManager.getText("nextNode"));
        suspect = Integer.parseInt(AssetManager.getText("suspect"));
        this.caseModel.setSuspect(suspect);
        selectedSuspect = Integer.parseInt(AssetManager.getText("selectedSuspect"));
        crimeId = Integer.parseInt(AssetManager.getText("crimeId"));
        dialog.setText(AssetManager.getText("crime" + crimeId) + " \n\n" + AssetManager.getText("crimetail"));

        stage.setImage("stage" + (this.caseModel.getIndex() + 1));
        locationName = AssetManager.getText("place" + caseModel.getIndex());

        numTraversals = Integer.parseInt(AssetManager.getText("numTraversals"));
        totalTraversals = Integer.parseInt(AssetManager.getText("totalTraversals"));

        hour = Integer.parseInt(AssetManager.getText("hour"));
        minute = Integer.parseInt(AssetManager.getText("min"));
        difficulty = Integer.parseInt(AssetManager.getText("difficulty"));

        // Adding zero does not change the time but rebuilds the clock text from the restored hour
        // and minute.
        advanceTime(0);
    }

    /**
     * Keeps the earliest finishing time per difficulty; "0" is taken to mean no time has been
     * saved yet.
     */
    public final void updateBestTime() {
        String bestTime = "";
        String recordKey = "";
        switch (difficulty) {
            case 0:
                bestTime = AssetManager.getText("easy");
                recordKey = "easy";
                break;
            case 1:
                bestTime = AssetManager.getText("med");
                recordKey = "med";
                break;
            case 2:
                bestTime = AssetManager.getText("diff");
                recordKey = "diff";
                break;
        }

        System.out.println("TIME STRING:" + time);
        if (bestTime.equals("0")) {
            AssetManager.saveRecord(recordKey, time.getBytes());
        } else {
            Vector valueEntries = AssetManager.splitString(bestTime, ':');
            int hr = Integer.parseInt((String) valueEntries.elementAt(0));
            int min = Integer.parseInt((String) valueEntries.elementAt(1));
            // Compares hour first, then minute: a saved best of "11:30" is replaced by 11:20 but
            // not by 12:00.
            if (hour < hr) {
                AssetManager.saveRecord(recordKey, time.getBytes());
            } else if (hour == hr) {
                if (minute < min) {
                    AssetManager.saveRecord(recordKey, time.getBytes());
                }
            }
        }
    }
}
