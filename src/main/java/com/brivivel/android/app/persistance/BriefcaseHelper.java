/*
 * Keeps the user's briefcase entries as one JSON array in shared preferences, with a cached list
 * in inMemoryCopy that each load replaces with a freshly parsed copy. Local saves rewrite the
 * stored array and then push the entry to the server, recording the returned revision. Sync pulls
 * remote changes starting after the highest local revision, merges them with the local list, and
 * pushes every entry still lacking a revision. Bookmark and schedule checks scan the cached list,
 * loading it on first use. Methods that touch the list lock on the helper instance, and the
 * asynchronous callbacks take the same lock.
 */
package com.brivivel.android.app.persistance;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brivivel.android.app.dagger.AppStageScope;
import com.brivivel.android.app.dagger.annotations.ForApplication;
import com.brivivel.android.app.data.Bookmarkable;
import com.brivivel.android.app.model.briefcase.Briefcase;
import com.brivivel.android.app.model.briefcase.FollowBriefcase;
import com.brivivel.android.app.model.briefcase.NotificationClearBriefcase;
import com.brivivel.android.app.model.briefcase.ScheduleBriefcase;
import com.brivivel.android.app.model.features.items.Session;
import com.brivivel.android.app.model.notifications.Notification;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

@AppStageScope
public class BriefcaseHelper {

    /**
     * One preferences key holds the whole list; an absent key reads as an empty array.
     */
    private static final String LOCAL_BRIEFCASES_KEY = "local_briefcases";

    @Inject
    @ForApplication
    SharedPreferences prefs;

    @Inject
    ObjectMapper mapper;

    @Inject
    SocialProvider socialProvider;

    /**
     * Null until the first load; loadFromStorage replaces it with new objects instead of updating
     * it, so lists handed out earlier go stale.
     */
    private List<Briefcase> inMemoryCopy;

    @Inject
    public BriefcaseHelper() {
    }

    /**
     * Merge input lists preserving their original ordering and combining them.
     *
     * if an item in input1 has a matching ID in input2, the one with the later timestamp is kept;
     * the remaining items of input2 are appended
     */
    private static List<Briefcase> merge(List<Briefcase> input1, List<Briefcase> input2) {
        // Items of input1 keep their order, and an equal timestamp keeps the input1 item. Example:
        // input1 [A t5, B t1] and input2 [B t3, C t2] give [A, B t3, C].
        List<Briefcase> output = new ArrayList<>();
        // A copy lets matched items be removed without touching input2; whatever remains has no
        // match in input1.
        List<Briefcase> temp = new ArrayList<>(input2);

        for (Briefcase biz : input1) {
            String id = biz.id;
            for (Briefcase remBiz : temp) {
                if (remBiz.id.equals(id)) {
                    if (biz.timestamp < remBiz.timestamp) {
                        biz = remBiz;
                    }
                    // Removing the match stops a later duplicate id in input1 from pairing with it
                    // again, and the break leaves the loop over the list that was just modified.
                    temp.remove(remBiz);
                    break;
                }
            }
            output.add(biz);
        }

        output.addAll(temp);

        return output;
    }

    public synchronized void saveLocal(Briefcase briefcase) {
        // Re-reading first means the replace-by-id below works on what is actually stored, not on
        // a stale cache.
        loadFromStorage();

        int position = -1;
        for (int i = 0; i < inMemoryCopy.size(); i++) {
            Briefcase it = inMemoryCopy.get(i);
            if (it.id.equals(briefcase.id)) {
                position = i;
                break;
            }
        }


        // An existing entry with the same id is dropped, so the new one moves to the end instead
        // of keeping its slot.
        if (position != -1) {
            inMemoryCopy.remove(position);
        }

        inMemoryCopy.add(briefcase);
        saveToStorage();

        // The timeout and retry(2) allow up to three attempts of ten seconds each. Failures are
        // ignored; if rev is still empty, the next sync pushes the entry.
        socialProvider.briefcaseSave(briefcase)
                .timeout(10, TimeUnit.SECONDS)
                .retry(2)
                .subscribe(revAndId -> {
                    // Index 1 of the server result is the revision. Storing it marks this
                    // briefcase as acknowledged, so sync will not push it again. The stored list
                    // may have been re-read meanwhile, so the entry with this id takes it too.
                    briefcase.rev = revAndId[1];
                    // The subscriber runs outside the synchronized method, so it takes the
                    // instance lock itself before touching the list.
                    synchronized (BriefcaseHelper.this) {
                        for (Briefcase b : getBriefcases()) if (b.id.equals(briefcase.id)) b.rev = briefcase.rev;
                        saveToStorage();
                    }
                }, throwable -> {
                });
    }

