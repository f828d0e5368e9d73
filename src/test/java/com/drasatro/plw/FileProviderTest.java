/*
 * Checks under Robolectric that a file in the app's external cache directory gets a content URI
 * from FileProvider, under the authority the share screens use: the package name followed by
 * ".fileprovider".
 */
package com.drasatro.plw;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;
import androidx.core.content.FileProvider;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The share screens hand files out through the manifest's FileProvider (authority package + ".fileprovider"). */
@RunWith(RobolectricTestRunner.class)
public class FileProviderTest {
    @Test
    public void sharedImageGetsAContentUriFromTheManifestProvider() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File image = new File(context.getExternalCacheDir(), "share.png");
        image.createNewFile();
        // The authority is built from the runtime package name, so it must match the provider
        // authority declared in the manifest.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", image);
        assertEquals("content", uri.getScheme());
        // The expected authority is spelled out in full, so a change of package name or provider
        // suffix fails here.
        assertEquals("com.drasatro.plw.fileprovider", uri.getAuthority());
    }
}
