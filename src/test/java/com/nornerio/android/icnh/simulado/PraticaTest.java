/*
 * Robolectric tests of the two practice screens: practice by assunto, and practice of the
 * questions missed in finished simulados. Each test first changes the shared App.historico or
 * App.historicoPorAssunto state. It then drives an activity through SimuladoTest's build, click
 * and text helpers. Results are checked both in memory and in a Historico read back from storage
 * under its key. finished() sets simulado 1 to all right answers, and a test then spoils chosen
 * entries to pick which questions count as missed.
 */
package com.nornerio.android.icnh.simulado;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.nornerio.android.icnh.simulado.SimuladoTest.build;
import static com.nornerio.android.icnh.simulado.SimuladoTest.click;
import static com.nornerio.android.icnh.simulado.SimuladoTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.nornerio.android.icnh.simulado.model.Assunto;
import com.nornerio.android.icnh.simulado.model.Historico;
import com.nornerio.android.icnh.simulado.model.HistoricoItem;
import com.nornerio.android.icnh.simulado.model.Pergunta;
import com.nornerio.android.icnh.simulado.model.Simulado;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** Practice by assunto and the wrong-answers practice. */
@RunWith(RobolectricTestRunner.class)
public class PraticaTest {

    @Test
    public void porAssuntoShowsItsQuestionsAndCorrectsAtOnce() {
        // The item_id names assunto 1, so the counter reads "1 of N", where N is legislacao(), the
        // count of assunto 1 questions across every simulado.
        AppCompatActivity a = build(SimuladoPorAssuntoActivity.class, "1").get();
        assertEquals(a.getString(R.string.questao_posicao, 1, legislacao()), text(a, R.id.txtPosicao));
        assertEquals(a.getString(R.string.assunto_legislacao), a.getSupportActionBar().getTitle());
        assertEquals(a.getString(R.string.subassunto_infracoes), text(a, R.id.txtAssunto)); // 101

        click(a, R.id.btnRespostaA); // 101: D is right
        // Practice by assunto corrects at once: the wrong choice turns wrongColor and the right
        // answer D turns correctColor.
        assertEquals(R.color.wrongColor, color(a, R.id.btnRespostaA));
        assertEquals(R.color.correctColor, color(a, R.id.btnRespostaD));
        // Once an answer is given, the other options are locked.
        assertFalse(a.findViewById(R.id.btnRespostaB).isEnabled());
        // The answer is kept in memory and also written under HIST_ASSUNTOS, keyed by the assunto
        // code, as the reload in the next assertion shows.
        assertEquals("A", App.historicoPorAssunto.getHistoricoItem("1").getRespostasEscolhidas()[0]);
        assertEquals("A", new Historico(a, "HIST_ASSUNTOS").getHistoricoItem("1")
                .getRespostasEscolhidas()[0]);
    }

    @Test
    public void porAssuntoReplacesAStoredItemOfAnotherSize() {
        // A stored item for assunto 1, built with sizes other than the assunto's question count,
        // with one answer already set.
        HistoricoItem old = new HistoricoItem(2, 5);
        old.setCodigo("1");
        old.getRespostasEscolhidas()[0] = "A";
        App.historicoPorAssunto.Save(RuntimeEnvironment.getApplication(), old);
        AppCompatActivity a = build(SimuladoPorAssuntoActivity.class, "1").get();
        HistoricoItem stored = new Historico(a, "HIST_ASSUNTOS").getHistoricoItem("1");
        // Opening the screen replaces it with a blank answer array of the right length, so the old
        // "A" is gone.
        assertArrayEquals(new String[legislacao()], stored.getRespostasEscolhidas());
        // The replacement adds no entry, so the history still holds exactly one item per entry of
        // Assunto.Assuntos.
        assertEquals(Assunto.Assuntos.length, App.historicoPorAssunto.getHistorico().size());
    }

