package com.nornerio.android.icnh.simulado.model;

/**
 * One traffic sign. The code is written with "_" (R_1) and, lower-cased, names its drawable; grupo
 * is a Grupos value as text.
 */
public class Placa {
    private String codigo;
    private String descricao;
    private String significado;
    private String grupo;

    public String getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getSignificado() {
        return significado;
    }

    public String getGrupo() {
        return grupo;
    }
}
