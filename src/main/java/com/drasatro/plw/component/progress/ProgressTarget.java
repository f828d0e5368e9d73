package com.drasatro.plw.component.progress;

/**
 * Set max before progress: setMax alone triggers no redraw in either view.
 */
public interface ProgressTarget {

    /**
     * 进度设置
     * @param progress
     */
    public void setProgress(int progress);

    /**
     * 总进度
     * @param max
     */
    public void setMax(int max);
}
