/*
 * Shares one connection to the touch controller: the constructor finds the touch device, builds
 * its Protocol and starts a UsbIoScheduler that feeds incoming reports to a TouchDataDecoder.
 * Query methods return deferred Observables that, on subscription, register a listener on the
 * decoder and only then enqueue the request. Setter methods just enqueue a command and observe no
 * reply. Every Observable here delivers to its subscribers on the Android main thread.
 */
package com.renvivex.touchservice.operator;

import android.hardware.usb.UsbDevice;
import android.util.Log;
import android.util.SparseIntArray;

import com.renvivex.touchservice.usb2.UsbIoScheduler;
import com.renvivex.touchservice.usb.decoder.TouchDataDecoder;
import com.renvivex.touchservice.helper.ByteUtils;
import com.renvivex.touchservice.helper.TouchConstants;
import com.renvivex.touchservice.helper.UsbHelper;
import com.renvivex.touchservice.hardware.FirmwareInfo;
import com.renvivex.touchservice.hardware.HardwareStandard;
import com.renvivex.touchservice.usb.UsbFactory;
import com.renvivex.touchservice.usb.protocol.Protocol;

import java.nio.ByteBuffer;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 输入设备通信，触点识别逻辑处，是单例模式，需要外部进行销毁。
 */
public class TouchOperator {

    private static TouchOperator instance;

    private UsbDevice device;
    private Protocol commands;
    private TouchDataDecoder dispatcher;
    private UsbIoScheduler connection;

    /**
     * The decoder is built before the scheduler because it is passed in as the scheduler's data
     * listener.
     */
    private TouchOperator() {
        device = UsbHelper.getInstance().findTouchDevice();
        commands = UsbFactory.createProtocol(device);
        dispatcher = new TouchDataDecoder();
        connection = new UsbIoScheduler(device, dispatcher);
        connection.start();
    }

    /**
     * The unlocked null check skips locking once an instance exists; the second check inside the
     * lock stops two threads that both saw null from each building one.
     */
    public static TouchOperator getInstance() {
        if (instance == null) {
            Log.d("TouchOperator", "create new TouchOperator");
            //同步锁单例
            synchronized (TouchOperator.class) {
                if (instance == null) {
                    instance = new TouchOperator();
                }
            }
        }
        return instance;
    }

    public static boolean isInstantiated() {
        return instance != null;
    }

