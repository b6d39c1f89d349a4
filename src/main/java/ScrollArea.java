/*
 * Shows a block of text inside a fixed width and height, wraps it into lines and, when the lines
 * are taller than the area, scrolls them vertically either on a timer or one line per call.
 * setText and setFont rebuild the line table through layout, which also resets the scroll
 * position. updateTime advances the automatic scroll, and paint draws only the lines that fall
 * inside the area. Lines are stored as start and length pairs into the shared chars array, so
 * paint and wrapText depend on the same layout.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollArea extends WorldEntity {

    // amount of pixels that the text has moved
    private int scrollOffset; // negative value means that it has moved from its top location upwards
    private int minOffset; // bottom most position of text location, only used when scrolling is enabled on the area
    private int visibleLines;
    private int totalHeight;
    /**
     * X position passed to drawChars, chosen in setAnchor so that left, centred and right text are
     * measured from the matching edge of the area.
     */
    private int alignOffset;
    private boolean scrolling;
    private boolean overflows;

    private long scrollDelay;
    private long idleStart; // time of when the object first become idle

    private int scrollDirection;
    private int scrollStep;
    private int lineHeight;

    /**
     * Holds two ints per line, a start index into chars and a length, so its length is always
     * twice lineCount; a start of -1 marks a blank line, which paint skips but still spaces.
     */
    private int[] txt; // int[] with txt ranges
    private int lineCount;
    private char[] chars;

    /**
     * When false, updateTime does nothing and scrollUp and scrollDown move by a whole line at
     * once.
     */
    private boolean autoScroll;

    {
        // Runs before the constructor body, so these defaults are in place when the constructor
        // calls setFont and setText.
        scrollOffset = 0;
        minOffset = 0;
        visibleLines = 0;
        totalHeight = 0;
        alignOffset = 0;
        scrolling = false;
        overflows = false;
        scrollDelay = 2000;
        // -1 means the idle wait has not started; the first updateTime call records its time here.
        idleStart = -1;
        scrollDirection = -1; // scroll up
        scrollStep = 2; // amount of pixels
        lineHeight = 0;
        lineCount = 0;
        autoScroll = true;
    }


    /**
     * Width and the font's line height must be set before setText, because wrapping measures
     * against width and layout divides by lineHeight; setFont skips layout here because chars is
     * still null. The 200 ms interval is how often the base class calls updateTime.
     */
    public ScrollArea(int width, int height) {
        setHeight(height);
        setWidth(width);
        setFont(Font.getDefaultFont());
        setText("");
        setInterval(200L);
    }

    public final void setAnchor(int anchor) {
        super.setAnchor(anchor);
        // Only the horizontal bits are tested; if none of LEFT, HCENTER or RIGHT is set,
        // alignOffset keeps its previous value.
        if ((anchor & Graphics.LEFT) == Graphics.LEFT) {
            alignOffset = 0;
        } else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
            alignOffset = width / 2;
        } else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
            alignOffset = width;
        }
    }

    public final void setText(String text) {
        // A null text is treated as empty, which leaves txt null and makes paint return early.
        if (text == null) {
            text = "";
        }
        chars = text.toCharArray();
        layout();
    }

    private void layout() {
        wrapText();
        // Example: 10 lines of 12 px in a 50 px area give totalHeight 120, visibleLines 4, a
        // leftover of 2 px and minOffset -(6*12)+2 = -70, so at the lowest scroll the last line
        // ends exactly at the bottom edge (-70 + 120 = 50).
        totalHeight = lineCount * lineHeight;
        if (totalHeight > height) {
            overflows = true;
            visibleLines = (height / lineHeight);
            int extraLineHeight = height % lineHeight;
            minOffset = -((lineCount - visibleLines) * lineHeight) + extraLineHeight;
        } else {
            visibleLines = lineCount;
            overflows = false;
        }
        // Each relayout returns to the top and restarts the idle wait, so new text is shown from
        // its first line.
        scrollOffset = 0;
        idleStart = -1;
        scrolling = false;
    }


    public final void setScrollDelay(long scrollDelay) {
        this.scrollDelay = scrollDelay;
    }

    /**
     * The first call with overflowing text records idleStart, and once more than scrollDelay ms
     * have passed scrolling starts. After that each call moves scrollStep pixels in
     * scrollDirection. With the defaults (200 ms interval, 2000 ms delay, 2 px step) the text
     * starts moving about two seconds after layout and then rises 2 px per tick.
     */
    public final void updateTime(long currentTime) {
        if (!autoScroll) return;
        if (overflows) {
            if (!scrolling) {
                if (idleStart == -1) {
                    idleStart = currentTime;
                } else if (currentTime - idleStart > scrollDelay) {
                    scrolling = true;
                }
            } else {
                scrollBy(scrollDirection * scrollStep);
                idleStart = currentTime;
            }
        }
    }

    private void scrollBy(int scrollDisplacement) {
        // The result is clamped to the range minOffset to 0, so further calls at either end leave
        // the offset unchanged.
        scrollOffset += scrollDisplacement;
        if (scrollOffset > 0) {
            scrollOffset = 0;
        }
        if (scrollOffset < minOffset) {
            scrollOffset = minOffset;
        }
    }

    public final void paint(Graphics g) {

        if (!visible || txt == null) {
            return;
        }
        // Drawing uses coordinates local to the area and narrows the clip to it; the caller's clip
        // and translation are restored at the end.
        g.translate(x, y);
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(0, 0, width, height);
        g.setFont(font);
        int txtOffset = 0;
        int txtHeight = txt.length;

        // scroll area does not overflow, no scrolling needed
        txtOffset = overflows ? scrollOffset : 0;
        // Steps two ints at a time through the line pairs and adds lineHeight per line, blank
        // lines included.
        for (int i = 0; i < txtHeight; i += 2) {
            if (overflows) {
                // Once a line starts below the area, no later line can be visible.
                if (txtOffset > height) {
                    break;
                }
                // Lines wholly above the top are not drawn but still advance the offset.
                if (txtOffset + lineHeight < 0) {
                    txtOffset += lineHeight;
                    continue;
                }
            }

            try {
                if (txt[i] > -1) {
                    // The shadow copy is drawn 2 px right and down first, so the main colour
                    // paints over it.
                    if (outlined) {
                        g.setColor(shadowColor);
                        g.drawChars(chars, txt[i], txt[i + 1], alignOffset + 2, txtOffset + 2, anchor);
                    }
                    g.setColor(color);
                    g.drawChars(chars, txt[i], txt[i + 1], alignOffset, txtOffset, anchor);
                }
                txtOffset += lineHeight;
            } catch (Exception ex) {
                setText("Error: " + i + " " + txt.length + " " + formatArray(txt));
                break;
            }

        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        g.translate(-x, -y);
    }

    public final void scrollUp() {
        // With auto scrolling, movement starts at once at 4 px per tick and skips the idle delay;
        // direction -1 moves the text up to reveal later lines. Without it, the text moves one
        // line height, clamped by scrollBy.
        if (autoScroll) {
            if (overflows) {
                scrollDirection = -1;
                scrollStep = 4;
                scrolling = true;
            }
        } else {
            scrollBy(-lineHeight);
        }
    }

    public final void scrollDown() {
        if (autoScroll) {
            if (overflows) {
                scrollDirection = 1;
                scrollStep = 4;
                scrolling = true;
            }
        } else {
            scrollBy(lineHeight);
        }
    }

    // Wrapping
    private void wrapText() {
        // A newline ends the current line. A line that grows too wide breaks at its last space, or
        // mid-word if there is none. Example: in "hello world", where "hello w" is too wide, the
        // space at index 5 is remembered, the check at 'w' (length 7) fails, "hello" is stored as
        // (0,5) and the next line starts at 6.
        int len = chars.length;
        txt = null;
        lineCount = 0;
        if (len == 0) return;
        int lineStart = 0;
        int lastSpaceChar = -1;
        int startWidth = width;
        int currentWidth = 0;
        boolean spaceWrapped = false;
        for (int i = 0; i < len; i++) {
            char currentChar;
            switch (currentChar = chars[i]) {
                case '\n':
                    // A newline right after another one, or at the very start, is stored as start
                    // -1 with length 0.
                    if (lineStart < i) addLine(lineStart, i - lineStart);
                    else addLine(-1, 0);
                    lineStart = i + 1;
                    break;
                default:
                    if (currentChar == ' ') {
                        lastSpaceChar = i;
                        // Only the first space in a run is measured; later spaces just move
                        // lastSpaceChar and skip the width check.
                        if (!spaceWrapped) spaceWrapped = true;
                        else break;
                    } else {
                        spaceWrapped = false;
                    }
                    int currentLength = (i - lineStart) + ((currentChar == ' ') ? 0 : 1); // space chars are not counted as str length
                    currentWidth = measureWidth(lineStart, currentLength);
                    if (currentWidth <= startWidth) break; // line fits within limit
                    // With no space anywhere earlier in the text, the line keeps the overflowing
                    // character and the next line starts after it.
                    if (lastSpaceChar == -1) {
                        addLine(lineStart, currentLength);
                        lineStart = i + 1;
                    } else if ((lastSpaceChar - lineStart) > 0) {
                        addLine(lineStart, lastSpaceChar - lineStart);
                        lineStart = lastSpaceChar + 1;
                    } else {
                        currentLength--;
                        addLine(lineStart, currentLength); // longer than line and has no space within line
                        lineStart += currentLength;
                    }
                    break;
            }
        }
        // Flushes trailing text that has no closing newline.
        if (lineStart < len) {
            addLine(lineStart, len - lineStart);
        }
    }

    /**
     * Each call copies the whole array into one two ints longer and keeps lineCount equal to the
     * number of pairs.
     */
    private void addLine(int start, int length) {
        int startIndex = 0;
        if (txt == null) {
            txt = new int[2];
        } else {
            startIndex = txt.length;
            int[] newTxt = new int[txt.length + 2];
            System.arraycopy(txt, 0, newTxt, 0, txt.length);
            txt = newTxt;
        }
        txt[startIndex] = start;
        txt[startIndex + 1] = length;
        lineCount++;
    }

    /**
     * Renders the ints as [a,b,c]; paint uses it for its error text.
     */
    public final static String formatArray(int[] txt) {
        StringBuffer buf = new StringBuffer();
        buf.append("[");
        for (int i = 0; i < txt.length; i++) {
            buf.append(txt[i]);
            if (i < txt.length - 1) buf.append(",");
        }
        buf.append("]");
        return buf.toString();
    }


    private int measureWidth(int lineStart, int length) {
        return font.charsWidth(chars, lineStart, length);
    }

    public final void setFont(Font font) {
        if (font == null) throw new NullPointerException("Font of ScrollArea cannot be null");
        this.font = font;
        // lineHeight comes from the font, so a font change rewraps and re-measures the text once
        // chars exists.
        this.lineHeight = font.getHeight();
        if (chars != null) layout();
    }

}
