package com.nornerio.android.icnh.simulado;

import android.app.DialogFragment;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.nornerio.android.icnh.simulado.model.Assunto;
import com.nornerio.android.icnh.simulado.model.HistoricoItem;
import com.nornerio.android.icnh.simulado.model.Pergunta;
import com.nornerio.android.icnh.simulado.model.Respostas;
import com.nornerio.android.icnh.simulado.model.Simulado;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Question screen shared by the test, practice and answer-key screens. Subclasses set their layout
 * before super.onCreate and fill simulado, respostasCorretas, historicoItem and capacidade after
 * it, then bind the current question.
 */
public class SimuladoBase extends AppCompatActivity implements ExitMenuDialogFragment.ExitMenuListener {

    protected Simulado simulado;
    /** Correct letter of each question, by position. */
    protected String[] respostasCorretas;
    protected HistoricoItem historicoItem;
    /** Intent extra "item_id". */
    protected String codigoSimulado;
    /** Last valid question index. */
    protected int capacidade;
    /** Remaining time in ms. */
    protected long tempoMax;
    protected AtomicInteger index = new AtomicInteger(0);
    protected CountDownTimer timer;
    protected Toolbar toolbar;
    /** Timer text inside the toolbar (only in activity_simulado). */
    protected TextView toolbarTitle;
    protected TextView txtAssunto;
    protected RadioGroup radioGroup;
    /** Answer buttons by position, A..E. */
    protected RadioButton[] answerButtons;
    /** Letter of the option currently shown on each answer button. */
    protected String[] respostas = new String[5];
    protected ScrollView scrollView;

    private TextView txtPergunta;
    private TextView txtPosicao;
    private ColorStateList defaultTextColors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        codigoSimulado = getIntent().getStringExtra("item_id");
        tempoMax = Long.parseLong(getString(R.string.tempo_maximo_simulado));

        setToolbar();

        scrollView = findViewById(R.id.scrollView);
        txtPergunta = findViewById(R.id.txtPergunta);
        txtAssunto = findViewById(R.id.txtAssunto);
        txtPosicao = findViewById(R.id.txtPosicao);
        radioGroup = findViewById(R.id.radioGroupRespostas);
        answerButtons = new RadioButton[]{
                findViewById(R.id.btnRespostaA),
                findViewById(R.id.btnRespostaB),
                findViewById(R.id.btnRespostaC),
                findViewById(R.id.btnRespostaD),
                findViewById(R.id.btnRespostaE)};
        defaultTextColors = answerButtons[0].getTextColors();

        for (RadioButton answerButton : answerButtons) {
            answerButton.setOnClickListener(this::OnAnswerButtonClickListener);
        }

        findViewById(R.id.btnAnterior).setOnClickListener(v -> {
            if (index.get() > 0) {
                historicoItem.setIndex(index.decrementAndGet());
                binding(index.get());
            }
        });

        findViewById(R.id.btnProximo).setOnClickListener(v -> {
            if (index.get() < capacidade) {
                historicoItem.setIndex(index.incrementAndGet());
                binding(index.get());
            }
        });

