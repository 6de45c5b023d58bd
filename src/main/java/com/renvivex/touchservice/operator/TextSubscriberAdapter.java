/*
 * Adapts TextListener to an RxJava subscriber: each text value goes straight to onNext on the
 * calling thread, with any thread switch left to the Observable chain.
 */
package com.renvivex.touchservice.operator;

import rx.Subscriber;

final class TextSubscriberAdapter implements TouchOperator.TextListener {

    private final Subscriber subscriber;

    private TextSubscriberAdapter(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    static TouchOperator.TextListener wrap(Subscriber subscriber) {
        return new TextSubscriberAdapter(subscriber);
    }

    @Override
    public void onText(String serial) {
        subscriber.onNext(serial);
    }
}
