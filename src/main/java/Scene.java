/**
 * Holds a scene's viewport and world rectangles, a packed array of its first count items, and an
 * array of layers. isOutsideViewport and isOutsideWorld test an item's box against one rectangle
 * with AssetManager.rectsOverlap, so an item touching an edge still counts as inside, and negative
 * sizes mean the rectangle is not set up. removeFromScene detaches an item from this scene and its
 * layer, then calls its releaseImage.
 */
public final class Scene {

    public int viewportX;
    public int viewportY;
    public int viewportWidth;
    public int viewportHeight;
    public int worldWidth;
    public int worldHeight;
    private int count;
    private WorldEntity[] items;
    private SpriteGroup[] layers;

    /**
     * Scans down from the end so that removals do not shift unvisited slots; every copy of item is
     * removed.
     */
    private final void removeItem(WorldEntity item) {
        int i;

        if (item == null) {
            throw new NullPointerException();
        }
        i = count;
        while (--i >= 0) {
            if (items[i] == item) {
                removeAt(i);
            }
        }
    }

    /**
     * Shifts the later items left by one and clears the vacated last slot.
     */
    private final void removeAt(int index) {
        System.arraycopy(items, index + 1, items, index, count - index - 1);
        items[--count] = null;
    }

    public final boolean isOutsideViewport(WorldEntity item) {
        if (viewportX < 0 || viewportY < 0 || viewportWidth < 0 || viewportHeight < 0) {
            throw new RuntimeException("Viewport not initialized");
        }
        if (AssetManager.rectsOverlap(item.x, item.y, (item.x + item.width), (item.y + item.height), viewportX, viewportY, (viewportX + viewportWidth), (viewportY + viewportHeight))) {
            return (false);
        } else {
            return (true);
        }
    }

    public final boolean isOutsideWorld(WorldEntity item) {
        if (worldWidth < 0 || worldHeight < 0) {
            throw new RuntimeException("World dimensions not initialized");
        }
        if (AssetManager.rectsOverlap(item.x, item.y, (item.x + item.width), (item.y + item.height), 0, 0, worldWidth, worldHeight)) {
            return (false);
        } else {
            return (true);
        }
    }

    public final void removeFromScene(WorldEntity item) {
        // Only an item whose viewport is this scene is unlinked and removed from items; a layer
        // index of -1 or less means no layer.
        if (item.viewport == this) {
            item.setViewport(null);
            removeItem(item);
        }
        if (item.layer > - 1) {
            layers[item.layer].removeChild(item);
        }
        item.releaseImage();
    }
}
