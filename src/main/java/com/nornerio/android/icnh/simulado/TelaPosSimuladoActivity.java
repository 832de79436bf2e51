/*
 * Shows the result of one finished simulado in two tabs, general and by subject. Each fragment
 * gets the simulado code from the intent's item_id extra under the key "codigo". When the
 * "IsAdsOn" preference is true or unset, onCreate starts loading an interstitial and posts an
 * adaptive banner load onto the banner container, and the lifecycle methods then resume, pause and
 * destroy that banner. The share menu item saves the window as a PNG and sends it with a text
 * carrying the score from getSimulateScore; any error falls back to a text-only share. Up and back
 * both navigate to MainActivity and then show the interstitial if one has loaded.
 */
package com.nornerio.android.icnh.simulado;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.tabs.TabLayout;
import com.nornerio.android.icnh.simulado.model.HistoricoItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TelaPosSimuladoActivity extends AppCompatActivity {
    /**
     * Intent extra carrying the code of the simulado.
     */
    public static final String ARG_ITEM_ID = "item_id";
    /**
     * Preferences file with the same name as the one TelaPreSimuladoActivity uses; only its
     * "IsAdsOn" flag is read here.
     */
    private final String PREFS = "MySimuladoPrefs";

    /**
     * Code taken from the intent, used for the subtitle, the fragment arguments and the score
     * lookup when sharing.
     */
    private String codigoSimulado;
    /**
     * Read once in onCreate and checked again in onResume; adView is created only when it is true.
     */
    private boolean mIsAdsOn;
    private AdView adView;
    private LinearLayout banner;
    /**
     * Stays null until the load callback delivers an ad and is set back to null on failure, so
     * leaving the screen shows an ad only when one is ready.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_pos_simulado);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Must be read before setupViewPager, which copies it into the fragment arguments.
        codigoSimulado = getIntent().getStringExtra(ARG_ITEM_ID);

        ViewPager viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(String.format(getString(R.string.resultado_do_simulado_nr), codigoSimulado));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Starts the interstitial load here; voltarTelaPrincipal shows the ad only if the callback
        // has stored it by then.
        setAds();
        // Ads count as on when the flag was never saved.
        SharedPreferences settings = getSharedPreferences(PREFS, MODE_PRIVATE);
        mIsAdsOn = settings.getBoolean("IsAdsOn", true);

        banner = findViewById(R.id.banner);

        // Runs after banner is assigned and mIsAdsOn is read, because initializeAds checks the
        // flag and posts onto banner.
        initializeAds();
    }

    private void initializeAds() {
        if (!mIsAdsOn) return;

        adView = new AdView(this);

        // Initialize the Mobile Ads SDK
        MobileAds.initialize(this, initializationStatus -> { });

        adView.setAdUnitId(getResources().getString(R.string.id_banner));

        // Load the banner once the container has been laid out.
        banner.post(this::loadBanner);
    }

    private void loadBanner() {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }
        });

        // A view can have only one parent, so the container is cleared before the AdView is added.
        banner.removeAllViews();
        banner.addView(adView);

        AdSize adSize = getAdSize();

        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Converts the screen width from pixels to density-independent units and asks for an anchored
     * adaptive banner of that width; for example, 1080 px at density 2.625 is 411.43, which the
     * int cast truncates to 411 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    protected void onResume() {
        // adView exists here because onCreate runs initializeAds synchronously and it creates the
        // view whenever mIsAdsOn is true; the same AdView is detached and put back into the
        // container.
        if(mIsAdsOn) {
            adView.resume();
            if (banner != null) {
                banner.setVisibility(View.VISIBLE);
                banner.removeAllViews();
                banner.addView(adView);
            }
        }else {
            // With ads off the container is collapsed so it takes no space.
            if (banner != null)
                banner.setVisibility(View.GONE);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // adView stays null when ads are off, hence this check and the one in onDestroy.
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }

    /**
     * Both fragments receive the same Bundle instance carrying the code under "codigo"; tab order
     * follows the order of the addFragment calls, with the general tab first.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        Bundle arguments = new Bundle();
        arguments.putString("codigo", codigoSimulado);
        ResultadoFragment fragmentGeral = new ResultadoFragment();
        fragmentGeral.setArguments(arguments);
        adapter.addFragment(fragmentGeral, getString(R.string.geral));
        ResultadoPorAssuntoFragment fragmentPorAssunto = new ResultadoPorAssuntoFragment();
        fragmentPorAssunto.setArguments(arguments);
        adapter.addFragment(fragmentPorAssunto, getString(R.string.por_assunto));
        viewPager.setAdapter(adapter);
    }

    private void setAds() {
        SharedPreferences settings = getSharedPreferences(PREFS, MODE_PRIVATE);
        // The preference is read again here because onCreate calls setAds before it assigns
        // mIsAdsOn.
        boolean isAdsOn = settings.getBoolean("IsAdsOn", true);
        if (isAdsOn) {
            // Create ad request.
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAdLoadCallback adLoadCallback = new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    mInterstitialAd = interstitialAd;
                }
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {                    
                    mInterstitialAd = null;
                }
            };

            InterstitialAd.load(this, getResources().getString(R.string.id_intersticial), adRequest, adLoadCallback);
        }
    }

    /**
     * Backs the tabs with two parallel lists in which a fragment and its title share an index;
     * addFragment keeps them aligned by always adding to both.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Returns the fragment instances built in setupViewPager, not new ones; a position
            // outside the list throws from the list.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        void addFragment(Fragment fragment, String title) {
            this.mFragmentList.add(fragment);
            this.mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.share_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            voltarTelaPrincipal();
            return true;
        }else if (id == R.id.menuItemShare) {
            // The message combines the share_result format, the score percentage, the
            // simulado_do_detran string with "Simulado do " removed, the app name and the share
            // link; shareResult builds the same text for its fallback.
            takeScreenShotAndShare(this, this.getWindow().getDecorView(), true, String.format(getResources().getString(R.string.share_result), getSimulateScore(codigoSimulado), getString(R.string.simulado_do_detran).replace("Simulado do ", ""), getString(R.string.app_name), getString(R.string.share_link)));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Text-only share used when takeScreenShotAndShare fails; any exception while building or
     * starting the chooser is logged and not rethrown.
     */
    private void shareResult(){
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            String shareBody = String.format(getResources().getString(R.string.share_result), getSimulateScore(codigoSimulado), getString(R.string.simulado_do_detran).replace("Simulado do ", ""), getString(R.string.app_name), getString(R.string.share_link));
            i.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(i, getResources().getString(R.string.compartilhar_resultado)));
        } catch(Exception e) {
            Log.e("", e.getMessage()!=null?e.getMessage():"");
        }
    }

    /**
     * Returns, for the first history entry whose code equals codigo, the correct answers as an
     * integer percentage of correct, wrong and unanswered combined. For example, 7, 2 and 1 give
     * 700 / 10 = 70, and 2 of 3 gives 66 because integer division truncates. Zero correct answers
     * gives 0, and so does a code with no matching entry.
     */
    public static int getSimulateScore(String codigo){
        for (HistoricoItem hi:App.historico.getHistorico()) {
            if(hi.getCodigo().equals(codigo)){
                if(hi.getAcertos()!=0)
                    return hi.getAcertos()*100/(hi.getAcertos()+hi.getErros()+hi.getNaoRespondidos());
                else
                    return 0;
            }
        }
        return 0;
    }

    public void takeScreenShotAndShare(Context context, View view, boolean hasTitle, String title) {
        try {
            int year = Calendar.getInstance().get(Calendar.YEAR);
            // The name joins the simulado_do_detran string, the current year and the app name,
            // with spaces turned into underscores, so each share overwrites the same file within a
            // year.
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), String.format("%s_%s_%s%s", context.getString(R.string.simulado_do_detran), year, context.getString(R.string.app_name), ".png").replace(" ", "_"));

            view.setDrawingCacheEnabled(true);

            // The cached bitmap is copied first, because disabling the drawing cache on the next
            // line releases it.
            Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());

            view.setDrawingCacheEnabled(false);

            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
            }

            Intent intent = new Intent(Intent.ACTION_SEND);
            // The authority must match a FileProvider declared for this app with a path covering
            // this directory; otherwise getUriForFile throws and the catch block falls back to the
            // text share.
            Uri uri = FileProvider.getUriForFile(context, "com.nornerio.android.icnh.simulado.sp.sp.provider", file);
            intent.setType("image/*");
            if (hasTitle) intent.putExtra(Intent.EXTRA_TEXT, title);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Lets the app that receives the intent read the content URI.
            intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
            context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.compartilhar_resultado)));
        } catch (Throwable e) {
            Log.d("", "Couldn't save screenshot", e);
            shareResult();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same path as Up, so both can show the interstitial.
        voltarTelaPrincipal();
    }

    /**
     * Navigates up to MainActivity and then shows the interstitial if one has loaded; the
     * preference is read at call time instead of using mIsAdsOn.
     */
    private void voltarTelaPrincipal(){
        Intent intent = new Intent(this, MainActivity.class);
        navigateUpTo(intent);

        SharedPreferences settings = getSharedPreferences(PREFS, MODE_PRIVATE);
        boolean isAdsOn = settings.getBoolean("IsAdsOn", true);
        if (isAdsOn) {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(this);
            }
        }
    }
}
