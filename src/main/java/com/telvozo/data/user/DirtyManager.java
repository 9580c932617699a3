package com.telvozo.data.user;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** Remembers whether a panel's values were changed since they were loaded or saved. */
public class DirtyManager implements DocumentListener {

    private boolean dirty;

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Any insert, removal or attribute change in a listened document marks the panel dirty; only
     * setDirty clears it.
     */
    public void insertUpdate(DocumentEvent e) {
        dirty = true;
    }

    public void removeUpdate(DocumentEvent e) {
        dirty = true;
    }

    public void changedUpdate(DocumentEvent e) {
        dirty = true;
    }
}
