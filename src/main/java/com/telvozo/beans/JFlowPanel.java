/*
 * A panel with no layout manager that places its visible children left to right in wrapping rows.
 * doLayout and getPreferredSize both run layoutRows: the first sets bounds at the current width,
 * the second only measures the height at the viewport's width, so an enclosing scroll pane learns
 * how tall the wrapped rows are. Tracking the viewport width but not its height leaves scrolling
 * vertical only.
 */
package com.telvozo.beans;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;

/** Lays its children out in rows, wrapping at the width of the scroll pane's viewport; scrolls vertically. */
public class JFlowPanel extends JPanel implements Scrollable {

    /**
     * Pixels between children in a row and between rows.
     */
    private static final int GAP = 5;

    public JFlowPanel() {
        super(null);
    }

    @Override
    public void doLayout() {
        layoutRows(getWidth(), true);
    }

    @Override
    public Dimension getPreferredSize() {
        Container parent = getParent();
        // Inside a viewport, rows must wrap at the viewport's width, not the panel's current one.
        int width = parent instanceof JViewport ? parent.getWidth() : getWidth();
        return new Dimension(width, layoutRows(width, false));
    }

    /** Places the children (if asked) and gives the height they take at that width. */
    private int layoutRows(int width, boolean place) {
        Insets insets = getInsets();
        int x = insets.left;
        int y = insets.top;
        int rowHeight = 0;
        for (Component c : getComponents()) {
            if (!c.isVisible()) {
                continue;
            }
            Dimension d = c.getPreferredSize();
            // A child wraps only when it is not first in its row, so one wider than the panel sits
            // alone. Example: width 100, no insets, children 40x20: x goes 0, 45, then 90 + 40 >
            // 100 moves the third to x 0, y 25.
            if (x > insets.left && x + d.width > width - insets.right) {
                x = insets.left;
                y += rowHeight + GAP;
                rowHeight = 0;
            }
            if (place) {
                c.setBounds(x, y, d.width, d.height);
            }
            x += d.width + GAP;
            rowHeight = Math.max(rowHeight, d.height);
        }
        // With no visible children this is just the top and bottom insets.
        return y + rowHeight + insets.bottom;
    }

    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 20;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return visibleRect.height;
    }

    public boolean getScrollableTracksViewportWidth() {
        return true;
    }

    public boolean getScrollableTracksViewportHeight() {
        return false;
    }
}
