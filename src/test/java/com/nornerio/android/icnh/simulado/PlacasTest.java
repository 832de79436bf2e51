/*
 * Robolectric tests of the sign catalogue and the sign detail pager. @Before turns both tips off.
 * start builds any activity from its intent's component class and idles the main looper, and
 * current reads the page on screen. The catalogue test works out each tab's expected codes from
 * database_placas.json itself, so it follows the data. The detail tests check the text, the image,
 * and an action-bar title that tracks the page's group.
 */
package com.nornerio.android.icnh.simulado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.nornerio.android.icnh.simulado.model.Placa;
import com.nornerio.android.icnh.simulado.model.Placas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The sign catalogue (PlacaListActivity) and the sign detail pager (PlacaDetailActivity). */
@RunWith(RobolectricTestRunner.class)
public class PlacasTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Material's SnackbarManager outlives each test: a tip left on screen by one test would hold
     * back the next one's, so only the tip test shows them.
     */
    @Before
    public void withoutTips() {
        // The tip test removes one of these keys to bring its tip back.
        app.getSharedPreferences("MySimuladoPrefs", 0).edit()
                .putBoolean("showListSnack", false).putBoolean("showDetalhesSnack", false).commit();
    }

    @Test
    public void catalogueListsEachGroupInItsTabAndOpensDetail() throws Exception {
        Activity a = start(new Intent(app, PlacaListActivity.class));
        TabLayout tabs = a.findViewById(R.id.tabs);
        // The first three titles are the Grupos names in upper case; the fourth tab holds a
        // PropagandaFragment instead of signs.
        String[] titles = {"REGULAMENTAÇÃO", "ADVERTÊNCIA", "AUXILIARES", app.getString(R.string.outras_placas)};
        assertEquals(titles.length, tabs.getTabCount());
        ViewPager pager = a.findViewById(R.id.viewpager);
        PlacaListActivity.ViewPagerAdapter adapter = (PlacaListActivity.ViewPagerAdapter) pager.getAdapter();
        // Reads the asset with Gson directly, so the expected lists come from the same data the
        // screen shows.
        List<Placa> data = new Gson().fromJson(
                new InputStreamReader(app.getAssets().open("database_placas.json")), Placas.class).getPlacas();
        for (int t = 0; t < titles.length; t++) {
            assertEquals(titles[t], tabs.getTabAt(t).getText().toString());
            // Selecting the tab and idling lets its fragment create a view before it is read.
            pager.setCurrentItem(t);
            ShadowLooper.idleMainLooper();
            if (t == 3) {
                assertTrue(adapter.getItem(t) instanceof PropagandaFragment);
                continue;
            }
            List<String> expected = new ArrayList<>();
            for (Placa p : data) {
                // Tab t shows grupo t + 1, matching Grupos 1 to 3, in data order, with "_" shown
                // as "-": R_1 appears as R-1.
                if (p.getGrupo().equals(String.valueOf(t + 1))) expected.add(p.getCodigo().replace("_", "-"));
            }
            // Stops a tab with no signs from passing by comparing two empty lists.
            assertFalse(expected.isEmpty());
            RecyclerView list = adapter.getItem(t).getView().findViewById(R.id.recyclerPlacas);
            List<String> shown = new ArrayList<>();
            // findViewByPosition returns null for a row that is not laid out, so this loop needs
            // every row of the tab laid out or it fails with a NullPointerException.
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                View item = list.getLayoutManager().findViewByPosition(i);
                shown.add(((TextView) item.findViewById(R.id.txtCodigoPlaca)).getText().toString());
                assertNotNull(((ImageView) item.findViewById(R.id.imgPlaca)).getDrawable());
            }
            assertEquals(expected, shown);
        }
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        RecyclerView list = adapter.getItem(1).getView().findViewById(R.id.recyclerPlacas);
        list.getLayoutManager().findViewByPosition(0).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PlacaDetailActivity.class.getName(), next.getComponent().getClassName());
        // The first Advertência sign is sent by its raw code with "_", "A_1a".
        assertEquals("A_1a", next.getStringExtra("item_id"));
    }

    @Test
    public void catalogueTipStaysUntilTappedThenNeverShowsAgain() {
        String tip = app.getString(R.string.main_snackbar_description);
        // Removing the key, rather than leaving it false, puts the preference back to unset, the
        // state in which the tip shows.
        app.getSharedPreferences("MySimuladoPrefs", 0).edit().remove("showListSnack").commit();
        Activity a = start(new Intent(app, PlacaListActivity.class));
        // A minute of fake time passes and the tip is still on screen, so it does not time out by
        // itself.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        View tipView = find(a.findViewById(R.id.placaListLayout), tip);
        assertNotNull(tipView);
        ((View) tipView.getParent()).findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // Five seconds of fake time let the dismissal finish before the view is searched again.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(app.getSharedPreferences("MySimuladoPrefs", 0).getBoolean("showListSnack", true));
        assertNull(find(a.findViewById(R.id.placaListLayout), tip));
        // A new catalogue reads the stored false and shows no tip.
        Activity again = start(new Intent(app, PlacaListActivity.class));
        assertNull(find(again.findViewById(R.id.placaListLayout), tip));
    }

    @Test
    public void detailOpensOnTheGivenPlaca() {
        AppCompatActivity a = detail("A_1a");
        View page = current(a);
        assertEquals("A-1a", text(page, R.id.txtCodigo));
        assertEquals("Curva acentuada à esquerda", text(page, R.id.txtDescricao));
        assertTrue(text(page, R.id.txtSignificado).startsWith("Adverte o condutor"));
        ImageView img = page.findViewById(R.id.imgPlacaDetalhe);
        // The drawable is the code in lower case: A_1a uses a_1a.
        assertEquals(R.drawable.a_1a, shadowOf(img.getDrawable()).getCreatedFromResId());
        assertEquals("Advertência", a.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void detailTitleFollowsThePagerAndUnknownCodeOpensFirst() {
        // The next page after R_19 is A_1a, so the pager runs in data order and the title switches
        // as the group changes.
        AppCompatActivity a = detail("R_19");
        assertEquals("Regulamentação", a.getSupportActionBar().getTitle().toString());
        ViewPager pager = a.findViewById(R.id.viewpager);
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        ShadowLooper.idleMainLooper();
        assertEquals("A-1a", text(current(a), R.id.txtCodigo));
        assertEquals("Advertência", a.getSupportActionBar().getTitle().toString());

        // "a_1a" does not equal "A_1a", so code lookup is case-sensitive, and an unknown code
        // opens page 0, which is R-1.
        a = detail("a_1a");
        assertEquals(0, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("R-1", text(current(a), R.id.txtCodigo));
        assertEquals("Regulamentação", a.getSupportActionBar().getTitle().toString());
    }

    private AppCompatActivity detail(String codigo) {
        return (AppCompatActivity) start(new Intent(app, PlacaDetailActivity.class).putExtra("item_id", codigo));
    }

    private static Activity start(Intent intent) {
        Class<? extends Activity> type;
        try {
            // Loads the class named in the intent so any activity intent can be passed; a name
            // that cannot be loaded fails the test as an AssertionError.
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        Activity a = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** The view of the pager's current page. */
    private static View current(Activity a) {
        ViewPager pager = a.findViewById(R.id.viewpager);
        // instantiateItem gives the fragment for the current position; its view is the page on
        // screen.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A shown TextView under root whose text is s, or null. */
    private static View find(View root, String s) {
        // contentEquals compares the text without building a String. isShown also requires every
        // ancestor to be visible, so a tip hidden but still attached is not found.
        if (root instanceof TextView && s.contentEquals(((TextView) root).getText()) && root.isShown()) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                // Depth-first search that returns the first match.
                View v = find(g.getChildAt(i), s);
                if (v != null) return v;
            }
        }
        return null;
    }
}
