/*
 * Builds an AlertDialog around a ListView that browses the file system: build opens the start
 * folder, fill lists it, and the item click listener either descends into a folder or reports a
 * file. The current folder and the files list are state shared by these three, and files stays
 * index-aligned with the adapter's labels. All setters should run before build, since build reads
 * the start path and the callbacks read the listener.
 */
package dialogs;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * File chooser: lists a folder's files from its start path (folders open on a tap, ".." goes up)
 * and hands the folder's path and the chosen file to its listener.
 */
public class FileChooserBuilder {

    public interface OnFileSelectedListener {
        void onFileSelected(String path, File file);
    }

    private final Activity activity;
    private int icon;
    private String title;
    private String okLabel;
    private String cancelLabel;
    private boolean dirOnly;
    private boolean showHidden;
    private String startPath;
    private OnFileSelectedListener listener;
    private File folder;
    /**
     * Entry i is the File behind adapter row i, so a tapped position maps straight to its file.
     */
    private final List<File> files = new ArrayList<>();

    public FileChooserBuilder(Activity activity) {
        this.activity = activity;
    }

    public FileChooserBuilder setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public FileChooserBuilder setLabels(String title, String ok, String cancel) {
        this.title = title;
        this.okLabel = ok;
        this.cancelLabel = cancel;
        return this;
    }

    public FileChooserBuilder setOptions(boolean dirOnly, boolean showHidden) {
        this.dirOnly = dirOnly;
        this.showHidden = showHidden;
        return this;
    }

    public FileChooserBuilder setStartPath(String startPath) {
        this.startPath = startPath;
        return this;
    }

    public FileChooserBuilder setOnFileSelectedListener(OnFileSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public AlertDialog build() {
        // startPath must be set first; new File(null) throws NullPointerException.
        folder = new File(startPath);
        // The adapter is backed by a growable list so fill can clear and add rows.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setIcon(icon)
                .setTitle(title)
                .setView(list)
                .setPositiveButton(okLabel, (d, which) -> {
                    // in folder mode the open folder is the choice
                    if (dirOnly) listener.onFileSelected(folder.getPath(), folder);
                })
                .setNegativeButton(cancelLabel, null)
                .create();
        // Tapping ".." works like tapping any folder because the parent is a directory, so it
        // moves up one level.
        list.setOnItemClickListener((parent, view, position, id) -> {
            File file = files.get(position);
            if (file.isDirectory()) {
                folder = file;
                fill(adapter);
            } else {
                // Picking a file closes the dialog before reporting the folder path and the file.
                dialog.dismiss();
                listener.onFileSelected(folder.getPath(), file);
            }
        });
        fill(adapter);
        return dialog;
    }

    private void fill(ArrayAdapter<String> adapter) {
        files.clear();
        adapter.clear();
        // No parent means the root, where no ".." row is added.
        File parent = folder.getParentFile();
        if (parent != null) {
            files.add(parent);
            adapter.add("..");
        }
        // listFiles returns null for an unreadable folder, which leaves only the ".." row.
        File[] children = folder.listFiles();
        if (children != null) {
            // Sorting Files compares pathnames, so rows appear in name order.
            Arrays.sort(children);
            for (File child : children) {
                // A leading dot marks a hidden entry, such as ".git", which is listed only with
                // showHidden.
                if (!showHidden && child.getName().startsWith(".")) continue;
                if (dirOnly && !child.isDirectory()) continue;
                files.add(child);
                // A trailing slash marks folders in the list; the stored File is unchanged.
                adapter.add(child.isDirectory() ? child.getName() + "/" : child.getName());
            }
        }
    }
}
