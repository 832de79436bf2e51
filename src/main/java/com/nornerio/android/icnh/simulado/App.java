/*
 * Runs at app start: it parses simulados.json from the assets with Gson into the static simulados,
 * then makes sure the two Historico collections, keyed "HIST_SIMULADOS" and "HIST_ASSUNTOS", hold
 * an item for every simulado code and every assunto code, and saves both. Other screens read these
 * three static fields, so they are valid only after onCreate has run. When the resource flag and
 * the "IsAdsOn" preference allow it, MobileAds is initialised and an app-open ad is preloaded.
 * showAdIfAvailable uses that ad, and when no ad is loaded or the shown one ends or fails to show,
 * it loads the next one.
 */
package com.nornerio.android.icnh.simulado;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.nornerio.android.icnh.simulado.model.Assunto;
import com.nornerio.android.icnh.simulado.model.Historico;
import com.nornerio.android.icnh.simulado.model.HistoricoItem;
import com.nornerio.android.icnh.simulado.model.Pergunta;
import com.nornerio.android.icnh.simulado.model.Simulado;
import com.nornerio.android.icnh.simulado.model.Simulados;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the simulados and the stored history when the app starts, and keeps the app-open ad.
 */
public class App extends Application {

    public static Simulados simulados;
    public static Historico historico;
    public static Historico historicoPorAssunto;

    private AppOpenAd appOpenAd;

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);

        // The stream is decoded as UTF-8 and closed by try-with-resources whether or not parsing
        // succeeds.
        try (Reader reader = new InputStreamReader(getAssets().open("simulados.json"), "UTF-8")) {
            simulados = new Gson().fromJson(reader, Simulados.class);
        } catch (IOException e) {
            // The error is rethrown unchecked, so a missing or unreadable asset stops the app at
            // startup instead of leaving simulados null.
            throw new IllegalStateException("simulados.json", e);
        }

        historico = new Historico(this, "HIST_SIMULADOS");
        for (Simulado simulado : simulados.getSimulados()) {
            // Only codes with no item get a new one, so stored progress is kept, and a simulado
            // added to the JSON later gets a fresh item on the next start.
            if (historico.getHistoricoItem(simulado.getCodigo()) == null)
                historico.getHistorico().add(novoItem(simulado.getCodigo(), simulado.getSimulado()));
        }
        historico.Save(this);

        historicoPorAssunto = new Historico(this, "HIST_ASSUNTOS");
        // Each assunto item gathers every question whose assunto text equals the code, in simulado
        // order and then question order; for example, code 3 collects all questions with assunto
        // "3".
        for (int assunto : Assunto.Assuntos) {
            String codigo = String.valueOf(assunto);
            if (historicoPorAssunto.getHistoricoItem(codigo) != null) continue;
            List<Pergunta> perguntas = new ArrayList<>();
            for (Simulado simulado : simulados.getSimulados()) {
                for (Pergunta pergunta : simulado.getSimulado()) {
                    if (pergunta.getAssunto().equals(codigo)) perguntas.add(pergunta);
                }
            }
            historicoPorAssunto.getHistorico().add(novoItem(codigo, perguntas));
        }
        historicoPorAssunto.Save(this);

        // The preference defaults to true, so ads stay on until "IsAdsOn" is stored as false. The
        // first load waits for the SDK initialisation callback.
        if (isOpenAppAdsEnabled() && getSharedPreferences("MySimuladoPrefs", MODE_PRIVATE).getBoolean("IsAdsOn", true))
            MobileAds.initialize(this, initializationStatus -> loadAd());
    }

    /**
     * A not-started item with one answer order per question, as long as that question's options.
     */
    private static HistoricoItem novoItem(String codigo, List<Pergunta> perguntas) {
        HistoricoItem item = new HistoricoItem(perguntas.size(), 5);
        item.setCodigo(codigo);
        for (int i = 0; i < perguntas.size(); i++) {
            // A null E marks a four-option question, so its order is cut to four letters. Every
            // other entry keeps the order the constructor set.
            if (perguntas.get(i).getRespostas().getE() == null)
                item.getOrdemRespostas()[i] = "ABCD";
        }
        return item;
    }

    public boolean isOpenAppAdsEnabled() {
        return getResources().getBoolean(R.bool.open_app_ads_enabled);
    }

    /**
     * The load result only sets appOpenAd. A failure clears it, so the next showAdIfAvailable
     * calls the listener at once and tries again.
     */
    private void loadAd() {
        AppOpenAd.load(this, getString(R.string.id_app_open), new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        appOpenAd = null;
                    }
                });
    }

    /**
     * Shows the loaded app-open ad, if any, and calls the listener once it is over; without an ad
     * the listener is called at once and another ad is loaded.
     */
    public void showAdIfAvailable(Activity activity, OnShowAdCompleteListener listener) {
        if (appOpenAd == null) {
            listener.onShowAdComplete();
            loadAd();
            return;
        }
        // The callback is set before show, so both dismissal and a failed show clear the ad,
        // release the caller and start the next load.
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // The ad is cleared before the listener runs, so a dismissed ad is never shown
                // again.
                appOpenAd = null;
                listener.onShowAdComplete();
                loadAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                appOpenAd = null;
                listener.onShowAdComplete();
                loadAd();
            }
        });
        appOpenAd.show(activity);
    }

    /**
     * Called once the ad flow is over: after dismissal, after a failed show, or at once when no ad
     * was loaded.
     */
    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }
}
