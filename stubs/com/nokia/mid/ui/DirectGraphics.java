/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves:
 * fills a polygon with an ARGB colour, blending its alpha through MIDP 2.0's drawRGB.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * In the Nokia UI API, DirectGraphics is an interface that callers obtain from
 * DirectUtils.getDirectGraphics, whereas this stub is a concrete class wrapping a Graphics through
 * a package-private constructor.
 */
public class DirectGraphics {

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
        for (int i = 0; i < nPoints; i++) {
            minX = Math.min(minX, xPoints[xOffset + i]);
            maxX = Math.max(maxX, xPoints[xOffset + i]);
            minY = Math.min(minY, yPoints[yOffset + i]);
            maxY = Math.max(maxY, yPoints[yOffset + i]);
        }
        int w = maxX - minX, h = maxY - minY;
        if (nPoints < 3 || w <= 0 || h <= 0) {
            return;
        }
        int[] pixels = new int[w * h];
        double[] crossings = new double[nPoints];
        for (int row = 0; row < h; row++) {
            // even-odd rule at the pixel centres of this row
            double cy = minY + row + 0.5;
            int n = 0;
            for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
                double yi = yPoints[yOffset + i], yj = yPoints[yOffset + j];
                if ((yi > cy) != (yj > cy)) {
                    double xi = xPoints[xOffset + i], xj = xPoints[xOffset + j];
                    crossings[n++] = xi + (cy - yi) * (xj - xi) / (yj - yi);
                }
            }
            for (int a = 1; a < n; a++) {
                for (int b = a; b > 0 && crossings[b - 1] > crossings[b]; b--) {
                    double t = crossings[b];
                    crossings[b] = crossings[b - 1];
                    crossings[b - 1] = t;
                }
            }
            for (int k = 0; k + 1 < n; k += 2) {
                for (int col = 0; col < w; col++) {
                    double cx = minX + col + 0.5;
                    if (cx >= crossings[k] && cx < crossings[k + 1]) {
                        pixels[row * w + col] = argbColor;
                    }
                }
            }
        }
        g.drawRGB(pixels, 0, w, minX, minY, w, h, true);
    }
}
