package com.nornerio.android.icnh.simulado.model;

/**
 * One assunto's row in the result by assunto.
 */
public class ProgressAssuntoItem {
    private final String descricao;
    private final int assunto;
    private final int icone;
    private final int acertos;
    private final int erros;
    private final int total;

    public ProgressAssuntoItem(String descricao, int assunto, int icone, int acertos, int erros, int total) {
        this.descricao = descricao;
        this.assunto = assunto;
        this.icone = icone;
        this.acertos = acertos;
        this.erros = erros;
        this.total = total;
    }

    public String getDescricao() {
        return descricao;
    }

    public int getAssunto() {
        return assunto;
    }

    public int getAcertos() {
        return acertos;
    }

    public int getErros() {
        return erros;
    }
}
