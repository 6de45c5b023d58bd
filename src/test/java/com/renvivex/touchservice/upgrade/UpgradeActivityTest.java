/*
 * Robolectric tests drive the firmware upgrade screen against a simulated touch panel that
 * TouchPanel attaches to the application, with ShadowPanelConnection and ShadowPanelRequest
 * standing in for the USB transfers. Each test follows the same path. It attaches an hx or fct
 * panel and builds UpgradeActivity. chooseFirmware then writes a patterned image to a temporary
 * file and returns it as the answer to the screen's own chooser request. After the upgrade click,
 * upgradeToast advances the Rx timers and spins the looper until the result toast appears. setUp
 * must install the TestScheduler hook before any activity is built, so every computation timer the
 * screen creates waits for advanceTimeBy. tearDown undoes the hook so later classes get real
 * timers.
 */
package com.renvivex.touchservice.upgrade;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renvivex.libvui.Resources;
import com.renvivex.touchservice.AppTestSupport;
import com.renvivex.touchservice.R;
import com.renvivex.touchservice.databinding.UpgradeBinding;
import com.renvivex.touchservice.helper.UsbHelper;
import com.renvivex.touchservice.stubs.ShadowPanelConnection;
import com.renvivex.touchservice.stubs.ShadowPanelRequest;
import com.renvivex.touchservice.stubs.TouchPanel;
import com.renvivex.touchservice.touchservice.TouchServiceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPanelConnection.class, ShadowPanelRequest.class})
public class UpgradeActivityTest {

    // Each test's firmware file lives here and is removed after the test. newFile throws if the
    // name already exists, so chooseFirmware can run only once per test.
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application application;
    // the bootloader look-up retries every 500 ms on Rx timers: the test moves their clock
    private final TestScheduler timers = new TestScheduler();

    @Before
    public void setUp() {
        // This also runs in tearDown. Resetting on both sides keeps a test independent of whatever
        // ran earlier in the same JVM, including classes that don't reset.
        AppTestSupport.resetSingletons();
        application = RuntimeEnvironment.getApplication();
        // The hook ignores the default scheduler it is given and always returns timers. A retry
        // delay therefore passes only when the test calls advanceTimeBy, never by wall-clock time.
        RxJavaHooks.setOnComputationScheduler(scheduler -> timers);
    }

    @After
    public void tearDown() {
        // Without this reset, later test classes in the same JVM would get a TestScheduler that
        // nobody advances, and their timers would never fire.
        RxJavaHooks.reset();
        AppTestSupport.resetSingletons();
    }

    /** The screen with a firmware file of this size chosen through its chooser request. */
    private UpgradeBinding chooseFirmware(Activity activity, int size) throws Exception {
        // Lets the screen's start-up work finish before the binding and the panel info text are
        // read.
        AppTestSupport.settle(5);
        // findBinding works from any view inside the bound layout; the choose button is simply one
        // that always exists.
        UpgradeBinding binding = DataBindingUtil.findBinding(activity.findViewById(R.id.choose_file_button));
        binding.chooseFileButton.performClick();
        // receiveResult needs the very intent the click started, so the reply is routed back to
        // that request.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        byte[] image = new byte[size];
        for (int i = 0; i < size; i++) {
            // The pattern varies with position, and the cast keeps only the low byte. For example,
            // i=0 gives 7, i=1 gives 38 and i=9 gives 286, stored as 30. A damaged or misplaced
            // byte therefore changes the checksum.
            image[i] = (byte) (i * 31 + 7);
        }
        File file = folder.newFile("fw.bin");
        Files.write(file.toPath(), image);
        // A file URI stands for the user's pick; the activity must read the bytes from this path.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AppTestSupport.settle(1);
        return binding;
    }

    /** Lets the panel jump, looks again after 500 ms, then waits for the upgrade's toast. */
    private String upgradeToast(UpgradeBinding binding) {
        // The first settle lets the panel receive its jump request. The 500 ms step then fires
        // exactly one retry of the bootloader look-up.
        AppTestSupport.settle(5);
        timers.advanceTimeBy(500, TimeUnit.MILLISECONDS);
        // This polls for up to 300 looper rounds. If no toast appears, the method returns null,
        // and the caller's assertEquals fails, showing the expected text.
        for (int i = 0; i < 300; i++) {
            AppTestSupport.settle(1);
            for (Toast toast : shadowOf(application).getShownToasts()) {
                String text = ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
                // Only toasts beginning with "Upgrade" count, so the success and fail strings the
                // tests expect must start that way. Any earlier toast is skipped.
                if (text.startsWith("Upgrade")) {
                    // By the time the result toast exists, the whole progress area is already
                    // hidden.
                    assertEquals(View.GONE, ((View) binding.progressBar.getParent()).getVisibility());
                    return text;
                }
            }
        }
        return null;
    }

    private void assertProgress(UpgradeBinding binding, int progress) {
        // The text is the number followed by a percent sign, so 100 must read "100%" while the bar
        // sits at 100.
        assertEquals(progress + "%", binding.percentText.getText().toString());
        assertEquals(progress, binding.progressBar.getProgress());
    }

