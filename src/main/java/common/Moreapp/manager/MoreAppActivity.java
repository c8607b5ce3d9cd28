/*
 * Shows a grid of sponsor app entries, or a "no app found" text when there are none. onCreate
 * binds the views and grid layout, then starts a background task that fetches the list through
 * AdsSpotManager and stores it in a field shared with the UI thread. When the task finishes,
 * populateGridImage reads that field and either fills the RecyclerView adapter or shows the empty
 * text. Any earlier task is cancelled before a new one starts, and onDestroy cancels the running
 * one.
 */
package common.Moreapp.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velteno.callernameannouncer.pro.R;

import common.Moreapp.adapter.RecyclerViewAdapter;
import common.Moreapp.adapter.config.AppConstants;
import common.Moreapp.model.SponsorAdItem;

import java.util.ArrayList;

public class MoreAppActivity extends AppCompatActivity {

    private Context mContext;
    private RecyclerView mGridRecyclerView;
    private GridLayoutManager mGridLayoutManager;
    private RecyclerViewAdapter mGridRecyclerViewAdapter;
    /**
     * Written by the background task and read on the UI thread in onPostExecute; it stays null if
     * the first fetch throws, and then the empty text is shown.
     */
    private ArrayList<SponsorAdItem> mSponsorAdItemsList;
    private TextView no_app_found;
    private FetchCustomAdsTask mFetchCustomAdsTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_app);
        mContext = this;
        init();
        loadGridAds();
    }

    public void init() {
        no_app_found = (TextView) findViewById(R.id.no_app_found);
        // The column count comes from AppConstants.GRID_COUNT; this manager is attached to the
        // RecyclerView only once data arrives.
        mGridLayoutManager = new GridLayoutManager(mContext, AppConstants.GRID_COUNT);
        mGridRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        findViewById(R.id.backLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void loadGridAds() {
        startFetchAdsLoadTask();
    }

    private void startFetchAdsLoadTask() {
        // Cancelling the old task before replacing it stops that task's onPostExecute from
        // running, because AsyncTask calls onCancelled instead once a task is cancelled.
        if (mFetchCustomAdsTask != null) {
            mFetchCustomAdsTask.cancel(true);
            mFetchCustomAdsTask = null;
        }
        mFetchCustomAdsTask = new FetchCustomAdsTask();
        mFetchCustomAdsTask.execute();
    }

    public class FetchCustomAdsTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                mSponsorAdItemsList = AdsSpotManager.getSponsorAdsList(mContext);
            } catch (Exception e) {
                e.printStackTrace();
                Logging.d("FetchCustomAdsTask er->" + e.getLocalizedMessage());
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mContext != null) {
                super.onPostExecute(result);
                // The Boolean result is not consulted here; whether the grid or the empty text
                // appears depends only on the list's content.
                populateGridImage();
            }
        }
    }

    private void populateGridImage() {
        if (mSponsorAdItemsList != null && mSponsorAdItemsList.size() > 0) {
            mGridRecyclerView.setHasFixedSize(true);
            mGridRecyclerView.setLayoutManager(mGridLayoutManager);
            // The adapter is built once and reused; later runs only hand it the new list.
            if (mGridRecyclerViewAdapter == null) {
                mGridRecyclerViewAdapter = new RecyclerViewAdapter(mContext);
            }
            mGridRecyclerViewAdapter.setList(mSponsorAdItemsList);
            mGridRecyclerView.setAdapter(mGridRecyclerViewAdapter);
            mGridRecyclerView.setNestedScrollingEnabled(false);
            mGridRecyclerView.setFocusable(false);
            mGridRecyclerView.setVisibility(View.VISIBLE);
            no_app_found.setVisibility(View.GONE);
        } else {
            no_app_found.setVisibility(View.VISIBLE);
            mGridRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mFetchCustomAdsTask != null) {
            // Cancelling here means onPostExecute, and with it populateGridImage, does not run
            // against views of a destroyed activity if the fetch is still in progress.
            mFetchCustomAdsTask.cancel(true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
