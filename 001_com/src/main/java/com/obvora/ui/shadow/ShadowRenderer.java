/*
 * Builds ARGB pixel arrays for drawRGB: each method fills a width-by-height rectangle with the
 * given colour, then softens all four corners by writing lower-alpha pixels at mirrored positions.
 * createGlow leaves the outermost corner pixels fully transparent and fades in over three pixels
 * along each edge; createShadow starts with a faint corner pixel and steps up over two.
 */
package com.obvora.ui.shadow;

public class ShadowRenderer {

    public static int[] createGlow (int width, int height, int color) {
        int alpha = (color >> 24) & 0xFF;
        int rgb = color & 0x00FFFFFF;
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) pixels[i] = color;
        drawSymmetricPixels(0, 0, width, height, pixels, 0);
        // Corner alphas scale the input alpha; with alpha 0xA8 (168), 168 * 33 / 255 gives 21 for
        // these edge pixels.
        int edgeColor = rgb | ((alpha * 33 / 255) << 24);
        drawSymmetricPixels(1, 0, width, height, pixels, edgeColor);
        drawSymmetricPixels(0, 1, width, height, pixels, edgeColor);
        int midColor = rgb | ((alpha * 168 / 255) << 24);
        drawSymmetricPixels(2, 0, width, height, pixels, midColor);
        drawSymmetricPixels(0, 2, width, height, pixels, midColor);
        int innerColor = rgb | ((alpha * 240 / 255) << 24);
        drawSymmetricPixels(3, 0, width, height, pixels, innerColor);
        drawSymmetricPixels(0, 3, width, height, pixels, innerColor);
        int innerDiagColor = rgb | ((alpha * 235 / 255) << 24);
        drawSymmetricPixels(1, 1, width, height, pixels, innerDiagColor);
        return pixels;
    }

    public static int[] createShadow (int width, int height, int color) {
        int alpha = (color >> 24) & 0xFF;
        int rgb = color & 0x00FFFFFF;
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) pixels[i] = color;
        int outerColor = rgb | ((alpha * 26 / 255) << 24);
        drawSymmetricPixels(0, 0, width, height, pixels, outerColor);
        int midColor = rgb | ((alpha * 135 / 255) << 24);
        drawSymmetricPixels(1, 0, width, height, pixels, midColor);
        drawSymmetricPixels(0, 1, width, height, pixels, midColor);
        int innerColor = rgb | ((alpha * 235 / 255) << 24);
        drawSymmetricPixels(2, 0, width, height, pixels, innerColor);
        drawSymmetricPixels(0, 2, width, height, pixels, innerColor);
        return pixels;
    }

    /**
     * Writes one colour at (x, y) and at its mirror images across both centre lines, so every
     * corner gets the same pattern; indices are row-major, column plus row times width.
     */
    private static void drawSymmetricPixels (int x, int y, int width, int height, int[] pixels, int color) {
        int x1 = x;
        int y1 = y * width;
        int x2 = width - x - 1;
        int y2 = (height - y - 1) * width;

        pixels[x2 + y2] = color;
        pixels[x1 + y2] = color;
        pixels[x2 + y1] = color;
        pixels[x1 + y1] = color;
    }
}
