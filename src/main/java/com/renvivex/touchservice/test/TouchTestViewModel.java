/*
 * Runs a touch-frame self test and publishes its progress through data-binding fields: failure
 * text in messages, a PASS, NG or waiting string per item in itemStates, and a loading flag. start
 * picks one of two paths by device type. On the HX path, standards are first collected from the
 * touch-event stream. When that stream completes, ADC reads and then AGC reads are subscribed;
 * they fill the item states and report the combined verdict to the listener. On the other path,
 * standards come from observePoints and one stream of packets is handed to a signal analyzer. All
 * subscriptions share one composite, which stop ends.
 */
package com.renvivex.touchservice.test;

import android.databinding.ObservableArrayList;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableList;
import android.util.Log;
import android.util.SparseIntArray;

import com.renvivex.touchservice.R;
import com.renvivex.touchservice.TouchServiceApplication;
import com.renvivex.touchservice.helper.ByteUtils;
import com.renvivex.touchservice.operator.TouchOperator;
import com.renvivex.touchservice.hardware.HardwareStandard;
import com.renvivex.vcommons.util.LogUtils;

import java.nio.ByteBuffer;

import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

import static com.renvivex.touchservice.helper.TouchConstants.descendingIndices;
import static com.renvivex.touchservice.helper.TouchConstants.offsetIndices;
import static com.renvivex.touchservice.helper.TouchConstants.reverseTwoIndices;
import static com.renvivex.touchservice.helper.TouchConstants.sequenceIndices;

public class TouchTestViewModel {
    private static final String TAG = "TouchTestViewModel";

    public interface TestResultListener {
        void onResult(boolean successful);
    }

    /**
     * Failure descriptions are appended here one after another, so it holds the text of every
     * failing channel of the run.
     */
    public final ObservableField<String> messages = new ObservableField<>();
    /**
     * Holds sequenceIndices.length + 1 entries, all created in the constructor. ADC results go to
     * the slot equal to the channel index, the light test writes one slot per analyzer result from
     * slot 0, and the AGC summary goes to slot 6.
     */
    public final ObservableList<String> itemStates = new ObservableArrayList<>();
    public final ObservableBoolean loading = new ObservableBoolean(true);

    private CompositeSubscription subscriptions = new CompositeSubscription();

    private TestResultListener resultListener;
    private TouchOperator device;
    /**
     * Any AGC channel out of range clears it, and every later AGC completion reads it, so the AGC
     * slot stays NG from the first failing channel on.
     */
    private boolean agcPassed;
    /**
     * Sized descendingIndices.length * reverseTwoIndices.length for the HX path; runLightTests
     * replaces the whole array with the one from observePoints. Lookups take the index modulo the
     * length.
     */
    private HardwareStandard[] standards;

    public TouchTestViewModel() {
        standards = new HardwareStandard[descendingIndices.length * reverseTwoIndices.length];
        agcPassed = true;
        device = TouchOperator.getInstance();
        // Loading starts true only for HX devices; every other type starts with it false.
        loading.set(TouchOperator.DeviceType.HX.equals(device.getDeviceType()));
        String waiting = TouchServiceApplication.getInstance().getString(R.string.touchtest_text_waiting);
        // One entry per sequence index plus one more, so every slot the tests later set already
        // exists.
        for (int i = 0; i < sequenceIndices.length + 1; i++) {
            itemStates.add(i, waiting);
        }
    }

    private void showTesting() {
        String testing = TouchServiceApplication.getInstance().getString(R.string.touchtest_text_testing);
        for (int i = 0; i < sequenceIndices.length + 1; i++) {
            itemStates.set(i, testing);
        }
        // Without this reset, the first failure append would concatenate onto a null field and the
        // text would begin with "null".
        messages.set("");
    }

    /**
     * Call setResultListener first if the outcome is wanted, since each path reads resultListener
     * only when it finishes or fails.
     */
    public void start() {
        showTesting();
        if (TouchOperator.DeviceType.HX.equals(device.getDeviceType())) {
            runHardwareTests();
        } else {
            runLightTests();
        }
    }

