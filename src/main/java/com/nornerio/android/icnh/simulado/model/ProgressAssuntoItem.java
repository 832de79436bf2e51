package com.nornerio.android.icnh.simulado.model;

/**
 * One assunto's row in the result by assunto. The icon and total are not kept: the row takes its
 * icon from Assunto.
 */
public class ProgressAssuntoItem {
    private final String descricao;
    private final int assunto;
    private final int acertos;
    private final int erros;

    public ProgressAssuntoItem(String descricao, int assunto, int icone, int acertos, int erros, int total) {
        this.descricao = descricao;
        this.assunto = assunto;
        this.acertos = acertos;
        this.erros = erros;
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
