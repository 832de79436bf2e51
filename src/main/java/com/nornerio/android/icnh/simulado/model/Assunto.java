package com.nornerio.android.icnh.simulado.model;

import com.nornerio.android.icnh.simulado.R;

/**
 * The six assuntos of the exam. Assuntos is sorted, for binarySearch; the other arrays follow its
 * order.
 */
public class Assunto {
    public static final int[] Assuntos = {1, 2, 3, 4, 5, 6};
    public static final int[] AssuntosResId = {R.string.assunto_legislacao, R.string.assunto_sinalizacao,
            R.string.assunto_direcao_defensiva, R.string.assunto_primeiros_socorros,
            R.string.assunto_meio_ambiente, R.string.assunto_mecanica};
    public static final int[] AssuntosDrawable = {R.drawable.ic_legislacao, R.drawable.ic_sinalizacao,
            R.drawable.ic_direcao_defensiva, R.drawable.ic_primeiros_socorros,
            R.drawable.ic_meio_ambiente, R.drawable.ic_mecanica};
}
