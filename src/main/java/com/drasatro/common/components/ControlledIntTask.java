/*
 * Runnable that holds an int set through setValue and, each time it runs, hands the most recently
 * stored value to the subclass's execute method.
 */
package com.drasatro.common.components;

import com.drasatro.common.components.draw.DirectController;

abstract public class ControlledIntTask implements Runnable {
    private int value;
    private final DirectController controller;

    protected ControlledIntTask(DirectController controller) {
        this.controller = controller;
    }
    abstract public void execute(int value);

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public void run() {
        execute(value);
    }
}
