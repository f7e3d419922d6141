/*
 * Shows an exhibition map image with clickable booths and a sliding panel that lists what belongs
 * to the selected booth. onViewCreated uses a locally cached copy of the map, or downloads it
 * through OkHttp into a file while publishing percent progress through mProgress. When the path
 * arrives, onImageReady gives it to the map view, registers this fragment as booth listener and
 * derives a background color with Picasso and Palette. Booth clicks fill the panel through
 * getLinks and move it to the anchor point, and the panel listener re-centers the map on the
 * selected booth; focused mode, set when both a focused booth and item are passed, pins that booth
 * and lists only that item.
 */
package com.brivivel.android.app.fragments.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.graphics.Palette;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brivivel.android.app.adapters.BoothContentAdapter;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.fragments.schedule.SessionFragmentBuilder;
import com.brivivel.android.app.model.features.items.Booth;
import com.brivivel.android.app.model.features.items.Exhibitor;
import com.brivivel.android.app.model.features.items.InteractiveMap;
import com.brivivel.android.app.model.features.items.Session;
import com.brivivel.android.app.model.features.items.Speaker;
import com.brivivel.android.app.model.features.items.Sponsor;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.brivivel.android.app.widget.InteractiveMapView;
import com.brivivel.android.app.widget.ProgressLayout;
import com.brivivel.confz9c0r4.R;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView.DefaultOnImageEventListener;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.SimplePanelSlideListener;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.internal.Util;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import butterknife.Bind;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.Subscriptions;

import timber.log.Timber;

