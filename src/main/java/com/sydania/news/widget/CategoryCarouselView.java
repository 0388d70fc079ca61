/*
 * Shows a section's subsections as a horizontal strip of image tiles, with a divider drawn after
 * each tile. setSections builds the adapter and sizes the tiles from the screen width and the
 * subsection count, then installs the horizontal layout manager and the divider. The adapter reads
 * itemWidth and itemHeight when it creates each tile, so they are set before the first tiles are
 * laid out. Tapping a tile follows the subsection's route or opens a web page, an external link or
 * a section screen, and the section screen also gets the parent's title.
 */
package com.sydania.news.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydania.news.R;
import com.sydania.news.activity.LinkActivity;
import com.sydania.news.activity.SectionActivity;
import com.sydania.news.activity.WebActivity;
import com.sydania.news.route.DeepLinkRouter;
import com.sydania.news.util.ColorUtils;
import com.sydania.news.util.DisplayUtils;
import com.sydania.news.model.config.Section;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class CategoryCarouselView extends RecyclerView {
    private Context context;
    private int itemWidth;
    private int itemHeight;
    /**
     * Title of the parent section from the last setSections call. It is handed to SectionActivity
     * when a tapped tile has neither a route nor a browser target.
     */
    private String sectionTitle;

    public CategoryCarouselView(Context context) {
        this(context, null);
    }

    public CategoryCarouselView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryCarouselView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setSections(Section section) {
        sectionTitle = section.title;
        List<Section> sections = section.subsections;
        // The adapter gets its own copy of the list, so later changes to the parent's subsections
        // list do not reach it.
        CategoryAdapter adapter = new CategoryAdapter(getContext(), new ArrayList<>(sections));
        setAdapter(adapter);

        // Fewer than three tiles share the full screen width in a 5:3 shape. Three or more tiles
        // each take two fifths of the width at 4:3, so part of the row is off screen. On a
        // 1080-pixel screen, two tiles are 540 by 324 and four tiles are 432 by 324.
        int count = sections.size();
        if (count < 3) {
            itemWidth = DisplayUtils.getScreenWidth() / count;
            itemHeight = itemWidth * 3 / 5;
        } else {
            itemWidth = DisplayUtils.getScreenWidth() * 2 / 5;
            itemHeight = itemWidth * 3 / 4;
        }

        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        addItemDecoration(new DividerDecoration(context));
    }

    /**
     * Draws the divider drawable as a full-height strip just past each visible child's right
     * margin, on top of the children.
     */
    public static class DividerDecoration extends ItemDecoration {
        /**
         * The field is static, so every instance draws with the drawable loaded by the most
         * recently constructed one.
         */
        private static Drawable divider;

        public DividerDecoration(Context context) {
            divider = ContextCompat.getDrawable(context, R.drawable.frn_divider);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, State state) {
            super.onDrawOver(c, parent, state);

            // The strip spans the parent's height inside its vertical padding, and its width is
            // the drawable's intrinsic width.
            int top = parent.getPaddingTop();
            int bottom = parent.getHeight() - parent.getPaddingBottom();
            int childCount = parent.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                LayoutParams params = (LayoutParams) child.getLayoutParams();
                int left = child.getRight() + params.rightMargin;
                int right = left + divider.getIntrinsicWidth();

                divider.setBounds(left, top, right, bottom);

                divider.draw(c);
            }
        }
    }

    private class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {
        private final Context context;
        private final LayoutInflater inflater;
        private final Picasso picasso;
        private final List<Section> sections;

        public CategoryAdapter(Context context, List<Section> sections) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            picasso = Picasso.with(this.context);
            this.sections = sections;
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each new tile is forced to the size setSections computed, which overrides whatever
            // size the layout file declares.
            final View view = inflater.inflate(R.layout.frn_list_item_category_carousel, parent, false);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = itemWidth;
            lp.height = itemHeight;
            view.setLayoutParams(lp);
            return new CategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            Section section = sections.get(position);
            String imageUrl = section.backgroundImageUrl;
            // With no image URL the image is cleared and the primary colour is set as background.
            // This keeps a recycled tile from showing the picture of the section it held before.
            if (!StringUtils.isEmpty((CharSequence) imageUrl)) {
                picasso.load(imageUrl).noPlaceholder().into(holder.imageView);
            } else {
                holder.imageView.setImageResource(0);
                ColorUtils.setBackgroundToPrimaryColor(holder.imageView);
            }
            holder.titleView.setText(StringUtils.upperCase(section.title));
            // The section is stored so the click handler knows which subsection this recycled
            // holder currently shows.
            holder.setSection(section);
        }

        @Override
        public int getItemCount() {
            return sections.size();
        }
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imageView;
        public CustomTextView titleView;

        public Section section;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            imageView = (ImageView) itemView.findViewById(R.id.frn_image_background);
            titleView = (CustomTextView) itemView.findViewById(R.id.frn_text_title);
        }

        public void setSection(Section section) {
            this.section = section;
        }

        @Override
        public void onClick(View v) {
            // A route takes priority over targetDisplay. The display value is matched without
            // regard to case, and any other value opens a section screen.
            if (section.hasRoute()) {
                DeepLinkRouter.INSTANCE.openRoute(v.getContext(), section.route, section);
            } else {
                // The view's context is cast to Activity, so the carousel must sit inside an
                // Activity's view hierarchy.
                Activity context = (Activity) v.getContext();
                Section section = this.section;
                if (StringUtils.equalsIgnoreCase(section.targetDisplay, "internalBrowser")) {
                    // A title of exactly "default" becomes an empty page title. The in-app browser
                    // receives the negation of shouldShowAds() as its last argument.
                    String pageTitle = section.title.equals("default") ? "" : section.title;
                    context.startActivity(WebActivity.createIntent(context, pageTitle, section.getFirstFeed().feedUrl, !section.shouldShowAds()));
                } else if (StringUtils.equalsIgnoreCase(section.targetDisplay, "externalBrowser")) {
                    context.startActivity(LinkActivity.createIntent(context, section.title, section.getFirstFeed().feedUrl));
                } else {
                    context.startActivity(SectionActivity.createIntent(context, section, sectionTitle));
                }
            }
        }
    }
}
