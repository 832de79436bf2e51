package com.nornerio.android.icnh.simulado.model;

import com.google.gson.Gson;

import java.util.List;

public class Simulados {
    private List<Simulado> simulados;

    public List<Simulado> getSimulados() {
        return simulados;
    }

    /**
     * Returns null when no simulado has the given codigo.
     */
    public Simulado getSimulado(String codigo) {
        for (Simulado s : simulados) {
            if (s.getCodigo().equals(codigo)) return s;
        }
        return null;
    }

    /**
     * Deep copy, so a screen can change it without touching the loaded data.
     */
    public Simulados getClone() {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this), Simulados.class);
    }
}
