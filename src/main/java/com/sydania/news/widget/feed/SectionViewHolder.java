/*
 * Shows a feed section header row. bind stores the section, writes its upper-cased title and picks
 * one of two styles. Breaking sections get a darkened background with white text and no arrow;
 * other sections get a white background, a highlight text color and a visible arrow. A click opens
 * the section through the deep-link router when it has a route, and otherwise starts
 * SectionActivity for it.
 */
package com.sydania.news.widget.feed;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sydania.news.R;
import com.sydania.news.activity.SectionActivity;
import com.sydania.news.model.config.Section;
import com.sydania.news.route.DeepLinkRouter;
import com.sydania.news.util.ArticleUtils;
import com.sydania.news.util.ColorUtils;
import com.sydania.news.widget.CustomTextView;
import org.apache.commons.lang3.StringUtils;

public final class SectionViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    private final RelativeLayout rootLayout;
    public final CustomTextView categoryName;
    public ImageView arrowImage;
    private Section section;

    public SectionViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);

        rootLayout = itemView.findViewById(R.id.frn_layout_root);
        categoryName = itemView.findViewById(R.id.frn_text_category_name);
        arrowImage = itemView.findViewById(R.id.frn_image_arrow);
    }

    public void styleWithBackground(Integer backgroundColor) {
        // backgroundColor is unboxed here, so it must be non-null; bind always passes a computed
        // color.
        rootLayout.setBackgroundColor(backgroundColor);
        categoryName.setTextColor(Color.WHITE);
        arrowImage.setVisibility(View.GONE);
    }

    public void styleWithTextColor(Integer textColor) {
        rootLayout.setBackgroundColor(Color.WHITE);
        // A null highlight color falls back to ArticleUtils.primaryColor.
        categoryName.setTextColor(textColor == null ? ArticleUtils.primaryColor : textColor);
        arrowImage.setVisibility(View.VISIBLE);
    }

    public void bind(Section section) {
        this.section = section;

        // StringUtils.upperCase returns null for a null title instead of throwing.
        String title = StringUtils.upperCase(section.title);
        categoryName.setText(title);

        if(section.isBreaking()) {
            int background;
            // The section's own background wins, else the shared tamarillo color; either one is
            // then passed through ColorUtils.darken with 0.8f.
            if (section.backgroundColorValue != null) {
                background = section.backgroundColorValue;
            } else {
                background = ArticleUtils.tamarilloColor;
            }
            styleWithBackground(ColorUtils.darken(background, 0.8f));
        } else {
            styleWithTextColor(section.highlightColorValue);
        }
    }

    @Override
    public void onClick(View v) {
        // A null section (no bind yet) skips the router and reaches the else branch with section
        // still null.
        if(section != null && section.hasRoute()) {
            DeepLinkRouter.INSTANCE.openRoute(v.getContext(), section.route, section);
        } else {
            // The cast requires the row to live inside an Activity context.
            Activity context = (Activity)v.getContext();
            context.startActivity(SectionActivity.createIntentForSection(context, section));
        }
    }
}
