/*
 * Runs a timed quiz session. onCreate fetches the quiz and its history entry by codigoSimulado,
 * restores the remaining time and question index, starts the countdown and binds the current
 * question. Answering, grading and the first display write the history entry back through
 * App.historico.Save. Each tick stores the remaining milliseconds in tempoMax, so pausing,
 * rotating or leaving to continue later can keep it. Timeout or a confirmed finish grades the quiz
 * and opens the result screen, then shows an interstitial if one has loaded and ads are enabled.
 */
package com.nornerio.android.icnh.simulado;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.nornerio.android.icnh.simulado.model.Pergunta;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class SimuladoActivity extends SimuladoBase {

    private InterstitialAd mInterstitialAd;
    private final String PREFS = "MySimuladoPrefs";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_simulado);

        super.onCreate(savedInstanceState);

        simulado = App.simulados.getClone().getSimulado(codigoSimulado);
        respostasCorretas = new String[simulado.getSimulado().size()];

        // Copies each question's expected answer in quiz order, so respostasCorretas[i] lines up
        // with question i.
        int i = 0;
        for (Pergunta p :
                simulado.getSimulado()) {
            respostasCorretas[i] = p.getResposta();
            i++;
        }

        historicoItem = App.historico.getClone().getHistoricoItem(codigoSimulado);

        // capacidade is the last valid question index, e.g. 30 questions give 29.
        capacidade = simulado.getSimulado().size() - 1;

        // A stored time of 0 means nothing was saved, so tempoMax keeps the value it already has.
        if (historicoItem.getTempo() != 0) {
            tempoMax = historicoItem.getTempo();
        }

        // A saved bundle comes from recreating the activity (e.g. rotation) and takes priority
        // over the history entry's index and time.
        if (savedInstanceState != null) {
            tempoMax = savedInstanceState.getLong("Timer");
            index.set(savedInstanceState.getInt("Index"));
        } else {
            index.set(historicoItem.getIndex());
        }

        historicoItem.setModoResultadoNoFinal(historicoItem.IsModoResultadoNoFinal());

        // Loading runs asynchronously, and mInterstitialAd stays null until onAdLoaded fires.
        loadAdvertising();

        setTempoMax(tempoMax);
        binding(index.get());
    }

    private void loadAdvertising() {
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS, MODE_PRIVATE);
        // Ads are on unless the preference has been explicitly set to false.
        boolean isAdsOn = sharedPreferences.getBoolean("IsAdsOn", true);

        if (isAdsOn) {
            AdRequest adRequest = new AdRequest.Builder().build();

            InterstitialAdLoadCallback adLoadCallback = new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    mInterstitialAd = interstitialAd;
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // A null ad makes goToResultScreen and continuarMaisTarde skip showing it.
                    mInterstitialAd = null;
                }
            };

            InterstitialAd.load(this, getResources().getString(R.string.id_intersticial), adRequest, adLoadCallback);
        }
    }

    @Override
    protected void corrigir() {
        super.corrigir();
        // Grading changes historicoItem, so it is persisted right after.
        App.historico.Save(this, historicoItem);
    }

    @Override
    protected void OnAnswerButtonClickListener(View view){
        super.OnAnswerButtonClickListener(view);
        App.historico.Save(this, historicoItem);
    }

    @Override
    protected void bindingHistorico(int index) {
        super.bindingHistorico(index);

        // Status moves from 0 to 1 only once, and it is saved only on that first change.
        if (historicoItem.getStatus() == 0) {
            historicoItem.setStatus(1);
            App.historico.Save(this, historicoItem);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("Timer", tempoMax);
        outState.putInt("Index", index.get());
    }

    /**
     * Builds and starts a new timer with one-second ticks and replaces the timer field. Callers
     * must cancel the previous timer first, or two countdowns run at once.
     */
    private void setTempoMax(long tempoMax) {
        timer = new CountDownTimer(tempoMax, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Formats as mm:ss, e.g. 125000 ms gives 2 minutes and 125 - 120 = 5 seconds,
                // shown as "02:05".
                String texto = String.format(Locale.US, "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

                toolbarTitle.setText(texto);
                // Keeping the remaining time here is what lets onPause, onSaveInstanceState and
                // continuarMaisTarde store it.
                SimuladoActivity.this.tempoMax = millisUntilFinished;
            }
            @Override
            public void onFinish() {
                timer.cancel();
                corrigir();
                goToResultScreen();
            }
        }.start();
    }

    private void showFinishMenu() {
        updateNumberOfUnansweredQuestions();

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        // With no history entry, or nothing unanswered, the plain confirmation is shown. Otherwise
        // the message includes the unanswered count.
        if (historicoItem == null || historicoItem.getNaoRespondidos() == 0) {
            dialog.setMessage(R.string.simulado_msg_finalizar_simulado);
        } else {
            dialog.setMessage(getString(R.string.simulado_msg_finalizar_simulado_questoes_não_resp, historicoItem.getNaoRespondidos()));
        }
        dialog.setPositiveButton(R.string.simulado_msg_sim, (d, i) -> {
            timer.cancel();
            corrigir();
            goToResultScreen();
        });

        dialog.setNegativeButton(R.string.simulado_msg_nao, (d, i) -> d.cancel());

        dialog.create();
        dialog.show();
    }

    private void updateNumberOfUnansweredQuestions() {
        // Resets the count to 0 before recounting, so repeated calls don't add up. A null choice
        // counts as unanswered, e.g. 3 nulls in 10 give 3.
        historicoItem.setNaoRespondidos(0);
        String[] respostas = historicoItem.getRespostasEscolhidas();

        for (String s :
                respostas) {
            if(s == null) {
                historicoItem.setNaoRespondidos(historicoItem.getNaoRespondidos() + 1);
            }
        }
    }

    private void goToResultScreen() {
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS, MODE_PRIVATE);
        boolean isAdsOn = sharedPreferences.getBoolean("IsAdsOn", true);

        Intent intent = new Intent(this, TelaPosSimuladoActivity.class);
        intent.putExtra("item_id", codigoSimulado);
        // CLEAR_TOP removes any activities above an existing result screen in the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        // The quiz is finished before the ad is shown, so closing the ad does not return to the
        // quiz.
        finish();

        if (isAdsOn) {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(SimuladoActivity.this);
            }
        }
    }

    private void continuarMaisTarde(){
        timer.cancel();
        // Only the in-memory entry is updated here. Leaving through navigateUpTo triggers onPause,
        // which saves it.
        historicoItem.setTempo(tempoMax);
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS, MODE_PRIVATE);
        boolean isAdsOn = sharedPreferences.getBoolean("IsAdsOn", true);
        navigateUpTo(new Intent(this, MainActivity.class));
        if (isAdsOn) {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(SimuladoActivity.this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens a three-way choice: continue later, finish now, or dismiss and keep going.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setMessage(R.string.simulado_msg_simulado);
        dialog.setPositiveButton(R.string.simulado_msg_simulado_continuar, (d, i) -> continuarMaisTarde());

        dialog.setNegativeButton(R.string.simulado_msg_simulado_terminar, (d, i) -> showFinishMenu());

        dialog.setNeutralButton(R.string.simulado_msg_simulado_voltar, (d, i) -> d.cancel());

        dialog.create();
        dialog.show();
    }

    @Override
    protected void onPause() {
        // Stores the remaining time and stops the countdown so it does not run while the screen is
        // hidden.
        historicoItem.setTempo(tempoMax);
        if (timer != null)
            timer.cancel();
        App.historico.Save(this, historicoItem);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // When a nonzero time is stored, swaps the timer for a fresh one starting from that time.
        // The earlier timer is cancelled first.
        if (timer != null && historicoItem != null && historicoItem.getTempo() != 0) {
            tempoMax = historicoItem.getTempo();
            timer.cancel();
            setTempoMax(tempoMax);
        }
        super.onResume();
    }

    @Override
    public void onDialogFinalizarClick(DialogFragment dialog) {
        showFinishMenu();
    }

    @Override
    public void onDialogContinuarClick(DialogFragment dialog){
        continuarMaisTarde();
    }
}
