/*
 * Turns TouchInfoListener callbacks into RxJava emissions: each FirmwareInfo given to onTouchInfo
 * is handed to the wrapped subscriber's onNext unchanged, and the stream is not completed here.
 */
package com.renvivex.touchservice.operator;

import com.renvivex.touchservice.hardware.FirmwareInfo;

import rx.Subscriber;

final class TouchInfoSubscriberAdapter implements TouchOperator.TouchInfoListener {

    private final Subscriber subscriber;

    private TouchInfoSubscriberAdapter(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    static TouchOperator.TouchInfoListener wrap(Subscriber subscriber) {
        return new TouchInfoSubscriberAdapter(subscriber);
    }

    @Override
    public void onTouchInfo(FirmwareInfo info) {
        subscriber.onNext(info);
    }
}
