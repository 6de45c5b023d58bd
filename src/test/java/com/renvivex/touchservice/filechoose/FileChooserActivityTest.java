/*
 * Robolectric tests of FileChooserActivity. The first test picks a file for UpgradeActivity and
 * hands the result back. The second checks that the USB entries come from the saved mount paths,
 * that a MIME type filters the files, and that media broadcasts refresh the list. The third checks
 * confirm with no selection and cancel. File listing runs off the main thread, so every grid check
 * waits through AppTestSupport.await. Singletons are reset before and after each test, so no
 * chooser or upgrade screen sees state left by another test.
 */
package com.renvivex.touchservice.filechoose;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvivex.touchservice.AppTestSupport;
import com.renvivex.touchservice.R;
import com.renvivex.touchservice.databinding.UpgradeBinding;
import com.renvivex.touchservice.upgrade.UpgradeActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileChooserActivityTest {

    /**
     * JUnit creates these folders for each test and deletes them afterwards; their paths are what
     * saveMountPaths stores.
     */
    @Rule
    public TemporaryFolder usb = new TemporaryFolder();

    @Before
    @After
    public void reset() {
        AppTestSupport.resetSingletons();
    }

    @Test
    public void fileChosenFromUpgradeScreenFillsItsPath() throws Exception {
        // Files created here are what the chooser lists under its first entry, "Storage".
        File root = Environment.getExternalStorageDirectory();
        File firmware = new File(root, "fw.bin");
        firmware.createNewFile();
        new File(root, "dir").mkdir();
        new File(root, "dir/inner.hex").createNewFile();
        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        UpgradeBinding binding = DataBindingUtil.findBinding(upgrade.findViewById(R.id.choose_file_button));
        // The upgrade button stays disabled until a file has been chosen.
        assertFalse(binding.upgradeButton.isEnabled());
        binding.chooseFileButton.performClick();
        // The same request intent starts the chooser and later carries the result back, so the
        // request code matches.
        Intent request = shadowOf(upgrade).getNextStartedActivityForResult().intent;

        Activity chooser = start(request);
        ListView storages = chooser.findViewById(R.id.file_retriever_storage_listview);
        assertEquals("Storage", storages.getAdapter().getItem(0).toString());
        GridView grid = chooser.findViewById(R.id.file_retriever_file_info_gridview);
        AppTestSupport.await(() -> names(grid).contains("fw.bin"));
        assertEquals(R.drawable.file_browse_icon_folder, iconOf(grid, "dir"));
        assertEquals(R.drawable.file_browse_icon_unknow, iconOf(grid, "fw.bin"));
        // Opening dir must replace the grid with that folder's contents only.
        shadowOf(grid).performItemClick(names(grid).indexOf("dir"));
        AppTestSupport.await(() -> names(grid).equals(List.of("inner.hex")));
        chooser.findViewById(R.id.file_browse_back_imagebutton).performClick();
        AppTestSupport.await(() -> names(grid).contains("fw.bin"));
        // At the storage root, back has nowhere to go and is disabled.
        assertFalse(chooser.findViewById(R.id.file_browse_back_imagebutton).isEnabled());
        shadowOf(grid).performItemClick(names(grid).indexOf("fw.bin"));
        chooser.findViewById(R.id.file_choose_confirm).performClick();

        assertTrue(chooser.isFinishing());
        assertEquals(Uri.fromFile(firmware), shadowOf(chooser).getResultIntent().getData());
        // The chooser's result code and intent are fed back to UpgradeActivity, as the framework
        // would deliver them.
        shadowOf(upgrade).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        AppTestSupport.settle(2);
        // The full file path is shown, not just the name.
        assertEquals(firmware.getPath(), binding.fileNameText.getText().toString());
        assertTrue(binding.upgradeButton.isEnabled());
    }

    @Test
    public void savedMountPathsListedFilteredAndRefreshedByMediaBroadcasts() throws Exception {
        File first = usb.newFolder("u1");
        File second = usb.newFolder("u2");
        File third = usb.newFolder("u3");
        new File(second, "a.png").createNewFile();
        new File(second, "b.bin").createNewFile();
        new File(second, "c").mkdir();
        // Only two paths are saved at first. The entries are labelled USB1 and USB2 in the order
        // of the JSON array.
        saveMountPaths(first, second);
        Activity chooser = start(new Intent().setType("image/*"));
        ListView storages = chooser.findViewById(R.id.file_retriever_storage_listview);
        assertEquals(List.of("Storage", "USB1", "USB2"), labels(storages));
        // Position 2 is USB2, the folder second, which holds a.png, b.bin and the folder c.
        shadowOf(storages).performItemClick(2);
        GridView grid = chooser.findViewById(R.id.file_retriever_file_info_gridview);
        AppTestSupport.await(() -> names(grid).stream().sorted().toList().equals(List.of("a.png", "c")));
        assertEquals(R.drawable.file_browse_icon_image, iconOf(grid, "a.png"));

        // The setting is rewritten before each broadcast so that the refresh the broadcast
        // triggers reads the new set of paths.
        saveMountPaths(first, second, third);
        chooser.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(third)));
        AppTestSupport.settle(5);
        assertEquals(List.of("Storage", "USB1", "USB2", "USB3"), labels(storages));
        // The new fourth entry, at index 3, is shown as selected after the mount.
        assertTrue(storages.getChildAt(3).findViewById(R.id.file_browse_storage_item_background).isSelected());
        saveMountPaths(first, second);
        chooser.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(third)));
        AppTestSupport.settle(5);
        assertEquals(List.of("Storage", "USB1", "USB2"), labels(storages));
    }

    @Test
    public void confirmWithoutSelectionToastsAndCancelCloses() throws Exception {
        new File(Environment.getExternalStorageDirectory(), "fw.bin").createNewFile();
        // started with no type: every file is listed
        Activity chooser = start(new Intent());
        GridView grid = chooser.findViewById(R.id.file_retriever_file_info_gridview);
        AppTestSupport.await(() -> names(grid).equals(List.of("fw.bin")));
        chooser.findViewById(R.id.file_choose_confirm).performClick();
        assertEquals(chooser.getString(R.string.file_chooser_no_file_selected), ShadowToast.getTextOfLatestToast());
        assertFalse(chooser.isFinishing());
        chooser.findViewById(R.id.file_choose_cancel).performClick();
        assertTrue(chooser.isFinishing());
    }

    private static Activity start(Intent intent) {
        Activity chooser = Robolectric.buildActivity(FileChooserActivity.class, intent).setup().get();
        AppTestSupport.settle(10);
        return chooser;
    }

    private void saveMountPaths(File... paths) {
        JSONArray array = new JSONArray();
        for (File path : paths) {
            array.put(path.getPath());
        }
        // The paths are stored as a JSON array string under the same key that StoragePathStore
        // reads.
        Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(), "usb_mount_paths",
                array.toString());
    }

    private static List<String> labels(ListView list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            labels.add(list.getAdapter().getItem(i).toString());
        }
        return labels;
    }

    /**
     * Names come from the grid's current child views, that is, the cells laid out on screen, not
     * from the adapter.
     */
    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.file_browse_gridview_item_filename_textview))
                    .getText().toString());
        }
        return names;
    }

    private static int iconOf(GridView grid, String name) {
        // A name that is absent gives index -1, so getChildAt returns null and the lookup fails
        // the test.
        ImageView icon = grid.getChildAt(names(grid).indexOf(name)).findViewById(R.id.file_browse_gridview_item_thumbnail);
        // The resource id the drawable was created from identifies which icon the cell shows.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
