/*
 * Shows the saved result image with a row of recommended apps and a grid of share targets, and can
 * show an interstitial ad when the screen closes. onCreate sizes most blocks from the screen width
 * and height and decodes the file at AppSession.photoPath. When online and AppSession.holders has
 * entries, it fills RecommendAdapter from that list, and it builds ShareAppItem entries by
 * matching installed image-share handlers against a fixed name list. ShareAdapter turns each entry
 * into a tile; tapping a tile sends the same photo file plus a text line, either to one package
 * or, for the final More tile, to the system chooser. The delete item, the home button and back
 * all end in onBackPressed, which finishes when the interstitial closes, or at once when no ad is
 * loaded.
 */
package com.ab.backgrounderaser;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.backgrounderaser.source.ImageHolder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FinalScreenActivity extends AppCompatActivity implements View.OnClickListener{

    Context context;
    /**
     * Pixel size of the default display, read once in onCreate; both inner adapters also use these
     * values to size their rows and tiles.
     */
    int screenWidth,screenHeight;
    LinearLayout holdLayout;
    RelativeLayout imageLayout,innerImageLayout,titleRecommendLayout;
    RelativeLayout moreTitleLayout,adMainLayout;
    Bitmap savedBitmap;
    ImageView savedImageView;
    Menu menu;
    MenuItem deleteItem;
    List<String> targetAppNames;
    List<String> matchedLabels;
    CardView recommendCard ;
    TextView recommendTitle,moreTitle;
    RecyclerView recommendRecycler;
    TextView  internetLabel;
    /**
     * Filled in onCreate with at most three matched share apps, then the More entry always last;
     * ShareAdapter relies on that last position to tell More apart.
     */
    ArrayList<ShareAppItem> shareItems = new ArrayList<>();
    GridView shareGrid;
    RecommendAdapter recommendAdapter;
    /**
     * Created only when the device is online during onCreate and stays null otherwise;
     * onBackPressed handles the null case.
     */
    InterstitialAd interstitialAd;
    private AdView adView;


    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_layout);
        context = this;

        getSupportActionBar().setTitle("Share Image");


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;

        // The banner is requested whatever the connectivity, while the interstitial below is
        // created only when online.
        adView =  (AdView) findViewById(R.id.adView);
        AdRequest adRequest;
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        if(AppSession.isOnline(FinalScreenActivity.this)) {
            String adUnit = "ca-app-pub-0000000000000000/0000000000";
            interstitialAd = new InterstitialAd(FinalScreenActivity.this);
            interstitialAd.setAdUnitId(adUnit);

            interstitialAd.loadAd(new AdRequest.Builder().build());

            // The ad is shown from onBackPressed, so closing it has to finish the activity to
            // complete the back action.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    finish();
                }

                @Override
                public void onAdLoaded() {
                }
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
                @Override
                public void onAdOpened() {
                }
                @Override
                public void onAdLeftApplication() {

                }
            });
        }

        // With a 1080 px wide screen the holder is 1080 x 810, the image layout 810 x 810 (width
        // minus a quarter) and the inner layout 720 x 720 (width minus a third).
        holdLayout= (LinearLayout)findViewById(R.id.hold_lay);
        holdLayout.getLayoutParams().width = screenWidth;
        holdLayout.getLayoutParams().height = screenWidth - screenWidth/4 ;

        imageLayout= (RelativeLayout)findViewById(R.id.image_layout);
        imageLayout.getLayoutParams().width = screenWidth - screenWidth/4;
        imageLayout.getLayoutParams().height = screenWidth - screenWidth/4;

        innerImageLayout= (RelativeLayout)findViewById(R.id.inner_image_layout);
        innerImageLayout.getLayoutParams().width = screenWidth - screenWidth/3;
        innerImageLayout.getLayoutParams().height = screenWidth - screenWidth/3;

        savedImageView= (ImageView)findViewById(R.id.saved_image);
        shareGrid= (GridView)findViewById(R.id.share_grid);


        // decodeFile returns null for a missing or unreadable file, so the null check below leaves
        // the image view empty rather than failing.
        if(AppSession.photoPath != null) {
            savedBitmap = BitmapFactory.decodeFile(AppSession.photoPath);
        }
        if(savedBitmap != null) {
            savedImageView.setImageBitmap(savedBitmap);
        }

        recommendCard = (CardView)findViewById(R.id.recommended_view);
        recommendCard.getLayoutParams().width = screenWidth;
        // For example, a 1080 x 1920 screen gives 1920/4 + 1080/8 = 480 + 135 = 615 px of card
        // height.
        recommendCard.getLayoutParams().height = screenHeight/4 + screenWidth/8;


        internetLabel = (TextView) findViewById(R.id.internet_label);
        internetLabel.setVisibility(View.GONE);

        titleRecommendLayout= (RelativeLayout)findViewById(R.id.title_recommend_lay);
        titleRecommendLayout.getLayoutParams().width = screenWidth;
        titleRecommendLayout.getLayoutParams().height = screenWidth/8;

        adMainLayout= (RelativeLayout)findViewById(R.id.ad_main_lay);
        adMainLayout.getLayoutParams().width = screenWidth/14;
        adMainLayout.getLayoutParams().height = screenWidth/14;

        recommendTitle = (TextView) findViewById(R.id.recommend_title);
        recommendTitle.setText("Recommended Apps for You");

        moreTitleLayout= (RelativeLayout)findViewById(R.id.more_title_lay);
        moreTitleLayout.getLayoutParams().width = screenWidth /4;
        moreTitleLayout.getLayoutParams().height = screenWidth /12;

        moreTitleLayout.setOnClickListener(this);

        moreTitle= (TextView)findViewById(R.id.more_title);
        moreTitle.setText("MORE");

        // The label shows the same message in two cases: when the device is offline, and when no
        // recommendations were loaded into AppSession.holders.
        if (AppSession.isOnline(FinalScreenActivity.this)) {
            if (AppSession.holders != null && AppSession.holders.size() != 0) {
                recommendRecycler = (RecyclerView) findViewById(R.id.recycler_view_recommend);
                recommendRecycler.setVisibility(View.VISIBLE);
                LinearLayoutManager horizontalLayoutManager
                        = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
                recommendRecycler.setLayoutManager(horizontalLayoutManager);
                recommendRecycler.setItemAnimator(new DefaultItemAnimator());
                recommendAdapter = new RecommendAdapter(FinalScreenActivity.this, AppSession.holders);
                recommendRecycler.setAdapter(recommendAdapter);
            } else {

                internetLabel.setText("Something Wrong..!");
                internetLabel.setVisibility(View.VISIBLE);
            }
        }
        else{

            internetLabel.setText("Something Wrong..!");
            internetLabel.setVisibility(View.VISIBLE);
        }


        // The order of these names sets the order of the matched tiles, because the outer matching
        // loop walks this list.
        targetAppNames= new ArrayList<>();

        targetAppNames.add("WhatsApp");
        targetAppNames.add("Gmail");
        targetAppNames.add("Facebook");
        targetAppNames.add("Instagram");
        targetAppNames.add("LinkedIn");
        targetAppNames.add("Pinterest");


        // This intent is only a query for apps that accept a shared image; it is never started, so
        // the resource URI in it is never sent.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);

        Uri uri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/drawable/nscrollimage1");
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        List<ResolveInfo> list =
                getPackageManager().queryIntentActivities(intent, 0);

        matchedLabels = new ArrayList<>();
        // The outer loop runs over target names and the inner loop over handlers, using a
        // lower-case prefix test, so a label such as "Foo Lite" matches the name "foo". If one app
        // exposes several matching share activities, each one becomes its own entry.
        for (int i=0;i<targetAppNames.size();i++) {
            for (ResolveInfo resInfo : list) {
                String label = resInfo.activityInfo.loadLabel(getPackageManager()).toString().toLowerCase();
                if(label.startsWith(targetAppNames.get(i).toLowerCase())) {


                    ShareAppItem shareItem= new ShareAppItem();
                    shareItem.setName(""+resInfo.activityInfo.loadLabel(getPackageManager()).toString());
                    shareItem.setPackageName(""+resInfo.activityInfo.packageName.toString());
                    shareItem.setIcon(resInfo.activityInfo.loadIcon(context.getPackageManager()));
                    // The break only leaves the inner loop. Later names are still scanned, but any
                    // match for them breaks at once, so the grid never gets more than three app
                    // tiles.
                    if(shareItems.size()<3) {
                        shareItems.add(shareItem);
                    }
                    else{
                        break;
                    }
                }
            }
        }

        // More has no package name. ShareAdapter recognises it by its last index rather than by
        // its name, so it must stay the final entry.
        ShareAppItem moreItem= new ShareAppItem();
        moreItem.setName("More");

        Drawable image = getResources().getDrawable(R.mipmap.ic_more_horiz_black_24dp);
        moreItem.setIcon(image);

        shareItems.add(moreItem);


        ShareAdapter shareAdapter = new ShareAdapter(getApplicationContext(), shareItems);
        shareGrid.setAdapter(shareAdapter);


    }

    @Override
    public void onClick(View v) {

        // Only moreTitleLayout registers this activity as its click listener, so other views never
        // reach this branch.
        if(v == moreTitleLayout) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // startActivity throws ActivityNotFoundException if no app handles the market: scheme.
            intent.setData(Uri.parse("market://search?q=pub:Example+Apps"));
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.delete_menu, menu);
        this.menu=menu;
        deleteItem=this.menu.findItem(R.id.delete);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.delete) {
            // AppSession.photoPath must be non-null here, because the File constructor throws on a
            // null path.
            File myFile = new File(AppSession.photoPath);
            boolean deleted = myFile.delete();
            if(deleted){
                // The media scanner is told only when the file was actually removed, so gallery
                // views drop the entry.
                AppSession.notifyMediaScanner(FinalScreenActivity.this, Uri.parse("file://"+myFile.toString()));
            }

           // The screen is left whether or not the delete succeeded, going through the same
           // ad-then-finish path as back.
           onBackPressed();
        }
        else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        else{

            return super.onOptionsItemSelected(item);
        }

        // Returning true marks delete and home as handled; any other item falls through to the
        // superclass above.
        return true;
    }


    /**
     * Holds the list reference it is given, here AppSession.holders, and shows each ImageHolder as
     * a horizontal card; tapping a card opens its source string as a URI.
     */
    public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.RecommendViewHolder>
    {
        List<ImageHolder> recommendations;
        Context context;
        public RecommendAdapter(Context c , List<ImageHolder> rec){
            this.recommendations = rec;
            context = c;
        }
        /**
         * attachToRoot is false because RecyclerView adds the row to the parent itself.
         */
        public RecommendViewHolder inflateViewHolder(ViewGroup parent,int viewType)
        {
            View holderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row, parent , false);
            return new RecommendViewHolder(holderView);

        }

        @Override
        public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent,viewType);
        }
        /**
         * FIT_XY stretches the bitmap to fill the icon view without keeping its aspect ratio.
         */
        public void bindRecommendation(RecommendViewHolder recommendHolder, int position)
        {
            recommendHolder.label.setText(recommendations.get(position).getLabel());
            recommendHolder.icon.setScaleType(ImageView.ScaleType.FIT_XY) ;
            recommendHolder.icon.setImageBitmap(recommendations.get(position).getBitmap());
        }

        @Override
        public void onBindViewHolder(RecommendViewHolder recommendHolder, int position) {

            bindRecommendation(recommendHolder, position);
        }

        @Override
        public int getItemCount()
        {
            return recommendations.size();
        }

        /**
         * Cards are sized from screen height. On a 1920 px tall screen a card is 384 x 480, the
         * image 274 x 274, and the title area takes the remaining 480 - 274 = 206 px.
         */
        public class RecommendViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            public TextView label;
            ImageView icon;
            RelativeLayout contentCard,imageLayout,titleLayout;
            public RecommendViewHolder(View v)
            {
                super(v);

                contentCard =(RelativeLayout)v.findViewById(R.id.content_card);
                contentCard.getLayoutParams().width = screenHeight / 5;
                contentCard.getLayoutParams().height = screenHeight / 4;

                imageLayout = (RelativeLayout) v.findViewById(R.id.image_lay);
                imageLayout.getLayoutParams().width = screenHeight / 7;
                imageLayout.getLayoutParams().height = screenHeight / 7;

                titleLayout = (RelativeLayout)v.findViewById(R.id.title_lay);
                titleLayout.getLayoutParams().height = (screenHeight/4) - (screenHeight/7);

                label = (TextView) v.findViewById(R.id.label);
                icon = (ImageView) v.findViewById(R.id.image);
                v.setOnClickListener(this);
            }
            @Override
            public void onClick(View v)
            {

                // getPosition gives the row that was tapped; the item's getSource value is used as
                // the URL of a VIEW intent.
                String url = recommendations.get(getPosition()).getSource();
                Log.e("url",""+url);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        }


    }

    /**
     * Backs the share grid from shareItems, reusing inflated tiles through ShareViewHolder tags
     * stored on each view.
     */
    public class ShareAdapter extends BaseAdapter{
        Context context;
        LayoutInflater inflater;
        ArrayList<ShareAppItem> items;
        /**
         * Holds a single reference that every getView call overwrites; it is only valid within the
         * current call.
         */
        ShareViewHolder holder;

        public ShareAdapter(Context context,ArrayList<ShareAppItem> items) {
            this.context = context;
            this.items=items;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        class ShareViewHolder
        {
            ImageView shareIcon;
            TextView appNameText;
            RelativeLayout mainLayout,textLayout;

        }
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A fresh tile is sized and its child views looked up once; recycled tiles get their
            // holder back from the view tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_layout, null);
                holder = new ShareViewHolder();
                holder.mainLayout = (RelativeLayout)convertView.findViewById(R.id.main_lay);
                holder.mainLayout.getLayoutParams().width = screenWidth/5;
                holder.mainLayout.getLayoutParams().height = screenWidth/5;

                holder.textLayout = (RelativeLayout)convertView.findViewById(R.id.text_lay);
                holder.textLayout.getLayoutParams().height = screenWidth/13;
                holder.shareIcon = (ImageView) convertView.findViewById(R.id.shareicon);
                holder.appNameText = (TextView)convertView.findViewById(R.id.appnametv);
                convertView.setTag(holder);

            } else {
                holder = (ShareViewHolder) convertView.getTag();
            }

            // Icon size and content are set on every call because a recycled tile may have shown
            // another entry.
            holder.shareIcon.getLayoutParams().height = screenWidth/7;
            holder.shareIcon.getLayoutParams().width = screenWidth/7;
            holder.shareIcon.setImageDrawable(items.get(position).getIcon());
            holder.appNameText.setText(items.get(position).getName());

            // The final else resets the text to black, so a recycled tile does not keep the colour
            // of the app it showed before.
            if(items.get(position).getName().equalsIgnoreCase("Pinterest")){
                holder.appNameText.setTextColor(Color.parseColor("#e72638"));
            }
            else if(items.get(position).getName().equalsIgnoreCase("Facebook")) {
                holder.appNameText.setTextColor(Color.parseColor("#5d84c2"));
            }
            else if(items.get(position).getName().equalsIgnoreCase("LinkedIn")) {
                holder.appNameText.setTextColor(Color.parseColor("#47c3ee"));
            }
            else if(items.get(position).getName().equalsIgnoreCase("WhatsApp")) {
                holder.appNameText.setTextColor(Color.parseColor("#20b384"));
            }
            else if(items.get(position).getName().equalsIgnoreCase("Instagram")) {
                holder.appNameText.setTextColor(Color.parseColor("#7b482c"));
            }
            else if(items.get(position).getName().equalsIgnoreCase("Gmail")) {
                holder.appNameText.setTextColor(Color.parseColor("#e84c5f"));
            }
            else {
                holder.appNameText.setTextColor(Color.parseColor("#000000"));
            }

            // A new listener is attached on each bind, and it captures this call's final position.
            holder.shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The last entry is "More": open the system chooser without a target package
                    if(position == items.size()-1){
                        Intent i = new Intent(android.content.Intent.ACTION_SEND);

                        i.setType("image/*");
                        // Every tile shares the same file URI built from AppSession.photoPath,
                        // together with a fixed promotional text line.
                        Uri uri = Uri.parse("file://" + AppSession.photoPath);
                        String shareText="Try this : Change Photo Background \n" ;
                        String message="https://play.google.com/store/apps/details?id=com.ab.backgrounderaser";
                        // Html.fromHtml returns a Spanned that the string concatenation turns into
                        // plain text.
                        shareText+=Html.fromHtml(message+"");
                        i.putExtra(Intent.EXTRA_TEXT, shareText);
                        i.putExtra(Intent.EXTRA_STREAM, uri);

                        if (i != null) {
                            startActivity(Intent.createChooser(i, "share image using " + items.get(position).getName()));
                        }


                    }
                    else{
                        Intent i = new Intent(android.content.Intent.ACTION_SEND);

                        i.setType("image/*");
                        Uri uri = Uri.parse("file://" + AppSession.photoPath);
                        String shareText="Try this : Change Photo Background \n" ;
                        String message="https://play.google.com/store/apps/details?id=com.ab.backgrounderaser";
                        shareText+=Html.fromHtml(message+"");

                        i.putExtra(Intent.EXTRA_TEXT, shareText);
                        i.putExtra(Intent.EXTRA_STREAM, uri);
                        // setPackage limits the share to the matched app; the chooser wrapper is
                        // still used around it.
                        i.setPackage(items.get(position).getPackageName());

                        if (i != null) {
                            startActivity(Intent.createChooser(i, "share image using " + items.get(position).getName()));
                        }

                    }

                }
            });


            return convertView;
        }
    }


    /**
     * Every exit from this screen passes through here: back, home and delete.
     */
    @Override
    public void onBackPressed() {

        if(AppSession.isOnline(FinalScreenActivity.this)) {
            try {
                // When the device was offline during onCreate but is online now, interstitialAd is
                // still null; the catch below then finishes the activity.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();

                } else {
                    finish();
                }
            } catch (NullPointerException e){
                finish();
            }
        }else{
            finish();
        }
    }

    /**
     * A plain value holder for one share tile; packageName stays null for the More entry.
     */
    public class ShareAppItem{
        String name, packageName;
        Drawable icon;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public Drawable getIcon() {
            return icon;
        }

        public void setIcon(Drawable icon) {
            this.icon = icon;
        }
    }
}
