/*
 * Shows one row per simulado with its status from App.historico, plus buttons into the assunto
 * list, the wrong-answers practice, the placas and ad removal. The rows and the visibility of the
 * wrong-answers button are rebuilt in onResume, so progress saved on another screen appears when
 * the user comes back. The instructions dialog is shown on a fresh start while
 * "IsInstrucoesVistas" is unset, and the callback given to it stores that flag.
 */
package com.nornerio.android.icnh.simulado;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.nornerio.android.icnh.simulado.model.HistoricoItem;
import com.nornerio.android.icnh.simulado.model.Pergunta;
import com.nornerio.android.icnh.simulado.model.Simulado;

/**
 * Main screen: the simulados with their state, and the ways into the other parts of the app.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * This is the same preferences file from which App reads "IsAdsOn".
     */
    private final String PREFS = "MySimuladoPrefs";
    private static final String IS_INSTRUCOES_VISTAS = "IsInstrucoesVistas";

    private LinearLayout layoutSimulados;
    private AppCompatButton btnErradas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        layoutSimulados = findViewById(R.id.layoutSimulados);
        btnErradas = findViewById(R.id.btnErradas);

        findViewById(R.id.btnPorAssunto).setOnClickListener(v ->
                startActivity(new Intent(this, TelaPreSimuladoPorAssuntoActivity.class)));
        btnErradas.setOnClickListener(v ->
                startActivity(new Intent(this, SimuladoPorErradasActivity.class)));
        findViewById(R.id.btnPlacas).setOnClickListener(v ->
                startActivity(new Intent(this, PlacaListActivity.class)));
        findViewById(R.id.btnRemoverAds).setOnClickListener(v ->
                startActivity(new Intent(this, RemoverAdsActivity.class)));

        // A recreated activity gets its dialog back from the fragment manager.
        SharedPreferences settings = getSharedPreferences(PREFS, MODE_PRIVATE);
        if (savedInstanceState == null && !settings.getBoolean(IS_INSTRUCOES_VISTAS, false)) {
            InstrucoesDialogFragment.newInstance(() -> getSharedPreferences(PREFS, MODE_PRIVATE).edit()
                    .putBoolean(IS_INSTRUCOES_VISTAS, true).apply())
                    .show(getFragmentManager(), "instrucoes");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindingSimulados();
        // The button stays hidden when no finished attempt has a wrong or unanswered question,
        // because that practice needs one.
        btnErradas.setVisibility(hasQuestoesErradas() ? View.VISIBLE : View.GONE);
    }

    /**
     * One row per simulado, with the state of its entry in App.historico.
     */
    private void bindingSimulados() {
        // onResume runs on every return, so the old rows must be removed before rebuilding, or
        // they would repeat.
        layoutSimulados.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        for (Simulado simulado : App.simulados.getSimulados()) {
            // The code is captured per row, so each click opens its own simulado.
            final String codigo = simulado.getCodigo();
            View row = inflater.inflate(R.layout.simulado_list_item, layoutSimulados, false);
            ((TextView) row.findViewById(R.id.txtSimuladoNome)).setText(getString(R.string.main_simulado_nr, codigo));
            ((TextView) row.findViewById(R.id.txtSimuladoStatus)).setText(getStatus(App.historico.getHistoricoItem(codigo)));
            row.setOnClickListener(v -> {
                Intent intent = new Intent(this, TelaPreSimuladoActivity.class);
                intent.putExtra(TelaPreSimuladoActivity.ARG_ITEM_ID, codigo);
                startActivity(intent);
            });
            layoutSimulados.addView(row);
        }
    }

    private String getStatus(HistoricoItem historicoItem) {
        // A missing item counts as status 0. Status 0 and any value outside 1 to 4 show "não
        // iniciado". For example, status 3 shows "finalizado" with the score that
        // TelaPosSimuladoActivity computes for that code.
        int status = historicoItem == null ? 0 : historicoItem.getStatus();
        switch (status) {
            case 1:
                return getString(R.string.main_status_em_andamento);
            case 2:
            case 3:
            case 4:
                return getString(R.string.main_status_finalizado,
                        TelaPosSimuladoActivity.getSimulateScore(historicoItem.getCodigo()));
            default:
                return getString(R.string.main_status_nao_iniciado);
        }
    }

    /**
     * True when a finished simulado (status 2 to 4) has a question whose chosen answer is not the
     * correct one, unanswered included: the same questions SimuladoPorErradasActivity collects,
     * which needs at least one.
     */
    public static boolean hasQuestoesErradas() {
        for (HistoricoItem historicoItem : App.historico.getHistorico()) {
            // Only finished attempts, status 2 to 4, are checked.
            if (historicoItem.getStatus() < 2 || historicoItem.getStatus() > 4) continue;
            for (Simulado simulado : App.simulados.getSimulados()) {
                // The history item is matched to its simulado by code.
                if (!simulado.getCodigo().equals(historicoItem.getCodigo())) continue;
                // j walks the chosen answers in question order, so the item needs one chosen entry
                // per question.
                int j = 0;
                for (Pergunta pergunta : simulado.getSimulado()) {
                    // The correct letter is the receiver, so a null choice counts as wrong:
                    // correct "B" and chosen null returns true at the first such question.
                    if (!pergunta.getResposta().equals(historicoItem.getRespostasEscolhidas()[j]))
                        return true;
                    j++;
                }
            }
        }
        return false;
    }
}
