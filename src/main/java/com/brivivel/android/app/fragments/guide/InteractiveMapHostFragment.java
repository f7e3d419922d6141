/*
 * Hosts the map screen: it waits for the application config, indexes every speaker, exhibitor,
 * sponsor and session by id, and on a fresh start shows the first map of the first interactive map
 * feature in a child fragment. getItemsById answers the InteractiveMapHost interface by turning
 * ids into config items through that index. The config subscription belongs to the view and is
 * cleared in onDestroyView.
 */
package com.brivivel.android.app.fragments.guide;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.model.config.ConfigDetails;
import com.brivivel.android.app.model.features.guide.ExhibitorsFeature;
import com.brivivel.android.app.model.features.guide.InteractiveMapFeature;
import com.brivivel.android.app.model.features.guide.ScheduleFeature;
import com.brivivel.android.app.model.features.guide.SpeakersFeature;
import com.brivivel.android.app.model.features.guide.SponsorsFeature;
import com.brivivel.android.app.model.features.items.Day;
import com.brivivel.android.app.model.features.items.NamedItem;
import com.brivivel.android.app.model.features.items.Session;
import com.brivivel.android.app.providers.HoustonProvider;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.confz9c0r4.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;
import timber.log.Timber;

/**
 * Shows the first interactive map of the app config and resolves its booths' links to the
 * config's speakers, exhibitors, sponsors and sessions.
 */
public class InteractiveMapHostFragment extends BaseAppFragment
        implements InteractiveMapFragment.InteractiveMapHost, AppStageInjectable {

    /**
     * Filled in onCreate through injectMembers, before onViewCreated uses it.
     */
    @Inject
    HoustonProvider houstonProvider;

    /**
     * Null until the config is read.
     */
    private Map<String, Parcelable> mItemsById;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_interactive_map_host;
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Results are handled on the main thread, where the index is read and where child
        // fragments may be changed.
        addSubscription(houstonProvider.getApplicationConfig()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(config -> {
                    indexItems(config.data);
                    // On recreation the child fragment manager restores the map itself, so only a
                    // fresh start adds one.
                    if (savedInstanceState == null) {
                        // Requires at least one InteractiveMapFeature holding at least one map;
                        // get(0) throws otherwise.
                        InteractiveMapFeature feature =
                                config.data.getFeaturesByClass(InteractiveMapFeature.class).get(0);
                        getChildFragmentManager().beginTransaction()
                                .replace(R.id.map_container,
                                        new InteractiveMapFragmentBuilder(feature.maps.get(0)).build())
                                .commit();
                    }
                }, e -> Timber.e(e, "Can not read the app config")));
    }

    private void indexItems(ConfigDetails data) {
        // Rebuilt from scratch on each config emission. All items share one id space and a later
        // put wins, so with the order speakers, exhibitors, sponsors, sessions, a session that
        // shares a speaker's id replaces the speaker.
        mItemsById = new HashMap<>();
        for (SpeakersFeature feature : data.getFeaturesByClass(SpeakersFeature.class)) {
            putAll(feature.items);
        }
        for (ExhibitorsFeature feature : data.getFeaturesByClass(ExhibitorsFeature.class)) {
            putAll(feature.items);
        }
        for (SponsorsFeature feature : data.getFeaturesByClass(SponsorsFeature.class)) {
            putAll(feature.items);
        }
        // Sessions are nested inside days, so they are walked directly instead of through putAll.
        for (ScheduleFeature feature : data.getFeaturesByClass(ScheduleFeature.class)) {
            for (Day day : feature.days) {
                for (Session session : day.sessions) {
                    mItemsById.put(session.id, session);
                }
            }
        }
    }

    private void putAll(List<? extends NamedItem> items) {
        for (NamedItem item : items) {
            mItemsById.put(item.getId(), item);
        }
    }

    /**
     * The config's items with these ids, in their order; unknown ids are left out. Null while the
     * config is not read yet (a restored map then keeps its saved items).
     */
    @Override
    public List<Parcelable> getItemsById(String[] ids) {
        if (mItemsById == null) return null;

        // Example: ids {a, x, b} where only x is unknown give [item a, item b]; an empty ids array
        // gives an empty list.
        List<Parcelable> items = new ArrayList<>();
        for (String id : ids) {
            Parcelable item = mItemsById.get(id);
            if (item != null) items.add(item);
        }
        return items;
    }

    @Override
    public void injectMembers(AppStageComponent appStageComponent) {
        // BaseAppFragment.onCreate calls this because the class implements AppStageInjectable.
        appStageComponent.inject(this);
    }

    @Override
    public String getTitle(Context context) {
        // A fixed title from the location_booth string, which the activity applies while this
        // fragment is the content.
        return context.getString(R.string.location_booth);
    }
}
