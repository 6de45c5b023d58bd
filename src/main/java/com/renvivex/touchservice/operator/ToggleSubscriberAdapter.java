/*
 * Adapts ToggleListener to an RxJava subscriber, boxing each enabled flag into onNext; instances
 * come only from wrap, since the constructor is private.
 */
package com.renvivex.touchservice.operator;

import rx.Subscriber;

final class ToggleSubscriberAdapter implements TouchOperator.ToggleListener {

    private final Subscriber subscriber;

    private ToggleSubscriberAdapter(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    static TouchOperator.ToggleListener wrap(Subscriber subscriber) {
        return new ToggleSubscriberAdapter(subscriber);
    }

    @Override
    public void onToggle(boolean enabled) {
        subscriber.onNext(enabled);
    }
}
