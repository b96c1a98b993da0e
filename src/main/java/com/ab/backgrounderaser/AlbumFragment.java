/*
 * Lists the entries of the "Change Photo Background/Saved Album" folder on external storage and
 * shows them in a two-column vertical staggered grid. onViewCreated measures the display and
 * stores its size in static fields. It then loads the list once per fragment instance and wraps it
 * in an AlbumAdapter whose cells are sized from that screen size. A tap on a cell puts the item's
 * path in AppSession.photoPath, then either shows the shared interstitial or starts
 * FinalScreenActivity.
 */
package com.ab.backgrounderaser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ab.backgrounderaser.source.PhotoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumFragment extends Fragment {

    /**
     * Written in onViewCreated from the default display's pixel metrics; being static, they hold
     * the size from the most recently created view of any instance.
     */
    public static int screenWidth, screenHeight;
    private StaggeredGridLayoutManager managerGrid;

    /**
     * Null until the first onViewCreated; afterwards the same list is reused and handed to each
     * new adapter.
     */
    List<PhotoItem> albumPhotos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_fragment_3, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        managerGrid = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(managerGrid);
        // The list is built only once per fragment instance; a recreated view gets a new adapter
        // over the kept list.
        if (albumPhotos == null) {
            albumPhotos = loadAlbumPhotos();
        }
        // The adapter's item width and height are the full screen dimensions; the view holder
        // derives the cell size from them.
        AlbumAdapter adapter = new AlbumAdapter(getActivity(), albumPhotos, screenWidth, screenHeight);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Creates the folders when they are absent, but only one missing level per call. If the app
     * folder is missing, it is created and an empty list is returned; the album folder is created
     * on a later call. mkdir results are not checked, and every path that finds no files returns
     * an empty list.
     */
    private List<PhotoItem> loadAlbumPhotos() {
        File rootDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        File appFolder = new File(rootDirectory, "Change Photo Background");
        List<PhotoItem> albumPhotoList = new ArrayList<>();

        if (appFolder.exists()) {
            File albumFolder = new File(appFolder, "Saved Album");
            if (albumFolder.exists()) {

                // File.list returns null when the folder cannot be read or is not a directory, and
                // it includes every entry name, with no filtering by type.
                String picFiles[] = albumFolder.list();
                if (picFiles != null && picFiles.length != 0) {
                    // Walks the names backwards, so the grid shows them in the reverse of
                    // File.list order, an order the library does not guarantee to be sorted.
                    for (int i = picFiles.length - 1; i >= 0; i--) {
                        PhotoItem photoItem = new PhotoItem(albumFolder.getAbsolutePath() + File.separator + picFiles[i]);
                        albumPhotoList.add(photoItem);
                    }
                }
            } else {
                albumFolder.mkdir();
            }
        } else {
            appFolder.mkdir();
        }

        return albumPhotoList;
    }

    public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

        private Context context;
        private List<PhotoItem> photos;
        private int itemWidth, itemHeight;

        /**
         * Holds the caller's list itself, not a copy.
         */
        public AlbumAdapter(Context context, List<PhotoItem> photoItems, int itemWidth, int itemHeight) {
            this.photos = photoItems;
            this.context = context;
            this.itemWidth = itemWidth;
            this.itemHeight = itemHeight;
        }

        public class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public RelativeLayout innerLayout;
            public ImageView photoView;

            public AlbumViewHolder(View v) {
                super(v);
                v.setOnClickListener(this);
                innerLayout = (RelativeLayout) v.findViewById(R.id.inner_lay);
                // Cells are half the screen wide and a third plus an eighth of the screen high,
                // with integer division on each part; on a 1080 by 1920 screen that is 540 by 640
                // + 240 = 880 pixels.
                innerLayout.getLayoutParams().width = itemWidth / 2;
                innerLayout.getLayoutParams().height = itemHeight / 3 + itemHeight / 8;
                photoView = (ImageView) v.findViewById(R.id.country_photo);
            }

            @Override
            public void onClick(View v) {
                // When an interstitial is ready, the path is stored with pendingAction 2 and the
                // ad is shown instead of opening the screen directly. Every branch sets
                // AppSession.photoPath before leaving.
                if (AppSession.isOnline(getActivity())) {
                    if (WelcomeActivity.interstitialAd != null && WelcomeActivity.interstitialAd.isLoaded()) {
                        AppSession.pendingAction = 2;
                        AppSession.photoPath = photos.get(getPosition()).getPath();
                        WelcomeActivity.interstitialAd.show();
                    } else {
                        AppSession.photoPath = photos.get(getPosition()).getPath();
                        Intent intent = new Intent(getActivity(), FinalScreenActivity.class);
                        startActivity(intent);
                    }
                } else {
                    AppSession.photoPath = photos.get(getPosition()).getPath();
                    Intent intent = new Intent(getActivity(), FinalScreenActivity.class);
                    startActivity(intent);
                }

            }

        }

        @Override
        public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment1item_view, null);
            return new AlbumViewHolder(v);
        }

        @Override
        public void onBindViewHolder(AlbumViewHolder holder, final int position) {
            bindPhoto(holder, position);
        }

        public void bindPhoto(AlbumViewHolder holder, int position) {
            // Prefixes the stored absolute path with the file scheme and hands that string and the
            // cell's image view to the shared loader in MyApplication.
            MyApplication.imageLoader.displayImage("file:///" + photos.get(position).getPath(), holder.photoView);
        }

        @Override
        public int getItemCount() {
            // Counts the shared list, so it is zero when the album is empty or could not be read.
            return photos.size();

        }

    }
}