    /**
     * 触控芯片信息
     */
    public Observable<FirmwareInfo> observeInfo() {
        // Observable.create defers the work, so nothing is registered or sent until something
        // subscribes, and each subscription sends a fresh request.
        return Observable.create((Observable.OnSubscribe<FirmwareInfo>) subscriber -> {
            dispatcher.setListener(TouchInfoSubscriberAdapter.wrap(subscriber));
            // The request is queued only after the listener is registered, so the reply cannot be
            // decoded before a listener exists.
            connection.enqueueWrite(commands.requestInfo());
        }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 触控芯片序列号
     */
    public Observable<String> observeSerial() {
        return Observable.create((Observable.OnSubscribe<String>) subscriber -> {
            dispatcher.setListener(TextSubscriberAdapter.wrap(subscriber));
            connection.enqueueWrite(commands.requestSerial());
        }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 固件信息
     */
    public Observable<String> observeFirmware() {
        return Observable.create((Observable.OnSubscribe<String>) subscriber -> {
            dispatcher.setListener(NameSubscriberAdapter.wrap(subscriber));
            connection.enqueueWrite(commands.requestFirmware());
        }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 触控配置的版本号
     */
    public Observable<String> observeVersion() {
        return Observable.create((Observable.OnSubscribe<String>) subscriber -> {
            dispatcher.setListener(StringSubscriberAdapter.wrap(subscriber));
            connection.enqueueWrite(commands.requestVersion());
        }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 当前触控状态
     */
    public Observable<Integer> observeStatus() {
        // ValueSubscriberAdapter never calls onCompleted, so this stream stays open after the
        // status arrives and ending it is up to the caller.
        return Observable.create((Observable.OnSubscribe<Integer>) subscriber -> {
            dispatcher.setListener(ValueSubscriberAdapter.wrap(subscriber));
            connection.enqueueWrite(commands.requestStatus());
        }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 触控模式
     */
    public void setMode(int mode) {
        // The command is only queued, so this returns before it is written and no reply is
        // observed here.
        connection.enqueueWrite(commands.setMode(mode));
    }

    /**
     * 触控校准
     */
    public void calibrate() {
        connection.enqueueWrite(commands.startCalibration());
    }

    /**
     * 触控点数
     */
    public Observable<Integer> observeTouchCount() {
        return Observable.create((Observable.OnSubscribe<Integer>) subscriber -> {
            dispatcher.setListener(CountSubscriberAdapter.wrap(subscriber));
            connection.enqueueWrite(commands.requestTouchCount());
        }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 触控亮度:
     */
    public void setLevel(int level) {
        connection.enqueueWrite(commands.setLevel(level));
    }

    /**
     * 触控状态：是否使能
     */
    public Observable<Boolean> observeEnabled() {
        return Observable.create((Observable.OnSubscribe<Boolean>) subscriber -> {
            dispatcher.setListener(ToggleSubscriberAdapter.wrap(subscriber));
            connection.enqueueWrite(commands.requestEnabledState());
        }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 使能
     */
    public void enable() {
        connection.enqueueWrite(commands.enable());
    }

    /**
     * 失能
     */
    public void disable() {
        connection.enqueueWrite(commands.disable());
    }

    /**
     * 当前触控状态：自动校验增益
     */
    public Observable<Boolean> observeState() {
        return Observable.create((Observable.OnSubscribe<Boolean>) subscriber -> {
            dispatcher.setListener(BooleanSubscriberAdapter.wrap(subscriber));
            connection.enqueueWrite(commands.requestState());
        }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 进入自动校验增益
     */
    public void beginScan() {
        connection.enqueueWrite(commands.beginScan());
    }

    /**
     * 退出自动校验增益
     */
    public void endScan() {
        connection.enqueueWrite(commands.endScan());
    }

    /**
     * 触控事件！
     */
    public Observable<HardwareStandard> observeTouchEvents() {
        // An anonymous OnSubscribe is used instead of a lambda so the emitted-event counter can
        // live in a field.
        return Observable.create(new Observable.OnSubscribe<HardwareStandard>() {
            private int count;

            @Override
            public void call(Subscriber<? super HardwareStandard> subscriber) {
                // The cast gives the lambda its target type, choosing the TouchEventListener form
                // of setListener.
                dispatcher.setListener((TouchEventListener) touchEvent -> {
                    subscriber.onNext(touchEvent);
                    count++;
                    // One event is expected per request queued below, so the stream completes once
                    // count reaches the product of the two index table lengths; with tables of 4
                    // and 2 entries it completes after the 8th event.
                    if (count >= TouchConstants.descendingIndices.length * TouchConstants.reverseTwoIndices.length) {
                        subscriber.onCompleted();
                    }
                });

                // Queues one 0xA8/0x06 command for every major and minor index pair, with major in
                // the outer loop and each index cast to a byte.
                for (int major : TouchConstants.descendingIndices) {
                    for (int minor : TouchConstants.reverseTwoIndices) {
                        connection.enqueueWrite(ByteUtils.buildCommandWithPayload(
                                (byte) 0xA8, (byte) 0x06, (byte) major, (byte) minor
                        ));
                    }
                }
            }
        }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取指定行灯光的信号值
     */
    public Observable<SparseIntArray> observeLightSignal(
            final int channel,
            final int lightStart,
            final int lightLength,
            final int times) {
        Log.d("TouchOperator", "getLightSignalData:" + channel + "," + lightStart + "," + lightLength + ",times:" + times);
        return Observable.create(new Observable.OnSubscribe<SparseIntArray>() {
            private int count;

            @Override
            public void call(Subscriber<? super SparseIntArray> subscriber) {

                // Splits lightLength into chunks of at most 55: size counts the chunks and
                // remainder becomes the last chunk's length. For 120 the division gives 2
                // remainder 10, so 3 chunks of 55, 55 and 10; for 110 the remainder is 0, so there
                // are 2 chunks and the last is a full 55.
                int remainder = lightLength % 55;
                int chunkSize = 55;
                int size = lightLength / chunkSize;
                if (remainder != 0) {
                    size += 1;
                } else {
                    remainder = 55;
                }
                final int rawCount = size;
                final int lastChunkSize = remainder;

                // The stream completes once one array has arrived per queued request, rawCount
                // times times; 120 lights read twice expects 6 arrays.
                dispatcher.setListener(channel, array -> {
                    subscriber.onNext(array);
                    count++;
                    if (count >= rawCount * times) {
                        subscriber.onCompleted();
                    }
                });

                // Each pass repeats the full set of chunk reads; with lightLength 0, rawCount is 0
                // and no request is queued.
                for (int i = 0; i < times; i++) {
                    for (int j = 0; j < rawCount; j++) {
                        int start = j * chunkSize;
                        int length = j == rawCount - 1 ? lastChunkSize : chunkSize;
                        // Payload is channel%2, a zero byte, channel, chunk start, a zero byte,
                        // chunk length and a trailing zero byte; each value is cast to a byte, so
                        // only its low 8 bits go out.
                        connection.enqueueWrite(ByteUtils.buildRawCommand(
                                (byte) 0xA5, (byte) 0x01, new byte[]{
                                        (byte) (channel % 2), 0x00, (byte) channel, (byte) start, 0x00, (byte) length, 0x00}));
                    }
                }
            }
        }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 直接读取点集合
     */
    public Observable<HardwareStandard[]> observePoints() {
        // onCompleted follows the first batch at once, so the stream ends after one array of
        // points.
        return Observable.create((Observable.OnSubscribe<HardwareStandard[]>) subscriber -> {
            dispatcher.setListener((TouchEventsListener) events -> {
                subscriber.onNext(events);
                subscriber.onCompleted();
            });
            // A newly allocated 64-byte buffer; putting an empty array leaves its position at 0
            // and its contents as allocated.
            connection.enqueueWrite(ByteBuffer.allocate(64).put(new byte[]{}));
        }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 直接读取收到的灯光信号测试数据
     */
    public Observable<ByteBuffer> observeFctLightTest(final int times) {
        return Observable.create(new Observable.OnSubscribe<ByteBuffer>() {
            private int count;

            @Override
            public void call(Subscriber<? super ByteBuffer> subscriber) {
                dispatcher.setListener((BufferListener) buffer -> {
                    subscriber.onNext(buffer);
                    // Every buffer is emitted, but only one whose byte 2 is one less than byte 3
                    // ends a round; get(int) is absolute, so this check leaves the buffer position
                    // unchanged.
                    if (buffer.get(2) == buffer.get(3) - 1) {
                        count++;
                        // Each ended round below times queues one more request from inside the
                        // listener, so times 3 sends the first request plus two follow-ups; times
                        // 0 or 1 completes at the end of the first round.
                        if (count < times) {
                            Log.v("TouchOperator","fct light signal test:"+count);
                            connection.enqueueWrite(ByteBuffer.allocate(64).put(new byte[]{}));
                        } else {
                            Log.v("TouchOperator","fct light signal test end.");
                            subscriber.onCompleted();
                        }
                    }
                });
                connection.enqueueWrite(ByteBuffer.allocate(64).put(new byte[]{}));
            }
        }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 发送一个64字节的数据包
     */
    public void ping() {
        connection.enqueueWrite(ByteBuffer.allocate(64).put(new byte[]{}));
    }

    /**
     * 重置触控芯片
     */
    public void resetTouch() {
        connection.enqueueWrite(commands.resetTouch());
    }

    /**
     * The device and Protocol are replaced before opening, so later commands are encoded for the
     * new device; the scheduler is then started again.
     */
    public void attachDevice(UsbDevice device) {
        this.device = device;
        commands = UsbFactory.createProtocol(device);
        connection.openDevice(device);
        connection.start();
    }

    /**
     * Closes the connection but keeps the singleton, so getInstance still returns this object
     * afterwards.
     */
    public void stopConnection() {
        connection.close();
    }

    public boolean isConnected() {
        return connection.isOpen();
    }

    /**
     * Returns null without a device; the range check runs first, so a device passing both checks
     * is HX, and FCT needs the PID match alone.
     */
    public DeviceType getDeviceType() {
        return device == null ? null :
                UsbHelper.getInstance().isTouchDeviceRange(device) ? DeviceType.HX :
                        UsbHelper.getInstance().isTouchDevicePid(device) ? DeviceType.FCT : DeviceType.OTHER;
    }

    public enum DeviceType {
        HX, FCT, OTHER
    }

    /**
     * One single-method listener per kind of reply; each is registered on the decoder, and the
     * adapters in this package turn its callback into a Subscriber.onNext call.
     */
    public interface TouchInfoListener {
        void onTouchInfo(FirmwareInfo info);
    }

    public interface TextListener {
        void onText(String text);
    }

    public interface NameListener {
        void onName(String name);
    }

    public interface StringListener {
        void onString(String version);
    }

    public interface CountListener {
        void onCount(int count);
    }

    public interface ToggleListener {
        void onToggle(boolean enabled);
    }

    public interface ValueListener {
        void onValue(int value);
    }

    public interface BooleanListener {
        void onBoolean(boolean enabled);
    }

    public interface TouchEventsListener {
        void onTouchEvents(HardwareStandard[] events);
    }

    public interface TouchEventListener {
        void onTouchEvent(HardwareStandard event);
    }

    public interface BufferListener {
        void onBuffer(ByteBuffer buffer);
    }

    public interface SparseArrayListener {
        void onSparseArray(SparseIntArray array);
    }

}
