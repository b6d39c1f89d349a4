/*
 * Base for each drawable object in a scene: it holds position, size, colour, font and an optional
 * cached image, and paints itself according to an integer mode set at construction. advance calls
 * updateTime at most once per interval, and updateTime by default only checks the optional
 * lifetime held in period. update compares the entity with its viewport Scene and shows or hides
 * it. releaseImage and acquireImage drop or refetch the image from AssetManager only while the
 * shared cachingEnabled flag is on.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class WorldEntity {

    /**
     * Static, so it switches image caching for every entity at once.
     */
    public static boolean cachingEnabled = true;
    /**
     * Bit value that selects what paint draws: 1 draws nothing, 2 text, 4 the image, and 8 and
     * above shapes in color. The constructors set only 1 or 4.
     */
    private int mode = -1;
    public boolean visible;
    public boolean active;
    public int x;
    public int y;
    public int width;
    public int height;
    public Scene viewport;
    /**
     * Time after which advance next calls updateTime; 0 until the first run.
     */
    private long nextUpdate;
    private long interval;
    public int layer = -1;
    public Image image;
    public String imageKey;
    private boolean purgeOnRelease = true;
    /**
     * When set, holds the x, y, width and height of the clip, relative to the entity origin, used
     * while drawing the image.
     */
    private int clipRect[] = null;
    public boolean outlined = false;
    public String text = "";
    public Font font = Font.getDefaultFont();
    public int color = 0xFFFFFF;
    public int shadowColor = 0;
    public int anchor = Graphics.LEFT | Graphics.TOP;
    /**
     * A startTime of -1 means the lifetime clock has not started; a period of -1 or less turns the
     * lifetime check off.
     */
    private long startTime = -1L;
    private long period = -1L;

    public WorldEntity() {
        mode = 1;
        visible = true;
        active = true;
    }

    public WorldEntity(String key) {
        // Mode 4 draws the image, and setImage makes the entity's size equal to the image size.
        mode = 4;
        visible = true;
        setImage(key);
    }

    private void requireMode(int testMode) {
        // Passes when mode shares any bit with testMode; setImage passes 5, which accepts modes 1
        // and 4.
        if ((mode & testMode) == 0) {
            throw new RuntimeException((new StringBuffer()).append("Invalid WorldEntity mode: ").append(mode).toString());
        } else {
            return;
        }
    }

    public void move(int nx, int ny) {
        x += nx;
        y += ny;
    }

    public void placeAnchored(int x, int y, int mode) {
        // Turns an anchor point into the top-left position. Example: a 40x20 entity placed at
        // (100,50) with HCENTER|BOTTOM ends at (80,30). LEFT and TOP need no shift, so those bits
        // are not tested.
        int nx = 0;
        int ny = 0;
        if ((mode & Graphics.BASELINE) == Graphics.BASELINE) {
            throw new IllegalArgumentException("Graphics.BASELINE is not valid for WorldEntity");
        }
        if ((mode & Graphics.HCENTER) == Graphics.HCENTER) {
            nx = width / 2;
        } else if ((mode & Graphics.RIGHT) == Graphics.RIGHT) {
            nx = width;
        }
        if ((mode & Graphics.VCENTER) == Graphics.VCENTER) {
            ny = height / 2;
        } else if ((mode & Graphics.BOTTOM) == Graphics.BOTTOM) {
            ny = height;
        }
        setPosition(x - nx, y - ny);
    }

    public void setPosition(int nx, int ny) {
        x = nx;
        y = ny;
    }

    public void update() {
        if (viewport == null) {
            return;
        }
        // Invalid world or viewport sizes only print a diagnostic and leave visibility unchanged.
        if (viewport.worldWidth <= 0 || viewport.worldHeight <= 0) {
            System.out.println((new StringBuffer()).append(this).append(" WCD: ").append(viewport.worldWidth).append(" ").append(viewport.worldHeight).toString());
        } else if (viewport.viewportX < 0 || viewport.viewportY < 0 || viewport.viewportWidth < 0 || viewport.viewportHeight < 0) {
            System.out.println((new StringBuffer()).append(this).append(" WCVP: ").append(viewport.viewportX).append(" ").append(viewport.viewportY).append(" ").append(viewport.viewportWidth).append(" ").append(viewport.viewportHeight).toString());
        } else if (viewport.isOutsideWorld(this)) {
            hide();
        } else if (viewport.isOutsideViewport(this)) {
            hideOutside();
        } else {
            show();
        }
    }

    public final void show() {
        visible = true;
    }

    public void hide() {
        visible = false;
    }

    public void hideOutside() {
        visible = false;
    }

    public final void setWidth(int newWidth) {
        if (newWidth < 0) {
            throw new IllegalArgumentException();
        } else {
            width = newWidth;
            return;
        }
    }

    public final void setHeight(int newHeight) {
        if (newHeight < 0) {
            throw new IllegalArgumentException();
        } else {
            height = newHeight;
            return;
        }
    }

    public void setViewport(Scene pviewport) {
        viewport = pviewport;
    }

    public final void setInterval(long newInterval) {
        // Shifts an update that is already scheduled by the change in interval. Example: a next
        // update at 1200 with interval 200, changed to 500, moves to 1500.
        if (nextUpdate > 0) {
            nextUpdate -= interval;
            nextUpdate += newInterval;
        }
        interval = newInterval;
    }

    public void advance(long ptime) {
        // Runs only when active, with a non-negative interval, and strictly after nextUpdate.
        // Example: interval 200 and a call at 1000 set nextUpdate to 1200; a call at 1200 is
        // skipped and one at 1201 runs.
        if (!active || interval < 0L || ptime <= nextUpdate) {
            return;
        } else {
            updateTime(ptime);
            nextUpdate = ptime + interval;
            return;
        }
    }

    public void updateTime(long ptime) {
        checkPeriod(ptime);
    }

    public void paint(Graphics graphics) {
        if (!visible)
            return;
        switch (mode) {
            case 1:
            default:
                break;

            case 2:
                drawText(graphics);
                break;

            case 4:
                if (image != null)
                    if (clipRect != null) {
                        // Translating first makes clipRect relative to the entity; the caller's
                        // clip and origin are restored afterwards.
                        graphics.translate(x, y);
                        int clipX = graphics.getClipX();
                        int clipY = graphics.getClipY();
                        int clipWidth = graphics.getClipWidth();
                        int clipHeight = graphics.getClipHeight();
                        graphics.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
                        graphics.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                        graphics.translate(-x, -y);
                    } else {
                        graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
                    }
                break;

            case 8:
                graphics.setColor(color);
                graphics.fillRect(x, y, width, height);
                break;

            case 16:
                graphics.setColor(color);
                graphics.fillArc(x, y, width, height, 0, 360);
                break;

            case 32:
                graphics.setColor(color);
                graphics.drawRect(x, y, width, height);
                break;

            case 64:
                graphics.setColor(color);
                graphics.drawArc(x, y, width, height, 0, 360);
                break;

            case 128:
                graphics.setColor(color);
                graphics.drawRoundRect(x, y, width, height, 2, 2);
                break;

            case 256:
                graphics.setColor(color);
                graphics.fillRoundRect(x, y, width, height, 2, 2);
                break;
        }
    }

    public final void releaseImage() {
        if (cachingEnabled) {
            unloadImage();
        }
    }

    public void unloadImage() {
        // Only modes 1 and 4 release an image; the field is cleared before the asset is removed,
        // so this entity no longer holds it.
        switch (mode) {
            default:
                break;

            case 1:
            case 4:
                if (!hasNoImage() && imageKey != null) {
                    image = null;
                    AssetManager.removeImage(imageKey, purgeOnRelease);
                    break;
                }
                break;
        }
    }

    public final void acquireImage() {
        if (cachingEnabled) {
            loadImage();
        }
    }

    public void loadImage() {
        switch (mode) {
            default:
                break;

            case 1:
            case 4:
                if (hasNoImage() && imageKey != null) {
                    image = AssetManager.getImage(imageKey);
                    break;
                }
                break;
        }
    }

    public void setImage(String key) {
        requireMode(5);
        // Setting the same key again is skipped; a null key throws NullPointerException at equals.
        if (!key.equals(imageKey)) {
            releaseImage();
            imageKey = key;
            image = AssetManager.getImage(imageKey);
            setWidth(image.getWidth());
            setHeight(image.getHeight());
        }
    }

    public boolean hasNoImage() {
        return image == null;
    }

    public final void drawText(Graphics graphics) {
        if (text != null) {
            graphics.setFont(font);
            // The shadow copy is drawn 2 px right and down first, so the main text covers it.
            if (outlined) {
                graphics.setColor(shadowColor);
                graphics.drawString(text, x + 2, y + 2, anchor);
            }
            graphics.setColor(color);
            graphics.drawString(text, x, y, anchor);
        }
    }

    public final void checkPeriod(long ptime) {
        if (period <= -1L)
            return;
        if (startTime == -1L) {
            startTime = ptime;
            return;
        }
        // Once more than period ms have passed since the first check, the entity is removed from
        // its scene, or only hidden when it has no viewport.
        if (ptime - startTime > period)
            if (viewport != null)
                viewport.removeFromScene(this);
            else
                visible = false;
    }

    public void setAnchor(int newAnchor) {
        anchor = newAnchor;
    }


}
