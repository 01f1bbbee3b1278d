/*
 * Lets the user browse image folders and pick an image, using a folder list, an image grid and a
 * horizontal strip of chosen paths. Both lists come from ImageGrabberViewModel. The shown folder
 * lives in path, which starts at the external storage root; tapping a folder replaces path,
 * retitles the action bar and requests that folder's image list again. Tapping an unmarked image
 * adds its path to selectedImgs, returns it to the caller as the "path" extra with RESULT_OK and
 * finishes. The strip, the grid markers and the done button all read the shared selectedImgs, so
 * each change is followed by notifyDataSetChanged.
 */
package com.gm.status.video.maker.videocutter.mystatusvideomaker.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.gm.status.video.maker.videocutter.mystatusvideomaker.R;
import com.gm.status.video.maker.videocutter.mystatusvideomaker.viewModel.ImageGrabberViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageSelectorActivity extends AppCompatActivity {
    private RecyclerView folderRecycler,imageRecycler;
    private RecyclerView selectedRecycler;
    private ArrayList<String> fileName,folderName;
    /**
     * filePath mirrors the last emitted image list, and ViewHolders maps a tapped grid position to
     * a path through it; folderPath does the same for folder rows, so each must hold the list its
     * adapter was built from.
     */
    private ArrayList<String> filePath,folderPath;
    /**
     * Folder whose images are shown; replaced on each folder tap before the image list is observed
     * again.
     */
    private String path = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Chosen paths in tap order; the strip adapter indexes it by position and the grid binder
     * scans it to restore check marks on recycled cells.
     */
    private final ArrayList<String> selectedImgs = new ArrayList<>();
    private TextView selectionNote;
    private View done;
    private ImageGrabberViewModel viewModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selector);

        fileName = new ArrayList<>();
        filePath = new ArrayList<>();
        folderName = new ArrayList<>();
        folderPath = new ArrayList<>();

        // The title shows only the last path segment, e.g. "/storage/emulated/0" gives "0".
        getSupportActionBar().setTitle(new File(path).getName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        folderRecycler = findViewById(R.id.folderRecycler);
        folderRecycler.hasFixedSize();
        folderRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        imageRecycler = findViewById(R.id.imageRecycler);
        imageRecycler.setHasFixedSize(true);
        // The grid column count comes from a resource, so it can differ per screen configuration.
        imageRecycler.setLayoutManager(new GridLayoutManager(getApplicationContext(),getResources().getInteger(R.integer.grid_columns)));

        selectedRecycler = findViewById(R.id.selectedRecycler);
        selectedRecycler.hasFixedSize();
        selectedRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL,false));

        // Kept in a field so folder taps can request new image lists from the same instance.
        viewModel = new ImageGrabberViewModel(getApplication());
        // The folder list is observed once; the image list is first requested for the starting
        // path.
        observeFolderViewModel(viewModel);
        observeImageViewModel(viewModel);

        selectedRecycler.setAdapter(new RecyclerView.Adapter<SelectedViewHolder>() {
            @NonNull
            @Override
            public SelectedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new SelectedViewHolder(getLayoutInflater().inflate(R.layout.selected_images,parent,false));
            }
            @Override
            public void onBindViewHolder(@NonNull SelectedViewHolder holder, int position) {
                try {
                    // The item is read from a copy of selectedImgs; any failure while binding,
                    // such as an index out of range, is only logged.
                    ArrayList<String> array = new ArrayList<String>(selectedImgs);
                    Log.d(":imagePath", "onBindViewHolder: "+array.get(position));
                    Glide.with(ImageSelectorActivity.this).load(new File(array.get(position))).into(holder.selectImg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public int getItemCount() {
                return selectedImgs.size();
            }
        });
        selectionNote = findViewById(R.id.selectNote);
        done = findViewById(R.id.selectedDone);

        // Done clears every selection, hides the strip and itself, restores the prompt and rebinds
        // the grid so all check marks are reset to hidden.
        done.setOnClickListener(view -> {
            // The delayed transition animates the visibility changes made just after it inside
            // selectedCard; it runs only on API 19 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                TransitionManager.beginDelayedTransition(findViewById(R.id.selectedCard));
            try {
                selectedImgs.clear();
                selectedRecycler.getAdapter().notifyDataSetChanged();
                selectedRecycler.setVisibility(View.GONE);
                selectionNote.setText("You have to select at least 3 images");
                done.setVisibility(View.GONE);
                imageRecycler.getAdapter().notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // On a fresh start selectedImgs is still empty, so the else branch sets the initial state:
        // strip and done button hidden, prompt shown.
        if(selectedImgs.size()>0){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                TransitionManager.beginDelayedTransition(findViewById(R.id.selectedCard));
            selectedRecycler.setVisibility(View.VISIBLE);
            done.setVisibility(View.VISIBLE);
            selectionNote.setText("You have Selected " + selectedImgs.size() + " images");

        }else {
            selectedRecycler.setVisibility(View.GONE);
            selectionNote.setText("You have to select atleast 3 images");
            done.setVisibility(View.GONE);
        }
    }

    private void observeFolderViewModel(ImageGrabberViewModel viewModel) {
        // Each non-null emission replaces folderPath and builds a new adapter over that list; a
        // null emission is ignored.
        viewModel.getParentListObservable().observe(this, allPaths -> {
            if (allPaths != null) {
                folderPath.clear();
                folderPath.addAll(allPaths);
                setFolderAdapter(allPaths);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back; the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    private void observeImageViewModel(ImageGrabberViewModel viewModel) {
        // Runs again on each folder tap with the new path. A non-null list replaces filePath
        // before the adapter is rebuilt, so tap positions match; null only shows a toast.
        viewModel.getImageListObservable(path).observe(this, allPaths -> {
            if (allPaths != null) {
                filePath.clear();
                filePath.addAll(allPaths);
                setImageAdapter(allPaths);
            } else {
                runOnUiThread(()-> Toast.makeText(ImageSelectorActivity.this, "No Videos found", Toast.LENGTH_SHORT).show());
            }
        });
    }

    private void setFolderAdapter(List<String> allPaths) {
        folderRecycler.setAdapter(new RecyclerView.Adapter<FoldersViewHolders>() {
            @NonNull
            @Override
            public FoldersViewHolders onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new FoldersViewHolders(getLayoutInflater().inflate(R.layout.grid_folders, parent, false));
            }
            @Override
            public void onBindViewHolder(@NonNull FoldersViewHolders holder, int position) {
                // Rows show the last path segment, e.g. "/storage/emulated/0/DCIM" shows "DCIM".
                holder.title.setText(new File(allPaths.get(position)).getName());
            }
            @Override
            public int getItemCount() {
                // An empty folder list shows a toast and finishes the activity whenever
                // RecyclerView asks for the count.
                if (allPaths.size() == 0) {
                    runOnUiThread(() -> Toast.makeText(ImageSelectorActivity.this, "No video File found", Toast.LENGTH_SHORT).show());
                    finish();
                }
                return allPaths.size();
            }
        });
    }
    private void setImageAdapter(List<String> allPaths) {
        imageRecycler.setAdapter(new RecyclerView.Adapter<ViewHolders>() {
            @NonNull
            @Override
            public ViewHolders onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new ViewHolders(getLayoutInflater().inflate(R.layout.grid_images, parent, false));
            }
            @Override
            public void onBindViewHolder(@NonNull ViewHolders holder, int position) {
                // Pass i = 0 hides the marker, because holders are recycled; pass i = 1 shows it
                // if the bound path is in selectedImgs. A cell for "a.jpg" is marked only when
                // "a.jpg" was tapped earlier.
                for (int i = 0; i < 2; i++) {
                    if (i > 0) {
                        for (String path : selectedImgs) {
                            if (path.equals(allPaths.get(position))) {
                                holder.selected.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        holder.selected.setVisibility(View.GONE);
                    }
                }
                Glide.with(ImageSelectorActivity.this).load(new File(allPaths.get(position))).into(holder.sample);
            }
            @Override
            public int getItemCount() {
                // Same empty-list handling as the folder adapter: log, toast and finish.
                if (allPaths.size() == 0) {
                    Log.e("Item Count", "getItemCount: " + allPaths.size());
                    runOnUiThread(() -> Toast.makeText(ImageSelectorActivity.this, "No video File found", Toast.LENGTH_SHORT).show());
                    finish();
                }
                return allPaths.size();
            }
        });
    }

    private class FoldersViewHolders extends RecyclerView.ViewHolder{
        final TextView title;
        final ImageView sample;

        FoldersViewHolders(View itemView) {
            super(itemView);
            sample = itemView.findViewById(R.id.sample);
            // The folder row's title view uses the id selected in its layout.
            title = itemView.findViewById(R.id.selected);

            itemView.setOnClickListener(v -> {
                // The row's layout position indexes folderPath, which holds the list this adapter
                // shows.
                path = folderPath.get(getLayoutPosition());
                getSupportActionBar().setTitle(new File(path).getName());
                observeImageViewModel(viewModel);
            });
        }
    }

    private class SelectedViewHolder extends RecyclerView.ViewHolder{
        final ImageView selectImg;
        SelectedViewHolder(View itemView) {
            super(itemView);
            selectImg = itemView.findViewById(R.id.selectImg);
        }
    }

    /*
        multi image selection
    */

    private class ViewHolders extends RecyclerView.ViewHolder {
        final ImageView sample;
        final ImageView selected;

        ViewHolders(@NonNull View itemView) {
            super(itemView);
            sample = itemView.findViewById(R.id.sample);
            selected = itemView.findViewById(R.id.selected);

            itemView.setOnClickListener(v -> {
                // Animates the marker and strip changes below inside transitions_container on API
                // 19 and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    TransitionManager.beginDelayedTransition(findViewById(R.id.transitions_container));

                // Marker visibility serves as this cell's selection state.
                if (selected.getVisibility() == View.GONE) {

                    selected.setVisibility(View.VISIBLE);
                    // One tap returns that path to the caller and finishes; the rest of this
                    // listener still runs before the activity closes.
                    selectedImgs.add(filePath.get(getLayoutPosition()));
                    setResult(RESULT_OK,new Intent().putExtra("path",filePath.get(getLayoutPosition())));
                    finish();

                } else {

                    selected.setVisibility(View.GONE);
                    // remove(Object) drops the first entry equal to this path.
                    selectedImgs.remove(filePath.get(getLayoutPosition()));

                }
                selectedRecycler.getAdapter().notifyDataSetChanged();
                // The strip and done button are shown while at least one path is selected.
                if (selectedImgs.size() > 0) {
                    selectedRecycler.setVisibility(View.VISIBLE);
                    done.setVisibility(View.VISIBLE);
                } else {
                    selectedRecycler.setVisibility(View.GONE);
                    selectionNote.setText("You have to select atleast 3 images");
                    done.setVisibility(View.GONE);
                }
            });
        }
    }
}
