/*
 * Draws one frame of an image sheet split into equal cells, or draws text when it has no sheet.
 * setImageFrames loads the sheet, and setFrameSize checks that the cell size divides it before
 * computeFrames records each cell's offset in row-major order. paint then draws the whole sheet
 * shifted by the current cell's offset and clipped to one cell. updateTime moves the sprite by
 * speed times factor and then checks visibility and lifetime through the base class.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite extends WorldEntity {

    private int frameMode = 1;
    private int frameCount;
    private int frameX[];
    private int frameY[];
    /**
     * Maps a frame number to a cell index; computeFrames sets it to the identity.
     */
    private int frameOrder[];
    private int currentFrame = -1;
    public int xSpeed = 0;
    public int ySpeed = 0;
    public int xFactor = 0;
    public int yFactor = 0;
    /**
     * Shared 2x2 placeholder; a sprite holding it counts as having no image and paints its text
     * instead.
     */
    private static Image blankImage = Image.createImage(2, 2);

    public Sprite() {
        frameMode = 1;
        setFrameSize(blankImage, 2, 2);
        visible = true;
    }

    public Sprite(String key) {
        frameMode = 2;
        visible = true;
        setImage(key);
    }

    public final void setFrame(int frame) {
        if (frame < 0 || frame >= frameOrder.length) {
            throw new IndexOutOfBoundsException("invalid frame number");
        } else {
            currentFrame = frame;
            return;
        }
    }

    public final void paint(Graphics g) {
        if (!visible || image == null) {
            return;
        }
        if (image != blankImage) {
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            // Skips drawing when the sprite rectangle lies wholly outside the current clip.
            if (x > clipX + clipWidth || x + width < clipX || y + height < clipY || y > clipY + clipHeight) {
                return;
            }
            g.clipRect(x, y, width, height);
            if (image != null) {
                // Example: with 16 px cells in a 3-column sheet, frame 4 sits at (16,16), so the
                // sheet is drawn at (x-16, y-16) and the clip exposes only that cell.
                drawFrame(g, image, x - frameX[frameOrder[currentFrame]], y - frameY[frameOrder[currentFrame]], Graphics.TOP | Graphics.LEFT);
            }
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        } else {
            drawText(g);
        }
    }

    public final void drawFrame(Graphics g, Image image, int x, int y, int anchor) {
        g.drawImage(image, x, y, anchor);
    }

    public final void setImage(String key) {
        setImageFrames(key, AssetManager.getFrameColumns(key), AssetManager.getFrameRows(key));
    }

    public final void setImageFrames(String key, int frameColCount, int frameRowCount) {
        if (key == null) {
            throw new NullPointerException("Image key cannot be null");
        }
        // Setting the key that is already loaded does nothing, so the sheet is not released and
        // fetched again.
        if (image != null && key.equals(imageKey)) {
            return;
        }
        releaseImage();
        imageKey = key;
        Image sheet = AssetManager.getImage(imageKey);
        // Example: a 64x32 sheet with 4 columns and 2 rows gives 16x16 cells and 8 frames.
        int frameWidth = sheet.getWidth() / frameColCount;
        int frameHeight = sheet.getHeight() / frameRowCount;
        setFrameSize(sheet, frameWidth, frameHeight);
    }

    public final void loadImage() {
        if (hasNoImage() && imageKey != null) {
            image = AssetManager.getImage(imageKey);
        }
    }

    public final void setFrameSize(Image sheet, int frameWidth, int frameHeight) {
        // Throws for zero-sized cells or a sheet that does not divide evenly, before any state
        // changes.
        if (frameWidth < 1 || frameHeight < 1 || sheet.getWidth() % frameWidth != 0 || sheet.getHeight() % frameHeight != 0)
            throw new IllegalArgumentException("Frame dimensions not compatible with image dimensions");
        // The first real sheet switches a placeholder sprite to image mode.
        if (frameMode == 1 && sheet != blankImage) {
            frameMode = 2;
        }
        // The collision size check runs only when the cell size changes.
        if (width == frameWidth && height == frameHeight) {
            computeFrames(sheet, frameWidth, frameHeight);
            return;
        } else {
            setWidth(frameWidth);
            setHeight(frameHeight);
            computeFrames(sheet, frameWidth, frameHeight);
            validateCollisionRect();
            return;
        }
    }

    private void computeFrames(Image sheet, int frameWidth, int frameHeight) {
        int imgWidth = sheet.getWidth();
        int imgHeight = sheet.getHeight();
        int hsize = imgWidth / frameWidth;
        int vsize = imgHeight / frameHeight;
        image = sheet;
        setWidth(frameWidth);
        setHeight(frameHeight);
        frameCount = hsize * vsize;
        frameX = new int[frameCount];
        frameY = new int[frameCount];
        currentFrame = 0;
        frameOrder = new int[frameCount];
        for (int i = 0; i < frameCount; i++) {
            frameOrder[i] = i;
        }
        int n = 0;
        for (int j = 0; j < imgHeight; j += frameHeight) {
            for (int k = 0; k < imgWidth; k += frameWidth) {
                frameX[n] = k;
                frameY[n] = j;
                frameOrder[n] = n;
                n++;
            }
        }
    }

    public final void updateTime(long currentTime) {
        animate();
        checkPeriod(currentTime);
    }

    public final void animate() {
        // Each axis moves by factor times speed, or by 0 when the factor is 0; update then
        // recomputes visibility against the viewport.
        move(xFactor == 0 ? 0 : xFactor * xSpeed, yFactor == 0 ? 0 : yFactor * ySpeed);
        update();
    }

    public final void requireCollisionWidth(int collisionRectWidth) {
        if (collisionRectWidth < 1) {
            throw new IllegalArgumentException("collisionRectWidth must be > 0");
        }
    }

    public final void requireCollisionHeight(int collisionRectHeight) {
        if (collisionRectHeight < 1) {
            throw new IllegalArgumentException("collisionRectHeight must be > 0");
        }
    }

    private void validateCollisionRect() {
        requireCollisionWidth(width);
        requireCollisionHeight(height);
    }

    public final boolean hasNoImage() {
        // Treats the shared blank image as no image, so loadImage and unloadImage handle a
        // placeholder sprite as empty.
        return image == null || image == blankImage;
    }

}
