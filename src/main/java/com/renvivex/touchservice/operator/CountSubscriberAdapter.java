/*
 * Bridges CountListener to an RxJava subscriber: every count is boxed and passed to onNext, and
 * the stream is never completed here.
 */
package com.renvivex.touchservice.operator;

import rx.Subscriber;

final class CountSubscriberAdapter implements TouchOperator.CountListener {

    private final Subscriber subscriber;

    private CountSubscriberAdapter(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    static TouchOperator.CountListener wrap(Subscriber subscriber) {
        return new CountSubscriberAdapter(subscriber);
    }

    @Override
    public void onCount(int count) {
        subscriber.onNext(count);
    }
}
