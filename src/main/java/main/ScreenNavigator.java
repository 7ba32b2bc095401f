package main;

import java.util.Stack;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * A back-stack over a Display. The screen shown now is held in current and is never on the stack.
 */
public final class ScreenNavigator {

    private Displayable current;
    private Display display;
    private Stack history;

    public ScreenNavigator(Display display) {
        if (display == null) {
            throw new IllegalArgumentException("Display can not be null.");
        }
        this.display = display;
        this.history = new Stack();
    }

    public final void show(Displayable screen) {
        // Showing the current screen again is a no-op and pushes nothing.
        if (current == screen) {
            return;
        }
        if (current != null) {
            history.push(current);
        }
        current = screen;
        display.setCurrent(current);
    }

    public final void goBack() {
        if (history.size() > 0) {
            current = (Displayable) history.pop();
            display.setCurrent(current);
        }
    }

    /**
     * Drops one entry, then shows the next. With a single entry it acts like goBack, and with none
     * it does nothing.
     */
    public final void goBackTwice() {
        if (history.size() > 0) {
            if (history.size() > 1) {
                history.pop();
            }
            current = (Displayable) history.pop();
            display.setCurrent(current);
        }
    }
}
