/*
 * Shows one colour swatch per ReadTheme enum constant, in declaration order, and reports the
 * tapped theme to an item-click listener. Each holder stores its theme as a view tag at bind time,
 * and one shared click listener reads that tag back, so a click needs no position lookup. The
 * theme passed to setCurrentTheme gets a visible highlight frame, and every other swatch hides it.
 * Swatch sizes and corner radii switch between a wide rounded form for the English build and a
 * square form otherwise, decided when each holder is created.
 */
package com.pelnoren.audiobook.controller.adapter.read;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.OnBaseClickListener;
import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.app.utils.DipPxConversion;
import com.pelnoren.audiobook.controller.activity.read.ReadTheme;
import com.pelnoren.audiobook.controller.adapter.OnItemClickListener;

public class ReadThemeAdapter extends RecyclerView.Adapter<ReadThemeAdapter.Holder>  {

    private final LayoutInflater inflater;
    private final OnItemClickListener<ReadTheme>  listener;
    /**
     * Null until setCurrentTheme is called, and while null no swatch is highlighted.
     */
    private ReadTheme currentTheme;

    public ReadThemeAdapter(Context context, OnItemClickListener<ReadTheme>  listener) {
        inflater = LayoutInflater.from(context);
        this.listener= listener;
    }

    /**
     * Rebinds every row because both the old and the new selection need their highlight toggled.
     */
    public void setCurrentTheme(ReadTheme currentTheme) {
        this.currentTheme = currentTheme;
        notifyDataSetChanged();
    }

    /**
     * Shared by all holders. It ignores a view whose tag is not a ReadTheme, such as one tapped
     * before its first bind, and does nothing when no listener was given.
     */
    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            Object obj = v.getTag(R.id.tag_0);
            if(obj instanceof ReadTheme  && listener != null) {
                listener.onItemClick((ReadTheme) obj);
            }
        }
    };

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.read_theme_item_layout, parent, false), clickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The adapter position is used directly as the enum ordinal. This stays in range because
        // getItemCount returns the number of constants.
        ReadTheme theme = ReadTheme.values()[position];
        holder.bindData(theme, currentTheme);
    }


    @Override
    public int getItemCount() {
        return ReadTheme.values().length;
    }

    static class Holder extends RecyclerView.ViewHolder {

        private final View bgView;
        private final View colorView;

        Holder(@NonNull View itemView, OnBaseClickListener listener) {
            super(itemView);
            bgView = itemView.findViewById(R.id.item);
            colorView= itemView.findViewById(R.id.color_view);
            itemView.setOnClickListener(listener);

            // 根据语言适配UI
            View rootView = itemView.findViewById(R.id.root_view);
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            // The English build lets each item wrap its wider swatch; other builds stretch the
            // item across the width its parent offers.
            layoutParams.width = AppConfig.isEnglishVersion() ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
            rootView.setLayoutParams(layoutParams);

            // In both modes the highlight frame is 2dp larger than the colour view in each
            // dimension: 66x26 against 64x24 for English, 34x34 against 32x32 otherwise.
            bgView.getLayoutParams().width = AppConfig.isEnglishVersion() ? DipPxConversion.dip2px(66) : DipPxConversion.dip2px(34);
            bgView.getLayoutParams().height = AppConfig.isEnglishVersion() ? DipPxConversion.dip2px(26) : DipPxConversion.dip2px(34);
            // The width and height were changed on the existing params object, so setting it again
            // is what makes the view apply the new size.
            bgView.setLayoutParams(bgView.getLayoutParams());

            colorView.getLayoutParams().width = AppConfig.isEnglishVersion() ? DipPxConversion.dip2px(64) : DipPxConversion.dip2px(32);
            colorView.getLayoutParams().height = AppConfig.isEnglishVersion() ? DipPxConversion.dip2px(24) : DipPxConversion.dip2px(32);
            colorView.setLayoutParams(colorView.getLayoutParams());
        }

        void bindData(ReadTheme theme, ReadTheme currentTheme) {
            itemView.setTag(R.id.tag_0, theme);
            // A new drawable is built on every bind, so each swatch gets its own paint colour.
            ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(outerRadii, null, null));
            shapeDrawable.getPaint().setColor(ContextCompat.getColor(colorView.getContext(), theme.bgColor));
            shapeDrawable.getPaint().setAntiAlias(true);
            colorView.setBackground(shapeDrawable);
            // Enum constants are singletons, so an identity comparison is enough to find the
            // selected theme.
            if(currentTheme == theme) {
                bgView.setVisibility(View.VISIBLE);
            } else {
                bgView.setVisibility(View.GONE);
            }
        }


        /**
         * Eight equal values give one x/y pair for each of the four corners: 12dp for English,
         * 15dp otherwise. As an instance field initializer, the array is filled before the
         * constructor body runs, so it is ready by the first bindData.
         */
        float[] outerRadii = new float[] {DipPxConversion.dip2px(AppConfig.isEnglishVersion() ? 12 : 15), DipPxConversion.dip2px(AppConfig.isEnglishVersion() ? 12 : 15),
                DipPxConversion.dip2px(AppConfig.isEnglishVersion() ? 12 : 15), DipPxConversion.dip2px(AppConfig.isEnglishVersion() ? 12 : 15),
                DipPxConversion.dip2px(AppConfig.isEnglishVersion() ? 12 : 15), DipPxConversion.dip2px(AppConfig.isEnglishVersion() ? 12 : 15),
                DipPxConversion.dip2px(AppConfig.isEnglishVersion() ? 12 : 15), DipPxConversion.dip2px(AppConfig.isEnglishVersion() ? 12 : 15)};

    }
}
