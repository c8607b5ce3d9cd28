/*
 * A menu screen with two buttons that open the pitch and volume screens, above a native ad that is
 * shown only after it loads and only when AppUtils.isBannerAdsNeedToShow allows it.
 */
package com.velteno.callernameannouncer.pro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import common.Moreapp.adapter.config.AppUtils;

public class Settings extends AppCompatActivity implements View.OnClickListener {

    Button pitch_settings ;
    Button volume_settings ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_settings);
         ads_initilization();
        initilizecomponents();
    }

    /**
     * The ad keeps its layout visibility until a listener callback arrives: a failed load always
     * hides it, and a successful load shows it only if the ad check passes at that moment.
     */
    private void ads_initilization() {
        final NativeExpressAdView native_medium_ad = (NativeExpressAdView)findViewById(R.id.native_medium_adview);
        native_medium_ad.loadAd(new AdRequest.Builder().build());
        native_medium_ad.setAdListener(new AdListener(){

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                native_medium_ad.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if(AppUtils.isBannerAdsNeedToShow(Settings.this))
                    native_medium_ad.setVisibility(View.VISIBLE);
                else
                    native_medium_ad.setVisibility(View.GONE);
            }

        });
    }


    private void initilizecomponents(){
        pitch_settings = (Button)findViewById(R.id.pitch_settings);
        volume_settings = (Button)findViewById(R.id.volume_settings);
        pitch_settings.setOnClickListener(this);
        volume_settings.setOnClickListener(this);

    }
    @Override
    public void onClick(View v) {

        // Dispatch is by view id, so a click from any view other than the two buttons matches no
        // case and does nothing.
        switch (v.getId()){


            case R.id.volume_settings:
                startActivity(new Intent(Settings.this ,VolumeControl.class));
                break;
            case R.id.pitch_settings:
                startActivity(new Intent(Settings.this ,Pitch_Activity.class));
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // Back only closes this screen with finish.
        finish();
    }


}
