/*
 * Checks what App puts into App.historico and App.historicoPorAssunto, measured against
 * App.simulados. It also checks that calling App.onCreate again keeps saved progress. The last
 * test checks Historico's replace-by-codigo, persistence and deep clone under its own key "K".
 * assertFresh is the shared rule for a new item: status 0, one null answer per question, and an
 * answer order of four or five letters depending on whether option E exists.
 */
package com.nornerio.android.icnh.simulado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.nornerio.android.icnh.simulado.model.Assunto;
import com.nornerio.android.icnh.simulado.model.Historico;
import com.nornerio.android.icnh.simulado.model.HistoricoItem;
import com.nornerio.android.icnh.simulado.model.Pergunta;
import com.nornerio.android.icnh.simulado.model.Simulado;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The stored history and what App creates in it. */
@RunWith(RobolectricTestRunner.class)
public class HistoricoTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void appCreatesANotStartedItemPerSimuladoAndAssunto() {
        // One history item per loaded simulado.
        assertEquals(App.simulados.getSimulados().size(), App.historico.getHistorico().size());
        for (Simulado s : App.simulados.getSimulados())
            assertFresh(App.historico.getHistoricoItem(s.getCodigo()), s.getSimulado());

        // One item per assunto, keyed by the number as text. It holds that assunto's questions
        // from all simulados, in simulado order and then question order.
        assertEquals(Assunto.Assuntos.length, App.historicoPorAssunto.getHistorico().size());
        for (int assunto : Assunto.Assuntos) {
            List<Pergunta> perguntas = new ArrayList<>();
            for (Simulado s : App.simulados.getSimulados())
                for (Pergunta p : s.getSimulado())
                    if (p.getAssunto().equals(String.valueOf(assunto))) perguntas.add(p);
            assertFresh(App.historicoPorAssunto.getHistoricoItem(String.valueOf(assunto)), perguntas);
        }
    }

    @Test
    public void appStartKeepsStoredProgress() {
        App.historico.getHistoricoItem("1").setStatus(2);
        App.historico.Save(app);
        app.onCreate(); // as on the next start
        assertEquals(2, App.historico.getHistoricoItem("1").getStatus());
        // Calling onCreate again plays the part of a restart; the size check shows start-up keeps
        // one item per simulado rather than adding a second set.
        assertEquals(App.simulados.getSimulados().size(), App.historico.getHistorico().size());
    }

    @Test
    public void saveReplacesByCodigoAndPersistsAndCloneIsDeep() {
        Historico h = new Historico(app, "K");
        // Same codigo twice: the second Save finds the first and replaces it through indexOf, so a
        // reload holds 1 item with status 3.
        h.Save(app, item("X", 1));
        h.Save(app, item("X", 3));
        // A new Historico reads the key back from preferences, so this proves the write, not just
        // the in-memory list.
        Historico reloaded = new Historico(app, "K");
        assertEquals(1, reloaded.getHistorico().size());
        assertEquals(3, reloaded.getHistoricoItem("X").getStatus());

        Historico clone = reloaded.getClone();
        // Writing into the clone's array leaves the original slot null, so the clone shares no
        // arrays with its source.
        clone.getHistoricoItem("X").getRespostasEscolhidas()[0] = "A";
        assertNull(reloaded.getHistoricoItem("X").getRespostasEscolhidas()[0]);
        // Saving the clone's item replaces X by codigo and writes the list, and a third load sees
        // "A".
        reloaded.Save(app, clone.getHistoricoItem("X"));
        assertEquals("A", new Historico(app, "K").getHistoricoItem("X").getRespostasEscolhidas()[0]);
    }

    private static HistoricoItem item(String codigo, int status) {
        // 2 questions with 4 options, so each order starts as "ABCD".
        HistoricoItem item = new HistoricoItem(2, 4);
        item.setCodigo(codigo);
        item.setStatus(status);
        return item;
    }

    private static void assertFresh(HistoricoItem item, List<Pergunta> perguntas) {
        assertEquals(0, item.getStatus());
        assertEquals(perguntas.size(), item.getRespostasEscolhidas().length);
        for (int i = 0; i < perguntas.size(); i++) {
            assertNull(item.getRespostasEscolhidas()[i]);
            // Four letters when E is null, otherwise five, as the HistoricoItem constructor builds
            // them.
            assertEquals(perguntas.get(i).getRespostas().getE() == null ? "ABCD" : "ABCDE",
                    item.getOrdemRespostas()[i]);
        }
    }
}
