/*
 * Displays one item at a time from a list, cycles through it with next and previous, and places it
 * around an anchor point. layout reads the selected item as a String, sets x and width from its
 * measured width and records its left and right bounds. alignVertical sets y from the anchor and
 * the font height. The placement methods store the anchor, so later item or font changes keep the
 * same anchor.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SelectionArea extends WorldEntity {

    private Vector items = new Vector();
    public int selectedIndex = 0;
    /**
     * leftBound and rightBound give the screen x range of the shown item and are updated by
     * layout.
     */
    public int leftBound = 0;
    public int rightBound = 0;
    private int alignment = Graphics.HCENTER | Graphics.TOP;
    private int anchorX;
    private int anchorY;


    public SelectionArea() {
        setHeight(font.getHeight());
        setWidth(0);
    }

    public final void next() {
        // Wraps to 0 after the last item; with no items the modulo divides by zero and throws
        // ArithmeticException.
        selectedIndex = (selectedIndex + 1) % items.size();
        layout();
    }

    public final void previous() {
        // Adding the size keeps the remainder non-negative: index 0 of 3 items gives (-1+3)%3 = 2.
        selectedIndex = ((selectedIndex - 1) + items.size()) % items.size();
        layout();
    }


    public final void addItem(Object item) {
        items.addElement(item);
        // Only the first item needs a layout, because selectedIndex stays 0 and only the selected
        // item sets size and position.
        if (items.size() == 1) {
            layout();
        }
    }

    public final void setItem(int index, Object item) {
        items.setElementAt(item, index);
        if (index == selectedIndex) {
            layout();
        }
    }

    public final void clearItems() {
        // Nothing is relaid out here, so x, width and the bounds keep their last values until a
        // later layout.
        items = new Vector();
        selectedIndex = 0;
    }


    public final Object getSelectedItem() {
        return items.elementAt(selectedIndex);
    }


    public final void setFont(Font font) {
        if (font == null) throw new NullPointerException("Font of SelectionArea cannot be null");
        this.font = font;
        // Height tracks the font height, and y is recomputed because the VCENTER and BOTTOM cases
        // depend on it.
        setHeight(this.font.getHeight());
        alignVertical();
        if (items.size() > 0) layout();
    }

    public final void updateTime(long ignored) {
    }


    public final void paint(Graphics g) {
        if (!visible) return;
        g.translate(x, y);
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        g.setFont(font);
        if (items.size() > 0) {
            // Drawn at the translated origin with the entity anchor; with the default LEFT|TOP
            // anchor the item starts at x, which layout set to leftBound.
            drawItem(g, items.elementAt(selectedIndex), 0, 0, anchor);
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
        g.translate(-x, -y);

    }

    private void drawItem(Graphics g, Object item, int tx, int ty, int anchor) {
        if (item instanceof String) {
            if (outlined) {
                g.setColor(shadowColor);
                g.drawString((String) item, tx + 1, ty + 1, anchor);
            }
            g.setColor(color);
            g.drawString((String) item, tx, ty, anchor);
        }
    }

    private void alignVertical() {
        if ((this.alignment & Graphics.VCENTER) == Graphics.VCENTER) {
            // Example: anchorY 100 with a 14 px font gives y 93 for VCENTER and 86 for BOTTOM.
            this.y = this.anchorY - (this.font.getHeight() / 2);
        } else if ((this.alignment & Graphics.BOTTOM) == Graphics.BOTTOM) {
            this.y = this.anchorY - this.font.getHeight();
        } else {
            this.y = this.anchorY;
        }
    }


    private void layout() {
        // The selected item must be a String or the cast throws. Example: a 40 px item centred on
        // anchorX 120 gives bounds 100 to 140 and x 100. If no horizontal bit is set, the bounds
        // keep their old values.
        String item = (String) getSelectedItem();
        if ((alignment & Graphics.HCENTER) == Graphics.HCENTER) {
            int halfWidth = (font.stringWidth(item)) / 2;
            rightBound = anchorX + halfWidth;
            leftBound = anchorX - halfWidth;
        } else if ((alignment & Graphics.LEFT) == Graphics.LEFT) {
            leftBound = anchorX;
            rightBound = anchorX + font.stringWidth(item);
        } else if ((alignment & Graphics.RIGHT) == Graphics.RIGHT) {
            leftBound = anchorX - font.stringWidth(item);
            rightBound = anchorX;
        }
        x = leftBound;
        setWidth(font.stringWidth(item));
    }

    public final void setPosition(int x, int y) {
        // Switches to LEFT|TOP, so later layouts put the item's left edge at this x; no relayout
        // happens here.
        this.alignment = Graphics.LEFT | Graphics.TOP;
        this.anchorX = x;
        this.anchorY = y;
        this.x = x;
        this.y = y;
    }

    public final void placeAnchored(int x, int y, int alignment) {
        if ((alignment & Graphics.BASELINE) == Graphics.BASELINE) {
            throw new IllegalArgumentException("Graphics.BASELINE is not valid for SelectionArea");
        }
        this.alignment = alignment;
        this.anchorX = x;
        this.anchorY = y;
        alignVertical();
        // With no items there is no width to align by, so x is the anchor x itself.
        if (items.size() > 0) {
            layout();
        } else {
            this.x = x;
        }
    }

}
