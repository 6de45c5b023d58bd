/*
 * Forwards each string from StringListener to an RxJava subscriber's onNext without completing the
 * stream, so one subscriber can receive several values.
 */
package com.renvivex.touchservice.operator;

import rx.Subscriber;

final class StringSubscriberAdapter implements TouchOperator.StringListener {

    private final Subscriber subscriber;

    private StringSubscriberAdapter(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    static TouchOperator.StringListener wrap(Subscriber subscriber) {
        return new StringSubscriberAdapter(subscriber);
    }

    @Override
    public void onString(String str) {
        subscriber.onNext(str);
    }
}
