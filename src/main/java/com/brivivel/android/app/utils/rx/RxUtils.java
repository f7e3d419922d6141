package com.brivivel.android.app.utils.rx;

import android.content.SharedPreferences;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Response;

import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

public final class RxUtils {

    private RxUtils() { }

    /**
     * Executes the call on the io scheduler when subscribed (never on the subscribing thread, which
     * may be the main one) and emits its response (or its IOException).
     */
    public static Observable<Response> fromOkCall(Call call) {
        return Observable.fromCallable(call::execute).subscribeOn(Schedulers.io());
    }

    /** Emits key each time its value changes, listening only while subscribed. */
    public static Observable<String> getSharedPrefUpdateObservable(SharedPreferences prefs, String key) {
        return Observable.create(subscriber -> {
            // The unsubscribe action holds the listener strongly; the preferences hold it weakly.
            SharedPreferences.OnSharedPreferenceChangeListener listener = (p, changed) -> {
                if (key.equals(changed)) {
                    subscriber.onNext(changed);
                }
            };
            prefs.registerOnSharedPreferenceChangeListener(listener);
            subscriber.add(Subscriptions.create(() -> prefs.unregisterOnSharedPreferenceChangeListener(listener)));
        });
    }

    public static <T> Func1<List<T>, List<T>> emptyIfNull() {
        return list -> list == null ? Collections.<T>emptyList() : list;
    }

    /**
     * Loads the page after lastRev, then the page after its last item's rev, and so on until a
     * page comes back empty; emits every item.
     */
    public static <T> Observable<T> loadAllfromLastRev(String lastRev, Func1<String, Observable<List<T>>> loadAfter,
                                                       Func1<T, String> revOf) {
        return loadAfter.call(lastRev).concatMap(page -> page == null || page.isEmpty()
                ? Observable.<T>empty()
                : Observable.concat(Observable.from(page),
                        loadAllfromLastRev(revOf.call(page.get(page.size() - 1)), loadAfter, revOf)));
    }

    public static <T> Observable<T> async(Func0<T> f) {
        return async(f, Schedulers.io());
    }

    public static <T> Observable<T> async(Func0<T> f, Scheduler scheduler) {
        return Observable.fromCallable(f).subscribeOn(scheduler);
    }

    /**
     * Replaces an error whose message contains matchA by one with textA, matchB by textB, any
     * other by fallback.
     */
    public static <T> Observable.Transformer<T, T> explainRpcErrors(String matchA, String textA,
                                                                    String matchB, String textB,
                                                                    String fallback) {
        return observable -> observable.onErrorResumeNext(e -> {
            String message = String.valueOf(e.getMessage());
            return Observable.error(new RuntimeException(message.contains(matchA) ? textA
                    : message.contains(matchB) ? textB : fallback, e));
        });
    }
}