@FragmentWithArgs
public class InteractiveMapFragment extends BaseAppFragment
        implements AppStageInjectable, InteractiveMapView.BoothSelectionListener {

    /**
     * Anchor points are fractions of the sliding layout's height; 1.0 in focused mode makes the
     * anchored position coincide with full expansion.
     */
    private final static float ANCHOR_POINT = 0.6f;
    private final static float ANCHOR_POINT_FOCUSED = 1.0f;
    /**
     * Lower bound of the parallax offset as a fraction of the layout height, used when (1 -
     * anchor) gives less, as it does in focused mode.
     */
    private static final float MIN_PARALLAX_FACTOR = 0.02f;

    /**
     * Bundle keys written in onSaveInstanceState and read back both in onViewCreated and in the
     * image-ready callback.
     */
    private static final String SELECTED_BOOTH_KEY = "SELECTED_BOOTH_KEY";
    private static final String SELECTED_BOOTH_CONTENT_KEY = "SELECTED_BOOTH_CONTENT_KEY";

    @Bind(R.id.interactive_map_view)
    InteractiveMapView mMapView;

    @Bind(R.id.slidingup_layout)
    SlidingUpPanelLayout mSlidingUpLayout;

    @Bind(R.id.scroll_panel)
    ListView mBoothContentContainer;

    @Bind(R.id.booth_name)
    TextView mBoothName;

    @Bind(R.id.booth_number)
    TextView mBoothNumber;

    @Bind(R.id.slidingup_panel)
    ViewGroup mSlidingCard;

    @Bind(R.id.progress_layout)
    ProgressLayout mProgressLayout;

    /**
     * Required argument; mFocusedBooth and mFocusedItem are optional and only together switch on
     * focused mode.
     */
    @Arg
    InteractiveMap mInteractiveMap;

    @Arg(required = false)
    Booth mFocusedBooth;

    @Arg(required = false)
    Parcelable mFocusedItem;

    @Inject
    OkHttpClient mHttpClient;

    /**
     * Chosen once per view creation from isInFocusedMode and used for both the panel anchor and
     * the parallax offset.
     */
    private float mAnchorPoint;
    private BoothContentAdapter mBoothAdapter;

    /**
     * Booth whose content the panel shows; null after a cancelled selection, in which case nothing
     * is saved on recreation.
     */
    Booth mSelectedBooth;

    /**
     * A BehaviorSubject keeps the last percent, so the progress subscriber created after the
     * download subscription still receives a value emitted before it subscribed.
     */
    BehaviorSubject<Integer> mProgress = BehaviorSubject.create();

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_interactive_map;
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAnchorPoint = isInFocusedMode() ? ANCHOR_POINT_FOCUSED : ANCHOR_POINT;

        mProgressLayout.switchState(ProgressLayout.State.PROGRESS);

        mMapView.setMinimumDpi(80);

        // The listener is set before any image is supplied, so onReady cannot be missed; centering
        // waits for it because the map can only be positioned once the image is ready.
        mMapView.setOnImageEventListener(new DefaultOnImageEventListener() {
            @Override
            public void onReady() {
                if (isInFocusedMode()) {
                    // Centering passes the card's top edge, so the booth is placed relative to the
                    // sliding panel.
                    mMapView.centerOnBooth(mFocusedBooth, mSlidingCard.getTop());
                } else {
                    if (savedInstanceState != null) {
                        // The restored booth may be null when nothing was selected at save time.
                        Booth selectedBooth = savedInstanceState.getParcelable(SELECTED_BOOTH_KEY);
                        mMapView.centerOnBooth(selectedBooth, mSlidingCard.getTop());
                    }
                }
            }

            @Override
            public void onImageLoadError(Exception e) {
                Timber.e(e, "Can not open map image.");
                mProgressLayout.switchState(ProgressLayout.State.ERROR,
                        getString(R.string.sorry_image_processing_error));
            }
        });

        String imageUrl = mInteractiveMap.getImageUrl();
        // Without a url there is nothing to load: the error state shows with no message and no
        // listeners, adapter or panel setup follow.
        if (TextUtils.isEmpty(imageUrl)) {
            mProgressLayout.switchState(ProgressLayout.State.ERROR);
        } else {
            // getExternalFilesDir returns null when external storage is unavailable, so internal
            // storage is the fallback; the cache lookup then depends on which directory was
            // chosen.
            File filesDir = getActivity().getExternalFilesDir(null);
            if (filesDir == null) filesDir = getActivity().getFilesDir();

            // the cached map file is named after the image url
            String imageName = ByteString.encodeUtf8(imageUrl).md5().hex();
            // An MD5 hex digest is always 32 hexadecimal characters, so any url yields a valid
            // file name.
            final File file = new File(filesDir, imageName);

            // Only a missing cache file combined with no network is fatal; a cached map opens
            // offline.
            if (!file.exists() && !Utils.isNetworkAvailable(getActivity())) {
                mProgressLayout.switchState(ProgressLayout.State.ERROR,
                        getString(R.string.no_internet_connection));
            } else {
                // A cached file short-circuits to its path; otherwise loadImageToDisc downloads
                // first, and since a failed download deletes its file, no partial file is mistaken
                // for a cached map on the next visit.
                Observable<String> imagePath = file.exists() ?
                        Observable.just(file.getPath()) :
                        loadImageToDisc(imageUrl, file);

                // Registered as a subscription, so unsubscribing the fragment's subscriptions also
                // cancels a pending Picasso load into bgColorTarget and keeps onBitmapLoaded from
                // touching the map view afterward.
                addSubscription(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        Picasso.with(getActivity()).cancelRequest(bgColorTarget);
                    }
                }));

                // Results are delivered on the main thread because onImageReady and onImageError
                // update views.
                addSubscription(imagePath
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onImageReady, (e) -> onImageError(imageUrl, e)));

                // distinctUntilChanged drops repeated percents from successive reads,
                // onBackpressureLatest keeps only the newest when the main thread lags, and each
                // value becomes text, 42 turning into "42%".
                Observable<String> progress = mProgress.distinctUntilChanged()
                        .onBackpressureLatest()
                        .map(percent -> percent + "%")
                        .observeOn(AndroidSchedulers.mainThread());

                addSubscription(progress.subscribe(mProgressLayout::setProgress));

                mBoothAdapter = new BoothContentAdapter(getActivity());
                mBoothContentContainer.setAdapter(mBoothAdapter);

                // Without a focused item each row opens its details screen; in focused mode rows
                // get no click handling and a transparent selector hides press highlighting.
                if (mFocusedItem == null) {
                    mBoothContentContainer.setOnItemClickListener((parent, itemView, position, id) -> {
                        final Object item = mBoothAdapter.getItem(position);
                        if (item instanceof Speaker) {
                            getBaseActivity().switchContent(SpeakerDetailsFragment.newInstance((Speaker) item));
                        } else if (item instanceof Exhibitor) {
                            getBaseActivity().switchContent(ExhibitorDetailsFragment.newInstance((Exhibitor) item));
                        } else if (item instanceof Sponsor) {
                            getBaseActivity().switchContent(SponsorDetailsFragment.newInstance((Sponsor) item));
                        } else {
                            // Any item that is not a speaker, exhibitor or sponsor is treated as a
                            // session and opened through its builder with the session as initial
                            // data.
                            final Session session = (Session) item;
                            getBaseActivity().switchContent(new SessionFragmentBuilder(session.id).initialSession(session).build());
                        }
                    });
                } else {
                    mBoothContentContainer.setSelector(new ColorDrawable(Color.TRANSPARENT));
                }

                mSlidingUpLayout.setAnchorPoint(mAnchorPoint);
                // Sliding keeps the map focused on the booth while the panel moves, and each
                // resting state clears that; collapsed always re-centers on the selected booth,
                // anchored only outside focused mode, expanded only inside it.
                mSlidingUpLayout.setPanelSlideListener(new SimplePanelSlideListener() {
                    @Override
                    public void onPanelCollapsed(View panel) {
                        mMapView.clearKeepFocusOnBooth();
                        mMapView.centerOnBooth(mSelectedBooth, mSlidingCard.getTop());
                    }

                    @Override
                    public void onPanelExpanded(View panel) {
                        mMapView.clearKeepFocusOnBooth();

                        if (isInFocusedMode()) {
                            mMapView.centerOnBooth(mFocusedBooth, mSlidingCard.getTop());
                        }
                    }

                    @Override
                    public void onPanelAnchored(View panel) {
                        mMapView.clearKeepFocusOnBooth();

                        if (!isInFocusedMode()) {
                            mMapView.centerOnBooth(mSelectedBooth, mSlidingCard.getTop());
                        }
                    }

                    @Override
                    public void onPanelSlide(View panel, float slideOffset) {
                        mMapView.setKeepFocusOnBooth();
                    }
                });

                // Runs on every layout pass of the sliding layout, since its height is known only
                // after layout.
                View.OnLayoutChangeListener onSlidingLayoutChangeListener =
                        (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                            ViewGroup.LayoutParams params = mSlidingCard.getLayoutParams();
                            // In focused mode the card shrinks to its content height; the check
                            // avoids re-setting params that already match.
                            if (isInFocusedMode() && params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                mSlidingCard.setLayoutParams(params);
                            }

                            // Example: height 1000 with anchor 0.6 gives max(20, 400) = 400; with
                            // anchor 1.0 it gives max(20, 0) = 20.
                            int parallaxOffset = (int) Math.max(MIN_PARALLAX_FACTOR * mSlidingUpLayout.getHeight(),
                                    mSlidingUpLayout.getHeight() * (1 - mAnchorPoint));
                            mSlidingUpLayout.setParalaxOffset(parallaxOffset);
                        };
                mSlidingUpLayout.addOnLayoutChangeListener(onSlidingLayoutChangeListener);

                // Focused mode pins the focused booth on the map and opens the panel for it
                // straight away.
                if (isInFocusedMode()) {
                    mMapView.setFixedBooth(mFocusedBooth.id);
                    onBoothClick(mFocusedBooth);
                } else {
                    // On recreation onBoothClick rebuilds the panel from the saved booth; the
                    // saved list is used only if the adapter still has no items afterward.
                    if (savedInstanceState != null) {
                        Booth savedBooth = savedInstanceState.getParcelable(SELECTED_BOOTH_KEY);
                        onBoothClick(savedBooth);
                        if (mBoothAdapter.getItems() == null) {
                            List<Parcelable> savedContent =
                                    savedInstanceState.getParcelableArrayList(SELECTED_BOOTH_CONTENT_KEY);
                            mBoothAdapter.swap(savedContent);
                        }

                    }
                }
            }
        }
    }

    /**
     * Booths and the selection listener are set together with the image, so map clicks reach this
     * fragment only once the map is shown.
     */
    final void onImageReady(String path) {
        mMapView.setImage(ImageSource.uri(path));
        mMapView.setBooths(mInteractiveMap.booths);
        mMapView.setBoothSelectionListener(this);

        mProgressLayout.switchState(ProgressLayout.State.CONTENT);

        // The map is decoded at 100 by 100 pixels only for color sampling; the result arrives in
        // bgColorTarget.
        Picasso.with(getActivity()).load(new File(path)).resize(100, 100).into(bgColorTarget);
    }

    /**
     * Covers both network and file failures from loadImageToDisc, logged with the url and shown as
     * a connection failure.
     */
    final void onImageError(String imageUrl, Throwable e) {
        Timber.e(e, "Can not save and load exhibit map %s", imageUrl);
        mProgressLayout.switchState(ProgressLayout.State.ERROR, getString(R.string.connection_failed));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Nothing is saved while no booth is selected; the list is copied into an ArrayList
        // because the bundle stores only that list type.
        if (mSelectedBooth != null) {
            outState.putParcelable(SELECTED_BOOTH_KEY, mSelectedBooth);
            outState.putParcelableArrayList(SELECTED_BOOTH_CONTENT_KEY, new ArrayList<>(mBoothAdapter.getItems()));
        }
    }

    @Override
    public void onDestroyView() {
        mMapView.recycle();

        super.onDestroyView();
    }

    /**
     * Called by the map view when a selection is cleared; focused mode collapses the card instead
     * of hiding it.
     */
    @Override
    public void onCancelSelection() {
        mSelectedBooth = null;
        mSlidingUpLayout.setPanelState(isInFocusedMode() ?
                SlidingUpPanelLayout.PanelState.COLLAPSED :
                SlidingUpPanelLayout.PanelState.HIDDEN);
    }

    @Override
    public void onBoothClick(Booth booth) {
        // A null booth is ignored, which also covers a restored bundle without a selection.
        if (booth != null) {

            // In focused mode any click resolves to the focused booth, so the panel never shows
            // another booth.
            if (mFocusedBooth != null) booth = mFocusedBooth;

            // Compared by reference: clicking the same booth object skips rebinding text and list
            // and only repositions the panel or map.
            if (mSelectedBooth != booth) {
                mSelectedBooth = booth;

                mBoothName.setText(booth.name);
                mBoothNumber.setText(booth.number);
                mBoothAdapter.swap(getLinks(booth));
            }

            // Moving to anchored lets the panel listener take over; when the panel is already
            // anchored no state change happens, so the map is centered here.
            if (mSlidingUpLayout.getPanelState() != SlidingUpPanelLayout.PanelState.ANCHORED) {
                mSlidingUpLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
            } else {
                mMapView.centerOnBooth(mSelectedBooth, mSlidingCard.getTop());
            }
        }
    }

    /**
     * Emits the file's path after the whole response body has been written; an unsuccessful status
     * or any read or write failure deletes the file and reaches subscribers as an error.
     */
    private Observable<String> loadImageToDisc(final String url, final File file) {
        return RxUtils.fromOkCall(mHttpClient.newCall(new Request.Builder().url(url).build()))
                .map((response -> {
                    BufferedSink sink = null;
                    try {
                        if (!response.isSuccessful()) throw new RuntimeException("UnSuccessful response");

                        ResponseBody responseBody = response.body();
                        // contentLength is -1 when the server sends no length, and ProgressSource
                        // then publishes nothing.
                        long length = responseBody.contentLength();

                        BufferedSource download = responseBody.source();

                        // Wrapping the counting source in a buffer makes readAll pull every byte
                        // through ProgressSource.read.
                        ProgressSource progressSource = new ProgressSource(download, length);
                        BufferedSource source = Okio.buffer(progressSource);

                        sink = Okio.buffer(Okio.sink(file));

                        source.readAll(sink);

                        // Explicit closes let a failing flush raise an error that deletes the
                        // file; the later closeQuietly calls ignore any failure.
                        source.close();
                        sink.close();
                    } catch (Exception e) {
                        file.delete();
                        throw new RuntimeException(e);
                    } finally {
                        Util.closeQuietly(response.body());
                        Util.closeQuietly(sink);
                    }

                    return file.getPath();
                }));
    }

    /**
     * Publishes the download progress in percent to mProgress.
     */
    private class ProgressSource extends ForwardingSource {
        /**
         * Expected byte count; zero or less means unknown.
         */
        private final long length;
        private long totalRead;

        ProgressSource(Source delegate, long length) {
            super(delegate);
            this.length = length;
        }

        @Override
        public long read(Buffer sink, long byteCount) throws IOException {
            // Example: length 2000 with 500 bytes read gives 500 * 100 / 2000 = 25; the product is
            // a long, computed before the int cast. An end-of-stream result of -1 is not added to
            // the total.
            long read = super.read(sink, byteCount);
            if (read != -1) totalRead += read;
            if (length > 0) mProgress.onNext((int) (totalRead * 100 / length));
            return read;
        }
    }

    /**
     * Tries the dark muted swatch, then the dark vibrant one; with neither the background stays
     * unchanged, and load failures and placeholders are ignored.
     */
    private final Target bgColorTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            Palette.Swatch swatch = Palette.from(bitmap).generate().getDarkMutedSwatch();
            if (swatch == null) swatch = Palette.from(bitmap).generate().getDarkVibrantSwatch();
            if (swatch == null) return;

            int backgroundColor = swatch.getRgb();
            mMapView.setBackgroundColor(backgroundColor);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    /**
     * Focused mode lists only the focused item; otherwise the parent fragment must implement
     * InteractiveMapHost to turn the booth's link ids into items.
     */
    private List<Parcelable> getLinks(Booth booth) {
        return isInFocusedMode() ?
                Collections.singletonList(mFocusedItem) :
                ((InteractiveMapHost) getParentFragment()).getItemsById(booth.links);
    }

    /**
     * Both optional arguments are needed; mFocusedBooth alone still redirects clicks in
     * onBoothClick.
     */
    final boolean isInFocusedMode() {
        return mFocusedItem != null && mFocusedBooth != null;
    }

    /**
     * Implemented by the parent fragment to turn link ids into items for the booth panel.
     */
    public interface InteractiveMapHost {
        List<Parcelable> getItemsById(String[] ids);
    }

    /**
     * Provides mHttpClient, which loadImageToDisc uses for the download.
     */
    @Override
    public void injectMembers(AppStageComponent appStageComponent) {
        appStageComponent.inject(this);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.location_booth);
    }
}
