/*
 * Shows the outcome of one finished simulated exam and decides whether a rate-the-app prompt
 * should be armed. The exam code arrives as the "codigo" argument, and onCreateView fills the
 * counters and time from the matching entry in App.historico. An ObjectAnimator then grows the arc
 * from 0 to the score, and each frame goes to onProgressValueChanged, which recolors and rescales
 * the arc at fixed values. When a FirebaseApp exists, remote config is fetched and its completion
 * calls setShowDoYouLikeThisAppDialog, which reads the same history plus private SharedPreferences
 * and may set a flag there.
 */
package com.nornerio.android.icnh.simulado;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.nornerio.android.icnh.simulado.model.HistoricoItem;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ResultadoFragment extends Fragment {

    private TextView txtErros, txtAcertos, txtNaoResp, txtTempo;
    private ArcProgress barResultado;
    /** The progress value of the previous animation frame. */
    private int valorAnterior;
    private String codigoSimulado;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Preference file and keys read by the three helpers below and written by
     * setShowDoYouLikeThisAppDialog; each helper falls back to its default when the fragment has
     * no activity.
     */
    private final String PREFS = "MySimuladoPrefs";
    private final String IS_SHOW_LIKE_APP_DIALOG_STRING = "isShowDoYouLikeThisAppDialog";
    private final String IS_USER_RATE_THIS_APP = "isUserRateThisApp";
    private final String TIMES_THAT_SHOW_LIKE_APP_DIALOG = "TimesThatShowLikeAppDialog";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_resultado, container, false);

        txtErros = view.findViewById(R.id.txtErros);
        txtAcertos = view.findViewById(R.id.txtAcertos);
        txtNaoResp = view.findViewById(R.id.txtNaoResp);
        txtTempo = view.findViewById(R.id.txtTempo);

        barResultado = view.findViewById(R.id.arc_progress);
        barResultado.setProgress(0);
        barResultado.setArcAngle(290);

        // Without arguments the code stays null, no history entry matches it, so the score is 0
        // and the counters keep their layout text.
        if (getArguments() != null) {
            codigoSimulado = getArguments().getString("codigo");
        }else {
            codigoSimulado = null;
        }

        AppCompatButton btnVerGabarito = view.findViewById(R.id.btnGabarito);
        btnVerGabarito.setOnClickListener(v -> goToGabarito(codigoSimulado));

        setResultado(codigoSimulado);

        if (getActivity() != null) {
            if (!FirebaseApp.getApps(getActivity()).isEmpty()) {

                mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

                // Fetches at most once per 24 hours and gives up after 8 seconds; the defaults
                // match the fallbacks used in setShowDoYouLikeThisAppDialog.
                FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(TimeUnit.HOURS.toSeconds(24))
                        .setFetchTimeoutInSeconds(8)
                        .build();
                mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

                HashMap<String, Object> firebaseDefaultMap = new HashMap<>();
                firebaseDefaultMap.put("step_for_rate_this_app", "3");
                firebaseDefaultMap.put("simulate_score_for_rate_this_app", "70");
                mFirebaseRemoteConfig.setDefaultsAsync(firebaseDefaultMap);
            }
        }



        if (mFirebaseRemoteConfig != null && getActivity() != null) {
            // The listener is scoped to the activity and runs on completion whether the fetch
            // succeeded or not, so it reads either fetched or default values.
            mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(getActivity(), task -> setShowDoYouLikeThisAppDialog());
        }

        return view;
    }

    /**
     * Arms the rating prompt when it is not already armed, the user hasn't rated, the
     * approved-exam count is a multiple of step times the stored show count, and this exam reaches
     * the remote score threshold. Example with defaults and a show count of 1: 6 approved exams
     * give 6 % 3 == 0, so a score of 80 arms it and 65 doesn't.
     */
    private void setShowDoYouLikeThisAppDialog() {

        SharedPreferences prefs = null;

        if (getActivity() != null) {
            prefs = getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }

        // Empty remote strings fall back to "3" and "70"; Integer.parseInt below throws
        // NumberFormatException if a remote value is not a whole number.
        String stepForRateThisApp = mFirebaseRemoteConfig.getString("step_for_rate_this_app").isEmpty() ? "3" : mFirebaseRemoteConfig.getString("step_for_rate_this_app");
        String simulateScoreForRateThisApp = mFirebaseRemoteConfig.getString("simulate_score_for_rate_this_app").isEmpty() ? "70" : mFirebaseRemoteConfig.getString("simulate_score_for_rate_this_app");

        if (prefs != null) {
            if (mFirebaseRemoteConfig != null) {
                if (!isShowDoYouLikeThisAppDialog()) {
                    if (!isUserRateThisApp()) {
                        // With step 3 and a show count of 2 the modulus is 6, so only every 6th
                        // approved exam qualifies.
                        if (isApprovedSimulatesModOf(Integer.parseInt(stepForRateThisApp) * getTimesShowLikeAppDialog())) {
                            if (getSimulateScore(codigoSimulado) >= Integer.parseInt(simulateScoreForRateThisApp)) {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean(IS_SHOW_LIKE_APP_DIALOG_STRING, true);
                                editor.apply();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the stored show count, or 1 when unset or detached, so the default never zeroes the
     * step multiplier.
     */
    private int getTimesShowLikeAppDialog() {
        SharedPreferences prefs = null;

        if (getActivity() != null) {
            prefs = getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }

        if (prefs != null) {
            return prefs.getInt(TIMES_THAT_SHOW_LIKE_APP_DIALOG, 1);
        }else {
            return 1;
        }
    }

    private boolean isShowDoYouLikeThisAppDialog() {
        SharedPreferences prefs = null;

        if (getActivity() != null) {
            prefs = getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }

        return prefs != null && prefs.getBoolean(IS_SHOW_LIKE_APP_DIALOG_STRING, false);
    }

    private boolean isUserRateThisApp() {
        SharedPreferences prefs = null;

        if (getActivity() != null) {
            prefs = getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }

        return prefs != null && prefs.getBoolean(IS_USER_RATE_THIS_APP, false);
    }

    private void goToGabarito(String codigoSimulado) {

        Intent intentVerGabarito = new Intent(getActivity(), GabaritoActivity.class);
        intentVerGabarito.putExtra("item_id", codigoSimulado);

        if (getActivity() != null) {
            getActivity().startActivity(intentVerGabarito);
        }
    }

    /**
     * Percent correct, rounded down, for the first history entry with this code, or 0 if none. The
     * acertos == 0 test also avoids dividing by a total of 0. Example: 21 right, 6 wrong, 3
     * unanswered gives 2100 / 30 = 70.
     */
    private int getSimulateScore(String codigoSimulado) {
        for (HistoricoItem historicoItem : App.historico.getHistorico()) {
            if (historicoItem.getCodigo().equals(codigoSimulado)) {
                int total = historicoItem.getAcertos() + historicoItem.getErros() + historicoItem.getNaoRespondidos();
                return historicoItem.getAcertos() == 0 ? 0 : (historicoItem.getAcertos() * 100) / total;
            }
        }

        return 0;
    }

    /**
     * qtd 0 returns false before the remainder is taken, so no approved exams never triggers.
     */
    private boolean isApprovedSimulatesModOf(int mod) {

        int qtd = getQuantityOfApprovedSimulates();

        return qtd != 0 && (qtd % mod) == 0;
    }

    /**
     * Uses the same integer formula as getSimulateScore with a fixed pass mark of 70, not the
     * remote threshold.
     */
    private int getQuantityOfApprovedSimulates() {
        int qtd = 0;
        for (HistoricoItem historicoItem : App.historico.getHistorico()) {
            int total = historicoItem.getAcertos() + historicoItem.getErros() + historicoItem.getNaoRespondidos();
            int percent = historicoItem.getAcertos() == 0 ? 0 : (historicoItem.getAcertos() * 100) / total;

            if (percent >= 70) qtd++;
        }

        return qtd;
    }

    /**
     * Counters are zero-padded to three digits, so 7 shows as "007"; only the first matching entry
     * is used.
     */
    private void setResultado(String codigoSimulado) {
        long tempoRestante;
        int score = getSimulateScore(codigoSimulado);

        for (HistoricoItem historicoItem : App.historico.getHistorico()) {
            if (historicoItem.getCodigo().equals(codigoSimulado)) {

                // Remaining time is the maximum from the string resource minus the stored time, in
                // milliseconds. Example: 754000 ms shows 12 minutes and 754 - 720 = 34 seconds.
                tempoRestante = Long.parseLong( getString(R.string.tempo_maximo_simulado) ) - historicoItem.getTempo();
                txtAcertos.setText(String.format(Locale.US, "%03d", historicoItem.getAcertos()));
                txtErros.setText(String.format(Locale.US, "%03d", historicoItem.getErros()));
                txtNaoResp.setText(String.format(Locale.US, "%03d", historicoItem.getNaoRespondidos()));
                txtTempo.setText(getResources().getString(R.string.tempo_formatado, TimeUnit.MILLISECONDS.toMinutes(tempoRestante),
                        TimeUnit.MILLISECONDS.toSeconds(tempoRestante) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(tempoRestante))));

                break;
            }
        }

        if (barResultado == null) {
            return;
        }

        if (score >= 70) {
            barResultado.setBottomText(getString(R.string.resultado_aprovado));
            barResultado.setTextColor(getResources().getColor(R.color.correctColor));
        } else {
            barResultado.setBottomText(getString(R.string.resultado_reprovado));
            barResultado.setTextColor(getResources().getColor(R.color.wrongColor));
        }

        startValueProgressAnimation(score);

        // Painting the finished stroke in the unfinished color hides the filled part until a frame
        // with value 1 turns it red.
        barResultado.setFinishedStrokeColor(barResultado.getUnfinishedStrokeColor());


        if (score == 0) {
            barResultado.setFinishedStrokeColor(barResultado.getUnfinishedStrokeColor());
        }
    }

    /**
     * Fluxo de eventos disparado. progresso chega ao valor calculado nessa sequência:
     * 0% -> definir cor da barra como a cor de fundo para não aparecer a barra completa
     * 1% -> definir cor da barra como errado que é vermelho
     * 70% -> inicio uma animação de zoom e uma animação para mudar a cor de vermelho para verde, essa de 500ms
     * 100% -> inicio de animação de zoom in + efeito no out (Overshoot)
     */
    public void onProgressValueChanged(ValueAnimator valueAnimator) {
        // Reacts to frames whose value is 0 or 1, to the first frame at or past 70, and to 100. A
        // score under 70 stays red, and only a full score reaches 100.
        Activity activity = getActivity();
        // Stays 0 without an animator or value, which takes the first branch and hides the filled
        // stroke.
        int valor = 0;

        if (valueAnimator != null && valueAnimator.getAnimatedValue() != null) {
            valor = (int) valueAnimator.getAnimatedValue();
        }

        if (valor == 0) {
            barResultado.setFinishedStrokeColor(barResultado.getUnfinishedStrokeColor());

        } else if (valor == 1 && activity != null) {
            barResultado.setFinishedStrokeColor(activity.getResources().getColor(R.color.wrongColor));

        } else if (valor >= 70 && valorAnterior < 70 && activity != null) {
            startScaleAnimation();
            startColorAnimation(activity);

        } else if (valor == 100) {
            startScaleAnimation();
        }
        valorAnterior = valor;
    }

    /**
     * Animates setProgress from the current progress to score at 25 ms per point: 70 takes 1750
     * ms, 100 takes 2500 ms, 0 plays at once.
     */
    private void startValueProgressAnimation(int score) {

        ObjectAnimator animation = ObjectAnimator.ofInt(barResultado,"Progress", score);
        animation.setDuration(score * 2500L / 100L);
        animation.setStartDelay(500);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.addUpdateListener(this::onProgressValueChanged);
        animation.start();
    }

    /**
     * Grows and fades the arc in from nothing to full size with the animator's default duration.
     */
    private void startScaleAnimation() {
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0, 1);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0, 1);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0, 1);

        ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(barResultado, pvhX, pvhY, alpha);
        animation.setInterpolator(new OvershootInterpolator());//OvershootInterpolator "passa" do ponto final para depois voltar a 1 mostrando o resultado final
        animation.start();

    }

    private void startColorAnimation(Activity activity) {

        ObjectAnimator animation = ObjectAnimator.ofInt(barResultado, "FinishedStrokeColor",
                activity.getResources().getColor(R.color.wrongColor),
                activity.getResources().getColor(R.color.correctColor));

        // ArgbEvaluator blends each color channel separately; plain int steps over packed colors
        // would pass through unrelated hues on the way from red to green.
        animation.setEvaluator(new ArgbEvaluator());
        animation.setDuration(500);
        animation.start();
    }
}
