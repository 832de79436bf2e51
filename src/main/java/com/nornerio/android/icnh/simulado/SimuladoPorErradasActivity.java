/*
 * Builds a retry quiz from the questions answered wrongly in finished quizzes of the main history,
 * and keeps its progress in a separate one-entry history stored under HIST_ERROS_STRING. onCreate
 * gathers the wrong questions and carries over answers already given to the same question codes in
 * that store. It then overwrites the store with the new entry and binds the current question.
 * Answer clicks record the choice without correcting it and then save. A menu item clears every
 * choice.
 */
package com.nornerio.android.icnh.simulado;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.nornerio.android.icnh.simulado.model.Historico;
import com.nornerio.android.icnh.simulado.model.HistoricoItem;
import com.nornerio.android.icnh.simulado.model.Pergunta;
import com.nornerio.android.icnh.simulado.model.Simulado;

import java.util.ArrayList;
import java.util.List;

public class SimuladoPorErradasActivity extends SimuladoBase {


	/**
	 * Name of the separate history store that historicoErradas reads and writes.
	 */
	public final static String HIST_ERROS_STRING = "HIST_ERROS_STRING";
	private Historico historicoErradas;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_simulado_por_erros);
		super.onCreate(savedInstanceState);	
		
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		//pegar a construção do simulado a partir do processamento do historico
		List<Pergunta> perguntas = new ArrayList<Pergunta>();
		ArrayList<String> codigoPerguntasErradas = new ArrayList<String>();
		ArrayList<String> respostasErradas = new ArrayList<String>(); 
		
		//percorrendo o historico de testes
		List<HistoricoItem> h = App.historico.getClone().getHistorico();
		// Entries are walked from last to first, so wrong questions from later entries come first
		// in the retry list.
		for(int i = h.size()-1; i >= 0; i--){
			
			//verificar se o simulado foi completado
			if(h.get(i).getStatus() == 2 || h.get(i).getStatus() == 3 || h.get(i).getStatus() == 4) {
			
				//procura o simulado original pelo codigo do historico
				for(Simulado simulado : App.simulados.getClone().getSimulados()) {
					
					if(simulado.getCodigo().equals(h.get(i).getCodigo())) {
						
						//se o simulado foi encontrado percorre todas as perguntas
						//e verifica se estao corretas
						int j = 0;
						// j pairs each question with the same slot in the entry's chosen answers
						// and answer order.
						for(Pergunta pergunta : simulado.getSimulado()) {
							
							//pergunta, se estiver errada, é guardada
							if(!pergunta.getResposta().equals(h.get(i).getRespostasEscolhidas()[j])) {
								perguntas.add(pergunta);	
								codigoPerguntasErradas.add(pergunta.getCodigo());						
								respostasErradas.add(h.get(i).getOrdemRespostas()[j]);
							}
							j++;
						
						}
					}
				}
			}
		}
			
		simulado = new Simulado();
		simulado.setSimulado(perguntas);
		
		historicoErradas = new Historico(this, HIST_ERROS_STRING);
		
		// The option count is 5 when the first wrong question has an E alternative, otherwise 4.
		historicoItem = new HistoricoItem(perguntas.size(), perguntas.get(0).getRespostas().getE() == null ? 4 : 5);
		
		String[] ordemRespostas = respostasErradas.toArray(new String[0]);
		String[] codigoQuestoes = codigoPerguntasErradas.toArray(new String[0]);
		// Slots stay null unless a saved answer exists for the same question code.
		String[] historicoSalvo = new String[codigoPerguntasErradas.size()];		
		
		//verifica se o arquivo esta vazio, se nao estiver entra.
		if(historicoErradas.getHistorico().size() > 0) {
			
			//pegar as respostas NOVAS (this)
			int contadorS = 0;
			for(String n : codigoQuestoes) {	
				//pegar as respostas antigas (arquivo)
				int contadorH = 0;
					// Matching is by question code, not position. If new code "A" is at index 0
					// and the stored codes are ["B","A"], the answer saved at stored index 1 fills
					// slot 0. With repeated stored codes, the last match wins.
					for(String o : historicoErradas.getHistorico().get(0).getCodigoQuestoes()) {	
								if(n != null && n.equals(o)) {
								//recupera a resposta salva para a mesma questao
								historicoSalvo[contadorS] = historicoErradas.getHistorico().get(0).getRespostasEscolhidas()[contadorH];
						}
					contadorH++;
				}	
				contadorS++;
			}
		}
		
		historicoItem.setCodigo("COD_QUESTOES_N_RESP");
		historicoItem.setOrdemRespostas(ordemRespostas);
		historicoItem.setCodigoQuestoes(codigoQuestoes);
		historicoItem.setRespostasEscolhidas(historicoSalvo);
		historicoItem.setModoResultadoNoFinal(false);
		
		ArrayList<HistoricoItem> historicoItemNovo = new ArrayList<HistoricoItem>();
		historicoItemNovo.add(historicoItem);
		// The store's list is replaced by this single entry before saving, which discards any
		// other entries.
		historicoErradas.setHistorico(historicoItemNovo);
		
		historicoErradas.Save(this, historicoItem);
		
		respostasCorretas = new String[perguntas.size()];
		int i = 0;
		//Para respostas corretas
		for(Pergunta p : perguntas) {                                                       //para cada pergunta no simulado    
			respostasCorretas[i] = p.getResposta();
			i++;
		}                                                                                   //Terminou preencher a lista de respostas
		
		if (savedInstanceState != null)
			index.set(savedInstanceState.getInt("Index"));
		else 
			index.set(historicoItem.getIndex());
			
		capacidade = simulado.getSimulado().size() - 1;
		
		binding(index.get());
		bindingHistorico(index.get());
		//fim da instiacao de pegar perguntas erradas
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

		// Unlike the per-subject quiz, the choice is only recorded and coloured, with no
		// correction step, and is saved to the separate store.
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
			
		historicoErradas.Save(this, historicoItem);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("Index", index.get());
	}

	@Override
	public void onBackPressed() {
		navigateUpTo(new Intent(this, MainActivity.class));
	}

	@Override
	protected void onPause() {
		// Saving on pause keeps the retry choices across interruptions.
		historicoErradas.Save(this, historicoItem);
		super.onPause();
	}

	@Override
	public void showExitMenuDialog(String[] options, String[] suboptions, boolean[] active, boolean isPortugues) {
		super.showExitMenuDialog(options, suboptions, new boolean[]{false, true, true}, false); //contém a opção continuar
	}

	@Override
	public void onDialogContinuarClick(DialogFragment dialog) { //ESSA FUNCAO SO É EXECUTADA SE A OPCAO CONTINUAR FOI MARCADA
		navigateUpTo(new Intent(this, MainActivity.class));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.refazer_erro_menu, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		if (itemId == R.id.menuItemReiniciar) {
			showClearAllAnswerMenu();
			return true;
		} else if (itemId == android.R.id.home) { //volta ao clicar na seta da barra
			navigateUpTo(new Intent(this, TelaPreSimuladoPorAssuntoActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * On confirmation, every choice is replaced by null in an array sized by the question codes,
	 * and the entry is saved. The quiz then returns to the first question and rebinds; declining
	 * only dismisses the dialog.
	 */
	private void showClearAllAnswerMenu() {
		new AlertDialog.Builder(SimuladoPorErradasActivity.this)
		.setMessage(R.string.message_apagar_respostas)
		.setPositiveButton(getString(R.string.message_apagar_sim), (dialog, which) -> {
			historicoItem.setRespostasEscolhidas(new String[historicoItem.getCodigoQuestoes().length]);
			historicoErradas.Save(SimuladoPorErradasActivity.this, historicoItem);
			index.set(0);
			binding(index.get());
			bindingHistorico(index.get());
		})
		.setNegativeButton(getString(R.string.message_apagar_nao), (dialog, which) -> dialog.dismiss())
		.show();
	}


}
