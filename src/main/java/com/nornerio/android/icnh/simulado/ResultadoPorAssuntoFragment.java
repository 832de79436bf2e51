/*
 * Breaks one finished exam down by subject and lists the results. bindingViewValues walks the
 * exam's questions from App.simulados, compares each with the answer stored at the same position
 * in its App.historico entry, and tallies correct, wrong and total counts in three arrays indexed
 * like Assunto.Assuntos. It then builds one ProgressAssuntoItem per subject for the adapter, which
 * draws each row and, on tap, opens the answer sheet filtered to that subject using the fragment's
 * totais.
 */
package com.nornerio.android.icnh.simulado;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.nornerio.android.icnh.simulado.model.Assunto;
import com.nornerio.android.icnh.simulado.model.HistoricoItem;
import com.nornerio.android.icnh.simulado.model.Pergunta;
import com.nornerio.android.icnh.simulado.model.ProgressAssuntoItem;
import com.nornerio.android.icnh.simulado.model.Simulado;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ResultadoPorAssuntoFragment extends Fragment {

    private String codigoSimulado;

    private List<ProgressAssuntoItem> progressAssuntoItems = new ArrayList<>();
    /**
     * Slot k counts the subject at index k of Assunto.Assuntos, located with binarySearch; these
     * fields outlive the view, which is why bindingViewValues resets them.
     */
    private int[] acertos = new int[]{0, 0, 0, 0, 0, 0};
    private int[] erros = new int[]{0, 0, 0, 0, 0, 0};
    private int[] totais = new int[]{0, 0, 0, 0, 0, 0};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_resultado_por_assunto, container, false);

        codigoSimulado = getArguments().getString("codigo");

        RecyclerView recyclerView = view.findViewById(R.id.recyclerAssuntos);
        // Counts are built before the adapter is created, and the adapter holds this same list
        // object.
        bindingViewValues(codigoSimulado);
        recyclerView.setAdapter(new AdapterAssuntos(progressAssuntoItems, getActivity()));

        return view;
    }

    private void bindingViewValues(String codigoSimulado) {

        // Clearing first keeps a recreated view from adding a second set of rows and counts on top
        // of the first.
        progressAssuntoItems.clear();
        Arrays.fill(acertos, 0);
        Arrays.fill(erros, 0);
        Arrays.fill(totais, 0);

        // número de perguntas do simulado encontrado (0 se não encontrado)
        int i = 0;

        for (Simulado simulado : App.simulados.getSimulados()) {
            if (simulado.getCodigo().equals(codigoSimulado)) {

                HistoricoItem historicoItem = App.historico.getHistoricoItem(codigoSimulado);
                // i is the question position: it indexes the user's stored answers and, after the
                // loop, equals the question count of the matched exam.
                for (Pergunta pergunta : simulado.getSimulado()) {

                    String respostaUser = null;

                    // Without a history entry every answer stays null, so each question counts as
                    // wrong.
                    if (historicoItem != null) {
                        respostaUser = historicoItem.getRespostasEscolhidas()[i];
                    }

                    // Arrays.binarySearch needs Assunto.Assuntos in ascending order; a code not in
                    // it gives a negative index, which throws ArrayIndexOutOfBoundsException on
                    // the counter update, and a non-numeric code makes Integer.parseInt throw.
                    int indexAssunto = Arrays.binarySearch(Assunto.Assuntos, Integer.parseInt( (pergunta.getAssunto()) ));

                    // Matching ignores case, and an unanswered question lands in erros. Each
                    // question adds to exactly one of acertos and erros, so their sum equals
                    // totais.
                    if (respostaUser != null && pergunta.getResposta().toLowerCase().equals(respostaUser.toLowerCase())) {

                        acertos[indexAssunto]++;

                    } else {

                        erros[indexAssunto]++;
                    }

                    totais[indexAssunto]++;

                    i++;
                }

                break;
            }
        }


        // One row per subject in Assunto.Assuntos order, including subjects without questions; the
        // last argument is the whole exam's question count, not the subject's.
        for (int assunto : Assunto.Assuntos) {
            ProgressAssuntoItem progressAssuntoItem = new ProgressAssuntoItem(
                    getString(Assunto.AssuntosResId[Arrays.binarySearch(Assunto.Assuntos, assunto)]),
                    Assunto.Assuntos[Arrays.binarySearch(Assunto.Assuntos, assunto)],
                    R.drawable.ic_primeiros_socorros,
                    acertos[Arrays.binarySearch(Assunto.Assuntos, assunto)],
                    erros[Arrays.binarySearch(Assunto.Assuntos, assunto)],
                    i
            );
            progressAssuntoItems.add(progressAssuntoItem);
        }
    }

    /**
     * Caches the row views once per inflated item so binding doesn't search the view tree again.
     */
    private static class AssuntoViewHolder extends RecyclerView.ViewHolder {

        final ConstraintLayout btnAssunto;
        final AppCompatImageView iconAssunto;
        final AppCompatTextView descricao;
        final AppCompatTextView porcentagem;
        final AppCompatTextView acertos;
        final AppCompatTextView erros;
        final ProgressBar progressAssunto;

        AssuntoViewHolder(View view) {
            super(view);
            btnAssunto = view.findViewById(R.id.btnAssunto);
            iconAssunto = view.findViewById(R.id.iconAssunto);
            descricao = view.findViewById(R.id.txtAssuntoDescricao);
            porcentagem = view.findViewById(R.id.txtPorcentagem);
            acertos = view.findViewById(R.id.txtAssuntoAcertos);
            erros = view.findViewById(R.id.txtAssuntoErros);
            progressAssunto = view.findViewById(R.id.progressAssunto);
        }
    }

    private class AdapterAssuntos extends RecyclerView.Adapter {

        private Context context;
        private final List<ProgressAssuntoItem> progressAssuntoItems;
        private List<Integer> selectedAssuntos = new ArrayList<>();

        AdapterAssuntos(List<ProgressAssuntoItem> progressAssuntoItems, Context context) {
            this.progressAssuntoItems = progressAssuntoItems;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Rows inflate with the context passed at construction, the fragment's activity.
            return new AssuntoViewHolder( LayoutInflater.from(context).inflate(R.layout.progress_assunto_list_item, parent, false) );
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            AssuntoViewHolder assuntoHolder = (AssuntoViewHolder) holder;
            ProgressAssuntoItem progressAssuntoItem = getItem(position);

            if (selectedAssuntos.contains(progressAssuntoItem.getAssunto())) {

                assuntoHolder.btnAssunto.setBackgroundColor(getResources().getColor(R.color.selectedLightColor));

            } else {
                assuntoHolder.btnAssunto.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }

            assuntoHolder.descricao.setText(progressAssuntoItem.getDescricao());
            assuntoHolder.acertos.setText(String.format(Locale.US, "%03d", progressAssuntoItem.getAcertos()));
            assuntoHolder.erros.setText(String.format(Locale.US, "%03d", progressAssuntoItem.getErros()));

            // Bar max is the subject's question count with the secondary layer full, so the
            // primary layer shows the correct share. Example: 3 right and 1 wrong gives max 4,
            // progress 3 and "75%".
            int total = progressAssuntoItem.getAcertos() + progressAssuntoItem.getErros();

            if (total > 0) {

                assuntoHolder.progressAssunto.setMax(total);
                assuntoHolder.progressAssunto.setSecondaryProgress(total);
                assuntoHolder.progressAssunto.setProgress(progressAssuntoItem.getAcertos());

                int percent = progressAssuntoItem.getAcertos() == 0 ? 0 : (progressAssuntoItem.getAcertos() * 100) / total;

                assuntoHolder.porcentagem.setText(String.format(Locale.US, "%01d%%", percent));

            } else {

                // A subject without questions shows an empty bar and "0%".
                assuntoHolder.progressAssunto.setMax(0);
                assuntoHolder.progressAssunto.setSecondaryProgress(0);
                assuntoHolder.progressAssunto.setProgress(0);
                assuntoHolder.porcentagem.setText(String.format(Locale.US, "%01d%%", 0));
            }

            // The icon comes from Assunto.AssuntosDrawable at the subject's index in the sorted
            // code array.
            assuntoHolder.iconAssunto.setImageResource(Assunto.AssuntosDrawable[Arrays.binarySearch(Assunto.Assuntos, progressAssuntoItem.getAssunto())]);

            assuntoHolder.btnAssunto.setOnClickListener(view -> {

                // Taps on subjects with no questions do nothing; otherwise the answer sheet opens
                // with the exam code and the subject code as extras.
                if (totais[Arrays.binarySearch(Assunto.Assuntos, progressAssuntoItem.getAssunto())] > 0) {

                    Intent intentVerGabaritoPorAssunto = new Intent(getActivity(), GabaritoActivity.class);
                    intentVerGabaritoPorAssunto.putExtra("item_id", codigoSimulado);
                    intentVerGabaritoPorAssunto.putExtra("item_assunto", progressAssuntoItem.getAssunto());

                    if (getActivity() != null) {
                        getActivity().startActivity(intentVerGabaritoPorAssunto);
                    }
                }

            });
        }

        @Override
        public int getItemCount() {
            return progressAssuntoItems.size();
        }

        private ProgressAssuntoItem getItem(int position) {
            return progressAssuntoItems.get(position);
        }
    }
}
