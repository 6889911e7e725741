/*
 * Four callbacks a source invokes: subscription, each item, completion, failure.
 */
package app.rx;

import org.reactivestreams.Subscription;

public interface Observer<T> {
    void onSubscribe(Subscription subscription);

    void onComplete();

    void onError(Throwable e);

    void onNext(T next);
}
