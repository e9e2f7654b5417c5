/*
 * Provides a full-screen canvas that holds shared game state and helpers: key and action codes, a
 * screen size, a font, a random generator and three static sound clips that updateClips advances
 * and releaseClips frees. Its two image helpers turn opaque white pixels into fully transparent
 * ones. makeTransparentCopy cuts one rectangle out of an image, while splitFrames cuts a sprite
 * sheet into equal frames in row-major order. Both draw into a mutable image, read its pixels back
 * with getRGB, zero every pixel equal to TRANSPARENT_COLOR and build an alpha-enabled RGB image
 * from the result.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen
extends Canvas {
    /**
     * The digit, star and pound codes equal the character codes of '0' to '9', '*' and '#', which
     * are the values Canvas reports for the keypad keys.
     */
    public static final byte KEY_0 = 48;
    public static final byte KEY_1 = 49;
    public static final byte KEY_2 = 50;
    public static final byte KEY_3 = 51;
    public static final byte KEY_4 = 52;
    public static final byte KEY_5 = 53;
    public static final byte KEY_6 = 54;
    public static final byte KEY_7 = 55;
    public static final byte KEY_8 = 56;
    public static final byte KEY_9 = 57;
    public static final byte KEY_STAR = 42;
    public static final byte KEY_POUND = 35;
    public static final byte KEY_BACK = -11;
    /**
     * These match Canvas.UP, LEFT, RIGHT and DOWN, so they can be compared directly with
     * getGameAction results.
     */
    public static final byte ACTION_UP = 1;
    public static final byte ACTION_DOWN = 6;
    public static final byte ACTION_LEFT = 2;
    public static final byte ACTION_RIGHT = 5;
    /**
     * 20 is Graphics.TOP | Graphics.LEFT, so drawImage places the image's top-left corner at the
     * given point.
     */
    public static final byte DRAW_ANCHOR = 20;
    public static final byte GAME_A = 21;
    public static final byte GAME_B = 22;
    public static int SCREEN_WIDTH = 176;
    public static int SCREEN_HEIGHT = 204;
    /**
     * This is opaque white as getRGB returns it, and the image helpers replace exactly this value
     * with 0, which is fully transparent.
     */
    public static int TRANSPARENT_COLOR = 0xFFFFFFFF;
    public static int NO_VALUE = -1;
    public static boolean running = true;
    public static final byte DRAW_ANCHOR_ALT = 20;
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static Random random = new Random();
    public static SoundClip firstClip;
    public static SoundClip secondClip;
    public static SoundClip thirdClip;

    public GameScreen() {
        this.setFullScreenMode(true);
    }

    /**
     * Releases each clip that exists and nulls its field, so updateClips skips it afterwards and
     * the object is unreachable before the gc hint.
     */
    public void releaseClips() {
        if (firstClip != null) {
            firstClip.release();
            firstClip = null;
        }
        if (secondClip != null) {
            secondClip.release();
            secondClip = null;
        }
        if (thirdClip != null) {
            thirdClip.release();
            thirdClip = null;
        }
        System.gc();
    }

    /**
     * Advances the clips in the fixed order third, first, second; the null checks let any of them
     * be missing, for example after releaseClips.
     */
    public void updateClips() {
        if (GameScreen.thirdClip != null) {
            GameScreen.thirdClip.update();
        }
        if (GameScreen.firstClip != null) {
            GameScreen.firstClip.update();
        }
        if (GameScreen.secondClip != null) {
            GameScreen.secondClip.update();
        }
    }

    /**
     * Draws nothing, so the canvas shows no content of its own.
     */
    public void paint(Graphics graphics) {
    }

    public Image makeTransparentCopy(Image image, int x, int y, int width, int height) {
        // A new mutable image starts all white, so any part of the rectangle that lies outside the
        // source also reads as TRANSPARENT_COLOR and ends up transparent.
        Image copy = Image.createImage(width, height);
        // Drawing at the negated position moves source point (x, y) to the copy's origin; for
        // example, x=16 and y=8 draw the source at (-16, -8).
        x *= -1;
        y *= -1;
        int pixelCount = width * height;
        copy.getGraphics().drawImage(image, x, y, DRAW_ANCHOR);
        int[] pixels = new int[pixelCount];
        copy.getRGB(pixels, 0, width, 0, 0, width, height);
        // Loop unrolled by ten; the remainder is handled afterwards.
        int unrolledEnd = pixelCount / 10 * 10;
        // With 23 pixels, unrolledEnd is 20: this loop clears indices 19 down to 0 and the loop
        // below covers 22 down to 20. With fewer than 10 pixels, this loop does not run.
        int index = unrolledEnd - 1;
        while (index >= 0) {
            if (pixels[index] == TRANSPARENT_COLOR) {
                pixels[index] = 0;
            }
            --index;
            if (pixels[index] == TRANSPARENT_COLOR) {
                pixels[index] = 0;
            }
            --index;
            if (pixels[index] == TRANSPARENT_COLOR) {
                pixels[index] = 0;
            }
            --index;
            if (pixels[index] == TRANSPARENT_COLOR) {
                pixels[index] = 0;
            }
            --index;
            if (pixels[index] == TRANSPARENT_COLOR) {
                pixels[index] = 0;
            }
            --index;
            if (pixels[index] == TRANSPARENT_COLOR) {
                pixels[index] = 0;
            }
            --index;
            if (pixels[index] == TRANSPARENT_COLOR) {
                pixels[index] = 0;
            }
            --index;
            if (pixels[index] == TRANSPARENT_COLOR) {
                pixels[index] = 0;
            }
            --index;
            if (pixels[index] == TRANSPARENT_COLOR) {
                pixels[index] = 0;
            }
            --index;
            if (pixels[index] == TRANSPARENT_COLOR) {
                pixels[index] = 0;
            }
            --index;
        }
        index = pixelCount - 1;
        while (index >= unrolledEnd) {
            if (pixels[index] == TRANSPARENT_COLOR) {
                pixels[index] = 0;
            }
            --index;
        }
        // Passing true keeps the alpha channel, so the zeroed pixels stay transparent when drawn.
        return Image.createRGBImage(pixels, width, height, true);
    }

    /**
     * Returns null for a null image. A zero frameWidth or frameHeight throws ArithmeticException
     * in the divisions, and an image smaller than one frame yields an empty array.
     */
    public Image[] splitFrames(Image image, int frameWidth, int frameHeight) {
        if (image == null) {
            return null;
        }
        int offset = 0;
        // Only whole columns count, so a leftover strip on the right never shifts later rows.
        int sheetWidth = image.getWidth() / frameWidth * frameWidth;
        // For example, a 100x64 sheet with 32x32 frames gives a sheetWidth of 96, 3 columns, 2
        // rows and 6 frames.
        int frameCount = sheetWidth / frameWidth * (image.getHeight() / frameHeight);
        Image[] frames = new Image[frameCount];
        int framePixelCount = frameWidth * frameHeight;
        int[] pixels = new int[framePixelCount];
        // One frame image and one pixel buffer are reused for every frame.
        Image frameImage = Image.createImage(frameWidth, frameHeight);
        Graphics graphics = frameImage.getGraphics();
        graphics.setColor(0xFFFFFF);
        // Loop unrolled by ten; the remainder is handled afterwards.
        int unrolledEnd = framePixelCount / 10 * 10;
        for (int i = 0; i < frameCount; ++i) {
            // Negative offset shifts the sheet so the current frame lands at the origin.
            int frameX = offset % sheetWidth;
            // Java's % and / keep the sign of the negative offset. With sheetWidth 96 and 32-pixel
            // frames, offsets 0, -32, -64 and -96 give (0,0), (-32,0), (-64,0) and (0,-32), so the
            // fourth frame starts the second row.
            int frameY = offset / sheetWidth * frameHeight;
            // Refilling with white on each pass wipes the previous frame. White reads back as
            // TRANSPARENT_COLOR, so uncovered areas turn transparent.
            graphics.fillRect(0, 0, frameWidth, frameHeight);
            graphics.drawImage(image, frameX, frameY, DRAW_ANCHOR);
            frameImage.getRGB(pixels, 0, frameWidth, 0, 0, frameWidth, frameHeight);
            int index = unrolledEnd - 1;
            while (index >= 0) {
                if (pixels[index] == TRANSPARENT_COLOR) {
                    pixels[index] = 0;
                }
                --index;
                if (pixels[index] == TRANSPARENT_COLOR) {
                    pixels[index] = 0;
                }
                --index;
                if (pixels[index] == TRANSPARENT_COLOR) {
                    pixels[index] = 0;
                }
                --index;
                if (pixels[index] == TRANSPARENT_COLOR) {
                    pixels[index] = 0;
                }
                --index;
                if (pixels[index] == TRANSPARENT_COLOR) {
                    pixels[index] = 0;
                }
                --index;
                if (pixels[index] == TRANSPARENT_COLOR) {
                    pixels[index] = 0;
                }
                --index;
                if (pixels[index] == TRANSPARENT_COLOR) {
                    pixels[index] = 0;
                }
                --index;
                if (pixels[index] == TRANSPARENT_COLOR) {
                    pixels[index] = 0;
                }
                --index;
                if (pixels[index] == TRANSPARENT_COLOR) {
                    pixels[index] = 0;
                }
                --index;
                if (pixels[index] == TRANSPARENT_COLOR) {
                    pixels[index] = 0;
                }
                --index;
            }
            index = framePixelCount - 1;
            while (index >= unrolledEnd) {
                if (pixels[index] == TRANSPARENT_COLOR) {
                    pixels[index] = 0;
                }
                --index;
            }
            frames[i] = Image.createRGBImage(pixels, frameWidth, frameHeight, true);
            // Each frame moves the offset one frame width further negative, walking across the
            // columns and then down the rows.
            offset -= frameWidth;
        }
        return frames;
    }
}
