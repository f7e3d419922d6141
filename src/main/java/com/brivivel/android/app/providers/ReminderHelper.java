/*
 * Schedules or cancels local session reminders from the user's saved schedule briefcases.
 * updateReminderNotifications takes the first app config and the first briefcase list, and keeps
 * the schedule briefcases for the injected briefcase event id. It looks up each briefcase's item
 * id among the sessions of the config's ScheduleFeature entries. For each match it either cancels
 * the ReminderReceiver alarm keyed by the session id or sets one at the session start in the
 * feature's time zone.
 */
package com.brivivel.android.app.providers;

import android.content.Context;
import android.util.Pair;

import com.brivivel.android.app.dagger.annotations.AppId;
import com.brivivel.android.app.dagger.annotations.BriefcaseEventId;
import com.brivivel.android.app.model.briefcase.ScheduleBriefcase;
import com.brivivel.android.app.model.config.ConfigDetails;
import com.brivivel.android.app.model.features.guide.ScheduleFeature;
import com.brivivel.android.app.model.features.items.Day;
import com.brivivel.android.app.model.features.items.Session;
import com.brivivel.android.app.persistance.BriefcaseHelper;
import com.brivivel.android.app.receivers.ReminderReceiver;
import com.brivivel.android.app.utils.Utils;

import javax.inject.Inject;

import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func2;
import rx.internal.util.UtilityFunctions;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class ReminderHelper {
    @Inject
    @BriefcaseEventId
    String briefcaseEventId;

    @Inject
    @AppId
    String appId;

    @Inject
    Context context;

    @Inject
    BriefcaseHelper briefcaseHelper;
    @Inject
    HoustonProvider houstonProvider;

    @Inject
    public ReminderHelper() {
    }

    /**
     * Returns the subscription so a caller can unsubscribe. The work runs once because both
     * sources are cut to their first emission. An error is logged and ends the stream, so any
     * briefcases not yet handled are skipped.
     */
    public Subscription updateReminderNotifications() {

        // Searches every schedule feature, day and session, and the first session whose id equals
        // the briefcase item id wins. It is paired with the feature's configured zone, with UTC
        // passed to Utils.nullSafe as the fallback. Features without days are skipped, and null
        // means no match, which the later filter drops.
        final Func2<ConfigDetails, String, Pair<Session, ZoneId>> selectSessionCallback =
                (config, sessionId) -> {
                    for (ScheduleFeature featureConfig : config.getFeaturesByClass(ScheduleFeature.class)) {
                        if (featureConfig.days == null) {
                            continue;
                        }
                        for (Day day : featureConfig.days) {
                            for (Session session : day.sessions) {
                                if (session.id.equals(sessionId)) {
                                    return Pair.create(
                                        session,
                                        Utils.nullSafe(() -> ZoneId.of(featureConfig.settings.timeZone), ZoneId.of("UTC"))
                                    );
                                }
                            }
                        }
                    }
                    return null;
                };

        // Takes only the first briefcase list and flattens it into single briefcases. It keeps the
        // schedule briefcases whose event equals briefcaseEventId, and it is subscribed inside the
        // flatMap below once the config has arrived.
        final Observable<ScheduleBriefcase> scheduleBriefcases =
                briefcaseHelper.getBriefcaseObservable()
                        .first()
                        .flatMapIterable(UtilityFunctions.identity())
                        .ofType(ScheduleBriefcase.class)
                        .filter(scheduleBriefcase -> scheduleBriefcase.getEvent().equals(this.briefcaseEventId));

        // Each schedule briefcase is paired with its session lookup.
        return houstonProvider.getApplicationConfig().first()
                .observeOn(Schedulers.io())
                .flatMap(config ->
                    scheduleBriefcases.map(briefcase -> Pair.create(
                        selectSessionCallback.call(config.data, briefcase.getItemId()),
                        briefcase
                    ))
                )
                // items are ((Session, ZoneId), ScheduleBriefcase); drop those without a matching session
                .filter(sessionAndBriefcase -> sessionAndBriefcase.first != null)
                .subscribe(sessionAndBriefcase -> {
                    final Session session = sessionAndBriefcase.first.first;
                    final ZoneId zoneId = sessionAndBriefcase.first.second;
                    final ScheduleBriefcase briefcase = sessionAndBriefcase.second;
                    // The session start is read as wall-clock time in the feature zone: 09:00 with
                    // a Europe/Paris zone becomes 09:00 Paris time, not 09:00 UTC.
                    final ZonedDateTime sessionZonedTime = ZonedDateTime.of(session.startTime, zoneId);

                    // A hidden briefcase or a reminder value of 0 means no reminder is wanted. Any
                    // alarm set under session.id is cancelled instead of being rescheduled.
                    if (briefcase.isBriefcaseHidden() || briefcase.attrs.reminder == 0) {
                        ReminderReceiver.cancel(context, session.id);
                        Timber.d("reminder canceled for session %s", briefcase.getItemId());
                    } else {
                        final String eventName = session.title;
                        // The alarm gets the briefcase's event id only when it differs from appId;
                        // when they are equal it gets null.
                        final String eventId = appId.equals(briefcase.attrs.event) ? null : briefcase.attrs.event;

                        ReminderReceiver.setAlarm(context, appId, eventId, session.id, eventName, sessionZonedTime, briefcase.attrs.reminder);
                        Timber.d("reminder created for session %s", briefcase.getItemId());
                    }
                }, throwable -> {
                    Timber.e(throwable, "Error while updating reminders");
                });
    }
}
