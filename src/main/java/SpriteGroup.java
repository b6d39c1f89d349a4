import javax.microedition.lcdui.Graphics;

/**
 * A container class for sprites. It allows sprite removal like
 * Layers.
 *
 */
public final class SpriteGroup extends WorldEntity {

    /**
     * Number of sprites in this layer
     */
    public int count;

    /**
     * Sprites array
     */
    public WorldEntity[] children;

    /**
     * Sets the viewport of the sprites in this layer (for scenes).
     *
     * @param scene the scene to set as viewport.
     */
    public final void setViewport(Scene scene) {
        super.setViewport(scene);
        // Set the same viewport to all children
        int i = count;
        while (--i >= 0)
            children[i].setViewport(scene);
    }

    public final void removeChild(WorldEntity child) {
        if (child == null)
            throw (new NullPointerException());
        // Go through each layer looking for the specified
        // sprite and remove it
        int i = count;
        // A null child throws, and a child not in the group is ignored. With duplicates, only the
        // occurrence at the highest index is removed.
        while (--i >= 0)
            if (children[i] == child) {
                removeChildAt(i);
                return;
            }
    }

    /**
     * Removes a sprite at a specific index. all following
     * sprites will be shifted down 1 position.
     *
     * @param index Index if the sprite to remove
     */
    public final void removeChildAt(int index) {
        // Remove the viewport and set the layer to the
        // default layer (-1)
        children[index].setViewport(null);
        // index must be within 0..count-1. Later children shift down one place: with count 4,
        // removing index 1 copies indices 2 and 3 to 1 and 2, nulls slot 3 and leaves count at 3.
        children[index].layer = -1;
        // Check if not last sprite
        if (index + 1 != count)
            System.arraycopy(children, index + 1,
                    children, index, count - index - 1);
        // Decrement count and add null to
        // garbage collect it if it was the last sprite
        children[--count] = null;
    }

    /**
     * Paints the sprite to the screen
     *
     * @param g the Graphics
     */
    public final void paint(Graphics g) {
        if (!visible)
            return;
        // Paint each sprite
        int i = count;
        // Runs from the last child to the first, so index 0 is drawn last and ends up on top.
        while (--i >= 0) {
            children[i].paint(g);
        }
    }

    /**
     * Advance the frames and movement for the sprite
     * as well as particle systems and text.
     *
     * @param delay Counter delay in milliseconds
     */
    public final void advance(long delay) {
        if (!active)
            return;
        // Advance each sprite
        int i = count;
        while (--i >= 0) {
            children[i].advance(delay);
        }
    }

    /**
     * Updates the animations for the sprite without
     * moving.
     */
    public final void update() {
        // Update each sprite
        int i = count;
        // Unlike paint and advance, there is no visible or active check here.
        while (--i >= 0) {
            children[i].update();
        }
    }

    /**
     * Sets the Position of the sprite on the screen. Note that
     * the position to set should be inside the viewport. If no viewport
     * was defined, then the position will be on the screen.
     *
     * @param newX New X position for the sprite
     * @param newY New Y position for the sprite
     */
    public final void setPosition(int newX, int newY) {
        // Position each sprite
        int i = count;
        while (--i >= 0) {
            // Every child is placed at the same point, losing their relative offsets; move keeps
            // them.
            children[i].setPosition(newX, newY);
        }
    }

    /**
     * Moves each sprite by the given offsets.
     *
     * @param deltaX Horizontal offset
     * @param deltaY Vertical offset
     */
    public final void move(int deltaX, int deltaY) {
        // Move each sprite
        int i = count;
        while (--i >= 0) {
            children[i].move(deltaX, deltaY);
        }
    }

    /**
     * Loads sprite images based on settings
     */
    public final void loadImage() {
        // Load each sprite image
        int i = count;
        while (--i >= 0) {
            children[i].acquireImage();
        }
    }

    /**
     * Unloads sprite images
     */
    public final void unloadImage() {
        // Unload each sprite image
        int i = count;
        while (--i >= 0) {
            children[i].releaseImage();
        }
    }

    /**
     * Does nothing for a group.
     */
    public final void hide() {

    }

    /**
     * Does nothing for a group.
     */
    public final void hideOutside() {

    }
}
