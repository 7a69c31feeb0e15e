/*
 * Shows a list of tracks fetched as JSON from the web and opens a detail dialog for each track,
 * where the user can download the audio or open its license link. onCreate sets up the list and
 * starts GetJSONList, which parses the "results" array into Sam objects in the background and then
 * swaps them into the shared tracks list that MyAdapter reads. Tapping a row, or the dialog's
 * close button, first shows the interstitial ad if one is loaded. The fields selected and bb tell
 * onAdClosed what to do once the ad goes away: open the detail for selected, or dismiss dialog.
 * Downloads are handed to the system DownloadManager and saved into the public Downloads folder.
 */
package com.telvovo.mp3music;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RA extends AppCompatActivity {
    private RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * This is the same list object given to MyAdapter, so it is changed in place with clear and
     * addAll; reassigning it would leave the adapter showing the old list.
     */
    private ArrayList<Sam> tracks = new ArrayList<>();
    private MyAdapter mAdapter;
    private InterstitialAd mInterstitialAd;
    /**
     * Holds the most recently built detail dialog, replaced on each detail call; both the close
     * button and onAdClosed dismiss whatever it points to.
     */
    Dialog dialog;
    Sam selected;
    /**
     * 0 means a closing ad should open the detail for selected; 1 means it should dismiss dialog.
     * onAdClosed resets it to 0 after dismissing.
     */
    int bb=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycle);

        // The ad is loaded once here and reloaded in onAdClosed, so after each showing a fresh ad
        // can become ready; until then isLoaded is false and taps skip the ad.
        mInterstitialAd = new InterstitialAd(RA.this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                //if value is 0 the ad came from the list, so show the detail dialog
                if (bb==0) {
                    detail(selected);
                }else{
                    //if value is 1 the ad came from the close button, so dismiss the dialog
                    bb=0;
                    // This is the dialog whose close button set bb to 1 before showing the ad.
                    dialog.dismiss();
                }
            }
        });


        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        // The swipe gesture is turned off; the layout is used only for its loading spinner.
        swipeRefreshLayout.setEnabled(false);
        mAdapter = new MyAdapter(tracks);
        // A span count of 1 gives a single-column grid, laid out like a plain vertical list.
        RecyclerView.LayoutManager mLayoutManager =
                new GridLayoutManager(RA.this, 1);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        // The list starts empty, and the task runs once per onCreate to fill it.
        new GetJSONList().execute();
    }

    class GetJSONList extends AsyncTask<Void, Void, Void> {
        /**
         * Filled only on the background thread and read only after doInBackground returns, in
         * onPostExecute.
         */
        private ArrayList<Sam> found = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            swipeRefreshLayout.setRefreshing(true);
        }

        @Nullable
        @Override
        protected Void doInBackground(Void... params) {
            // The tracks are gathered in found; onPostExecute moves them into the adapter's list
            // on the main thread, so the list never changes while the view lays it out.
            // Only spaces are encoded, so "a b" becomes "a%20b"; other characters are passed
            // through unchanged.
            JSONObject jsonObject = DataParser.getDataFromWeb(Data.main.replace(" ", "%20"));
        /***** Returns null if no data is obtained from web *****/
            if (jsonObject != null) {
                try {
                    // An empty object adds nothing, and getJSONArray throws when "results" is
                    // missing, so the outer catch logs the error and found stays empty.
                    if (jsonObject.length() > 0) {
                        JSONArray array = jsonObject.getJSONArray("results");
                        int lenArray = array.length();
                        if (lenArray > 0) {
                            for (int jIndex = 0; jIndex < lenArray; jIndex++) {
                                try {
                                    // getString coerces non-string values, so a number 5 becomes
                                    // "5".
                                    JSONObject innerObject = array.getJSONObject(jIndex);
                                    String name = innerObject.getString("name");
                                    String artist = innerObject.getString("artist_name");
                                    String image = innerObject.getString("album_image");
                                    String url = innerObject.getString("audiodownload");
                                    String license = innerObject.getString("license_ccurl");
                                    Sam sam = new Sam();
                                    sam.setSname(name);
                                    sam.setSurl(url);
                                    sam.setSimg(image);
                                    sam.setSlicense(license);
                                    sam.setSartist(artist);

                                    found.add(sam);
                                } catch (JSONException je) {
                                    // An item without one of the fields is left out; the others stay.
                                    Log.i("api_data", "" + je.getLocalizedMessage());
                                }
                            }
                        }
                    }
                } catch (JSONException je) {
                    Log.i("api_data", "" + je.getLocalizedMessage());
                }
            }
            // The task's result is Void; the parsed tracks travel in found.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // If found is empty because the fetch failed or returned nothing, this clears the list
            // and no rows are shown.
            tracks.clear();
            tracks.addAll(found);
            // Every row is redrawn because the whole content was replaced.
            mAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        private ArrayList<Sam> mList;

        public MyAdapter(ArrayList<Sam> mList) {
            // Keeps a reference rather than a copy, so changes made to tracks show up after a
            // notify call.
            this.mList = mList;
        }

        @Override
        public MyAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitemrecycle, parent, false);
            MyViewHolder pvh = new MyViewHolder(itemView);
            return pvh;
        }

        @Override
        public void onBindViewHolder(MyAdapter.MyViewHolder holder, int position) {
            final Sam m = mList.get(position);
            holder.title.setText(m.getSname());
            holder.size.setText(m.getSartist());
            // Picasso loads the album image asynchronously; when a recycled holder is bound to a
            // new position, the new request replaces the pending one for that ImageView.
            Picasso.with(RA.this).load(m.getSimg()).into(holder.img);
            // A new listener is attached on each bind and captures m, so a recycled row always
            // opens the track it currently shows.
            holder.relative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selected is set before the ad is shown so onAdClosed can open the detail dialog
                    // for this same item.
                    selected=m;
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        // The ad's close callback fires later, when the user dismisses it, so it
                        // sees bb as 0 and opens the detail for selected.
                        bb=0;
                    }else{
                        // With no ad ready, the detail opens at once.
                        detail(m);
                    }
                }
            });
        }

        @Override

        public int getItemCount() {
            // The row count follows the shared tracks list and is 0 until the fetch finishes.
            return mList.size();
        }

        /**
         * Looks up the row's four views once per inflated row, so binding only has to set their
         * content.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView title, size;
            public ImageView img;
            public RelativeLayout relative;

            public MyViewHolder(View view) {
                super(view);
                title = (TextView) view.findViewById(R.id.name);
                size = (TextView) view.findViewById(R.id.size);
                img = (ImageView) view.findViewById(R.id.imageView);
                relative = (RelativeLayout) view.findViewById(R.id.relative);
            }
        }
    }
    /**
     * Requests the storage permission if it is missing, but does not wait for the answer; it goes
     * straight on to build and show a non-cancelable dialog for sam. The dialog's buttons download
     * the track, close it (possibly after an ad), or open the license link.
     */
    void detail(final Sam sam) {
        if (ContextCompat.checkSelfPermission(RA.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(RA.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Both branches send the same request, using request code 10, the same code the
                // download button uses.
                ActivityCompat.requestPermissions(RA.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        10);

            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(RA.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        10);
            }
        }

        dialog = new Dialog(RA.this, R.style.AppTheme);

        // The back key will not dismiss it; only the close button does, either directly or through
        // onAdClosed.
        dialog.setCancelable(false);
        // Sets the enter and exit animation style on the dialog's window before its content is
        // set.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
        dialog.setContentView(R.layout.detaildilog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black1)));
        ImageView img = (ImageView) dialog.findViewById(R.id.img);
        TextView name = (TextView) dialog.findViewById(R.id.name);
        name.setText(sam.getSname());
        Picasso.with(RA.this).load(sam.getSimg()).into(img);
        TextView download = (TextView) dialog.findViewById(R.id.download);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the storage permission the download would fail, so it is asked for again.
                if (ContextCompat.checkSelfPermission(RA.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(RA.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
                    return;
                }
                // Reached only when the permission is granted; the URL and title come from the
                // item's "audiodownload" and "name" fields.
                DownloadManage(sam.getSurl(), sam.getSname());
            }
        });

        TextView close = (TextView) dialog.findViewById(R.id.close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInterstitialAd.isLoaded()) {
                    // bb is set before show so that onAdClosed dismisses this dialog instead of
                    // reopening a detail.
                    bb=1;
                    mInterstitialAd.show();
                }
                else{
                    // With no ad ready, the dialog closes at once.
                    bb=0;
                    dialog.dismiss();
                }

            }
        });


        TextView lic = (TextView) dialog.findViewById(R.id.lic);

        lic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                // The "license_ccurl" string is parsed as a URI and handed to whatever app handles
                // ACTION_VIEW for it.
                i.setData(Uri.parse(sam.getSlicense()));
                startActivity(i);
            }
        });
        dialog.show();


    }

    /**
     * Hands the download to the system DownloadManager, which runs it outside this activity and
     * shows a notification during and after the download.
     */
    void DownloadManage(String url, String name) {

        DownloadManager donwmanageer = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request downloadrequestmanage = new DownloadManager.Request(uri);
        // Wi-Fi and mobile data are both allowed, but the next line excludes roaming.
        downloadrequestmanage.setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        downloadrequestmanage.setAllowedOverRoaming(false);
        downloadrequestmanage.setTitle(name);
        downloadrequestmanage.setDescription("Mp3 Downloading");
        // Lets the media scanner index the finished file so that music apps can find it.
        downloadrequestmanage.allowScanningByMediaScanner();
        downloadrequestmanage.setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file lands in the public Downloads folder under the track name, so "Song" is saved
        // as Downloads/Song.mp3; a "/" in the name becomes "_" so the file stays in that folder.
        downloadrequestmanage.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name.replace('/', '_') + ".mp3");

        // The id returned by enqueue is not kept, so this activity does not follow the download
        // afterwards.
        donwmanageer.enqueue(downloadrequestmanage);
        // The toast appears as soon as the request is queued, before any data has been fetched.
        Toast.makeText(RA.this, "Your Downloading is starting in background please check in device notification bar", Toast.LENGTH_LONG).show();
    }
}
