/*
 * Bridges the BooleanListener callback to an RxJava subscriber by passing each boolean, boxed, to
 * onNext; it never completes or errors the stream.
 */
package com.renvivex.touchservice.operator;

import rx.Subscriber;

final class BooleanSubscriberAdapter implements TouchOperator.BooleanListener {

    private final Subscriber subscriber;

    private BooleanSubscriberAdapter(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    static TouchOperator.BooleanListener wrap(Subscriber subscriber) {
        return new BooleanSubscriberAdapter(subscriber);
    }

    @Override
    public void onBoolean(boolean enabled) {
        subscriber.onNext(enabled);
    }
}