    private void runHardwareTests() {
        // 搜索所有光轴信号值, 获取所有光轴对应的标准值.
        device.endScan();
        // Each emitted standard is stored at the next free slot in arrival order; completion means
        // all have been collected and the channel reads may begin.
        subscriptions.add(device.observeTouchEvents().subscribe(new Subscriber<HardwareStandard>() {
            private int index;

            @Override
            public void onCompleted() {
                Log.d(TAG, "getHardwareStandard completed!");
                // Order matters: the AGC completion inspects the item states that the ADC reads
                // set.
                runAdcTests();
                runAgcTests();
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.logThrowable(TAG, e);
                if (resultListener != null) {
                    resultListener.onResult(false);
                }
            }

            @Override
            public void onNext(HardwareStandard standard) {
                addStandard(standard);
            }

            public void addStandard(HardwareStandard standard) {
                Log.v(TAG, "hardwareStandard:" + standard);
                standards[index++] = standard;
            }
        }));
    }

    /**
     * Subscribes one light-signal read per sequence index, each with its own AdcStats set up from
     * the standard at index modulo standards.length; with 8 standards, index 9 uses standards[1].
     * The read starts at lightStart and spans lightEnd minus lightStart.
     */
    private void runAdcTests() {
        for (final int index : sequenceIndices) {
            Log.d(TAG, "testADC:" + index);
            final HardwareStandard standard = standards[index % standards.length];
            Subscription adcSubscription = device
                    .observeLightSignal(index, standard.lightStart, standard.lightEnd - standard.lightStart, 20)
                    .subscribe(new Subscriber<SparseIntArray>() {
                        private AdcStats adcStats = new AdcStats();

                        @Override
                        public void onStart() {
                            super.onStart();
                            adcStats.channelIndex = index;
                            adcStats.setFluctuation(standard.fluctuationHighBound);
                            adcStats.setRange(standard.adcLowBound, standard.adcHighBound);
                            adcStats.setSecondaryRange(standard.lightStart, standard.lightEnd);
                        }

                        @Override
                        public void onCompleted() {
                            Log.d(TAG, "testADC completed.");
                            // The slot at the channel index becomes PASS or NG, and only a failing
                            // channel adds its description to messages.
                            itemStates.set(adcStats.channelIndex, (adcStats.isWithinRange() ? "PASS" : "NG"));
                            if (!adcStats.isWithinRange()) {
                                messages.set(messages.get() + adcStats.describe());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtils.logThrowable(TAG, e);
                            if (resultListener != null) {
                                resultListener.onResult(false);
                            }
                        }

                        @Override
                        public void onNext(SparseIntArray samples) {
                            addSamples(samples);
                        }

                        public void addSamples(SparseIntArray samples) {
                            adcStats.addSamples(samples);
                        }
                    });
            subscriptions.add(adcSubscription);
        }

    }

    /**
     * All AGC channels of a run share agcPassed.
     */
    private void runAgcTests() {
        // Reset so each run starts as passing, whatever an earlier run left behind.
        agcPassed = true;
        for (final int index : offsetIndices) {
            Log.d(TAG, "testAGC:" + index);
            final HardwareStandard standard = standards[index % standards.length];
            Subscription agcSubscription = device
                    .observeLightSignal(index, standard.lightStart, standard.lightEnd - standard.lightStart, 1)
                    .subscribe(new Subscriber<SparseIntArray>() {
                        private AgcStats agcStats = new AgcStats();

                        @Override
                        public void onStart() {
                            super.onStart();
                            agcStats.setChannelIndex(index);
                            agcStats.setRange(standard.agcLowBound, standard.agcHighBound);
                        }

                        @Override
                        public void onCompleted() {
                            Log.d(TAG, "testAGC completed.");
                            if (!agcStats.isWithinRange()) {
                                agcPassed = false;
                                messages.set(messages.get() + agcStats.describe());
                            }
                            // Every channel completion rewrites slot 6 with the running verdict
                            // and saves the message text so far, so the saved report grows with
                            // each completion.
                            itemStates.set(6, (agcPassed ? "PASS" : "NG"));
                            ByteUtils.saveErrorReport(messages.get());
                            // The last AGC channel is read after every ADC channel, so it reports
                            // the aggregate: every ADC item "PASS" and every AGC channel in range.
                            if (resultListener != null && offsetIndices[offsetIndices.length - 1] == index) {
                                // Starts from agcPassed, and each of the first
                                // sequenceIndices.length items must read PASS; an item still
                                // showing testing or NG makes the result false.
                                boolean isPass = agcPassed;
                                for (int i = 0; i < sequenceIndices.length; i++) {
                                    isPass &= "PASS".equals(itemStates.get(i));
                                }
                                resultListener.onResult(isPass);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtils.logThrowable(TAG, e);
                            if (resultListener != null) {
                                resultListener.onResult(false);
                            }
                        }

                        @Override
                        public void onNext(SparseIntArray samples) {
                            addSamples(samples);
                        }

                        public void addSamples(SparseIntArray samples) {
                            agcStats.addSamples(samples);
                        }
                    });
            subscriptions.add(agcSubscription);
        }
    }

    /**
     * flatMap installs the standards from observePoints before the light-test packet stream
     * starts, so the analyzer built from the first info packet receives them.
     */
    public void runLightTests() {
        subscriptions.add(device.observePoints()
                .flatMap(hardwareStandards -> {
                    standards = hardwareStandards;
                    return device.observeFctLightTest(20);
                })
                .subscribe(new Subscriber<ByteBuffer>() {
                    private SignalAnalyzer analyzer;
                    private LightInfo lightInfo;

                    @Override
                    public void onCompleted() {
                        boolean result = true;
                        // analyzer exists only if a packet with length 0 arrived before
                        // completion; without one there is nothing to check and the test fails.
                        if (analyzer == null) {
                            onError(new IllegalStateException("no light info received"));
                            return;
                        }
                        // One flag per item, written into itemStates from slot 0; the run passes
                        // only if every flag is true, and an empty array counts as a pass.
                        boolean[] lightResults = analyzer.check();
                        for (int i = 0; i < lightResults.length; i++) {
                            itemStates.set(i, lightResults[i] ? "PASS" : "NG");
                            result &= lightResults[i];
                        }
                        messages.set(analyzer.getReport());
                        ByteUtils.saveErrorReport(messages.get());
                        device.ping();
                        if (resultListener != null) {
                            resultListener.onResult(result);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logThrowable(TAG, e);
                        if (resultListener != null) {
                            resultListener.onResult(false);
                        }
                    }

                    @Override
                    public void onNext(ByteBuffer byteBuffer) {
                        handleBuffer(byteBuffer);
                    }

                    // Byte 2 is the length field and byte 3 the index. Only the first length-0
                    // packet builds LightInfo and the analyzer. Every length-0 packet feeds data
                    // from offset 26. Other packets feed data from offset 4 only when length <
                    // index, and only once the analyzer exists.
                    public void handleBuffer(ByteBuffer byteBuffer) {
                        byte length = byteBuffer.get(2);
                        byte index = byteBuffer.get(3);
                        if (length == 0 && lightInfo == null) {
                            lightInfo = new LightInfo();
                            lightInfo.parse(byteBuffer);
                            Log.v(TAG, "LightInfo:" + lightInfo);
                            analyzer = new SignalAnalyzer(lightInfo);
                            analyzer.setStandards(standards);
                        }
                        // When length is 0 the block above has already run, at least on this
                        // packet, so analyzer is set here.
                        if (length == 0) {
                            analyzer.feedData(ByteUtils.readBytes(byteBuffer, 26, 38));
                        } else {
                            // Both fields are signed Java bytes, so raw values of 128 and above
                            // compare as negative numbers.
                            if (length < index && analyzer != null) {
                                analyzer.feedData(ByteUtils.readBytes(byteBuffer, 4, 60));
                            }
                        }
                    }
                }));
    }

    public void stop() {
        if (!subscriptions.isUnsubscribed()) {
            // Once unsubscribed, a CompositeSubscription stays that way and RxJava unsubscribes
            // anything later added to it at once, so start on this instance after stop leaves
            // nothing running.
            subscriptions.unsubscribe();
        }
    }

    public void setResultListener(TestResultListener resultListener) {
        this.resultListener = resultListener;
    }
}
