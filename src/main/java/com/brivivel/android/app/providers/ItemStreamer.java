package com.brivivel.android.app.providers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * Loads pages of items by following each page's cursor.
 */
public class ItemStreamer<T, R extends ItemStreamer.Page<T>> {

    public interface Page<T> {
        List<T> getItems();

        /** The cursor of the next page, null when none. */
        String getCursor();
    }

    /** Load from cursor after (null: the first page) until limit new items or cursor before. */
    public static class LoadAction {
        public final String before, after;
        public final int limit;

        public LoadAction(String before, String after, int limit) {
            this.before = before;
            this.after = after;
            this.limit = limit;
        }
    }

    private final Func1<Object, Observable<R>> mFetch;

    private ItemStreamer(Func1<Object, Observable<R>> fetch) {
        mFetch = fetch;
    }

    public static <T, R extends Page<T>> ItemStreamer<T, R> createStreamer(Func1<Object, Observable<R>> fetch) {
        return new ItemStreamer<>(fetch);
    }

    /** Emits one list: the current items (none when null) followed by the loaded ones. */
    public Observable<List<T>> applyAction(List<T> current, LoadAction action) {
        // No action (a plain update()) loads the first page.
        LoadAction a = action != null ? action : new LoadAction(null, null, 0);
        List<T> start = current != null ? current : Collections.<T>emptyList();
        return load(a.after, a.before, start, start.size() + a.limit);
    }

    private Observable<List<T>> load(String cursor, String before, List<T> loaded, int wanted) {
        return Observable.defer(() -> mFetch.call(cursor)).concatMap(page -> {
            List<T> items = page.getItems() != null ? page.getItems() : Collections.<T>emptyList();
            List<T> all = new ArrayList<>(loaded);
            all.addAll(items);
            String next = page.getCursor();
            return items.isEmpty() || all.size() >= wanted || next == null || next.equals(before)
                    ? Observable.just(all)
                    : load(next, before, all, wanted);
        });
    }
}
