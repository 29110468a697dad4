// Stand-in for a Cloud Storage reference (firebase-storage is not served): one file of the local storage folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /** The reference at a relative path of names separated by "/". */
    public StorageReference child(String pathString) {
        StringBuilder child = new StringBuilder(path);
        for (String name : pathString.split("/")) {
            if (name.isEmpty()) {
                continue;
            }
            if (name.equals(".") || name.equals("..")) {
                throw new IllegalArgumentException("Invalid storage path: " + pathString);
            }
            if (child.length() > 0) {
                child.append('/');
            }
            child.append(name);
        }
        return new StorageReference(storage, child.toString());
    }

    /** The path from the root, starting with "/". */
    public String getPath() {
        return "/" + path;
    }

    /** Stores the stream's bytes as this file, replacing what was there; the task fails if the stream can't be read. */
    public UploadTask putStream(InputStream stream) {
        File file = file();
        try {
            if (path.isEmpty()) {
                throw new IOException("Cannot upload to the root of the storage");
            }
            file.getParentFile().mkdirs();
            File temp = new File(file.getParentFile(), file.getName() + ".upload");
            try (InputStream in = stream) {
                Files.copy(in, temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot(this)));
        } catch (IOException e) {
            return new UploadTask(Tasks.forException(e));
        }
    }

    /** A URI that loads the stored file on this machine; fails when there is no file here. */
    public Task<Uri> getDownloadUrl() {
        File file = file();
        if (!file.isFile()) {
            return Tasks.forException(new FirebaseException("Object does not exist at location: " + path));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }

    private File file() {
        return new File(storage.root, path);
    }

    @Override
    public String toString() {
        return "gs://local/" + path;
    }
}
