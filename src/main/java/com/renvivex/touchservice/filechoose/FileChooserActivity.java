/*
 * Lets the user browse mounted storage volumes and pick one file, which is returned to the caller
 * as an ACTION_VIEW result intent. Tapping a volume makes its mount point both the current
 * directory and the root that the back button stops at. Every directory change goes through the
 * DirectoryModel, whose FileScanner listener is built with this activity as its ScanListener;
 * finished scans are narrowed by the launching intent's type and shown in the grid. Mount and
 * removal events arrive through MediaMonitor while the activity is started, and each one rebuilds
 * the storage list and reselects a volume.
 */
package com.renvivex.touchservice.filechoose;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.renvivex.touchservice.R;
import com.renvivex.touchservice.filechoose.adapter.FileGridAdapter;
import com.renvivex.touchservice.filechoose.adapter.StorageListAdapter;
import com.renvivex.touchservice.filechoose.scan.FileScanner;
import com.renvivex.touchservice.filechoose.scan.ScanListener;
import com.renvivex.touchservice.filechoose.model.DirectoryModel;
import com.renvivex.touchservice.filechoose.model.FileItem;
import com.renvivex.touchservice.filechoose.media.MediaEventReceiver;
import com.renvivex.touchservice.filechoose.media.MediaListener;
import com.renvivex.touchservice.filechoose.media.MediaMonitor;
import com.renvivex.touchservice.filechoose.util.MimeTypeHelper;
import com.renvivex.touchservice.filechoose.util.StorageRoots;
import com.renvivex.touchservice.filechoose.util.WildcardFilter;
import com.renvivex.vcommons.storage.VolumeManager.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileChooserActivity extends Activity implements
        ScanListener,
        MediaListener {

    private ListView storageListView;
    private GridView fileGridView;
    private ImageButton backButton;

    /**
     * Holds the directory being shown; navigation in this class changes it only through setPath.
     */
    private DirectoryModel pathNavigator;

    private MediaEventReceiver mediaReceiver;

    private StorageListAdapter storageAdapter;
    private FileGridAdapter fileAdapter;

    private Button confirmButton;
    private Button cancelButton;

    private WildcardFilter fileFilter;
    /**
     * The non-folder item the user tapped; null means nothing is chosen, and it is reset whenever
     * the directory changes.
     */
    private FileItem selectedFile;
    /**
     * Mount point of the selected volume; the back button never climbs above it and is disabled
     * once the path equals it.
     */
    private String rootPath;

    /**
     * Positions match the storage list adapter, and position 0 is the fallback whenever a volume
     * cannot be matched.
     */
    private List<StorageVolume> storages;

    /**
     * Views are looked up before initFileList attaches adapters to them, and listeners are bound
     * only after the adapters and the model exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_retriever);
        findViews();
        initFileList();
        bindListeners();
        registerMediaReceiver();
    }

    /**
     * Media callbacks are received only between onStart and onStop, so a stopped activity does not
     * rebuild its lists.
     */
    @Override
    protected void onStart() {
        MediaMonitor.getInstance().addListener(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        MediaMonitor.getInstance().removeListener(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterMediaReceiver();
    }

    /**
     * The file data scheme is needed because these media broadcasts carry a file URI; a filter
     * with actions alone would not match them.
     */
    private void registerMediaReceiver() {
        mediaReceiver = new MediaEventReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addDataScheme("file");
        registerReceiver(mediaReceiver, filter);
    }

    /**
     * Paired with the registration made in onCreate; the null check covers destruction before
     * registration happened.
     */
    private void unregisterMediaReceiver() {
        if (mediaReceiver != null) {
            unregisterReceiver(mediaReceiver);
        }
    }

    private void findViews() {
        storageListView = findViewById(R.id.file_retriever_storage_listview);
        fileGridView = findViewById(R.id.file_retriever_file_info_gridview);
        backButton = findViewById(R.id.file_browse_back_imagebutton);
        confirmButton = findViewById(R.id.file_choose_confirm);
        cancelButton = findViewById(R.id.file_choose_cancel);

    }

    /**
     * Requires at least one storage volume, since entry 0 supplies the initial root; the first
     * listing starts at the sdcard path while the list highlights position 0.
     */
    private void initFileList() {
        storages = StorageRoots.getStorageItems();
        storageAdapter = new StorageListAdapter(this, storages);
        storageListView.setAdapter(storageAdapter);

        String curPath = StorageRoots.getSdcardPath();
        storageAdapter.setSelectedPosition(0);

        pathNavigator = new DirectoryModel(curPath);
        rootPath = storages.get(0).mountPoint;
        pathNavigator.addListener(new FileScanner(this, this));
        pathNavigator.notifyListeners();

        fileAdapter = new FileGridAdapter(this, new ArrayList<FileItem>());
        fileAdapter.setLayoutResId(R.layout.file_retriever_filelist_gridview_item);
        fileGridView.setAdapter(fileAdapter);
        clearSelection();

        // The launching intent's type becomes a WildcardFilter; with no type, no filter is made
        // and every scanned item is shown.
        String fileType = getIntent().getType();
        if (fileType != null) {
            fileFilter = new WildcardFilter(fileType);
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps one level up with File.getParent unless already at the root, then disables
                // the button on reaching it. For root /mnt/usb at /mnt/usb/a/b, one press goes to
                // /mnt/usb/a and the button stays on; the next press goes to /mnt/usb and turns it
                // off.
                if (!pathNavigator.getPath().equals(rootPath)) {
                    File file = new File(pathNavigator.getPath());
                    pathNavigator.setPath(file.getParent());
                    selectedFile = null;
                }
                if (pathNavigator.getPath().equals(rootPath)) {
                    backButton.setEnabled(false);
                }
            }
        });

        storageListView.setOnItemClickListener(storageClickListener);
        fileGridView.setOnItemClickListener(fileClickListener);

        // The layout may lack the confirm button; the cancel button is wired only when confirm
        // exists.
        if (confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a selection the activity stays open and shows a toast instead of
                    // returning a result.
                    if (selectedFile != null) {
                        Intent intent = createOpenFileIntent(selectedFile);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Toast.makeText(FileChooserActivity.this,
                                getString(R.string.file_chooser_no_file_selected),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * The chosen file is wrapped as a file URI with the MIME type MimeTypeHelper derives for the
     * item, and handed back through setResult rather than started here.
     */
    private Intent createOpenFileIntent(final FileItem item) {
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        final File file = new File(item.getPath());
        String mimeType = MimeTypeHelper.getMimeType(item);

        intent.setDataAndType(Uri.fromFile(file), mimeType);
        return intent;
    }

    private void showFilteredFiles(List<FileItem> items) {
        fileAdapter.setItems(items);
    }

    /**
     * Position -1 leaves no grid cell highlighted.
     */
    private void clearSelection() {
        fileAdapter.setSelectedPosition(-1);
        selectedFile = null;
    }

    /**
     * The volume's mount point becomes both the current path and the new root, so the back button
     * starts disabled and any earlier selection is dropped.
     */
    private void onStorageSelected(int position) {
        pathNavigator.setPath(this.storages.get(position).mountPoint);
        rootPath = pathNavigator.getPath();
        storageAdapter.setSelectedPosition(position);
        backButton.setEnabled(false);
        clearSelection();
    }

    /**
     * Folders are entered and enable the back button; every other category becomes the selection,
     * replacing any earlier one, and notifyDataSetChanged redraws the highlight.
     */
    private void onFileItemClicked(int position) {
        FileItem item = fileAdapter.getItemAt(position);
        MimeTypeHelper.Category category = MimeTypeHelper.getCategory(item);
        switch (category) {
            case FOLDER:
                pathNavigator.setPath(item.getPath());
                backButton.setEnabled(true);
                clearSelection();
                break;
            default:
                selectedFile = item;
                fileAdapter.setSelectedPosition(position);
                fileAdapter.notifyDataSetChanged();
                break;
        }
    }

    AdapterView.OnItemClickListener storageClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            onStorageSelected(position);
        }
    };

    AdapterView.OnItemClickListener fileClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            onFileItemClicked(position);
        }
    };

    /**
     * Media scanner progress needs no handling; the grid is refreshed only by onScanFinished.
     */
    @Override
    public void onMediaScanStarted(String volume) {

    }

    @Override
    public void onMediaScanFinished() {

    }

    @Override
    public void onScanStarted() {
    }

    /**
     * The filter is applied only when the intent gave a type; a null list leaves the grid showing
     * its previous items.
     */
    @Override
    public void onScanFinished(List<FileItem> result) {
        List<FileItem> filtedFiles = result;

        if (fileFilter != null) {
            filtedFiles = fileFilter.filter(result);
        }
        if (filtedFiles != null) {
            showFilteredFiles(filtedFiles);
        }
    }

    /**
     * Reloads the volume list and looks up the mounted volume through StorageVolume equality with
     * an instance built from the volume string. A match is selected; otherwise the first volume is
     * selected and the list redrawn.
     */
    @Override
    public void onMediaMounted(String volume) {
        storages = StorageRoots.getStorageItems();
        storageAdapter.setItems(storages);
        int index = storages.indexOf(new StorageVolume(volume));
        if (index >= 0) {
            onStorageSelected(index);
        } else {
            Log.e("FileChooserActivity", "Unsupported media");
            onStorageSelected(0);
            storageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Three cases: if the current path lies under the removed volume, for example path
     * /mnt/usb1/docs with volume /mnt/usb1, that entry is dropped and the first volume is
     * selected; if the adapter has no entry of that name, the list is reloaded; otherwise the
     * entry is removed. The last two cases then reselect the volume for the current path, and the
     * adapter receives the final list in every case.
     */
    @Override
    public void onMediaRemoved(String volume) {
        if (pathNavigator.getPath().startsWith(volume)) {
            storages.remove(new StorageVolume(volume));
            onStorageSelected(0);
        } else if (!storageAdapter.hasItemNamed(volume)) {
            storages = StorageRoots.getStorageItems();
            syncStorageSelection();
        } else {
            storages.remove(new StorageVolume(volume));
            syncStorageSelection();
        }
        storageAdapter.setItems(storages);
        storageAdapter.notifyDataSetChanged();
    }

    /**
     * Finds the entry equal to a StorageVolume built from the current path and selects it, or the
     * first volume when there is none; selecting resets the path to that volume's mount point.
     */
    private void syncStorageSelection() {
        int index = storages.indexOf(new StorageVolume(pathNavigator.getPath()));
        if (index >= storages.size() || index < 0) {
            onStorageSelected(0);
        } else {
            onStorageSelected(index);
        }
    }
}
