/*
 * Runnable that calls the subclass's execute each time it runs.
 */
package com.drasatro.common.components;

import android.view.View;

abstract public class ViewActionTask implements Runnable {
    protected ViewActionTask(View view) {}
	abstract public void execute();
	public void run() {
		execute();
	}
}
