/*
 * Keeps one value in SharedPreferences as Jackson JSON under a single key, with an in-memory copy
 * that is reused while the stored string equals the last one read or written. update reads the
 * stored value, hands it to the subclass's fetchData, and persists each result on the handler's
 * scheduler before passing it on to the computation scheduler. getUpdates emits the stored value,
 * or starts an update when nothing is stored, and then re-reads after each notification from the
 * preference-change observable. lastRequestTime makes sure only the newest update call persists
 * its results.
 */
package com.brivivel.android.app.providers.datasets;

import android.content.SharedPreferences;
import android.os.Handler;

import com.brivivel.android.app.utils.rx.RxUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.HandlerScheduler;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public abstract class ReactivePersistentDataset<Data, Action> {

    private final String key;
    private final SharedPreferences mSharedPreferences;
    private final JavaType javaType;
    private final ObjectMapper mMapper;
    /**
     * Set by each update call; a result is written only if this still equals the time its own call
     * recorded.
     */
    private volatile long lastRequestTime;
    private final Scheduler writeScheduler;
    /**
     * Valid only while mLastSharedPrefValue equals the JSON currently stored under key.
     */
    private volatile Data mMemoryCache;
    private volatile String mLastSharedPrefValue;

    public ReactivePersistentDataset(String key,
                                     SharedPreferences sharedPreferences,
                                     JavaType javaType,
                                     ObjectMapper mapper,
                                     Handler handler) {
        this.key = key;
        this.mSharedPreferences = sharedPreferences;
        this.javaType = javaType;
        this.mMapper = mapper;
        // All result writes run on the given handler's thread, so they happen one after another.
        writeScheduler = HandlerScheduler.from(handler);
    }

    protected abstract Observable<Data> fetchData(Data currentData, Action action);

    public Observable<Data> getUpdates() {
        // The first part turns the "nothing saved" error into a fresh update and swallows update
        // errors. The second part re-reads on each change notification and drops decode errors so
        // that later changes are still delivered.
        return Observable.concat(
                getCached()
                        .onErrorResumeNext((throwable) -> update())
                        .onErrorResumeNext(Observable.empty()),

                RxUtils.getSharedPrefUpdateObservable(mSharedPreferences, key)
                        .observeOn(Schedulers.computation())
                        .concatMap((v) -> getCached().onErrorResumeNext(Observable.empty())));
    }

    /**Force update item**/
    public Observable<Data> update(Action action) {

        final long requestTime = lastRequestTime = System.currentTimeMillis();

        final Observable<Data> fetching =
                getCached()
                        .onErrorReturn( throwable -> null) //suppress error on no data saved
                        .flatMap((data) ->
                                fetchData(data, action))
                        .observeOn(writeScheduler)
                        .doOnNext((result -> {

                            if (lastRequestTime == requestTime) {

                                try {

                                    final String json = mMapper.writeValueAsString(result);
                                    // Memory cache and last value are set before the commit, so a
                                    // read triggered by this change finds a matching string and
                                    // skips parsing.
                                    mMemoryCache = result;
                                    mLastSharedPrefValue = json;
                                    // commit() is synchronous and returns false on failure, so the
                                    // write is retried until it returns true.
                                    while (!mSharedPreferences.edit().putString(key, json).commit()) {
                                        Timber.d("changes did'n commited for %s, retrying", key);
                                    }

                                } catch (JsonProcessingException e) {
                                    Timber.e(e, "can not save updated result %s for key %s", result, key);
                                }

                            } else {
                                Timber.d("result received, but request is outdated. key=%s", key);
                            }

                        }))
                        .observeOn(Schedulers.computation())
                        .cache();

          // Subscribing here starts the fetch and the write even if the caller never subscribes;
          // cache() lets later subscribers share this one run.
          Subscription s  = fetching.subscribe(
                        ( v) -> {},
                        e -> Timber.e(e, "error happened while updating '%s'", key));

        // Unsubscribing from the returned observable also ends the internal subscription.
        return fetching.doOnUnsubscribe(() -> s.unsubscribe());
    }

    public Observable<Data> update() {
        return update(null);
    }

    /**
     * Blocks the calling thread; returns null when nothing is saved or decoding fails.
     */
    public Data get() {
        return getCached()
                  .onErrorReturn( throwable -> null) //suppress error on no data saved
                  .toBlocking()
                  .first();
    }

    private Observable<Data> getCached() {

        final String json =
                mSharedPreferences.contains(key)
                        ? mSharedPreferences.getString(key, null)
                        : null;

        // Jackson writes a null result as the text "null", so a stored null is returned as a null
        // item, not as the "nothing saved" error.
        if ("null".equals(json)) {
            return Observable.just((Data)null);
        }

        return (json == null)
                ? Observable.error(new RuntimeException("nothing was saved yet"))
                :
                (json.equals(mLastSharedPrefValue))
                        ? Observable.just(mMemoryCache)
                        : RxUtils.async(
                        () -> {
                            try {

                                final Data data =
                                        mMapper.readValue(json, javaType);

                                mMemoryCache = data;
                                mLastSharedPrefValue = json;
                                return data;

                            } catch (Exception e) {
                                Timber.e(e, "error happend");
                                // The unreadable entry is removed, so the next read reports
                                // nothing saved and getUpdates then starts an update.
                                mSharedPreferences.edit().remove(key).apply();
                                throw new RuntimeException(e);
                            }
                        },
                        Schedulers.io());
    }
}
