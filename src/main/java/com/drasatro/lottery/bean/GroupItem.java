package com.drasatro.lottery.bean;

import java.io.Serializable;

/**
 * One entry of a {@link GroupedData} group.
 */
public class GroupItem implements Serializable {

    private static final long serialVersionUID = 1L;
}
