/*
 * Robolectric tests of the main screen. Each test builds a fresh MainActivity through main(),
 * changes items in the shared App.historico, and checks what is shown or which activity is started
 * by comparing component class names. Covered: simulado rows that refresh on resume, when the
 * wrong-answers button shows, the instructions dialog shown only until closed, and the flow from
 * the by-assunto button through TelaPreSimuladoPorAssuntoActivity to SimuladoPorAssuntoActivity.
 */
package com.nornerio.android.icnh.simulado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornerio.android.icnh.simulado.model.HistoricoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** MainActivity (as the splash starts it), its instructions dialog and the practice-by-assunto entry. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<MainActivity> main() {
        // setup runs the activity through create, start and resume, so its views and the
        // instructions dialog exist when a test reads them.
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void assertStarted(Class<?> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void listsSimuladosWithStateRefreshedOnResume() {
        ActivityController<MainActivity> main = main();
        LinearLayout rows = main.get().findViewById(R.id.layoutSimulados);
        // One row per simulado in the loaded data: three.
        assertEquals(3, rows.getChildCount());
        assertEquals("Simulado nº 2", text(rows.getChildAt(1), R.id.txtSimuladoNome));
        assertEquals("Não iniciado", text(rows.getChildAt(0), R.id.txtSimuladoStatus));

        App.historico.getHistoricoItem("1").setStatus(1);
        HistoricoItem dois = App.historico.getHistoricoItem("2");
        dois.setStatus(2);
        dois.setAcertos(9);
        dois.setErros(2);
        dois.setNaoRespondidos(1);
        // The items were edited in memory, so only the pause/resume makes the same row views show
        // the new state.
        main.pause().resume();
        assertEquals("Em andamento", text(rows.getChildAt(0), R.id.txtSimuladoStatus));
        // 9 right out of 12 questions (9 + 2 + 1) gives 75%, so unanswered questions count in the
        // total.
        assertEquals("Finalizado – 75%", text(rows.getChildAt(1), R.id.txtSimuladoStatus));

        rows.getChildAt(1).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertStarted(TelaPreSimuladoActivity.class, next);
        // The second row opens simulado "2", passed as the "item_id" extra.
        assertEquals("2", next.getStringExtra("item_id"));
    }

    @Test
    public void wrongAnswersButtonOnlyForAFinishedSimuladoWithAWrongAnswer() {
        HistoricoItem um = App.historico.getHistoricoItem("1");
        // Simulado 1's key in order; GabaritoTest's D for 101 and A for 102 agree with it.
        String[] certas = {"D", "A", "C", "B", "E", "C", "B", "C", "D", "D", "A", "A"};
        // An in-progress attempt with no answers keeps the button hidden.
        um.setRespostasEscolhidas(new String[12]);
        um.setStatus(1);
        ActivityController<MainActivity> main = main();
        View erradas = main.get().findViewById(R.id.btnErradas);
        assertEquals(View.GONE, erradas.getVisibility());

        // A finished attempt with every answer right still hides it; the clone keeps certas itself
        // untouched by the later edit.
        um.setRespostasEscolhidas(certas.clone());
        um.setStatus(2);
        main.pause().resume();
        assertEquals(View.GONE, erradas.getVisibility());

        // Clearing the last answer leaves a finished attempt with one unanswered question, and
        // that alone shows the button.
        um.getRespostasEscolhidas()[11] = null;
        main.pause().resume();
        assertEquals(View.VISIBLE, erradas.getVisibility());
        erradas.performClick();
        assertStarted(SimuladoPorErradasActivity.class, shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void instrucoesOnFirstUseUntilClosed() {
        MainActivity main = main().get();
        // A platform DialogFragment, so it is looked up through getFragmentManager rather than a
        // support manager.
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag("instrucoes");
        assertNotNull(dialog);
        dialog.getView().findViewById(R.id.btnFechar).performClick();
        // Idles so the close click's work, including writing the flag, finishes before the flag is
        // read.
        ShadowLooper.idleMainLooper();
        assertTrue(app.getSharedPreferences("MySimuladoPrefs", 0).getBoolean("IsInstrucoesVistas", false));
        // A second MainActivity finds the flag set and adds no dialog.
        assertNull(main().get().getFragmentManager().findFragmentByTag("instrucoes"));
    }

    @Test
    public void porAssuntoListsSixAssuntosEachOpeningItsPractice() {
        MainActivity main = main().get();
        main.findViewById(R.id.btnPorAssunto).performClick();
        // Builds the next screen from the intent the click started, so it gets the same extras it
        // would in the app.
        TelaPreSimuladoPorAssuntoActivity tela = Robolectric.buildActivity(TelaPreSimuladoPorAssuntoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        LinearLayout rows = tela.findViewById(R.id.layoutAssuntos);
        StringBuilder nomes = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) nomes.append(text(rows.getChildAt(i), R.id.txtAssuntoNome)).append('|');
        assertEquals("Legislação de Trânsito|Sinalização|Direção Defensiva|Primeiros Socorros|"
                + "Meio Ambiente e Cidadania|Mecânica Básica|", nomes.toString());
        // The fourth row, Primeiros Socorros, opens with item_id "4".
        rows.getChildAt(3).performClick();
        Intent next = shadowOf(tela).getNextStartedActivity();
        assertStarted(SimuladoPorAssuntoActivity.class, next);
        assertEquals("4", next.getStringExtra("item_id"));
    }
}
