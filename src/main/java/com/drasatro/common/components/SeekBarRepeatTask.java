/*
 * Runnable that passes the stored progress and finished flag to apply; a run that is not yet
 * finished marks itself finished and reposts itself on the seek bar's handler one second later.
 */
package com.drasatro.common.components;

/**
 * 让SeekBar不过分地响应回调信号的工具
 */
public abstract class SeekBarRepeatTask implements Runnable {
    private int progress;
    private final NumSeekBar seekBar;

    protected SeekBarRepeatTask(NumSeekBar seekBar) {
        this.seekBar = seekBar;
    }
    private boolean finished;

    abstract public void apply(int progress, boolean finished);

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public void run() {
        // Drops any pending repost, so only the newest schedule remains.
        seekBar.getHandler().removeCallbacks( this);
        apply(progress, finished);
        if( ! finished) {
            setFinished(true);
            seekBar.getHandler().postDelayed(this, 1000);
        }
    }
}
