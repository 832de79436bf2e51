/*
 * Tests the result screen and its Geral and Por assunto tabs. finished() writes counts straight
 * into the shared App.historico item, as the correction would. open() launches
 * TelaPosSimuladoActivity with that item_id and idles the looper, so the tabs and any preference
 * writes are done before checking. The verdict is read from the arc view's bottomText field, and
 * each read opens a new screen. Further tests cover the share chooser and the rate-this-app flag
 * kept in MySimuladoPrefs.
 */
package com.nornerio.android.icnh.simulado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.nornerio.android.icnh.simulado.model.HistoricoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** TelaPosSimuladoActivity with its two tabs, opened as SimuladoActivity opens it after the correction. */
@RunWith(RobolectricTestRunner.class)
public class ResultadoTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Marks a simulado of App.historico finished with these counts, as the correction leaves it. */
    private static HistoricoItem finished(String codigo, int acertos, int erros, int naoResp) {
        // The item is changed in place in the shared history without saving, and the screen opened
        // afterwards reads these values.
        HistoricoItem item = App.historico.getHistoricoItem(codigo);
        item.setStatus(2);
        item.setAcertos(acertos);
        item.setErros(erros);
        item.setNaoRespondidos(naoResp);
        return item;
    }

    private TelaPosSimuladoActivity open(String codigo) {
        Intent intent = new Intent(app, TelaPosSimuladoActivity.class).putExtra("item_id", codigo)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        TelaPosSimuladoActivity tela = Robolectric.buildActivity(TelaPosSimuladoActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return tela;
    }

    private static String text(View view, int... ids) {
        StringBuilder s = new StringBuilder();
        // Texts are joined with one space each and the trailing space is trimmed, for example "009
        // 002 001 02:05".
        for (int id : ids) s.append(((TextView) view.findViewById(id)).getText()).append(' ');
        return s.toString().trim();
    }

    private String veredito(String codigo) {
        // The verdict is not in a TextView, so the private bottomText field of the arc view is
        // read by reflection.
        return ReflectionHelpers.getField(open(codigo).findViewById(R.id.arc_progress), "bottomText");
    }

    @Test
    public void geralTabShowsCountsTimeUsedAndVerdict() {
        // The stored tempo is the time left on the 40 minute clock (2,400,000 ms), so 125,000 ms
        // used shows as 02:05.
        finished("1", 9, 2, 1).setTempo(2400000 - 125000);
        TelaPosSimuladoActivity tela = open("1");
        TabLayout tabs = tela.findViewById(R.id.tabs);
        assertEquals("Geral", tabs.getTabAt(0).getText());
        assertEquals("Por assunto", tabs.getTabAt(1).getText());
        // The counts are zero-padded to three digits.
        assertEquals("009 002 001 02:05", text(tela.getWindow().getDecorView(), R.id.txtAcertos, R.id.txtErros, R.id.txtNaoResp, R.id.txtTempo));
        assertEquals("Aprovado", veredito("1"));
        // 7 of 10 is the pass mark; the unanswered count in the total.
        finished("2", 7, 3, 0);
        assertEquals("Aprovado", veredito("2"));
        finished("2", 7, 2, 2);
        // Seven right out of 7 + 2 + 2 = 11 is about 64%, below the 70% that 7 of 10 reaches.
        assertEquals("Reprovado", veredito("2"));
    }

    @Test
    public void porAssuntoTabCountsEachAssuntoAndOpensItsGabarito() {
        // There are 12 answers, one per question of simulado 1, and the null is one unanswered
        // question.
        finished("1", 9, 2, 1).setRespostasEscolhidas(
                new String[]{"D", "A", "C", "B", "E", "C", null, "C", "D", "A", "B", "A"});
        TelaPosSimuladoActivity tela = open("1");
        ((ViewPager) tela.findViewById(R.id.viewpager)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        RecyclerView list = tela.findViewById(R.id.recyclerAssuntos);
        assertEquals(6, list.getAdapter().getItemCount());
        int[] campos = {R.id.txtAssuntoDescricao, R.id.txtAssuntoAcertos, R.id.txtAssuntoErros, R.id.txtPorcentagem};
        assertEquals("Legislação de Trânsito 002 000 100%", text(list.getChildAt(0), campos));
        assertEquals("Direção Defensiva 001 001 50%", text(list.getChildAt(2), campos));
        // Rows are checked at positions 0, 2 and 1, and the text in each is descriptor, right
        // count, wrong count and rounded percent.
        assertEquals("Sinalização 001 001 50%", text(list.getChildAt(1), campos)); // unanswered counts as wrong

        // A view made again on the same fragment counts afresh.
        Fragment porAssunto = tela.getSupportFragmentManager().getFragments().get(1);
        tela.getSupportFragmentManager().beginTransaction().detach(porAssunto).commitNow();
        // Detaching and attaching rebuilds the fragment's view; the same 001 001 below shows the
        // counts were not added a second time.
        tela.getSupportFragmentManager().beginTransaction().attach(porAssunto).commitNow();
        ShadowLooper.idleMainLooper();
        list = porAssunto.getView().findViewById(R.id.recyclerAssuntos);
        assertEquals("Direção Defensiva 001 001 50%", text(list.getChildAt(2), campos));

        // The row at position 2 opens the gabarito filtered by item_assunto 3 for simulado 1.
        list.getChildAt(2).performClick();
        Intent next = shadowOf(tela).getNextStartedActivity();
        assertEquals(GabaritoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("item_id"));
        assertEquals(3, next.getIntExtra("item_assunto", -1));
    }

    @Test
    public void shareStartsAChooserWithTheScore() {
        finished("1", 9, 2, 1);
        TelaPosSimuladoActivity tela = open("1");
        shadowOf(tela).clickMenuItem(R.id.menuItemShare);
        Intent chooser = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Nine right out of 9 + 2 + 1 = 12 gives the 75% in the shared text.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Tirei 75% no simulado do "));
        // Robolectric saves the screenshot, so the image path is taken, not the text-only fallback.
        assertEquals("image/*", send.getType());
        Uri imagem = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is shared through this content provider authority, not as a raw file path.
        assertEquals("com.nornerio.android.icnh.simulado.sp.sp.provider", imagem.getAuthority());
        // The screenshot file must exist in the app's external Pictures directory and must not be
        // empty.
        assertTrue(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), imagem.getLastPathSegment()).length() > 0);
    }

    @Test
    public void rateFlagOnlyAtNonzeroMultiplesOfThreeTimesThenBackOnTheGabaritoAsksForALike() {
        SharedPreferences prefs = app.getSharedPreferences("MySimuladoPrefs", 0);
        // Simulado 1 has 9 of 12 (75%) and simulado 2 has 8 of 10 (80%), so both are approved.
        finished("1", 9, 3, 0);
        finished("2", 8, 2, 0);
        finished("3", 6, 4, 0);
        open("3");
        assertFalse(prefs.getBoolean("isShowDoYouLikeThisAppDialog", false)); // 2 approved, this one 60
        finished("3", 7, 3, 0);
        prefs.edit().putInt("TimesThatShowLikeAppDialog", 2).commit();
        // Simulado 3 now has 7 of 10, making three approved, but with the counter at 2 the target
        // is six.
        open("3");
        assertFalse(prefs.getBoolean("isShowDoYouLikeThisAppDialog", false)); // 3 approved, 6 needed
        prefs.edit().putInt("TimesThatShowLikeAppDialog", 1).commit();
        open("3");
        // With the counter at 1, three approved simulados meet the target of three, and the flag
        // is set.
        assertTrue(prefs.getBoolean("isShowDoYouLikeThisAppDialog", false));

        GabaritoActivity gabarito = SimuladoTest.build(GabaritoActivity.class, "3").get();
        // With the flag set, leaving the gabarito asks whether the user likes the app.
        gabarito.onBackPressed();
        assertEquals(gabarito.getString(R.string.do_you_like_this_app),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
