/*
 * One simulado: its codigo and its questions in order. The no-argument constructor starts with an
 * empty ArrayList, and setSimulado swaps in a whole new list.
 */
package com.nornerio.android.icnh.simulado.model;

import java.util.ArrayList;
import java.util.List;

public class Simulado {
    private String codigo;
    private List<Pergunta> simulado;

    public Simulado() {
        this(new ArrayList<>());
    }

    public Simulado(List<Pergunta> simulado) {
        this.simulado = simulado;
    }

    public String getCodigo() {
        return codigo;
    }

    public List<Pergunta> getSimulado() {
        return simulado;
    }

    public void setSimulado(List<Pergunta> simulado) {
        this.simulado = simulado;
    }
}
