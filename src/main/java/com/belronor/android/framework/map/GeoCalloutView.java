/*
 * Map callout that shows loaded content for a list of geo items, using the first item's data type
 * to get a DataLoader and a GeoCalloutFactory. On window attach it starts an
 * AsyncTaskRegistry.LoadTask or reattaches to one. The TaskCallback hooks show a loading view, run
 * the loader through TaskRunner and keep the result in loadedData. The factory then builds the
 * content view, which is swapped into contentContainer. Dismissal, the close button and the back
 * key all go through the GeoCalloutListener; once clearListener drops it, those paths do nothing.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.overlay.GeoCalloutListener;
import com.belronor.android.framework.map.overlay.geodata.GeoCalloutContentView;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.DebugLog;
import com.belronor.android.framework.map.settings.MapSettings;
import com.belronor.android.framework.utils.AsyncTaskRegistry;
import com.belronor.android.framework.utils.TaskRunner;

import java.util.List;

/**
 * Callout view window for geo objects.
 */
public class GeoCalloutView extends FrameLayout implements View.OnClickListener, Dismissable, AsyncTaskRegistry.TaskCallback {

    private static final String logTag = "q";
    private final TaskRunner.TaskExecutor taskRunner = TaskRunner.getInstance();
    /**
     * Must hold at least one item, since the constructor and getAssociatedAsyncTaskKey read
     * element 0.
     */
    private final List<GeoOverlayItem> items;

    private final MapSettings settings;
    private final GeoCalloutFactory contentFactory;
    private final DataLoader dataLoader;
    private final Bundle extras;
    private final ViewGroup contentContainer;

    private View closeButton;
    private View loadingView;

    private GeoCalloutListener listener;
    /**
     * Written by the background LoadDataTask and by onDataLoaded; read by onLoadSuccess when
     * building content and returned by getLoadedData.
     */
    private Object loadedData;

    /**
     * Constructor.
     *
     * @param context         {@link Context}
     * @param settings        application settings
     * @param dismissListener {@link GeoCalloutListener} object that will be called on
     *                        callout dismiss.
     * @param geoItems        {@link List} of {@link GeoOverlayItem} objects
     *                        for that callout should be created.
     * @param extras          {@link Bundle} with extra parameters passed to the
     *                        callout content.
     */
    GeoCalloutView(Context context, MapSettings settings,
                   GeoCalloutListener dismissListener, List<GeoOverlayItem> geoItems, Bundle extras) {
        super(context);
        this.settings = settings;
        this.listener = dismissListener;
        this.items = geoItems;
        this.extras = extras;

        // get data type of first geo object
        GeoDataType dataType = items.get(0).getDefinition().getDataType();
        // Loader and factory come from the first item's type only, so every item in the list is
        // handled by them.
        this.dataLoader = dataType.getDataLoader(settings);
        this.contentFactory = dataType.getContentFactory(settings);

        // inflate basic GEO callout layout
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // isCacheable selects the framed layout: a close button, a title from the data type, and a
        // content container seeded with a loading view at the minimum content height. In the other
        // branch there is no close button or loading view, so showLoading, hideLoading and the
        // close click do nothing.
        if (contentFactory.isCacheable()) {
            View callout = layoutInflater.inflate(R.layout.map_geo_callout_view, this);
            closeButton = callout.findViewById(R.id.geo_callout_close_btn);
            closeButton.setOnClickListener(this);
            TextView titleView = (TextView) callout
                    .findViewById(R.id.geo_callout_title);
            titleView.setText(dataType.getTitle(context, items));

            this.contentContainer = (ViewGroup) findViewById(R.id.geo_callout_content_container);
            layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            loadingView = layoutInflater.inflate(R.layout.geo_callout_content_view_load_progress_layout, null);
            contentContainer.addView(loadingView, new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    context.getResources().getDimensionPixelSize(R.dimen.geo_callout_content_view_min_height)));
        } else {
            // inflate with a non-null root attaches the layout and returns that root, so
            // contentContainer here is this view itself and setCalloutContent will replace
            // everything the full-screen layout added.
            this.contentContainer = (ViewGroup) layoutInflater.inflate(R.layout.map_geo_callout_view_full_screen, this);
        }

