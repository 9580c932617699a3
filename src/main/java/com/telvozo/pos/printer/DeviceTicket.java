/*
 * Collects a receipt's lines between beginReceipt and endReceipt, then renders them black on white
 * into a PNG at getFile, overwriting the previous receipt. The two lists stay the same length and
 * index-aligned, since printLine appends to both and beginReceipt clears both.
 */
package com.telvozo.pos.printer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** The ticket printer: draws the printed lines of a receipt into receipt.png in the user's home. */
public class DeviceTicket {

    private static final Font FONT = new Font(Font.MONOSPACED, Font.PLAIN, 12);
    private static final Font BOLD = FONT.deriveFont(Font.BOLD);
    /**
     * White space in pixels around the text on every side.
     */
    private static final int MARGIN = 10;

    private final List<String> lines = new ArrayList<>();
    private final List<Boolean> boldLines = new ArrayList<>();

    public File getFile() {
        return new File(System.getProperty("user.home"), "receipt.png");
    }

    public void beginReceipt() {
        lines.clear();
        boldLines.clear();
    }

    public void printLine(String text, boolean bold) {
        lines.add(text);
        boldLines.add(bold);
    }

    public void endReceipt() throws IOException {
        // A throwaway 1x1 image supplies a Graphics2D only to get font metrics before the real
        // size is known.
        Graphics2D probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
        // Bold metrics size and space every line, plain ones included.
        FontMetrics metrics = probe.getFontMetrics(BOLD);
        probe.dispose();
        int width = 200;
        for (String line : lines) {
            width = Math.max(width, metrics.stringWidth(line) + 2 * MARGIN);
        }
        // One line height per line plus both margins; with no lines the image is 200 by 20.
        BufferedImage image = new BufferedImage(width, lines.size() * metrics.getHeight() + 2 * MARGIN, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        for (int i = 0; i < lines.size(); i++) {
            g.setFont(boldLines.get(i) ? BOLD : FONT);
            // drawString takes the baseline, so the ascent is added to put line i's top at MARGIN
            // plus i line heights.
            g.drawString(lines.get(i), MARGIN, MARGIN + i * metrics.getHeight() + metrics.getAscent());
        }
        g.dispose();
        ImageIO.write(image, "png", getFile());
    }
}
