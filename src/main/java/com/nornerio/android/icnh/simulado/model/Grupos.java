package com.nornerio.android.icnh.simulado.model;

/**
 * The groups of placas, numbered as the placa data numbers them.
 */
public enum Grupos {
    REGULAMENTACAO(1, "Regulamentação"),
    ADVERTENCIA(2, "Advertência"),
    AUXILIARES(3, "Auxiliares");

    private final int value;
    private final String nome;

    Grupos(int value, String nome) {
        this.value = value;
        this.nome = nome;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null when no group has the given value.
     */
    public static Grupos getGrupo(int value) {
        for (Grupos g : values()) {
            if (g.value == value) return g;
        }
        return null;
    }

    @Override
    public String toString() {
        return nome;
    }
}
