/*
 * Builds one row per assunto from Assunto's arrays. Each row opens SimuladoPorAssuntoActivity with
 * the assunto number as text in "item_id", the same code App gives the items of
 * historicoPorAssunto. The wrong-answers button is shown or hidden in onResume through
 * MainActivity.hasQuestoesErradas, so it follows attempts finished on other screens. Both Up and
 * Back go to MainActivity with navigateUpTo instead of a plain finish.
 */
package com.nornerio.android.icnh.simulado;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.nornerio.android.icnh.simulado.model.Assunto;

/**
 * Lists the assuntos; each opens the practice of its questions. Also opens the wrong-answers
 * practice when there is any wrong answer.
 */
public class TelaPreSimuladoPorAssuntoActivity extends AppCompatActivity {

    private AppCompatButton btnErradas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_pre_simulado_por_assunto);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.assuntos_titulo);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        LinearLayout layoutAssuntos = findViewById(R.id.layoutAssuntos);
        LayoutInflater inflater = getLayoutInflater();
        // Assunto's arrays share one order, so position i names, draws and codes the same assunto.
        for (int i = 0; i < Assunto.Assuntos.length; i++) {
            // The number is passed as text, for example Assuntos[2] = 3 gives "3", matching the
            // assunto field of the questions.
            final String codigo = String.valueOf(Assunto.Assuntos[i]);
            View row = inflater.inflate(R.layout.assunto_list_item, layoutAssuntos, false);
            ((ImageView) row.findViewById(R.id.imgAssunto)).setImageResource(Assunto.AssuntosDrawable[i]);
            ((TextView) row.findViewById(R.id.txtAssuntoNome)).setText(Assunto.AssuntosResId[i]);
            row.setOnClickListener(v -> {
                Intent intent = new Intent(this, SimuladoPorAssuntoActivity.class);
                intent.putExtra("item_id", codigo);
                startActivity(intent);
            });
            layoutAssuntos.addView(row);
        }

        // Its visibility is set in onResume, which runs after onCreate and on every return.
        btnErradas = findViewById(R.id.btnErradas);
        btnErradas.setOnClickListener(v ->
                startActivity(new Intent(this, SimuladoPorErradasActivity.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on every resume, since a practice finished meanwhile can add or clear wrong
        // answers.
        btnErradas.setVisibility(MainActivity.hasQuestoesErradas() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // navigateUpTo finishes this activity and returns to MainActivity.
            navigateUpTo(new Intent(this, MainActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back takes the same path as Up, so both lead to MainActivity.
        navigateUpTo(new Intent(this, MainActivity.class));
    }
}
