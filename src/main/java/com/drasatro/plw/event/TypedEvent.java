/*
 * Event carrying either an int value under the fixed type 3, or a caller-chosen type with an
 * Article payload; the unused field keeps its default.
 */
package com.drasatro.plw.event;

import app.content.Article;

public class TypedEvent extends BaseEvent {
	private Article payload;
    private int    value;

    public TypedEvent(int value) {
        super(3);
        this.value = value;
    }

    public TypedEvent(int eventType, Article payload) {
        super(eventType);
        this.payload = payload;
    }

    public int getValue() {
        return value;
    }

    public Article getPayload() {
        return payload;
    }
}
