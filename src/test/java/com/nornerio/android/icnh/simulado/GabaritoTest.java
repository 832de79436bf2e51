/*
 * Robolectric tests for the answer key of simulado "1". The @Before step edits the shared
 * App.historico item to look finished. Each test then builds GabaritoActivity through
 * SimuladoTest's build helper and drives it with its click, button and text helpers. Between them
 * the tests cover the per-question subtitle, the filter dialog surviving a recreate, the
 * problem-report mail intent, and the like-app dialogs, which record their outcome in preferences.
 */
package com.nornerio.android.icnh.simulado;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.nornerio.android.icnh.simulado.SimuladoTest.build;
import static com.nornerio.android.icnh.simulado.SimuladoTest.button;
import static com.nornerio.android.icnh.simulado.SimuladoTest.click;
import static com.nornerio.android.icnh.simulado.SimuladoTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.nornerio.android.icnh.simulado.model.HistoricoItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The answer key of a finished simulado (GabaritoActivity). */
@RunWith(RobolectricTestRunner.class)
public class GabaritoTest {

    /**
     * Same file name Historico uses, so tests can set and read the app's flags directly.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("MySimuladoPrefs", 0);

    /** Simulado 1 finished: 101 right (D), 102 wrong (B for A), the rest unanswered. */
    @Before
    public void finishSimulado() {
        // Writes into the item held in App.historico's list rather than a clone, and nothing is
        // saved, so the activity built next reads these answers straight from memory.
        HistoricoItem item = App.historico.getHistoricoItem("1");
        item.getRespostasEscolhidas()[0] = "D";
        item.getRespostasEscolhidas()[1] = "B";
        item.setStatus(2);
    }

    @Test
    public void showsRightWrongAndUnansweredQuestions() {
        AppCompatActivity a = build(GabaritoActivity.class, "1").get();
        // Question 101 was answered D and its key is D, so the subtitle reports a right answer and
        // the D option button is disabled.
        assertEquals(a.getString(R.string.voce_acertou_esta_questao), subtitle(a));
        assertFalse(a.findViewById(R.id.btnRespostaD).isEnabled());
        click(a, R.id.btnProximo);
        assertEquals(a.getString(R.string.voce_errou_esta_questao), subtitle(a));
        click(a, R.id.btnProximo);
        assertEquals(a.getString(R.string.voce_nao_respondeu_esta_questao), subtitle(a));
    }

    @Test
    public void filterNarrowsToTheCheckedKindsAndAllOffMeansAll() {
        ActivityController<GabaritoActivity> c = build(GabaritoActivity.class, "1");
        // The kinds are toggled, not set. Flipping right (0) and unanswered (2) leaves only wrong,
        // so all three start checked.
        filter(c.get(), 0, 2); // only the wrong ones
        c.recreate(); // the narrowed filter comes back, the stored answers stay whole
        AppCompatActivity a = c.get();
        // Only question 102 is wrong, so the filtered list reads position 1 of 1.
        assertEquals(a.getString(R.string.questao_posicao, 1, 1), text(a, R.id.txtPosicao));
        assertEquals(a.getString(R.string.voce_errou_esta_questao), subtitle(a));
        assertEquals(12, App.historico.getHistoricoItem("1").getRespostasEscolhidas().length);
        // Flips right and unanswered back on and wrong off: 1 right plus 10 unanswered gives 1 of
        // 11.
        filter(a, 0, 2, 1); // right + unanswered
        assertEquals(a.getString(R.string.questao_posicao, 1, 11), text(a, R.id.txtPosicao));
        // With no kind checked, the screen shows every question: 1 of 12.
        filter(a, 0, 2); // all off
        assertEquals(a.getString(R.string.questao_posicao, 1, 12), text(a, R.id.txtPosicao));
    }

    @Test
    public void reportProblemMailsTheCurrentQuestionCode() {
        ComponentName mail = new ComponentName("mail.app", "mail.app.Compose");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(mail, filter);

        AppCompatActivity a = build(GabaritoActivity.class, "1").get();
        // Moves to the second question, whose code 102 must appear in the mail subject.
        click(a, R.id.btnProximo);
        click(a, R.id.btnQuestionErrorFound);
        button(BUTTON_POSITIVE);
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("mailto:", sent.getDataString());
        assertTrue(sent.getStringExtra(Intent.EXTRA_SUBJECT),
                sent.getStringExtra(Intent.EXTRA_SUBJECT).contains("(Questão: 102)"));
    }

    @Test
    public void likeDialogRecordsTheAnswer() {
        prefs.edit().putBoolean("isShowDoYouLikeThisAppDialog", true).commit();
        AppCompatActivity a = build(GabaritoActivity.class, "1").get();
        a.onBackPressed();
        assertEquals(2, prefs.getInt("TimesThatShowLikeAppDialog", 0));
        button(BUTTON_POSITIVE); // GOOD: the rate dialog
        assertFalse(prefs.getBoolean("isShowDoYouLikeThisAppDialog", true));
        button(BUTTON_NEUTRAL); // Never
        assertTrue(prefs.getBoolean("isUserRateThisApp", false));
        assertTrue(a.isFinishing());

        // The flag is set again because the first run cleared it, and a fresh activity is needed
        // for the BAD path.
        prefs.edit().putBoolean("isShowDoYouLikeThisAppDialog", true).commit();
        a = build(GabaritoActivity.class, "1").get();
        a.onBackPressed();
        button(BUTTON_NEGATIVE); // BAD: the feedback dialog
        assertFalse(prefs.getBoolean("isShowDoYouLikeThisAppDialog", true));
        assertEquals(a.getString(R.string.enviar_email_message_TITLE),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /**
     * getSubtitle may return null; String.valueOf turns that into "null" instead of throwing, so a
     * missing subtitle fails the assert cleanly.
     */
    private static String subtitle(AppCompatActivity a) {
        return String.valueOf(a.getSupportActionBar().getSubtitle());
    }

    /** Opens the filter, toggles the given kinds (0 right, 1 wrong, 2 unanswered) and applies. */
    private static void filter(AppCompatActivity a, int... toggles) {
        // Idling the looper after the menu click lets the dialog appear before it is fetched.
        shadowOf(a).clickMenuItem(R.id.menuItemFiltrar);
        ShadowLooper.idleMainLooper();
        androidx.appcompat.app.AlertDialog d =
                (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = d.getListView();
        // Each listed index clicks that row once and flips its check, so an index given twice
        // cancels itself.
        for (int i : toggles)
            list.performItemClick(list.getChildAt(i), i, i);
        // Positive applies the choice; idling afterwards lets the screen redraw before the caller
        // asserts.
        d.getButton(BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