        // A view must hold focus to receive key events, which onKeyDown needs for the back key.
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.requestFocus();
    }

    /**
     * Returns null for an empty container; a first child of any other type throws
     * IllegalStateException.
     */
    private static GeoCalloutContentView getCalloutContent(ViewGroup contentContainer) {
        GeoCalloutContentView result = null;
        if (contentContainer.getChildCount() > 0) {
            View contentView = contentContainer.getChildAt(0);
            if (contentView instanceof GeoCalloutContentView) {
                result = (GeoCalloutContentView) contentView;
            } else {
                throw new IllegalStateException(
                        "GEO callout content must hold instance of WSIMapGeoCalloutContentView view.");
            }
        }
        return result;
    }

    private static void setCalloutContent(ViewGroup contentContainer,
                                          GeoCalloutContentView contentView) {
        // Removing all children first also drops the loading view, leaving the new content as
        // child 0 for getCalloutContent.
        contentContainer.removeAllViews();
        contentContainer.addView(contentView);
    }

    private static void dismissSafely(Dismissable view) {
        if (view != null) {
            view.dismiss();
        }
    }

    private boolean hasDataLoader() {
        return null != dataLoader;
    }

    private void showLoading() {
        if (null != loadingView) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (null != loadingView) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void cancelDataLoad() {
        // The task is left running; only its immediate-delivery flag is switched off.
        AsyncTaskRegistry.LoadTask task = AsyncTaskRegistry.getTask(this);
        if (null != task) {
            task.setDeliverImmediately(false);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void dismiss() {
        if (listener != null) {
            listener.hideGeoCallout(true);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onDataLoaded(Object result) {
        loadedData = result;
    }

    /**
     * The loading view is removed first so it is not taken as content: while still loading, the
     * container becomes empty, getCalloutContent returns null and an empty Bundle comes back.
     */
    public Bundle saveState() {
        Bundle out = new Bundle();
        contentContainer.removeView(loadingView);
        GeoCalloutContentView content = getCalloutContent(contentContainer);
        if (null != content) {
            content.saveState(out);
        }
        return out;
    }

    /** {@inheritDoc} */
    @Override
    public void onPreLoad() {
        showLoading();
    }

    /** {@inheritDoc} */
    @Override
    public void loadData() throws Throwable {
        try {
            if (hasDataLoader()) {
                // LoadDataTask runs only when the data type supplies a loader; without one,
                // loadedData is left as it is.
                taskRunner.execute(new LoadDataTask(), 4, 200);
            }
        } catch (Throwable t) {
            DebugLog.error(logTag, "doInBackground :: failed to load data", t);
            throw t;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onLoadSuccess() {
        // On a null content view the callout dismisses itself rather than keep showing the loading
        // view.
        GeoCalloutContentView content = contentFactory.createCallout(
                contentContainer.getContext(), settings, items, loadedData, extras, listener);
        if (null == content) {
            dismissSafely(this);
        } else {
            hideLoading();
            setCalloutContent(contentContainer, content);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onLoadError() {
        dismissSafely(this);
    }

    void clearListener() {
        listener = null;
    }

    @Override
    public String getAssociatedAsyncTaskKey() {
        // Combines a fixed prefix with the first item's data type name, so all callouts whose
        // first item has the same type produce the same key.
        return "WSI_load_geo_callout_data_task" + items.get(0).getDefinition().getDataType().name();
    }

    public GeoDataType getDataType() {
        // An empty list yields GeoDataType.UNKNOWN instead of reading element 0.
        return items.size() == 0 ? GeoDataType.UNKNOWN : items.get(0).getDefinition().getDataType();
    }

    @Override
    public Object getLoadedData() {
        return loadedData;
    }

    /** {@inheritDoc} */
    @Override
    protected void onAttachedToWindow() {
        DebugLog.debug(logTag, "onAttachedToWindow :: GEO callout attached");
        super.onAttachedToWindow();

        AsyncTaskRegistry.LoadTask loadTask = AsyncTaskRegistry.getTask(this);
        // A new load starts when there are no extras or no task is found for this view, and any
        // task that was found is cancelled first. With extras and an existing task, this view is
        // only attached via attachCallback and no new load starts.
        if ((null == extras) || (null == loadTask)) {
            if (null != loadTask) {
                loadTask.cancel(true);
            }
            loadTask = new AsyncTaskRegistry.LoadTask(this);
            loadTask.execute();
            AsyncTaskRegistry.putTask(this, loadTask);
        } else {
            loadTask.attachCallback(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(closeButton)) {
            if (null != listener) {
                listener.hideGeoCallout(true);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onDetachedFromWindow() {
        DebugLog.debug(logTag, "onDetachedFromWindow :: GEO callout detached");

        cancelDataLoad();

        super.onDetachedFromWindow();
    }

    /** {@inheritDoc} */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a listener is set, the back key is always consumed, but the callout hides only
        // when the factory is retryable; with no listener the event goes to the parent.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (listener != null) {
                if (contentFactory.isRetryable()) {
                    listener.hideGeoCallout(true);
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private class LoadDataTask implements TaskRunner.TaskCallback {

        @Override
        public void runInBackground() throws Throwable {
            // Overwrites loadedData with the loader's result for the whole item list.
            loadedData = dataLoader.loadData(settings, items);
        }

        /**
         * Failures are passed on to the caller of loadData.
         */
        @Override
        public void onTaskFailed(Throwable reason) throws Throwable {
            throw reason;
        }
    }

}
