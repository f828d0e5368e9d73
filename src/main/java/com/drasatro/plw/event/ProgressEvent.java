/*
 * Event with the default type 0 that carries one integer set at construction.
 */
package com.drasatro.plw.event;

public class ProgressEvent extends BaseEvent {
    private int value;

    public ProgressEvent(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