    public Observable<List<Briefcase>> sync() {
        List<Briefcase> local = loadFromStorage();
        String lastRev = null;

        if (local != null && local.size() != 0) {
            // Revisions are compared as strings, so the highest one in lexical order becomes the
            // starting point.
            Briefcase latest = Collections.max(local, (lhs, rhs) -> lhs.rev.compareTo(rhs.rev));
            lastRev = latest.rev;
        }

        return syncAllBriefcases(lastRev)
                .toList()
                .map(remote -> merge(remote, local))
                .flatMap(data -> {
                    List<Briefcase> toPush = new ArrayList<>();

                    synchronized (BriefcaseHelper.this) {
                        // The merged list becomes the cache and is stored before any push, so the
                        // merge stays saved even if a push fails.
                        inMemoryCopy = data;
                        saveToStorage();

                        for (Briefcase b : data) {
                            // An empty rev marks an entry the server has not acknowledged, such as
                            // a saveLocal whose push failed.
                            if (TextUtils.isEmpty(b.rev)) {
                                toPush.add(b);
                            }
                        }
                    }

                    Observable<List<Briefcase>> result;

                    if (toPush.isEmpty()) {
                        result = Observable.just(data);
                    } else {
                        result = socialProvider.inTransaction(
                                Observable.from(toPush)
                                        .flatMap(x -> socialProvider.briefcaseSave(x)
                                                        .doOnNext(r -> {
                                                            // The server can assign a new id. Both fields are
                                                            // written onto objects inside data, so the list
                                                            // stored below carries them.
                                                            x.id = r[0];
                                                            x.rev = r[1];
                                                        })
                                        )
                                        .count()
                        ).map(n -> data)
                                .doOnNext(d -> {
                                    synchronized (BriefcaseHelper.this) {
                                        inMemoryCopy = d;
                                        saveToStorage();
                                    }
                                })
                                .onErrorReturn(e -> {
                                    // A failed push is logged and the merged list is still
                                    // emitted. Storage still holds the list saved before the push,
                                    // so unsent entries keep an empty rev for the next sync.
                                    Timber.e(e, "Can not save briefcase on server");
                                    return data;
                                });
                    }

                    return result;
                });
    }

    public Observable<List<Briefcase>> getBriefcaseObservable() {
        // Emits the stored list once per subscription, read on the io scheduler at that moment
        // because of defer, then a fresh load each time the preference update observable fires for
        // the key.
        return Observable.concat(

                Observable.defer(() ->
                        Observable.just(loadFromStorage()))
                        .subscribeOn(Schedulers.io()),

                RxUtils.getSharedPrefUpdateObservable(prefs, LOCAL_BRIEFCASES_KEY)
                        .observeOn(Schedulers.io())
                        .map(k -> loadFromStorage())

        )
                .map(RxUtils.emptyIfNull());
    }

    public synchronized List<Briefcase> loadFromStorage() {
        try {
            // A missing key yields an empty list. Any read or parse failure is rethrown unchecked,
            // so a corrupt stored value fails the caller.
            String local = prefs.getString(LOCAL_BRIEFCASES_KEY, "[]");
            inMemoryCopy = mapper.readValue(local, mapper.getTypeFactory().constructCollectionType(ArrayList.class, Briefcase.class));
            Utils.filterNotNull(inMemoryCopy);
            return inMemoryCopy;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public synchronized List<Briefcase> getBriefcases() {
        if (inMemoryCopy == null) {
            inMemoryCopy = loadFromStorage();
        }
        // Returns the cached list itself, not a copy; changes to its entries reach storage only on
        // the next saveToStorage.
        return inMemoryCopy;
    }

    public synchronized <T extends Briefcase> List<T> getBriefcasesByType(Class<T> clz) {
        List<T> output = new ArrayList<>();
        for (Briefcase br : getBriefcases()) {
            // The unchecked cast below is backed by this isInstance check, so subclasses of clz
            // are included.
            if (clz.isInstance(br)) {
                output.add((T) br);
            }
        }

        return output;
    }

    public synchronized <T extends Briefcase> void forEach(Class<T> clazz, Action1<T> action) {
        for (Briefcase briefcase : getBriefcases()) {
            // The action runs while the instance lock is held, once for each entry of type clazz,
            // in list order.
            if (clazz.isInstance(briefcase)) {
                action.call((T) briefcase);
            }
        }
    }

    private synchronized void saveToStorage() {
        try {
            String serialized = mapper.writeValueAsString(inMemoryCopy);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a following loadFromStorage reads this value.
            prefs.edit().putString(LOCAL_BRIEFCASES_KEY, serialized).apply();
        } catch (JsonProcessingException e) {
            Timber.e(e, "problem saving local briefcases");
            throw new RuntimeException(e);
        }
    }

    public synchronized boolean isBookmarked(final Bookmarkable item) {
        if (inMemoryCopy == null) {
            inMemoryCopy = loadFromStorage();
        }
        for (Briefcase br : inMemoryCopy) {
            if (br instanceof FollowBriefcase) {
                FollowBriefcase fb = (FollowBriefcase) br;
                // Hidden entries do not count; a follow matches when its target id equals the
                // item's id.
                if (item.getId().equals(fb.attrs.targetId) && !br.hidden.status) {
                    return true;
                }
            }
        }
        return false;
    }

    public void clearNotification(Notification n) {
        // Clearing is recorded as a new briefcase entry through saveLocal, so it is stored and
        // pushed like any other.
        saveLocal(new NotificationClearBriefcase(n.getEvent(), n.getId()));
    }


    public synchronized boolean isInMySchedule(final Session item) {
        if (inMemoryCopy == null) {
            inMemoryCopy = loadFromStorage();
        }
        for (Briefcase br : inMemoryCopy) {
            if (br instanceof ScheduleBriefcase) {
                ScheduleBriefcase sb = (ScheduleBriefcase) br;
                // Same rule as isBookmarked, matching the session's id against the schedule entry
                // and skipping hidden ones.
                if (item.getId().equals(sb.attrs.session) && !br.hidden.status) {
                    return true;
                }
            }
        }
        return false;
    }

    private Observable<Briefcase> syncAllBriefcases(String lastRev) {
        // The loader fetches from a given revision and drops null items; the last function reads
        // each item's revision.
        return RxUtils.loadAllfromLastRev(lastRev,
                lr -> socialProvider.briefcaseSync(lr)
                        .map(r -> Utils.filterNotNull(r.items)),
                biz -> biz.rev);
    }
}
