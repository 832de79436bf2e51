/*
 * Builds a practice quiz from every question, across all stored quizzes, whose subject equals
 * codigoSimulado, and ties it to a per-subject history entry so that answers and position persist.
 * onCreate collects the questions and their correct answers, then finds or rebuilds the history
 * entry, then restores the current index before binding the view. Each answer click records the
 * choice, corrects it and saves the history, and onPause saves again. The back, up and continue
 * actions all return to the per-subject pre-quiz screen.
 */
package com.nornerio.android.icnh.simulado;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.ActionBar;

import com.nornerio.android.icnh.simulado.model.Assunto;
import com.nornerio.android.icnh.simulado.model.HistoricoItem;
import com.nornerio.android.icnh.simulado.model.Pergunta;
import com.nornerio.android.icnh.simulado.model.Simulado;
import com.nornerio.android.icnh.simulado.model.SubAssunto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SimuladoPorAssuntoActivity extends SimuladoBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_simulado_por_assunto);
		super.onCreate(savedInstanceState);		 

		List<Pergunta> perguntas = new ArrayList<Pergunta>();
		simulado = new Simulado();

		//Procurando por assunto
		for(Simulado simulado : App.simulados.getClone().getSimulados()) {                  //para cada simulado    
			// Questions are gathered in stored-quiz order, then question order, so a question's
			// position in perguntas is the index used by respostasCorretas and by the history
			// arrays.
			for (Pergunta pergunta : simulado.getSimulado()) {                       //para cada pergunta no simulado
				if(pergunta.getAssunto().equals(codigoSimulado))                     //se pergunta pertence ao assunto
					perguntas.add(pergunta);
			}
		}
		simulado.setSimulado(perguntas);
		respostasCorretas = new String[perguntas.size()];
		int i = 0;
		//Para respostas corretas
		for(Pergunta p : perguntas) {                                                       //para cada pergunta no simulado    
			respostasCorretas[i] = p.getResposta();
			i++;
		}                                                                                   //Terminou preencher a lista de respostas

		//Criar historico
		boolean encontrou = false;
		int j = 0;
		// An entry with the same code is reused when its answer-order array has one slot per
		// question. If the count differs, a fresh entry replaces it, with 4 options, or 5 when the
		// first question has an E alternative.
		for(HistoricoItem item : App.historicoPorAssunto.getClone().getHistorico()) {
			if(item.getCodigo().equals(codigoSimulado)) { // Encontrou o simulado solicitado
				if(item.getOrdemRespostas().length == perguntas.size()) { //Simulado já foi escolhido anteriormente
					historicoItem = item;
				} else {   //Número de questões difere do histórico salvo: recria o item
					String codigoSimulado = perguntas.get(0).getAssunto();
					 int opcoes = perguntas.get(0).getRespostas().getE() == null ? 4 : 5;
					historicoItem = new HistoricoItem(perguntas.size(), opcoes);
					// Parsing and reformatting drops leading zeros, so a subject code "07" is
					// stored as "7".
					historicoItem.setCodigo(String.valueOf(Integer.parseInt(codigoSimulado)));
					historicoItem.setModoResultadoNoFinal(false);
					historicoItem.setStatus(0);
					encontrou = true;
					// j ends as the position of the first entry with the matching code, counted on
					// a clone, and is then used to replace that slot in the live history list.
					for(HistoricoItem item2 : App.historicoPorAssunto.getClone().getHistorico()) {
						if(item2.getCodigo().equals(item.getCodigo()))
							break;
						else
							j++;
					}
				}
			}
		}
		if(encontrou) {
			App.historicoPorAssunto.getHistorico().set(j, historicoItem);
			App.historicoPorAssunto.Save(this);
		}

		capacidade = simulado.getSimulado().size() - 1;

		// Saved state wins over history and restores the timer and index after recreation.
		// Otherwise a stored index past the last question restarts at 0: for example, 12 with 10
		// questions (capacidade 9).
		if (savedInstanceState != null){
			tempoMax = savedInstanceState.getLong("Timer");
			index.set(savedInstanceState.getInt("Index"));
		}else{
			index.set(historicoItem.getIndex() <= capacidade ? historicoItem.getIndex() : 0);
		}
		historicoItem.setModoResultadoNoFinal(historicoItem.IsModoResultadoNoFinal());
		setToolbarTitle();
		binding(index.get());
		bindingHistorico(index.get());
	}

	private void setToolbarTitle() {
		// Arrays.binarySearch needs Assunto.Assuntos sorted ascending; a code that is absent gives
		// a negative position and leaves the title unchanged.
		int position = Arrays.binarySearch(Assunto.Assuntos, Integer.parseInt(codigoSimulado));
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null && position >= 0)
			actionBar.setTitle(getResources().getString(Assunto.AssuntosResId[position]));
	}

	@Override
	protected void setToolbar() {
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	protected void OnAnswerButtonClickListener(View v) {
		// The clicked view is matched by its position in answerButtons, and the answer shown at
		// that position, respostas[j], is stored as the choice for the current question.
		int selected = index.get();
		int j = 0;
		for (RadioButton answerButton : answerButtons) {
			if(answerButton.equals(v)) {
				historicoItem.getRespostasEscolhidas()[selected] = respostas[j];
				break;
			}
			j++;
		}

		historicoItem.setIndex(selected);
		applyBackColorInAnswersButtons((RadioButton)v);
		corrigir();
		App.historicoPorAssunto.Save(this, historicoItem);
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("Timer", tempoMax);
		outState.putInt("Index", index.get());
	}

	@Override
	public void onBackPressed() {
		navigateUpTo(new Intent(this, TelaPreSimuladoPorAssuntoActivity.class));
	}

	@Override
	protected void onPause() {
		// Saving on pause lets an interrupted session resume from the same question.
		App.historicoPorAssunto.Save(this, historicoItem);
		super.onPause();
	}

	@Override 
	public void showExitMenuDialog(String[] options, String[] suboptions, boolean[] active, boolean isPortugues) {
		// The caller's flags and isPortugues are ignored. These fixed values always offer continuar.
		super.showExitMenuDialog(options, suboptions, new boolean[]{false, true, true}, false); //contém a opção continuar
	}

	@Override
	public void onDialogContinuarClick(DialogFragment dialog) { //ESSA FUNCAO SO É EXECUTADA SE A OPCAO CONTINUAR FOI MARCADA
		// tempoMax is copied into the entry before leaving, and the save in onPause then persists
		// it.
		historicoItem.setTempo(tempoMax);
		navigateUpTo(new Intent(this, TelaPreSimuladoPorAssuntoActivity.class));
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) { //volta ao clicar na seta da barra
			navigateUpTo(new Intent(this, TelaPreSimuladoPorAssuntoActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void binding(int i) {
		super.binding(i);

		// An index beyond capacidade falls back to the first question, matching the clamp in
		// onCreate.
		int j = i > capacidade ? 0 : i;

		String subAssunto  = simulado.getSimulado().get(j).getSubAssunto();
		if(subAssunto != null) {
			// SubAssunto.SubAssuntos must be sorted for binarySearch, and the position found
			// indexes the parallel SubAssuntoResId array.
			int position = Arrays.binarySearch(SubAssunto.SubAssuntos, Integer.parseInt(subAssunto));
			txtAssunto.setText(SubAssunto.SubAssuntoResId[position]);
		}

	}

}
