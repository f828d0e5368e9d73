package com.drasatro.plw.component.ui.mingrenbang;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasatro.plw.R;
import com.drasatro.plw.component.CustomCircleImageView;
import com.drasatro.plw.component.FormatUtils;
import com.drasatro.plw.component.ShareHelper;

/**
 * Share card of a master's personal track record, laid over the detail screen: the user's head
 * image, name and VIP mark, the trend chart and the stats panel (both handed in as bitmaps), and the
 * invitation QR code with the site domain. Its two buttons share the card as one picture to a WeChat
 * chat or the timeline; a tap on the dimmed area around the card closes it.
 */
public class GeRenZhanJiSharedView extends FrameLayout {

    private View cardLayout;
    private CustomCircleImageView headImage;
    private TextView nameText;
    private View vipTag;
    private ImageView topImage;
    private ImageView bottomImage;
    private ImageView qrImage;
    private TextView domainText;

    public GeRenZhanJiSharedView(Context context) {
        this(context, null);
    }

    public GeRenZhanJiSharedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GeRenZhanJiSharedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.widget_gerenzhanji_shared, this, true);
        cardLayout = findViewById(R.id.layout_card);
        headImage = findViewById(R.id.iv_head);
        nameText = findViewById(R.id.tv_name);
        vipTag = findViewById(R.id.iv_vip);
        topImage = findViewById(R.id.iv_top);
        bottomImage = findViewById(R.id.iv_bottom);
        qrImage = findViewById(R.id.iv_qr);
        domainText = findViewById(R.id.tv_domain);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });
        // Taps on the card itself must not close it.
        cardLayout.setClickable(true);
        findViewById(R.id.tv_share_wx).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                share(ShareHelper.ShareChannel.CHANNEL_WX);
            }
        });
        findViewById(R.id.tv_share_circle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                share(ShareHelper.ShareChannel.CHANNEL_CIRCLE);
            }
        });
    }

    /**
     * Fills the card. A null QR code (the code request failed) hides the QR part.
     */
    public void bindData(Bitmap qrBitmap, String domain, Bitmap topBitmap, Bitmap bottomBitmap,
                         String userName, String imgUrl, boolean isVip) {
        nameText.setText(userName);
        headImage.loadImage(imgUrl, R.drawable.default_head);
        vipTag.setVisibility(isVip ? VISIBLE : GONE);
        topImage.setImageBitmap(topBitmap);
        bottomImage.setImageBitmap(bottomBitmap);
        if (qrBitmap != null) {
            qrImage.setVisibility(VISIBLE);
            qrImage.setImageBitmap(qrBitmap);
        } else {
            qrImage.setVisibility(GONE);
        }
        domainText.setText(domain);
    }

    /** The card as one picture, drawn on white. */
    Bitmap captureCard() {
        if (cardLayout.getWidth() == 0 || cardLayout.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(cardLayout.getWidth(), cardLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        cardLayout.draw(canvas);
        return bitmap;
    }

    private void share(ShareHelper.ShareChannel channel) {
        Activity activity = FormatUtils.getActivity(getContext());
        Bitmap bitmap = captureCard();
        if (activity == null || bitmap == null) {
            return;
        }
        new ShareHelper(activity).shareImage(activity, bitmap, channel, null);
    }
}
