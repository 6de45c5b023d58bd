/*
 * Forwards each name from NameListener to an RxJava subscriber's onNext; the raw Subscriber type
 * means the Observable declared in TouchOperator fixes the element type.
 */
package com.renvivex.touchservice.operator;

import rx.Subscriber;

final class NameSubscriberAdapter implements TouchOperator.NameListener {

    private final Subscriber subscriber;

    private NameSubscriberAdapter(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    static TouchOperator.NameListener wrap(Subscriber subscriber) {
        return new NameSubscriberAdapter(subscriber);
    }

    @Override
    public void onName(String s) {
        subscriber.onNext(s);
    }
}
