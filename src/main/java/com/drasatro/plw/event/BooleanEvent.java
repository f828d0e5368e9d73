package com.drasatro.plw.event;

/**
 * 事件 - 只携带一个 boolean 值
 */
public class BooleanEvent extends BaseEvent {

    /**
     * 事件携带的布尔值
     */
    private final boolean value;

    /**
     * 构造方法
     *
     * @param value 布尔值
     */
    public BooleanEvent(boolean value) {
        // The field is final, so the value never changes after construction.
        this.value = value;
    }

    /**
     * 获取事件携带的布尔值
     *
     * @return 布尔值
     */
    public boolean getValue() {
        return value;
    }
}
