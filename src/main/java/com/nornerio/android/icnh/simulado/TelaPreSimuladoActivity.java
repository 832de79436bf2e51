/*
 * Shows the start screen for one simulado, found in App.historico by the item_id extra, and lets
 * the user start, continue, review or restart it. The item's status picks the buttons: 0 gives a
 * start button, 1 gives continue plus restart, and 2 to 4 give an answer key button plus restart.
 * The "result at the end" switch can be edited only at status 0, and its value is saved into the
 * item when the simulado starts. Both buttons stay hidden behind a progress indicator until
 * setButtonsState runs, which happens from the interstitial callbacks, from a three-second delayed
 * post when ads are on, or at once when they are off. Restarting replaces the item with a fresh
 * one at status 0, clears this simulado's answers from the error history and saves both.
 */
package com.nornerio.android.icnh.simulado;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.nornerio.android.icnh.simulado.model.Historico;
import com.nornerio.android.icnh.simulado.model.HistoricoItem;
import com.nornerio.android.icnh.simulado.model.Pergunta;
import com.nornerio.android.icnh.simulado.model.Simulado;

public class TelaPreSimuladoActivity extends AppCompatActivity {
    /**
     * Intent extra carrying the code of the simulado.
     */
    public static final String ARG_ITEM_ID = "item_id";

    /**
     * Same preferences file name as the result screen; only "IsAdsOn" is read.
     */
    private final String PREFS = "MySimuladoPrefs";

