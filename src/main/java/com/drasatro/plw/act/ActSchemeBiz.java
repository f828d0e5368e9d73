/*
 * Receives the incoming intent's data URI and passes it to DeepLinkRouter.handleDeepLink; when the
 * router reports it unhandled, the activity finishes at once.
 */
package com.drasatro.plw.act;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.drasatro.plw.biz.DeepLinkRouter;

/** scheme 跳转中转页 */
public class ActSchemeBiz extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Uri uri = intent.getData();

		boolean handled = DeepLinkRouter.handleDeepLink(this, uri, true);
		if (!handled) {
			finish();
		}
	}
}
