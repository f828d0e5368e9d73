package com.drasatro.plw.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.drasatro.lottery.bean.OSSImageAttrBean;
import com.drasatro.plw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/**
 * The cloud-rule, smart-rule and strip-chart screens open from intents like the ones their
 * callers send (the backend is not reachable here: they survive the failed requests).
 */
@RunWith(RobolectricTestRunner.class)
public class YunguiScreensTest {

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T act = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return act;
    }

    private static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void stripStatisticsImageAndCombinationScreensOpen() {
        ArrayList<OSSImageAttrBean> urls = new ArrayList<>();
        urls.add(new OSSImageAttrBean("http://127.0.0.1:9/tj.png", "e2"));
        Intent image = intent(ActCTTJImage.class); // as ActChangtiaoTJItemHistory sends it
        image.putExtra("urls", urls);
        image.putExtra("title", "和值");
        image.putExtra("backdesc", "和值 跨度");
        assertEquals("和值", text(open(ActCTTJImage.class, image), R.id.tv_title));

        ActWodeZuhe zuhe = open(ActWodeZuhe.class, intent(ActWodeZuhe.class)); // ActChangtiao, ActChangtiaoTJ
        assertNotNull(zuhe.findViewById(R.id.recyclerView));
    }
}
