package com.gm.status.video.maker.videocutter.mystatusvideomaker.viewModel;

import android.app.Application;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds image files (.jpg, .jpeg, .png) under external storage for the image picker; each scan
 * runs off the main thread and arrives through its LiveData.
 */
public class ImageGrabberViewModel extends AndroidViewModel {

    public ImageGrabberViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Every folder under external storage that holds images, each once, in the order found.
     */
    public LiveData<List<String>> getParentListObservable() {
        MutableLiveData<List<String>> folders = new MutableLiveData<>();
        new Thread(() -> {
            List<String> parents = new ArrayList<>();
            // Every call scans the whole storage tree on a new thread and returns a new LiveData,
            // so observers of an earlier call miss later scans.
            for (String image : searchImages(Environment.getExternalStorageDirectory(), new ArrayList<>())) {
                String parent = new File(image).getParent();
                // Keeps each folder once, in the order its first image was found.
                if (!parents.contains(parent)) parents.add(parent);
            }
            // postValue, because setValue throws when called off the main thread.
            folders.postValue(parents);
        }).start();
        return folders;
    }

    /**
     * Every image under path, sub-folders included.
     */
    public LiveData<List<String>> getImageListObservable(String path) {
        MutableLiveData<List<String>> images = new MutableLiveData<>();
        new Thread(() -> images.postValue(searchImages(new File(path), new ArrayList<>()))).start();
        return images;
    }

    private static List<String> searchImages(File dir, List<String> found) {
        // listFiles gives null for an unreadable path or one that is no folder; such paths are
        // skipped.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Lower-cased so that .JPG and .Png match too.
                String name = file.getName().toLowerCase();
                if (file.isDirectory()) {
                    // Recursion goes as deep as the folder tree, hidden folders included.
                    searchImages(file, found);
                } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                    found.add(file.getAbsolutePath());
                }
            }
        }
        return found;
    }
}
