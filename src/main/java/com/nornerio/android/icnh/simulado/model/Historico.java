package com.nornerio.android.icnh.simulado.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of attempts stored as JSON in the app's preferences under one key.
 */
public class Historico {
    private static final String PREFS = "MySimuladoPrefs";
    private static final Gson gson = new Gson();

    private final String key;
    private List<HistoricoItem> historico;

    public Historico(Context context, String key) {
        this.key = key;
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
        historico = json == null ? new ArrayList<>()
                : gson.fromJson(json, new TypeToken<List<HistoricoItem>>() {}.getType());
    }

    private Historico(String key, List<HistoricoItem> historico) {
        this.key = key;
        this.historico = historico;
    }

    public List<HistoricoItem> getHistorico() {
        return historico;
    }

    public void setHistorico(List<HistoricoItem> historico) {
        this.historico = historico;
    }

    /**
     * Returns null when no item has the given codigo.
     */
    public HistoricoItem getHistoricoItem(String codigo) {
        for (HistoricoItem item : historico) {
            if (item.getCodigo().equals(codigo)) return item;
        }
        return null;
    }

    /**
     * Deep copy: edits to it reach this list only through Save.
     */
    public Historico getClone() {
        return new Historico(key, gson.fromJson(gson.toJson(historico),
                new TypeToken<List<HistoricoItem>>() {}.getType()));
    }

    /**
     * Replaces the item of the same codigo, or adds it, and persists the list.
     */
    public void Save(Context context, HistoricoItem item) {
        HistoricoItem antigo = getHistoricoItem(item.getCodigo());
        if (antigo == null) {
            historico.add(item);
        } else {
            historico.set(historico.indexOf(antigo), item);
        }
        Save(context);
    }

    public void Save(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(key, gson.toJson(historico)).apply();
    }
}
