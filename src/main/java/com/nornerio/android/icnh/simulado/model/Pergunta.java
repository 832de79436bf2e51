package com.nornerio.android.icnh.simulado.model;

/**
 * One question: its text, options, the correct letter ("A".."E") and the codes of its assunto and
 * subassunto (numeric strings; subAssunto may be null).
 */
public class Pergunta {
    private String codigo;
    private String pergunta;
    private Respostas respostas;
    private String resposta;
    private String assunto;
    private String subAssunto;

    public String getCodigo() {
        return codigo;
    }

    public String getPergunta() {
        return pergunta;
    }

    public Respostas getRespostas() {
        return respostas;
    }

    public String getResposta() {
        return resposta;
    }

    public String getAssunto() {
        return assunto;
    }

    public String getSubAssunto() {
        return subAssunto;
    }
}