    @Test
    public void hxUpgradeFromToolsPopup() throws Exception {
        TouchPanel panel = TouchPanel.hx().attach(application);
        Activity main = Robolectric.buildActivity(TouchServiceActivity.class).setup().get();
        AppTestSupport.await(() -> main.findViewById(R.id.calibrate_button).isEnabled());
        // the main screen ignores clicks within a second of the last one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A long click on the version text opens a popup. Its upgrade entry starts
        // UpgradeActivity, and the recorded intent builds it so the screen gets the same extras.
        main.findViewById(R.id.version_textview).performLongClick();
        shadowOf(application).getLatestPopupWindow().getContentView().findViewById(R.id.other_upgrade_view).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(UpgradeActivity.class, started).setup().get();

        UpgradeBinding binding = chooseFirmware(activity, 64 * 5);
        // The panel info is read before the upgrade, from the attached hx panel.
        assertTrue(binding.touchPanelInfoText.getText().toString().contains("PID=0X106,Version=0X203,CheckSum=0X5A3C0F21"));
        // Tells the simulated panel to expect the same 320 bytes as the chosen file.
        panel.imageSize = 64 * 5;
        binding.upgradeButton.performClick();
        // the first look for the bootloader fails: the panel jumps once the main looper runs
        AppTestSupport.settle(5);
        // While the bootloader look-up waits on its first retry, the status text is shown.
        assertEquals(View.VISIBLE, binding.statusText.getVisibility());

        assertEquals(activity.getString(R.string.upgrade_success), upgradeToast(binding));
        assertProgress(binding, 100);
        assertEquals(View.GONE, binding.statusText.getVisibility());
        AppTestSupport.settle(5);
        // After a settle, the touch device is found again once the upgrade has finished.
        assertNotNull(UsbHelper.getInstance().findTouchDevice());
        binding.closeButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void packetUpgradeSendsImageAndChecksum() throws Exception {
        TouchPanel panel = TouchPanel.fct().attach(application);
        Activity activity = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        // not a whole number of 32-bit words: the checksum takes the last one zero-padded
        UpgradeBinding binding = chooseFirmware(activity, 501);
        binding.upgradeButton.performClick();

        assertEquals(activity.getString(R.string.upgrade_success), upgradeToast(binding));
        assertProgress(binding, 100);
        // the END checksum it accepted
        byte[] end = panel.last('N', 'D');
        // Bytes 4 to 7 are read little-endian. end[7] needs no mask, because shifting it by 24
        // pushes its sign-extended high bits out of the int.
        assertEquals(panel.checkSum, (end[4] & 0xFF) | (end[5] & 0xFF) << 8 | (end[6] & 0xFF) << 16 | end[7] << 24);
        AppTestSupport.settle(5);
        assertNotNull(UsbHelper.getInstance().findTouchDevice());
    }

    @Test
    public void badChecksumEndsInFailure() throws Exception {
        TouchPanel panel = TouchPanel.fct().attach(application);
        // one byte reaches the flash damaged: END's checksum no longer matches
        panel.damagedByte = 100;
        Activity activity = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        UpgradeBinding binding = chooseFirmware(activity, 200);
        binding.upgradeButton.performClick();

        assertEquals(activity.getString(R.string.upgrade_fail), upgradeToast(binding));
        // the panel kept its old firmware
        assertEquals(0x1B2D3F40, panel.checkSum);
    }

    @Test
    public void unreadableFirmwareEndsInFailureWithNothingSent() throws Exception {
        TouchPanel panel = TouchPanel.fct().attach(application);
        Activity activity = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        UpgradeBinding binding = chooseFirmware(activity, 200);
        // the chosen name now holds a folder, which cannot be read as a file
        File firmware = new File(folder.getRoot(), "fw.bin");
        // Because of &&, mkdir runs only if the delete succeeded; the assertion checks both steps.
        assertTrue(firmware.delete() && firmware.mkdir());
        binding.upgradeButton.performClick();

        assertEquals(activity.getString(R.string.upgrade_fail), upgradeToast(binding));
        // No packet tagged 'E','Q' was recorded, so the failure came before any request reached
        // the panel.
        assertNull(panel.last('E', 'Q'));
    }

    @Test
    public void noBootloaderDialogCancelsAndRetries() throws Exception {
        TouchPanel panel = TouchPanel.hx().attach(application);
        Activity activity = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        UpgradeBinding binding = chooseFirmware(activity, 64);
        panel.imageSize = 64;
        // the panel is gone: its jump reaches nothing and no bootloader appears
        panel.detach(application);
        binding.upgradeButton.performClick();
        Dialog dialog = noBootloaderDialog();
        // The negative button only closes the dialog. The second upgrade click below starts a new
        // round of look-ups.
        dialog.findViewById(Resources.Id.negativeButton).performClick();
        assertFalse(dialog.isShowing());

        binding.upgradeButton.performClick();
        dialog = noBootloaderDialog();
        // The panel is reattached before the positive button, so the retry it starts finds the
        // bootloader and the upgrade succeeds.
        panel.attach(application);
        dialog.findViewById(Resources.Id.positiveButton).performClick();
        assertEquals(activity.getString(R.string.upgrade_success), upgradeToast(binding));
        assertFalse(dialog.isShowing());
    }

    /** The dialog shown once the 20 retries have all found no bootloader. */
    private Dialog noBootloaderDialog() {
        AppTestSupport.settle(5);
        // 10 seconds cover 20 retries at 500 ms each.
        timers.advanceTimeBy(10, TimeUnit.SECONDS);
        // The dialog is shown through the main looper, so it must run before getLatestDialog
        // reports it showing.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(application.getString(R.string.upgrade_no_bl_text),
                ((TextView) dialog.findViewById(Resources.Id.message)).getText().toString());
        return dialog;
    }
}