        findViewById(R.id.btnMenu).setOnClickListener(v -> showExitMenuDialog(
                getResources().getStringArray(R.array.exit_menu_options),
                getResources().getStringArray(R.array.exit_menu_suboptions),
                new boolean[]{true, true, true}, true));
    }

    protected void setToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbarTitle = findViewById(R.id.toolbarTitle);
    }

    /**
     * Shows question i: its text, the options in the stored answer order, the assunto and the
     * position, with the answer buttons reset; then the stored answer.
     */
    protected void binding(int i) {
        Pergunta pergunta = simulado.getSimulado().get(i);
        String ordem = historicoItem.getOrdemRespostas()[i];

        txtPergunta.setText(pergunta.getPergunta());

        radioGroup.clearCheck();
        for (int k = 0; k < answerButtons.length; k++) {
            RadioButton answerButton = answerButtons[k];
            String opcao = k < ordem.length() ? getOpcao(pergunta.getRespostas(), ordem.charAt(k)) : null;
            if (opcao == null) {
                respostas[k] = null;
                answerButton.setVisibility(View.GONE);
            } else {
                respostas[k] = String.valueOf(ordem.charAt(k));
                answerButton.setText(opcao);
                answerButton.setVisibility(View.VISIBLE);
            }
            resetColor(answerButton);
            answerButton.setEnabled(true);
        }

        int position = Arrays.binarySearch(Assunto.Assuntos, Integer.parseInt(pergunta.getAssunto()));
        if (position >= 0)
            txtAssunto.setText(Assunto.AssuntosResId[position]);

        txtPosicao.setText(getString(R.string.questao_posicao, i + 1, capacidade + 1));
        scrollView.fullScroll(View.FOCUS_UP);

        bindingHistorico(i);
    }

    private static String getOpcao(Respostas r, char letra) {
        switch (letra) {
            case 'A': return r.getA();
            case 'B': return r.getB();
            case 'C': return r.getC();
            case 'D': return r.getD();
            case 'E': return r.getE();
            default: return null;
        }
    }

    /**
     * Checks the stored answer of question i; unless results are shown only at the end, also
     * colours it right or wrong and locks the buttons.
     */
    protected void bindingHistorico(int i) {
        String escolhida = historicoItem.getRespostasEscolhidas()[i];
        if (escolhida == null)
            return;
        for (int k = 0; k < answerButtons.length; k++) {
            if (escolhida.equals(respostas[k])) {
                radioGroup.check(answerButtons[k].getId());
                colorir(answerButtons[k], i);
                break;
            }
        }
    }

    protected void OnAnswerButtonClickListener(View v) {
        int selected = index.get();
        for (int j = 0; j < answerButtons.length; j++) {
            if (answerButtons[j].equals(v)) {
                historicoItem.getRespostasEscolhidas()[selected] = respostas[j];
                break;
            }
        }
        historicoItem.setIndex(selected);
        applyBackColorInAnswersButtons((RadioButton) v);
    }

    protected void applyBackColorInAnswersButtons(RadioButton b) {
        colorir(b, index.get());
    }

    /**
     * At the end mode only marks the chosen button; otherwise shows the chosen one right or wrong,
     * the correct one too, and locks the buttons.
     */
    private void colorir(RadioButton escolhido, int i) {
        if (historicoItem.IsModoResultadoNoFinal()) {
            for (RadioButton answerButton : answerButtons)
                resetColor(answerButton);
            escolhido.setBackgroundColor(ContextCompat.getColor(this, R.color.selectedLightColor));
            return;
        }
        for (int k = 0; k < answerButtons.length; k++) {
            if (respostasCorretas[i].equals(respostas[k])) {
                answerButtons[k].setBackgroundColor(ContextCompat.getColor(this, R.color.correctColor));
                answerButtons[k].setTextColor(ContextCompat.getColor(this, R.color.primaryTextColor));
            } else if (answerButtons[k] == escolhido) {
                escolhido.setBackgroundColor(ContextCompat.getColor(this, R.color.wrongColor));
                escolhido.setTextColor(ContextCompat.getColor(this, R.color.primaryTextColor));
            }
        }
        setEnabledAllAnswerButtons(false);
    }

    private void resetColor(RadioButton b) {
        b.setBackgroundColor(ContextCompat.getColor(this, R.color.answerColor));
        b.setTextColor(defaultTextColors);
    }

    protected void setEnabledAllAnswerButtons(boolean isEnabled) {
        for (RadioButton answerButton : answerButtons)
            answerButton.setEnabled(isEnabled);
    }

    /** Counts right, wrong and unanswered questions and marks the attempt finished. */
    protected void corrigir() {
        int acertos = 0, erros = 0, naoRespondidos = 0;
        String[] escolhidas = historicoItem.getRespostasEscolhidas();
        for (int i = 0; i < escolhidas.length; i++) {
            if (escolhidas[i] == null)
                naoRespondidos++;
            else if (escolhidas[i].equals(respostasCorretas[i]))
                acertos++;
            else
                erros++;
        }
        historicoItem.setAcertos(acertos);
        historicoItem.setErros(erros);
        historicoItem.setNaoRespondidos(naoRespondidos);
        historicoItem.setStatus(2);
    }

    /**
     * Shows the exit menu with the options flagged in active (0 finalizar, 1 continuar mais tarde,
     * 2 voltar). The last flag is accepted for the subclasses' signature and not used.
     */
    public void showExitMenuDialog(String[] options, String[] suboptions, boolean[] active, boolean isPortugues) {
        ExitMenuDialogFragment.newInstance(options, suboptions, active)
                .show(getFragmentManager(), "ExitMenuDialogFragment");
    }

    @Override
    public void onDialogFinalizarClick(DialogFragment dialog) {
        corrigir();
        finish();
    }

    @Override
    public void onDialogContinuarClick(DialogFragment dialog) {
        finish();
    }
}
