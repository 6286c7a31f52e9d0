/*
 * Shows a full-screen dialog that browses external storage as a list of folders and files, and
 * hands a picked file to a FileSelectedListener. createDialog builds the list view and its click
 * handler, then loadFileList fills the adapter for one directory. Navigation state is kept in
 * three fields that must change together. currentPath is the directory shown, openedDirectories is
 * a stack of the folder names entered, and firstLvl decides whether an "Up" row is prepended.
 * Opening a folder pushes its name; "Up" pops the last name and cuts it off the path.
 */
package dk.velberel.bnet.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import dk.velberel.bnet.R;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileChooser {
    /**
     * getChosenFile returns the parent directory only for a row whose text equals this value
     * exactly.
     */
    private static final String PARENT_DIR = "Back";
    private final Context context;
    private Context mContext;
    private ListView list;
    private Dialog dialog;
    private File currentPath;
    private Item[] fileList;
    /**
     * Stack of folder names, in the order they were opened below the starting directory.
     */
    public ArrayList<String> openedDirectories = new ArrayList<>();

    /**
     * True while at the starting directory, where no "Up" row is shown.
     */
    private Boolean firstLvl = true;

    // file selection event handling
    private FileSelectedListener fileListener;
    /**
     * Suffixes used by checkFileExtensions; null until setExtension is called.
     */
    private List<String> extension = null;
    private String TAG = "FileSelector";

    public FileChooser(Context context) {
        this.context = context;
        mContext = context;
        createDialog();
    }


    /**
     * Filter and display the files for the given path.
     */
    private void loadFileList(File path) {
        // Set before listing so that getChosenFile resolves clicks against the directory being
        // shown.
        this.currentPath = path;
        try {
            // Creates the directory if it is missing. A SecurityException is swallowed, and the
            // exists check below decides whether anything is listed.
            path.mkdirs();
        } catch (SecurityException e) {

        }
        // If the path still does not exist, fileList keeps its previous contents, and those are
        // shown again.
        if (path.exists()) {
            FilenameFilter filter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    File sel = new File(dir, filename);
                    // Keeps both files and folders but drops hidden entries, which on Unix-like
                    // systems are names starting with a dot.
                    return (sel.isFile() || sel.isDirectory()) && !sel.isHidden();
                }
            };

            String[] fList = path.list(filter);
            // File.list returns null on an I/O error or when the path is not a directory; the
            // empty array keeps the loop below working.
            if (fList == null) {
                fList = new String[0];
            }
            this.fileList = new Item[fList.length];
            for (int i = 0; i < fList.length; i++) {
                fileList[i] = new Item(fList[i], R.drawable.ic_insert_drive_file_black_24dp);
                // Convert into file path
                File sel = new File(path, fList[i]);
                // Every entry starts with the file icon, and only directories are switched to the
                // folder icon.
                if (sel.isDirectory()) {
                    fileList[i].icon = R.drawable.ic_folder_black_48dp;
                }
            }
            // Below the starting level every entry shifts one slot right so that "Up" sits at
            // index 0; for example, [a, b] becomes [Up, a, b].
            if (!firstLvl) {
                Item temp[] = new Item[fileList.length + 1];
                for (int i = 0; i < fileList.length; i++) {
                    temp[i + 1] = fileList[i];
                }
                temp[0] = new Item("Up", R.drawable.back_black);
                fileList = temp;
            }
        }

        // The adapter wraps fileList as it is now, and getView reads icons from the same field by
        // position, so the two line up only while fileList is not replaced.
        ArrayAdapter<Item> adapter = new ArrayAdapter<Item>(mContext,
                android.R.layout.select_dialog_item, android.R.id.text1, fileList) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // creates view
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                // put the image on the text view
                textView.setCompoundDrawablesWithIntrinsicBounds(fileList[position].icon, 0, 0, 0);

                // add margin between image and text (support various screen
                // densities)
                int dp5 = (int) (5 * mContext.getResources().getDisplayMetrics().density + 0.5f);
                textView.setCompoundDrawablePadding(dp5);

                return view;
            }
        };

        list.setAdapter(adapter);
    }

    /**
     * Create dialog and specific listeners.
     */
    private void createDialog() {
        dialog = new Dialog(context);
        list = new ListView(context);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which,
                                    long id) {
                // Rows are Item objects; ArrayAdapter shows the text returned by their toString.
                Item fileChosen = (Item) list.getItemAtPosition(which);
                File chosenFile = getChosenFile(fileChosen);
                // An "Up" row resolves to currentPath/Up, which normally does not exist, so it
                // fails this test and reaches the next branch.
                if (chosenFile.isDirectory()) {
                    firstLvl = false;
                    // Adds chosen directory to list
                    openedDirectories.add(fileChosen.file);
                    loadFileList(chosenFile);
                } else if ((fileChosen.file.equalsIgnoreCase("up") && !chosenFile
                        .exists())) {
                    // Pops the last opened name and cuts the path string at that name's last
                    // occurrence. For example, /storage/Docs/Up with "Docs" popped gives
                    // /storage/. This relies on the name appearing in the path.
                    String removed = openedDirectories.remove(openedDirectories.size() - 1);
                    chosenFile = new File(chosenFile.toString().substring(0,
                            chosenFile.toString().lastIndexOf(removed)));
                    fileList = null;
                    if(openedDirectories.isEmpty()){
                        firstLvl= true;
                    }
                    loadFileList(chosenFile);
                } else {
                    // Every other entry counts as a selection. The listener is optional, and the
                    // dialog closes either way.
                    if (fileListener != null) {
                        fileListener.fileSelected(chosenFile);
                    }
                    dialog.dismiss();
                    Toast.makeText(mContext, chosenFile.getName(),
                            Toast.LENGTH_SHORT).show();
                }

            }
        });
        dialog.setContentView(list);
        dialog.getWindow().setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        // The browser starts at the root of external storage.
        loadFileList(Environment.getExternalStorageDirectory());
    }

    /**
     * Resolves a row against currentPath without checking that the result exists.
     */
    private File getChosenFile(Item fileChosen) {
        if (fileChosen.file.equals(PARENT_DIR)) {
            return currentPath.getParentFile();
        } else {
            return new File(currentPath, fileChosen.file);
        }
    }


    public void setExtension(List<String> extension) {
        // Stores the list as given, and a null argument leaves the field null.
        this.extension = (extension == null) ? null : extension;
    }

    private boolean checkFileExtensions(File file) {
        // Matches suffixes case-insensitively, so "Scan.PDF" passes for ".pdf". An empty list
        // yields false.
        for (String ext : extension) {
            if (file.getName().toLowerCase().endsWith(ext.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public FileChooser setFileListener(FileSelectedListener fileListener) {
        // Returns this so the call can be chained before showDialog.
        this.fileListener = fileListener;
        return this;
    }

    /**
     * Show file dialog
     */
    public void showDialog() {
        dialog.show();
    }

    /**
     * Class used that holds basic properties for each file and foldet shown by the file chooser
     */
    public class Item implements Serializable {

        /**
         * Folder, File name
         */
        public String file;
        /**
         * Icon associated with the element
         */
        public int icon;

        /**
         * Constructor using Strings
         *
         * @param fileName Folder, File name
         */
        public Item(String fileName) {
            super();
            // icon stays 0, which the adapter passes on as no drawable.
            this.file = fileName;
        }

        /**
         * Constructor using the Integers needed to draw Item Objects
         *
         * @param file File name
         * @param icon Icon associated with the element
         */
        public Item(String file, Integer icon) {
            super();
            this.file = file;
            this.icon = icon;
        }

        /**
         * Return file name
         *
         * @return file name
         */
        public String getFile() {
            return file;
        }

        /**
         * Return icon resource id
         *
         * @return icon resource id
         */
        public int getIcon() {

            return icon;

        }

        /**
         * Set file name
         *
         * @param file File name
         */
        public void setFile(String file) {
            this.file = file;
        }

        /**
         * Set icon resource id
         *
         * @param icon Icon resource id
         */
        public void setIcon(int icon) {
            this.icon = icon;
        }

        @Override
        public String toString() {
            return file;
        }

    }

    /**
     * File select listener.
     */
    public interface FileSelectedListener {
        /**
         * Called only for clicked entries that are not directories and not the "Up" row.
         */
        void fileSelected(File folder);
    }
}
