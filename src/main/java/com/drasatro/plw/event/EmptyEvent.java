package com.drasatro.plw.event;

/**
 * 空事件 - 不携带任何数据
 */
public class EmptyEvent extends BaseEvent {

    /**
     * Holds no fields, so all instances carry the same information.
     */
    public EmptyEvent() {
        // 空事件，无数据
    }
}
