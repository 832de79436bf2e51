/*
 * Plain holder for one attempt's saved state, which Historico turns into JSON with Gson and finds
 * by codigo. The array getters hand out the live arrays, so a caller writing into one changes the
 * item itself with no setter call.
 */
package com.nornerio.android.icnh.simulado.model;

import java.util.Arrays;

/**
 * State of one attempt: status 0 not started, 1 in progress, 2 to 4 finished. A null chosen answer
 * marks an unanswered question; tempo is the remaining time in ms, 0 when none was saved.
 */
public class HistoricoItem {
    private String codigo;
    private int status;
    private int index;
    private long tempo;
    private boolean modoResultadoNoFinal;
    /**
     * The three counters are set by callers and are not worked out from respostasEscolhidas here;
     * MainTest sets 9, 2 and 1 by hand.
     */
    private int acertos;
    private int erros;
    private int naoRespondidos;
    /**
     * Sized by the constructor's questoes and the same length as ordemRespostas, so one index
     * names the same question in both.
     */
    private String[] respostasEscolhidas;
    private String[] ordemRespostas;
    private String[] codigoQuestoes;

    /**
     * Every answer order is the plain letters of the given number of options, "ABCD" or "ABCDE".
     */
    public HistoricoItem(int questoes, int opcoes) {
        // Both arrays get the same length: with questoes 12 each holds 12 slots, and every chosen
        // answer starts null, meaning unanswered.
        respostasEscolhidas = new String[questoes];
        ordemRespostas = new String[questoes];
        // substring(0, opcoes) keeps the first opcoes letters: 4 gives "ABCD" and 5 gives "ABCDE".
        // 0 gives an empty order, and a value below 0 or above 5 throws
        // StringIndexOutOfBoundsException.
        Arrays.fill(ordemRespostas, "ABCDE".substring(0, opcoes));
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getTempo() {
        return tempo;
    }

    public void setTempo(long tempo) {
        this.tempo = tempo;
    }

    public boolean IsModoResultadoNoFinal() {
        return modoResultadoNoFinal;
    }

    public void setModoResultadoNoFinal(boolean modoResultadoNoFinal) {
        this.modoResultadoNoFinal = modoResultadoNoFinal;
    }

    public int getAcertos() {
        return acertos;
    }

    public void setAcertos(int acertos) {
        this.acertos = acertos;
    }

    public int getErros() {
        return erros;
    }

    public void setErros(int erros) {
        this.erros = erros;
    }

    public int getNaoRespondidos() {
        return naoRespondidos;
    }

    public void setNaoRespondidos(int naoRespondidos) {
        this.naoRespondidos = naoRespondidos;
    }

    public String[] getRespostasEscolhidas() {
        return respostasEscolhidas;
    }

    public void setRespostasEscolhidas(String[] respostasEscolhidas) {
        this.respostasEscolhidas = respostasEscolhidas;
    }

    public String[] getOrdemRespostas() {
        return ordemRespostas;
    }

    public void setOrdemRespostas(String[] ordemRespostas) {
        this.ordemRespostas = ordemRespostas;
    }

    public String[] getCodigoQuestoes() {
        return codigoQuestoes;
    }

    public void setCodigoQuestoes(String[] codigoQuestoes) {
        this.codigoQuestoes = codigoQuestoes;
    }
}