    @Test
    public void erradasShowsTheMissedQuestionsSavesAndRestarts() {
        String[] r = finished();
        r[1] = "B"; // 102 wrong
        r[2] = null; // 103 unanswered
        List<Pergunta> perguntas = App.simulados.getSimulado("1").getSimulado();

        // No item_id is needed: the screen gathers missed questions from the finished simulados
        // itself.
        AppCompatActivity a = build(SimuladoPorErradasActivity.class, null).get();
        // Only 102 and 103 are listed: 101 was right, and both a wrong answer and no answer count
        // as missed.
        assertEquals(a.getString(R.string.questao_posicao, 1, 2), text(a, R.id.txtPosicao));
        assertEquals(perguntas.get(1).getPergunta(), text(a, R.id.txtPergunta));
        click(a, R.id.btnProximo);
        assertEquals(perguntas.get(2).getPergunta(), text(a, R.id.txtPergunta));
        click(a, R.id.btnRespostaC); // 103: C
        HistoricoItem saved = erros(a);
        // The saved item lists codes in question order, with answers aligned to them; 102 was not
        // answered in this practice, so it stays null.
        assertArrayEquals(new String[]{"102", "103"}, saved.getCodigoQuestoes());
        assertArrayEquals(new String[]{null, "C"}, saved.getRespostasEscolhidas());

        shadowOf(a).clickMenuItem(R.id.menuItemReiniciar);
        // Idling shows the confirmation dialog, and the second idle lets its positive click finish
        // before the asserts.
        ShadowLooper.idleMainLooper();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Restarting clears the answers but keeps both codes, and the counter returns to 1 of 2.
        assertArrayEquals(new String[2], erros(a).getRespostasEscolhidas());
        assertEquals(a.getString(R.string.questao_posicao, 1, 2), text(a, R.id.txtPosicao));
    }

    @Test
    public void erradasKeepsSavedAnswersByQuestionCode() {
        String[] r = finished();
        r[2] = null;
        click(build(SimuladoPorErradasActivity.class, null).get(), R.id.btnRespostaC); // 103
        // The change is made between two openings, so the second run rebuilds the list from the
        // new set of misses.
        r[0] = null; // now 101 and 103
        AppCompatActivity a = build(SimuladoPorErradasActivity.class, null).get();
        assertArrayEquals(new String[]{"101", "103"}, erros(a).getCodigoQuestoes());
        // The "C" follows code 103 into the second slot, and the new 101 starts empty; matching by
        // position would instead have left "C" in the first slot.
        assertArrayEquals(new String[]{null, "C"}, erros(a).getRespostasEscolhidas());
    }

    /** Simulado 1 finished with every answer right; returns its answers to spoil. */
    private static String[] finished() {
        // Every answer is set to that question's right answer, and status 2 marks the simulado
        // finished.
        HistoricoItem item = App.historico.getHistoricoItem("1");
        List<Pergunta> perguntas = App.simulados.getSimulado("1").getSimulado();
        for (int i = 0; i < perguntas.size(); i++)
            item.getRespostasEscolhidas()[i] = perguntas.get(i).getResposta();
        item.setStatus(2);
        // Callers overwrite entries of this array, with another letter for wrong or null for
        // unanswered, before opening the erradas screen.
        return item.getRespostasEscolhidas();
    }

    /** Number of questions of assunto 1 in all simulados. */
    private static int legislacao() {
        // Counts questions whose assunto is "1", summed over all simulados; this sets both the
        // counter's total and the expected stored array length.
        int total = 0;
        for (Simulado s : App.simulados.getSimulados())
            for (Pergunta p : s.getSimulado())
                total += p.getAssunto().equals("1") ? 1 : 0;
        return total;
    }

    private static HistoricoItem erros(AppCompatActivity a) {
        // A fresh Historico is read on each call, so the asserts check what was saved to storage
        // rather than any in-memory copy.
        return new Historico(a, "HIST_ERROS_STRING").getHistoricoItem("COD_QUESTOES_N_RESP");
    }

    /** The colour resource among right/wrong whose value the view's background has, or 0. */
    private static int color(AppCompatActivity a, int id) {
        // Casting requires a ColorDrawable background and throws otherwise; the resolved colour
        // values are compared, and 0 is returned when neither one matches.
        int c = ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
        for (int res : new int[]{R.color.correctColor, R.color.wrongColor})
            if (ContextCompat.getColor(a, res) == c) return res;
        return 0;
    }
}
