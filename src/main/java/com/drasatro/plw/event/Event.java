package com.drasatro.plw.event;

/**
 * 泛化的事件对象（接口定义）
 */
public interface Event {

}
