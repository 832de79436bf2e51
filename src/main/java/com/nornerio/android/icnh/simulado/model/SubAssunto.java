package com.nornerio.android.icnh.simulado.model;

import com.nornerio.android.icnh.simulado.R;

/**
 * Subassuntos, coded as the assunto followed by one digit. SubAssuntos is sorted, for
 * binarySearch; SubAssuntoResId follows its order.
 */
public class SubAssunto {
    public static final int[] SubAssuntos = {11, 12, 13, 21, 22, 23, 31, 32, 41, 51, 52, 61, 62};
    public static final int[] SubAssuntoResId = {R.string.subassunto_habilitacao,
            R.string.subassunto_circulacao, R.string.subassunto_infracoes,
            R.string.subassunto_vertical, R.string.subassunto_horizontal,
            R.string.subassunto_luminosa, R.string.subassunto_condicoes_adversas,
            R.string.subassunto_colisoes, R.string.subassunto_atendimento,
            R.string.subassunto_poluicao, R.string.subassunto_cidadania,
            R.string.subassunto_motor, R.string.subassunto_manutencao};
}
