/*
 * Tests the ad-removal screen with the BillingClient, whose putPurchaseForTest adds a purchase.
 * open() builds the screen through setup and then idles the main looper, so queued billing answers
 * arrive before any assertion. text() reports a hidden button as "-". The IsAdsOn flag in
 * MySimuladoPrefs links this screen to the others: the last test reads it on
 * TelaPreSimuladoActivity.
 */
package com.nornerio.android.icnh.simulado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.android.billingclient.api.BillingClient;
import com.nornerio.android.icnh.simulado.billing.SkusConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** RemoverAdsActivity on the billing stand-in, opened as MainActivity's button opens it. */
@RunWith(RobolectricTestRunner.class)
public class RemoverAdsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the same preferences file the app reads; mode 0 is MODE_PRIVATE.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("MySimuladoPrefs", 0);

    private RemoverAdsActivity open() {
        RemoverAdsActivity tela = Robolectric.buildActivity(RemoverAdsActivity.class,
                new Intent(app, RemoverAdsActivity.class)).setup().get();
        // Prices and purchases come back through posted callbacks, so the buttons hold no price
        // text until the looper runs.
        ShadowLooper.idleMainLooper();
        return tela;
    }

    private static String text(RemoverAdsActivity tela, int id) {
        TextView view = tela.findViewById(id);
        // A hidden view yields "-", so a hidden button is told apart from one with empty text.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "-";
    }

    @Test
    public void pricesShownAndSwitchLockedWhileNothingIsBought() {
        // IsAdsOn is set false first, so the end of the test can show that opening without a
        // purchase turns it back on.
        prefs.edit().putBoolean("IsAdsOn", false).commit();
        RemoverAdsActivity tela = open();
        assertEquals("Contribuir com R$ 4,99", text(tela, R.id.btnNormal));
        assertEquals("Contribuir com R$ 9,99", text(tela, R.id.btnPremium));
        assertEquals("Contribuir com R$ 19,99", text(tela, R.id.btnDeluxe));
        SwitchCompat ads = tela.findViewById(R.id.switchRemoverAds);
        // With no purchase the switch is locked and shown on.
        assertFalse(ads.isEnabled());
        assertTrue(ads.isChecked());
        // Without a purchase, ads switched off earlier come back on.
        assertTrue(prefs.getBoolean("IsAdsOn", false));
    }

    @Test
    public void purchaseUnlocksTheSwitchAndAdsOffHidesTheBanner() {
        RemoverAdsActivity tela = open();
        // The purchase is added after opening, and idling delivers it to the open screen's
        // listener.
        BillingClient.putPurchaseForTest(SkusConstants.SKU_NORMAL);
        ShadowLooper.idleMainLooper();
        SwitchCompat ads = tela.findViewById(R.id.switchRemoverAds);
        assertTrue(ads.isEnabled()); // only an acknowledged purchase unlocks it
        assertTrue(BillingClient.newBuilder(app).build().queryPurchases(BillingClient.SkuType.INAPP)
                .getPurchasesList().get(0).isAcknowledged());
        // The bought tier's button is hidden while the other tiers still offer their price.
        assertEquals("-", text(tela, R.id.btnNormal));
        assertEquals("Contribuir com R$ 9,99", text(tela, R.id.btnPremium));

        ads.setChecked(false); // the restart dialog's button is left alone: it exits the process
        // Unchecking the switch alone writes IsAdsOn false.
        assertFalse(prefs.getBoolean("IsAdsOn", true));

        ActivityController<TelaPreSimuladoActivity> pre = Robolectric.buildActivity(TelaPreSimuladoActivity.class,
                new Intent(app, TelaPreSimuladoActivity.class).putExtra("item_id", "1")).create();
        // The screen is only created here, yet the main button is already visible, because with
        // ads off there is nothing to wait for.
        assertEquals(View.VISIBLE, pre.get().findViewById(R.id.btPrincipal).getVisibility()); // no ad to wait for
        pre.start().resume();
        // After resume the banner stays gone.
        assertEquals(View.GONE, pre.get().findViewById(R.id.banner).getVisibility());
    }
}
