/*
 * Shows a two-column staggered grid of promoted apps, each a label and a bitmap from
 * AppSession.holders, and opens an app's source URL when its tile is tapped. onViewCreated starts
 * FetchAppsTask only when the device is online and AppSession.appsLoaded is still false. The task
 * runs AppXmlParser on a background thread. Back on the main thread it installs the layout manager
 * and an AppAdapter over AppSession.holders, then hides the progress bar. AppSession.appsLoaded is
 * set once the list is shown, which stops later view creations from fetching again and ends the
 * one-second poll that onDestroyView also cancels.
 */
package com.ab.backgrounderaser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.backgrounderaser.source.AppXmlParser;
import com.ab.backgrounderaser.source.ImageHolder;

import java.util.List;

public class AppListFragment extends Fragment {

    /**
     * Bound to the looper of the thread that builds the fragment, so the poll runs where views can
     * be touched.
     */
    Handler handler = new Handler();
    RecyclerView recyclerView;
    private ProgressBar loadingBar;
    /**
     * Screen size in pixels, read in onViewCreated; populateApps passes the width to the adapter
     * as the item size.
     */
    public static int screenWidth,screenHeight;
    private StaggeredGridLayoutManager layoutManager;

    public static Runnable pollRunnable =null;

    public AppListFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_fragment_2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Metrics are read first so that screenWidth is set before populateApps builds the adapter
        // from it.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;


        loadingBar = (ProgressBar) view.findViewById(R.id.progress_loading);
        // The bar stays visible until populateApps hides it; the offline branch below hides it
        // straight away.
        loadingBar.setVisibility(View.VISIBLE);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        if (AppSession.isOnline(getActivity())) {
            if(!AppSession.appsLoaded){
                // The empty string reaches fetchApps as params, which never reads them.
                new FetchAppsTask().execute("");
            }

        }else{
            loadingBar.setVisibility(View.GONE);
        }

        // Polls once a second until appsLoaded is true or the view goes; it never updates the
        // list. It is kept static so the runnable can reschedule or remove itself by reference.
        pollRunnable = new Runnable() {
            @Override
            public void run() {
                Log.e("hi","hi");
                if(AppSession.appsLoaded){
                    handler.removeCallbacks(pollRunnable);
                }else{
                    handler.postDelayed(pollRunnable, 1000);
                }
            }
        };

        handler.postDelayed(pollRunnable, 1000);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the pending poll so it stops rescheduling once the view is gone; because
        // pollRunnable is static, this removes whichever runnable the last created view stored.
        handler.removeCallbacks(pollRunnable);
    }

    /**
     * Binds each ImageHolder's label and bitmap to a card; itemSize is the screen width handed in
     * by populateApps, and it sizes every holder.
     */
    public class AppAdapter extends RecyclerView.Adapter<AppAdapter.AppViewHolder> {

        private List<ImageHolder> apps;
        private Context context;
        private int itemSize;
        private int columnCount;

        public AppAdapter(Context context, List<ImageHolder> apps, int itemSize, int columnCount) {
            this.apps = apps;
            this.context = context;
            this.itemSize = itemSize;
            this.columnCount = columnCount;
        }

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment2item_view, null);
            return new AppViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AppViewHolder holder, int position) {
            holder.titleText.setText(apps.get(position).getLabel());
            holder.iconView.setImageBitmap(apps.get(position).getBitmap());
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }

        public class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            public RelativeLayout mainLayout;
            CardView contentCard;
            public RelativeLayout imageLayout;
            public RelativeLayout titleLayout;
            public TextView titleText;
            public ImageView iconView;

            /**
             * Sizes come from itemSize: on a 1080-pixel-wide screen the main layout and card are
             * 540x540, half the width so two columns fill a row, and the image area is 540 - 180 =
             * 360 pixels square.
             */
            public AppViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                mainLayout=(RelativeLayout)itemView.findViewById(R.id.main_lay);
                mainLayout.getLayoutParams().width=itemSize/2;
                mainLayout.getLayoutParams().height=itemSize/2;
                contentCard=(CardView) itemView.findViewById(R.id.content_card);
                contentCard.getLayoutParams().width=itemSize/2;
                contentCard.getLayoutParams().height=itemSize/2;
                imageLayout=(RelativeLayout)itemView.findViewById(R.id.image_lay);
                imageLayout.getLayoutParams().width=itemSize/2-itemSize/6;
                imageLayout.getLayoutParams().height=itemSize/2-itemSize/6;

                titleLayout=(RelativeLayout)itemView.findViewById(R.id.title_lay);
                titleText=(TextView)itemView.findViewById(R.id.label);
                iconView=(ImageView)itemView.findViewById(R.id.image);
            }

            @Override
            public void onClick(View view) {
                String url = apps.get(getPosition()).getSource();
                Log.e("url",""+url);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        }
    }

    /**
     * Parses the feed off the main thread; onPostExecute then touches views, which has to happen
     * on the main thread.
     */
    class FetchAppsTask extends AsyncTask<String,String,Boolean> {

        @Override
        protected Boolean doInBackground(String... strings) {
            return fetchApps(strings);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            populateApps(success);
            return;
        }

        /**
         * Returns false if parsing throws anything and true otherwise; the feed address comes from
         * the apps.feed.url system property, or from a built-in default when that property is
         * unset.
         */
        protected Boolean fetchApps(String... params) {
            try {
                new AppXmlParser().parse(System.getProperty("apps.feed.url", "https://apps.example/apps.xml"));
            }catch (Exception e){
                return false;
            }
            return true;
        }

        /**
         * Whether the grid appears depends only on AppSession.holders being non-null, not on the
         * loaded flag; either way the progress bar is hidden.
         */
        protected void populateApps(Boolean loaded) {

            super.onPostExecute(loaded);
            Log.e("post execute","execute");
            if(AppSession.holders!=null){

                // Set on the main thread so the poll stops and later views skip the fetch.
                AppSession.appsLoaded=true;

                // Two vertical columns; with items half the screen width wide, two tiles span each
                // row.
                layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);

                AppAdapter adapter=new AppAdapter(getActivity(),AppSession.holders,screenWidth,screenHeight);
                recyclerView.setAdapter(adapter);

                loadingBar.setVisibility(View.GONE);

            }else{
                loadingBar.setVisibility(View.GONE);
            }
        }

    }



}
