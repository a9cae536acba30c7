/*
 * Shows one rounded banner image per page and handles taps on it. A tap reads the BannerListInfo
 * stored as the image's tag and logs an "advert:activate" event. It then opens the banner link
 * through WebIntent, reports the click to the server through BookData, and finally passes the view
 * to the listener given to set. The adapter must call set before the view is built; otherwise the
 * page shows the bare layout with no image and no click handling.
 */
package com.pelnoren.audiobook.controller.adapter.banner;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.OnBaseClickListener;
import com.pelnoren.audiobook.app.image.LoadImageUtils;
import com.pelnoren.audiobook.app.image.core.DisplayImageOptions;
import com.pelnoren.audiobook.app.image.core.ImageLoader;
import com.pelnoren.audiobook.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.audiobook.app.utils.DipPxConversion;
import com.pelnoren.audiobook.model.BannerListInfo;
import com.pelnoren.audiobook.model.BookData;
import com.pelnoren.audiobook.model.EventSubmit;
import com.pelnoren.audiobook.widget.WebIntent;
import com.pelnoren.audiobook.widget.banner.BannerFragment;

import org.json.JSONException;
import org.json.JSONObject;

import party.analytics.android.sdk.annotation.AutoTrackFragment;

@AutoTrackFragment(ignoreView = true, ignoreLeave = true)
public class UserBannerFragment extends BannerFragment {

    /**
     * These options apply to this page's single image load; the corner radius is 10 dp converted
     * to pixels.
     */
    private final DisplayImageOptions mOptions = LoadImageUtils.getBuilder(R.color.yc_15b)
            .displayer(new RoundedBitmapDisplayer(DipPxConversion.dip2px(10))).setDuplicateLoadUriToDisplay(false).build();

    private BannerListInfo bannerListInfo;
    private OnBaseClickListener mOnBaseClickListener;
    private String mSource;

    /**
     * Leaves the source, data and listener null, so until set is called the view is built without
     * an image.
     */
    public UserBannerFragment() {
    }
    
    public UserBannerFragment(String source) {
        mSource = source;
    }

    /**
     * Must run before onCreateViewCustom, because the view reads bannerListInfo only while it is
     * being built.
     */
    public void set(BannerListInfo bannerListInfo, OnBaseClickListener onBaseClickListener) {
        this.bannerListInfo = bannerListInfo;
        mOnBaseClickListener = onBaseClickListener;
    }

    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // The banner data comes from the tag set in onCreateViewCustom, so a view without a
            // BannerListInfo tag is ignored entirely.
            Object obj = v.getTag();
            if (obj instanceof BannerListInfo) {
                BannerListInfo bannerListInfo = (BannerListInfo) obj;
                FragmentActivity activity = getActivity();
                // When the fragment is detached, the event, the link and the server report are
                // skipped, but the outer listener below is still notified.
                if (activity != null) {
                    eventBanner(bannerListInfo.getId());
                    Boolean send = new WebIntent.Builder(activity).setData(bannerListInfo.getLink()).isBanner(true).build().show();
                    if (send != null) {
                        if (send) {

                        } else {

                        }
                    }
                    clickBanner(activity, bannerListInfo.getId());
                }
                if (mOnBaseClickListener != null){
                    mOnBaseClickListener.onClick(v);
                }
            }
        }
    };

    @Override
    public View onCreateViewCustom(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.room_more_dialog_banner_item_layout, container, false);
        if (bannerListInfo != null) {
            ImageView imageView = contentView.findViewById(R.id.roomMoreDialog_ll_imageView);
            ImageLoader.getInstance().displayImage(bannerListInfo.getImage(), imageView, mOptions);
            if(onBaseClickListener != null){
                imageView.setOnClickListener(onBaseClickListener);
            }
            // The click handler reads this tag back to find which banner was tapped.
            imageView.setTag(bannerListInfo);
        }
        return contentView;
    }

    public void clickBanner(Activity activity, int id) {
        // The server result is not used, because both callbacks are empty; a failed report has no
        // effect on the page.
        new BookData().clickBanner(activity, id, new BookData.IBannerClickListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailed(int code, String desc) {

            }
        });
    }

    public void eventBanner(int bannerId) {
        // The payload holds the page location given by the adapter, the fixed type "banner" and
        // the banner id. If put throws, the stack trace is printed and the event is still
        // submitted with whatever fields were added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageLocation", mSource);
            jsonObject.put("advertType", "banner");
            jsonObject.put("id", bannerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventSubmit.init().eventAdd("advert:activate", jsonObject);
    }
}
