/*
 * Tests the timed exam in SimuladoActivity, its correction and the exit menu, using static helpers
 * that PraticaTest and ResultadoTest also call. build() starts an activity with an item_id, as the
 * pre-exam screen does, and runs it through setup. click() and button() idle the main looper after
 * each click, so posted work and new dialogs settle before the next step. State is read from item
 * "1" of the shared App.historico. The exam clock starts at 40:00 and is driven by idling the
 * looper for set spans.
 */
package com.nornerio.android.icnh.simulado;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nornerio.android.icnh.simulado.model.HistoricoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The timed exam (SimuladoActivity), its correction and the exit menu of the question screens. */
@RunWith(RobolectricTestRunner.class)
public class SimuladoTest {

    /** Started as TelaPreSimuladoActivity starts it. */
    static <T extends Activity> ActivityController<T> build(Class<T> type, String itemId) {
        // The item_id may be null: the erradas screen is built that way.
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("item_id", itemId)
                .setClassName("com.nornerio.android.icnh.simulado", type.getName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static HistoricoItem item1() {
        // Reads the in-memory item rather than one reloaded from storage.
        return App.historico.getHistoricoItem("1");
    }

    /** Opens the exit menu and returns the options it lists. */
    static List<Object> exitMenu(Activity a) {
        click(a, R.id.btnMenu);
        ListAdapter adapter = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            shown.add(((Map<?, ?>) adapter.getItem(i)).get("option"));
        return shown;
    }

    @Test
    public void timerCountsDownAndAnAnswerIsStored() {
        Activity a = build(SimuladoActivity.class, "1").get();
        // After 3 seconds the clock reads 39:5x; the assert message carries the actual title.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(text(a, R.id.toolbarTitle), text(a, R.id.toolbarTitle).startsWith("39:5"));

        click(a, R.id.btnRespostaB);
        assertEquals("B", item1().getRespostasEscolhidas()[0]);
        // Status 1 marks an exam in progress; the pre-exam screen shows "Continuar" for it.
        assertEquals(1, item1().getStatus());
    }

    @Test
    public void resultadoNoFinalOnlyMarksTheChoiceAndKeepsItChangeable() {
        item1().setModoResultadoNoFinal(true);
        Activity a = build(SimuladoActivity.class, "1").get();
        click(a, R.id.btnRespostaB);
        // In result-at-end mode a second click replaces the answer, and nothing is corrected.
        click(a, R.id.btnRespostaC);
        assertEquals("C", item1().getRespostasEscolhidas()[0]);
        assertTrue(a.findViewById(R.id.btnRespostaB).isEnabled());
        // The choice is only highlighted with selectedLightColor, not with the right or wrong
        // colours.
        assertEquals(ContextCompat.getColor(a, R.color.selectedLightColor),
                ((ColorDrawable) a.findViewById(R.id.btnRespostaC).getBackground()).getColor());
        click(a, R.id.btnProximo);
        click(a, R.id.btnAnterior);
        // Moving away and back restores the checked option from the stored answer.
        assertTrue(((RadioButton) a.findViewById(R.id.btnRespostaC)).isChecked());
    }

    @Test
    public void continuarMaisTardeKeepsAnswersPositionAndTime() {
        ActivityController<SimuladoActivity> c = build(SimuladoActivity.class, "1");
        Activity a = c.get();
        click(a, R.id.btnRespostaA);
        click(a, R.id.btnProximo);
        ShadowLooper.idleMainLooper(65, TimeUnit.SECONDS);
        exitMenu(a);
        // Option 1 of the exam's menu is the continue-later option.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Had the clock kept running during these 60 seconds, the reopened title would read about
        // 37:5x.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS); // the clock has stopped
        c.pause().stop().destroy();

        assertEquals(1, item1().getIndex());
        assertEquals("A", item1().getRespostasEscolhidas()[0]);
        Activity b = build(SimuladoActivity.class, "1").get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(a.getString(R.string.questao_posicao, 2, 12), text(b, R.id.txtPosicao));
        // The position is saved as index 1, which shows as 2 of 12, and 65 + 1 seconds used gives
        // 38:54.
        assertTrue(text(b, R.id.toolbarTitle), text(b, R.id.toolbarTitle).startsWith("38:5"));
    }

    @Test
    public void terminarCorrectsAndOpensTheResult() {
        Activity a = build(SimuladoActivity.class, "1").get();
        click(a, R.id.btnRespostaD); // 101: D is right
        click(a, R.id.btnProximo);
        click(a, R.id.btnRespostaB); // 102: A is right
        a.onBackPressed();
        button(BUTTON_NEGATIVE);
        // button() idles after each click, so the positive click goes to whichever dialog is the
        // latest after the negative one.
        button(BUTTON_POSITIVE);

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TelaPosSimuladoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("item_id"));
        assertEquals(2, item1().getStatus());
        // 101 is right, 102 is wrong and the other 10 of 12 are unanswered.
        assertArrayEquals(new int[]{1, 1, 10},
                new int[]{item1().getAcertos(), item1().getErros(), item1().getNaoRespondidos()});
    }

    @Test
    public void timeRunningOutCorrectsAndOpensTheResult() {
        Activity a = build(SimuladoActivity.class, "1").get();
        click(a, R.id.btnRespostaD);
        // 41 minutes runs past the 40 minute clock, so the correction runs without any click and
        // gives 1 right and 11 unanswered.
        ShadowLooper.idleMainLooper(41, TimeUnit.MINUTES);

        assertEquals(TelaPosSimuladoActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, item1().getStatus());
        assertArrayEquals(new int[]{1, 0, 11},
                new int[]{item1().getAcertos(), item1().getErros(), item1().getNaoRespondidos()});
    }

    @Test
    public void exitMenuListsOnlyTheActiveOptions() {
        String[] all = RuntimeEnvironment.getApplication().getResources()
                .getStringArray(R.array.exit_menu_options);
        assertEquals(List.of(all[0], all[1], all[2]), exitMenu(build(SimuladoActivity.class, "1").get()));
        // The practice by assunto menu leaves out the first option.
        assertEquals(List.of(all[1], all[2]), exitMenu(build(SimuladoPorAssuntoActivity.class, "1").get()));
        // The gabarito needs a finished simulado, and it lists only the last option.
        item1().setStatus(2);
        assertEquals(List.of(all[2]), exitMenu(build(GabaritoActivity.class, "1").get()));
    }

    /** Clicks a button of the latest platform AlertDialog. */
    static void button(int which) {
        // This works only for a platform AlertDialog; the androidx dialog used for the practice
        // restart is reached through ShadowDialog instead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }
}
