/*
 * Tests the pre-exam screen, whose buttons and result-at-end switch follow the history item's
 * status: 0 gives "Iniciar", 1 gives "Continuar" and 2 gives "Ver gabarito", the last two with
 * "Refazer". tela() returns an un-started controller, so each test picks its lifecycle steps.
 * Starting saves the chosen mode and opens SimuladoActivity. Redoing resets the item in storage
 * and in App.historico, and clears that simulado's answers in the errors history.
 */
package com.nornerio.android.icnh.simulado;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.SwitchCompat;

import com.nornerio.android.icnh.simulado.model.Historico;
import com.nornerio.android.icnh.simulado.model.HistoricoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** TelaPreSimuladoActivity, opened as MainActivity's row opens it. */
@RunWith(RobolectricTestRunner.class)
public class TelaPreSimuladoTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<TelaPreSimuladoActivity> tela(String codigo) {
        return Robolectric.buildActivity(TelaPreSimuladoActivity.class,
                new Intent(app, TelaPreSimuladoActivity.class).putExtra("item_id", codigo));
    }

    /** Principal text and secondary text, or "-" when the secondary button is hidden. */
    private static String buttons(TelaPreSimuladoActivity tela) {
        Button principal = tela.findViewById(R.id.btPrincipal), secundario = tela.findViewById(R.id.btSecundario);
        assertEquals(View.VISIBLE, principal.getVisibility());
        // Every call also asserts that the main button is visible.
        return principal.getText() + "|" + (secundario.getVisibility() == View.VISIBLE ? secundario.getText() : "-");
    }

    @Test
    public void startSavesTheChosenModeAndOpensTheSimulado() {
        ActivityController<TelaPreSimuladoActivity> controller = tela("1").create();
        TelaPreSimuladoActivity tela = controller.get();
        // Right after create the main button is hidden, because it appears only once the ad load
        // answers.
        assertEquals(View.GONE, tela.findViewById(R.id.btPrincipal).getVisibility());
        controller.start().resume().visible(); // runs the ad load's answer, not the 3 s fallback
        assertEquals("Iniciar simulado|-", buttons(tela));

        SwitchCompat modo = tela.findViewById(R.id.switchResultadoFinal);
        assertTrue(modo.isEnabled());
        modo.setChecked(true);
        tela.findViewById(R.id.btPrincipal).performClick();
        // The mode chosen on the switch is saved under HIST_SIMULADOS when the exam starts.
        assertTrue(new Historico(app, "HIST_SIMULADOS").getHistoricoItem("1").IsModoResultadoNoFinal());
        Intent next = shadowOf(tela).getNextStartedActivity();
        assertEquals(SimuladoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("item_id"));
        // Starting an exam closes this screen, while opening the gabarito below leaves it open.
        assertTrue(tela.isFinishing());
    }

    @Test
    public void buttonsAndSwitchFollowTheState() {
        HistoricoItem item = App.historico.getHistoricoItem("2");
        item.setStatus(1);
        item.setModoResultadoNoFinal(true);
        TelaPreSimuladoActivity tela = tela("2").setup().get();
        assertEquals("Continuar simulado|Refazer simulado", buttons(tela));
        SwitchCompat modo = tela.findViewById(R.id.switchResultadoFinal);
        assertTrue(modo.isChecked());
        // While an exam is in progress the mode is shown but locked, so it cannot change halfway
        // through.
        assertFalse(modo.isEnabled());

        item.setStatus(2);
        tela = tela("2").setup().get();
        assertEquals("Ver gabarito|Refazer simulado", buttons(tela));
        tela.findViewById(R.id.btPrincipal).performClick();
        Intent next = shadowOf(tela).getNextStartedActivity();
        assertEquals(GabaritoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("item_id"));
        assertFalse(tela.isFinishing());
    }

    @Test
    public void redoResetsTheItemAndItsQuestionsInTheErrorsHistory() {
        HistoricoItem item = App.historico.getHistoricoItem("1");
        item.setStatus(2);
        item.setModoResultadoNoFinal(true);
        java.util.Arrays.fill(item.getRespostasEscolhidas(), "A");
        // The finished item, with every answer "A", is saved so that the screen reads it from
        // storage.
        App.historico.Save(app);
        HistoricoItem erros = new HistoricoItem(3, 5);
        erros.setCodigo("erros");
        // Codes 101 and 112 belong to simulado 1 and 201 does not.
        erros.setCodigoQuestoes(new String[]{"101", "201", "112"});
        erros.setRespostasEscolhidas(new String[]{"A", "B", "C"});
        new Historico(app, "HIST_ERROS_STRING").Save(app, erros);

        TelaPreSimuladoActivity tela = tela("1").setup().get();
        tela.findViewById(R.id.btSecundario).performClick();
        // Redo asks for confirmation first; the idle lets the reset run before the asserts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        HistoricoItem salvo = new Historico(app, "HIST_SIMULADOS").getHistoricoItem("1");
        assertEquals(0, salvo.getStatus());
        assertArrayEquals(new String[12], salvo.getRespostasEscolhidas());
        // The shared in-memory item is reset too, not only the saved copy.
        assertEquals(0, App.historico.getHistoricoItem("1").getStatus());
        // Only the answers of simulado 1's questions are cleared, and 201 keeps "B".
        assertArrayEquals(new String[]{null, "B", null},
                new Historico(app, "HIST_ERROS_STRING").getHistorico().get(0).getRespostasEscolhidas());
        // The screen refreshes to the not-started state without being reopened.
        assertEquals("Iniciar simulado|-", buttons(tela));
        assertTrue(((SwitchCompat) tela.findViewById(R.id.switchResultadoFinal)).isEnabled());
    }
}
