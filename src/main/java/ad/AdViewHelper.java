package ad;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drasatro.common.utils.img.ImageLoader;
import com.drasatro.lottery.bean.AdInfo;
import com.drasatro.plw.R;
import com.drasatro.plw.act.ActWebView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ad row of the history lists: reads the ad of an "advertise/v1/query/other" reply, binds it
 * into the row view (layout ad_item_margintop: image img_ad, title tv_ad_title) and opens its click
 * URL. Only image ads ("biz" entries) can be shown; an entry without an image yields no ad.
 */
public class AdViewHelper {

    /**
     * ret is the parsed "ret" object of the reply (state and result). The ad is result.data[0], or
     * result itself when it has no data array. Returns null when there is no image ad; otherwise
     * the adapter is told its row count changed and onReady is posted to run once the view is
     * attached.
     */
    public static AdInfo parseAd(Activity activity, JSONObject ret, View adView, BaseAdapter adapter, Runnable onReady) {
        if (ret == null) {
            return null;
        }
        JSONObject result = ret.optJSONObject("result");
        JSONObject adJson = result;
        if (result != null) {
            JSONArray data = result.optJSONArray("data");
            if (data != null) {
                adJson = data.length() > 0 ? data.optJSONObject(0) : null;
            }
        }
        if (adJson == null || (adJson.isNull("biz") && adJson.isNull("ad"))) {
            return null;
        }
        AdInfo ad = new AdInfo();
        ad.parseJson(adJson);
        if (TextUtils.isEmpty(ad.imgUrl)) {
            return null;
        }
        ad.view = adView;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (onReady != null) {
            if (adView != null) {
                adView.post(onReady);
            } else if (activity != null) {
                activity.runOnUiThread(onReady);
            }
        }
        return ad;
    }

    /**
     * Binds the ad into adView and returns it. Without an ad or a view, an empty hidden view is
     * returned, so a list row is never null.
     */
    public static View createAdView(final Activity activity, View adView, final AdInfo ad, ImageLoader imageLoader) {
        if (ad == null || adView == null) {
            View empty = new View(activity);
            empty.setVisibility(View.GONE);
            return empty;
        }
        ImageView image = (ImageView) adView.findViewById(R.id.img_ad);
        TextView title = (TextView) adView.findViewById(R.id.tv_ad_title);
        if (title != null) {
            title.setText(ad.title);
            title.setVisibility(TextUtils.isEmpty(ad.title) ? View.GONE : View.VISIBLE);
        }
        if (image != null && imageLoader != null) {
            imageLoader.display(ad.imgUrl, image,
                    imageLoader.new DisplayOptions(R.drawable.bg_ad_placeholder, -1, -1, ad.imgEtag));
        }
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(ad.clickUrl)) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(activity, ActWebView.class);
                intent.putExtra("url", ad.clickUrl);
                intent.putExtra("title", ad.title);
                activity.startActivity(intent);
            }
        });
        ad.shown = true;
        return adView;
    }

    /**
     * Binds the ad again and refreshes the list that shows it.
     */
    public static void refreshAdView(Activity activity, View adView, AdInfo ad, ImageLoader imageLoader, ListView listView) {
        createAdView(activity, adView, ad, imageLoader);
        if (listView == null) {
            return;
        }
        ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }
}
