/*
 * Stores the issue choice under the "jb_issue" key, reads 1 when nothing is saved, and commits
 * each write.
 */
package com.drasatro.plw.component.ui.num;

import android.content.Context;

import prefs.SharedPrefs;

public class IssuePrefs {
    public static int getJbIssue(Context context) {
        return SharedPrefs.create(context).getInt("jb_issue", 1);
    }

    public static void setJbIssue(Context context, int jbIssue) {
        SharedPrefs.create(context).putInt("jb_issue", jbIssue).commit();
    }
}
