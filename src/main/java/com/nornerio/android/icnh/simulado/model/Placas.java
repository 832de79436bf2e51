/*
 * Gson target for the sign data: the parsed list of Placa entries.
 */
package com.nornerio.android.icnh.simulado.model;

import java.util.List;

public class Placas {
    private List<Placa> placas;

    public List<Placa> getPlacas() {
        return placas;
    }
}