    private boolean mIsAdsOn;
    private String codigoSimulado;
    /**
     * Entry for codigoSimulado; onCreate and the listeners use it without a null check, so a
     * matching entry must exist. A restart replaces it with a new object.
     */
    private HistoricoItem historicoItem;
    private SwitchCompat switchResultadoNoFinal;
    private TextView txtModo, txtModoDescricao;
    private CircularProgressIndicator progressIndicator;
    private AppCompatButton buttonPrincipal, buttonSecundario;
    private AdView adView;
    private LinearLayout banner;
    private InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_pre_simulado);

        switchResultadoNoFinal = findViewById(R.id.switchResultadoFinal);
        txtModo = findViewById(R.id.txtModo);
        txtModoDescricao = findViewById(R.id.txtModoDescricao);
        progressIndicator = findViewById(R.id.progress_indicator);
        buttonPrincipal = findViewById(R.id.btPrincipal);
        buttonSecundario = findViewById(R.id.btSecundario);

        // Hidden until setButtonsState decides which buttons apply.
        buttonPrincipal.setVisibility(View.GONE);
        buttonSecundario.setVisibility(View.GONE);

        // Starts the interstitial load; its callbacks also reveal the buttons.
        setAds();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        codigoSimulado = getIntent().getStringExtra(ARG_ITEM_ID);
        // Fills historicoItem by scanning App.historico; it stays null if no entry has this code.
        getHistoricoItem(codigoSimulado);

        switchResultadoNoFinal.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                txtModo.setText(R.string.correcao_final_ligado);
                txtModoDescricao.setText(R.string.correcao_final_ligado_msg);
            } else {
                txtModo.setText(R.string.correcao_final_desligado);
                txtModoDescricao.setText(R.string.correcao_final_desligado_msg);
            }
        });

        // setChecked fires the listener only when the state changes, so turning it on and then off
        // makes sure the listener has run and the texts show the off mode before the stored value
        // is applied.
        switchResultadoNoFinal.setChecked(true);
        switchResultadoNoFinal.setChecked(false);

        // When the stored mode is on, this change makes the listener switch the texts to the on
        // mode.
        switchResultadoNoFinal.setChecked(historicoItem.IsModoResultadoNoFinal());

        // Locks the switch once the simulado has been started or finished.
        setSwitchState();

        buttonPrincipal.setOnClickListener(v -> {
            // Statuses 0 and 1 enter the simulado: the switch value is stored and saved before
            // SimuladoActivity starts, and CLEAR_TOP plus finish removes this screen. Any other
            // status opens GabaritoActivity and keeps this screen.
            if(historicoItem.getStatus() == 0 || historicoItem.getStatus() == 1) {
                historicoItem.setModoResultadoNoFinal(switchResultadoNoFinal.isChecked());

                App.historico.Save(TelaPreSimuladoActivity.this, historicoItem);
                Intent intent = new Intent(TelaPreSimuladoActivity.this, SimuladoActivity.class);
                intent.putExtra(ARG_ITEM_ID, codigoSimulado);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
                finish();
            }else{
                Intent intent = new Intent(TelaPreSimuladoActivity.this, GabaritoActivity.class);
                intent.putExtra(ARG_ITEM_ID, codigoSimulado);
                startActivity(intent);
            }

            // In either branch, the interstitial is shown after the next activity is launched, but
            // only if it has loaded.
            SharedPreferences settings = getSharedPreferences(PREFS, MODE_PRIVATE);
            boolean isAdsOn = settings.getBoolean("IsAdsOn", true);
            if (isAdsOn) {
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(TelaPreSimuladoActivity.this);
                }
            }
        });

        buttonSecundario.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(TelaPreSimuladoActivity.this);
            builder.setMessage(R.string.alert_reiniciar_message);

            builder.setPositiveButton(R.string.alert_reiniciar_message_sim, (dialog, which) -> {
                // The replacement is sized from the old item: the number of chosen answers and the
                // length of the first answer-order string, so that array needs at least one
                // element. Its code is copied and its status set to 0.
                HistoricoItem hi = new HistoricoItem(historicoItem.getRespostasEscolhidas().length, historicoItem.getOrdemRespostas()[0].length());
                hi.setCodigo(historicoItem.getCodigo());
                hi.setStatus(0);
                // Turning the switch back on updates the mode texts through the listener;
                // setSwitchState below re-enables it because the status is now 0.
                switchResultadoNoFinal.setChecked(true);

                historicoItem = hi;

                // Finds the simulado definition by code; clearHistoricoErros does nothing when
                // none is found.
                Simulado s = getSimulado(hi);
                clearHistoricoErros(s);

                App.historico.Save(TelaPreSimuladoActivity.this, historicoItem);
                setSwitchState();
                setButtonsState();
                // A 25 ms vibration confirms the restart.
                Vibrate(25);
            });

            builder.setNegativeButton(R.string.alert_reiniciar_message_nao, (dialog, which) -> dialog.cancel());

            // Create the AlertDialog
            builder.create();

            builder.show();
        });

        // With ads on, the delayed call reveals the buttons even if no interstitial callback ever
        // arrives. setButtonsState only sets visibility and text, so a second call from a callback
        // is harmless.
        Handler handler = new Handler();
        try {
            SharedPreferences settings = getSharedPreferences(PREFS, MODE_PRIVATE);
            boolean isAdsOn = settings.getBoolean("IsAdsOn", true);
            if (isAdsOn) {
                handler.postDelayed(this::setButtonsState, 3000);
            }else{
                setButtonsState();
            }
        } catch (Exception ignored) {
            setButtonsState();
        }

        SharedPreferences settings = getSharedPreferences(PREFS, MODE_PRIVATE);
        // initializeAds returns early when this is false.
        mIsAdsOn = settings.getBoolean("IsAdsOn", true);

        banner = findViewById(R.id.banner);

        initializeAds();
    }

    private void initializeAds() {
        if (!mIsAdsOn) return;

        adView = new AdView(this);

        // Initialize the Mobile Ads SDK
        MobileAds.initialize(this, initializationStatus -> { });

        // Uses the inline banner unit id, unlike the anchored banner on the result screen.
        adView.setAdUnitId(getResources().getString(R.string.id_banner_inline));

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

        banner.removeAllViews();
        banner.addView(adView);

        // Takes the width from the anchored size computed by getAdSize and requests an inline
        // adaptive banner of that width.
        AdSize adSize = AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(this, getAdSize().getWidth());

        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Converts the screen width to dp; for example, 720 px at density 2.0 gives 360 dp.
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
        // adView exists whenever mIsAdsOn is true, because initializeAds creates it during
        // onCreate; it is detached and re-added to the container.
        if(mIsAdsOn) {
            adView.resume();
            if (banner != null) {
                banner.setVisibility(View.VISIBLE);
                banner.removeAllViews();
                banner.addView(adView);
            }
        }else {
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
     * Takes the first entry whose code matches and stops; with no match, historicoItem keeps its
     * previous value, which is null on first creation.
     */
    private void getHistoricoItem(String codigo){
        for (HistoricoItem hi:App.historico.getHistorico()) {
            if(hi.getCodigo().equals(codigo)){
                historicoItem = hi;
                break;
            }
        }
    }

    private void setAds() {
        SharedPreferences settings = getSharedPreferences(PREFS, MODE_PRIVATE);
        // Reads the preference directly because onCreate assigns mIsAdsOn later.
        boolean isAdsOn = settings.getBoolean("IsAdsOn", true);
        if (isAdsOn) {
            // Create ad request.
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAdLoadCallback adLoadCallback = new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    // Both callbacks reveal the buttons, so the screen becomes usable whether or
                    // not an ad arrives.
                    setButtonsState();
                    mInterstitialAd = interstitialAd;
                }
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    setButtonsState();

                    mInterstitialAd = null;
                }
            };

            InterstitialAd.load(this, getResources().getString(R.string.id_intersticial), adRequest, adLoadCallback);
        }
    }

    /**
     * Gets the vibrator through the base context and does nothing when either the context or the
     * service is null.
     */
    protected void Vibrate(long ms) {
        Vibrator v = null;
        if (getBaseContext() != null) {
            v = (Vibrator) getBaseContext().getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (v != null) v.vibrate(ms);
    }

    /**
     * Linear search of App.simulados by code; returns null when no simulado has the item's code.
     */
    private Simulado getSimulado(HistoricoItem hi){
        for (Simulado s: App.simulados.getSimulados()) {
            if (s.getCodigo().equals(hi.getCodigo()))return s;
        }
        return null;
    }

    /**
     * Edits only the first item of the error history stored under HIST_ERROS_STRING. For every
     * question of the simulado, each position whose question id equals that question's code has
     * its chosen answer set to null, and the item is then saved. For example, with ids q1, q2 and
     * q3 and a simulado containing q2, position 1 is cleared. An empty error history is left as it
     * is, and null questions are skipped.
     */
    private void clearHistoricoErros(Simulado simulado){
        if(simulado == null) return;
        Historico historicoErros = new Historico(this, "HIST_ERROS_STRING");
        if (historicoErros.getHistorico().size() > 0) {
            for (Pergunta p : simulado.getSimulado()) {
                String[] idPerguntas = historicoErros.getHistorico().get(0).getCodigoQuestoes();
                int index = 0;
                for (String id : idPerguntas) {
                    if (p != null && p.getCodigo().equals(id)) {
                        historicoErros.getHistorico().get(0).getRespostasEscolhidas()[index] = null;
                    }
                    index++;
                }
            }
            // The array was changed in place above; it is set back on the item before saving.
            historicoErros.getHistorico().get(0).setRespostasEscolhidas(historicoErros.getHistorico().get(0).getRespostasEscolhidas());
            historicoErros.Save(TelaPreSimuladoActivity.this, historicoErros.getHistorico().get(0));
        }
    }

    /**
     * Hides the progress indicator and sets button visibility and labels from the current status;
     * it also runs after a restart to show the status 0 layout. A status outside 0 to 4 leaves the
     * primary button visible with its current text and the secondary button unchanged.
     */
    private void setButtonsState(){
        progressIndicator.setVisibility(View.GONE);
        buttonPrincipal.setVisibility(View.VISIBLE);

        switch (historicoItem.getStatus()) {
            case 0:
                //não iniciado
                buttonSecundario.setVisibility(View.GONE);
                buttonPrincipal.setText(R.string.iniciar_simulado);
                break;
            case 1:
                //em andamento
                buttonSecundario.setVisibility(View.VISIBLE);
                buttonPrincipal.setText(R.string.continuar_simulado);
                buttonSecundario.setText(R.string.refazer_simulado);
                break;
            case 2:
            case 3:
            case 4:
                //finalizado
                buttonSecundario.setVisibility(View.VISIBLE);
                buttonPrincipal.setText(R.string.gabarito);
                buttonSecundario.setText(R.string.refazer_simulado);
                break;
        }
    }

    /**
     * Only status 0 leaves the switch editable; values outside 0 to 4 leave it as it was.
     */
    private void setSwitchState(){
        switch (historicoItem.getStatus()){
            case 0:
                switchResultadoNoFinal.setEnabled(true);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                switchResultadoNoFinal.setEnabled(false);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up returns to MainActivity without showing an interstitial; back does the same.
            Intent intent = new Intent(this, MainActivity.class);
            navigateUpTo(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        navigateUpTo(intent);
    }
}
