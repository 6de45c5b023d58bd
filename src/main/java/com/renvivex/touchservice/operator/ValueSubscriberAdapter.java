/*
 * Adapts ValueListener to an RxJava subscriber by boxing each int into onNext; the private
 * constructor leaves wrap as the only way to build one.
 */
package com.renvivex.touchservice.operator;

import rx.Subscriber;

final class ValueSubscriberAdapter implements TouchOperator.ValueListener {

    private final Subscriber subscriber;

    private ValueSubscriberAdapter(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    static TouchOperator.ValueListener wrap(Subscriber subscriber) {
        return new ValueSubscriberAdapter(subscriber);
    }

    @Override
    public void onValue(int value) {
        subscriber.onNext(value);
    }
}
