/*
 * Sells up to three in-app donation products and, once any acknowledged purchase exists, lets the
 * user switch ads on or off through a stored "IsAdsOn" preference. onCreate builds the screen with
 * every donation button hidden and the switch disabled. It also creates the BillingClient, whose
 * listener sends completed purchases to handlePurchase and failures to isShowedError. Each
 * onResume connects, caches prices for the three SKUs in skuListDetails, then queries owned
 * purchases and passes them to verifyAndGrantAccessToPurchases, which sets the ownership flags
 * before updateUi redraws. A button click launches the billing flow from the cached details, and
 * each new purchase is acknowledged and then verified again with a confirmation dialog.
 */
package com.nornerio.android.icnh.simulado;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoverAdsActivity extends AppCompatActivity implements DialogInterface.OnCancelListener {
    /**
     * Name of the preferences file holding "IsAdsOn", which is read in onCreate and written by the
     * switch listener and by the no-valid-purchase branch of verifyAndGrantAccessToPurchases.
     */
    private final String PREFS = "MySimuladoPrefs";
    private AppCompatButton mNormalButton;
    private AppCompatButton mPremiumButton;
    private AppCompatButton mDeluxeButton;
    private Group mContribuicaoInfo;
    private SwitchCompat mSwitchAdsOnOff;
    private TextView mTextLigDesl;
    private BillingClient billingClient;
    /**
     * Maps SKU id to details and is filled by the price query in onResume; a donation button does
     * nothing until its SKU has an entry here.
     */
    private Map<String, SkuDetails> skuListDetails = new HashMap<>();
    /**
     * True only while at least one purchase is both PURCHASED and acknowledged; updateUi uses it
     * to enable the switch.
     */
    private boolean mIsPurchased;
    /**
     * These three flags are only ever set to true in this class, so once a SKU is seen as owned,
     * its button stays hidden for the rest of the activity's life.
     */
    private boolean mIsNormal;
    private boolean mIsPremium;
    private boolean mIsDeluxe;

    /**
     * Builder reused for every restart dialog; because its cancel listener is this activity,
     * cancelling such a dialog runs onCancel.
     */
    private AlertDialog.Builder alertDialogBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remover_ads);

        // Exibe a ActionBar na RemoverAds, com a seta para retornar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Recuperando as ID's dos widgets do Layout
        mNormalButton = findViewById(R.id.btnNormal);
        mPremiumButton = findViewById(R.id.btnPremium);
        mDeluxeButton = findViewById(R.id.btnDeluxe);
        mContribuicaoInfo = findViewById(R.id.contribuicao_info);
        mSwitchAdsOnOff = findViewById(R.id.switchRemoverAds);
        mTextLigDesl = findViewById(R.id.txtRemoverAds);
        View mRemoverAdsLayout = findViewById(R.id.activity_remover_ads);

        // inicialmente todos os botões de doação
        // devem estar escondidos
        // somente quando não houver nenhuma doação
        // deve ser mostrado
        mNormalButton.setVisibility(View.GONE);
        mPremiumButton.setVisibility(View.GONE);
        mDeluxeButton.setVisibility(View.GONE);
        // Registrando os callbacks dos botões
        mNormalButton.setOnClickListener(this::onBuyAppButtonClicked);
        mPremiumButton.setOnClickListener(this::onBuyAppButtonClicked);
        mDeluxeButton.setOnClickListener(this::onBuyAppButtonClicked);
        // inicialmente não deve aparecer
        mContribuicaoInfo.setVisibility(View.GONE);
        // Status de compra do produto removeads
        alertDialogBuilder = new AlertDialog.Builder(mRemoverAdsLayout.getContext());
        alertDialogBuilder.setOnCancelListener(this);
        mIsPurchased = false;
        SharedPreferences sharedPref = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        boolean isAdsOn = sharedPref.getBoolean("IsAdsOn", true);
        // The switch shows the stored value but stays disabled until updateUi sees a valid
        // purchase. The listener is attached after setChecked, so this initial value neither
        // rewrites the preference nor opens the restart dialog.
        mSwitchAdsOnOff.setEnabled(false);
        mSwitchAdsOnOff.setChecked(isAdsOn);
        mSwitchAdsOnOff.setOnCheckedChangeListener(getIsAdsOnCheckedChangeListener());
        // Receives the results of launchBillingFlow: OK with a non-null list goes to
        // handlePurchase, and any other code, USER_CANCELED included, goes to isShowedError, whose
        // return value is ignored here.
        billingClient = BillingClient.newBuilder(this).setListener((billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                handlePurchase(purchases);
            } else {
                isShowedError(billingResult.getResponseCode());
            }
        }).enablePendingPurchases().build();
    }

    /**
     * Grants nothing directly: a PURCHASED entry is handed to acknowledgement, whose callback does
     * the granting, a PENDING entry shows one waiting dialog per purchase, and other states are
     * ignored.
     */
    private void handlePurchase(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            switch (purchase.getPurchaseState()) {
                case Purchase.PurchaseState.PURCHASED:
                    acknowledgePurchase(purchase);
                    break;
                case Purchase.PurchaseState.PENDING:
                    showMessageDialog(R.string.remover_ads_waiting_confirmation);
                    break;
                case Purchase.PurchaseState.UNSPECIFIED_STATE:
                    break;
            }
        }
    }

    /**
     * A null list just redraws with the current flags. Otherwise each known SKU is marked owned
     * whatever its state, so a pending purchase still hides its button, while unlocking the switch
     * needs hasAtLeastOneValidPurchase. Example: normal is purchased and acknowledged and premium
     * is pending, so mIsNormal, mIsPremium and mIsPurchased become true and only the deluxe button
     * stays visible.
     */
    private void verifyAndGrantAccessToPurchases(List<Purchase> purchases, boolean showConfirmation) {
        if (purchases == null) {
            updateUi();
            return;
        }
        for (Purchase purchase : purchases) {
            switch (purchase.getSku()) {
                case "com.nornerio.android.icnh.simulado.sp.normal":
                    mIsNormal = true;
                    break;
                case "com.nornerio.android.icnh.simulado.sp.premium":
                    mIsPremium = true;
                    break;
                case "com.nornerio.android.icnh.simulado.sp.deluxe":
                    mIsDeluxe = true;
                    break;
            }
        }
        if (hasAtLeastOneValidPurchase(purchases)) {
            mIsPurchased = true;
            if (showConfirmation) {
                showMessageDialog(R.string.remover_ads_purchase_success);
            }
        } else {
            // With no valid purchase, a stored "ads off" is forced back to true, so the switch
            // cannot keep ads disabled; the write happens only when the value is false.
            mIsPurchased = false;
            SharedPreferences sharedPref = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            boolean isAdsOn = sharedPref.getBoolean("IsAdsOn", true);
            if (!isAdsOn) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("IsAdsOn", true);
                editor.apply();
            }
        }
        updateUi();
    }

    /**
     * Returns on the first purchase that is both PURCHASED and acknowledged; an empty list gives
     * false.
     */
    private boolean hasAtLeastOneValidPurchase(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.isAcknowledged()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only unacknowledged purchases are acknowledged, so an already acknowledged one triggers no
     * re-query and no success dialog. A non-OK acknowledgement result is dropped without a
     * message.
     */
    private void acknowledgePurchase(Purchase purchase) {
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // purchases stays null when the client is gone, which
                    // verifyAndGrantAccessToPurchases treats as a plain redraw; passing true makes
                    // it show the success dialog.
                    List<Purchase> purchases = null;
                    if (billingClient != null) {
                        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                        purchases = purchasesResult.getPurchasesList();
                    }
                    verifyAndGrantAccessToPurchases(purchases, true);
                }
            });
        }
    }

    private CompoundButton.OnCheckedChangeListener getIsAdsOnCheckedChangeListener() {
        // Android calls this on every checked-state change, whether from the user or from
        // setChecked in updateUi. Each call stores the new value, relabels the text, and opens the
        // restart dialog.
        return (buttonView, isChecked) -> {
            SharedPreferences sharedPref = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("IsAdsOn", isChecked);
            editor.apply();
            mTextLigDesl.setText(isChecked ? getResources().getString(R.string.remover_ads_ligadas) : getResources().getString(R.string.remover_ads_desligadas));

            alertDialogBuilder
                    .setMessage(getResources().getString(R.string.remover_ads_restart_msg))
                    .setPositiveButton(getResources().getString(R.string.remover_ads_restart),
                            (dialog, id) -> {
                                // The positive button starts the package's launch intent and then
                                // ends the process with System.exit(0).
                                Intent i = getBaseContext().getPackageManager()
                                        .getLaunchIntentForPackage(getBaseContext().getPackageName());
                                if (i != null) {
                                    // CLEAR_TOP removes activities above the launch activity, and
                                    // NEW_TASK starts it in a new task.
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                }
                                startActivity(i);
                                System.exit(0);
                            }).show();
        };
    }


    /**
     * Returns false only for OK and true for every other code. Each error code shows a dialog
     * except USER_CANCELED, which is silent, and unlisted codes get a generic message. Callers
     * treat false as permission to continue.
     */
    private boolean isShowedError(int responseCode) {
        switch (responseCode) {
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                showMessageDialog("FEATURE_NOT_SUPPORTED");
                return true;
            case BillingClient.BillingResponseCode.OK:
                return false;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return true;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                showMessageDialog(R.string.remover_ads_fail_query_inventory);
                return true;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                showMessageDialog("BILLING_UNAVAILABLE");
                return true;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                showMessageDialog("ITEM_UNAVAILABLE");
                return true;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                showMessageDialog("DEVELOPER_ERROR");
                return true;
            case BillingClient.BillingResponseCode.ERROR:
                // ERROR is shown as a Portuguese message saying an Internet connection is
                // required.
                showMessageDialog("Requer conexão com a Internet");
                return true;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                showMessageDialog("ITEM_ALREADY_OWNED");
                return true;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                showMessageDialog("ITEM_NOT_OWNED");
                return true;
            default:
                showMessageDialog("ERROR_UNMANAGED");
                return true;
        }
    }

    /**
     * Uses its own builder rather than alertDialogBuilder, so cancelling this dialog does not
     * reach onCancel. Once the activity is finishing, the message is dropped.
     */
    private void showMessageDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton(R.string.remover_ads_ok, (dialog, id) -> {
                    dialog.cancel();
                });
        if (!isFinishing()) {
            builder.show();
        }
    }

    /**
     * Resolves the string resource and delegates to the String overload.
     */
    private void showMessageDialog(int idStringResource) {
        showMessageDialog(getResources().getString(idStringResource));
    }

    /**
     * The switch is enabled only with a valid purchase. Without one it is forced checked, and with
     * one it keeps its state. Example: mIsPurchased false and the switch unchecked gives
     * setChecked(true), which also fires the checked-change listener. The info card hides only
     * when all three products are owned, and each button shows while its product is unowned. The
     * label follows the switch's final state.
     */
    void updateUi() {
        // update switch
        mSwitchAdsOnOff.setEnabled(mIsPurchased);
        mSwitchAdsOnOff.setChecked(!mIsPurchased || mSwitchAdsOnOff.isChecked());
        // update card da contribuicao
        mContribuicaoInfo.setVisibility(mIsNormal && mIsPremium && mIsDeluxe ? View.GONE
                : View.VISIBLE);
        mNormalButton.setVisibility(mIsNormal ? View.GONE : View.VISIBLE);
        mPremiumButton.setVisibility(mIsPremium ? View.GONE : View.VISIBLE);
        mDeluxeButton.setVisibility(mIsDeluxe ? View.GONE : View.VISIBLE);
        // update text ligado ou desligado
        mTextLigDesl.setText(mSwitchAdsOnOff.isChecked() ?
                getResources().getString(R.string.remover_ads_ligadas) : getResources().getString(R.string.remover_ads_desligadas));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (billingClient != null) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                        List<String> skuList = new ArrayList<>();
                        skuList.add("com.nornerio.android.icnh.simulado.sp.normal");
                        skuList.add("com.nornerio.android.icnh.simulado.sp.premium");
                        skuList.add("com.nornerio.android.icnh.simulado.sp.deluxe");
                        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                        billingClient.querySkuDetailsAsync(params.build(),
                                ((billingResult1, skuDetailsList) -> {
                                    // Any error code shows its dialog and stops the flow here, and
                                    // a null details list also skips the ownership query, so the
                                    // screen stays as onCreate left it.
                                    if (!isShowedError(billingResult1.getResponseCode())) {
                                        if (skuDetailsList != null) {
                                            for (SkuDetails skuDetails : skuDetailsList) {
                                                switch (skuDetails.getSku()) {
                                                    case "com.nornerio.android.icnh.simulado.sp.normal":
                                                        mNormalButton.setText(String.format(getResources().getString(R.string.remover_ads_donate), skuDetails.getPrice()));
                                                        break;
                                                    case "com.nornerio.android.icnh.simulado.sp.premium":
                                                        mPremiumButton.setText(String.format(getResources().getString(R.string.remover_ads_donate), skuDetails.getPrice()));
                                                        break;
                                                    case "com.nornerio.android.icnh.simulado.sp.deluxe":
                                                        mDeluxeButton.setText(String.format(getResources().getString(R.string.remover_ads_donate), skuDetails.getPrice()));
                                                        break;
                                                }
                                                // Every returned SKU is cached, including any not
                                                // matched by the switch above.
                                                skuListDetails.put(skuDetails.getSku(), skuDetails);
                                            }
                                            // Ownership is queried only after the prices are
                                            // cached, so any button that updateUi makes visible
                                            // already has a price label and purchasable details.
                                            Purchase.PurchasesResult purchasesResult;
                                            List<Purchase> purchases = null;
                                            if (billingClient != null) {
                                                purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                                                purchases = purchasesResult.getPurchasesList();
                                            }
                                            verifyAndGrantAccessToPurchases(purchases, false);
                                        }
                                    }
                                }));

                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        }
    }

    /**
     * Picks the cached details by the clicked view's id. An unknown view, or a click before the
     * prices have loaded, leaves skuDetails null and does nothing. Exceptions are logged as a
     * warning and not rethrown.
     */
    public void onBuyAppButtonClicked(View view) {
        try {
            SkuDetails skuDetails = null;
            if (view.getId() == mNormalButton.getId()) {
                skuDetails = skuListDetails.get("com.nornerio.android.icnh.simulado.sp.normal");
            }
            if (view.getId() == mPremiumButton.getId()) {
                skuDetails = skuListDetails.get("com.nornerio.android.icnh.simulado.sp.premium");
            }
            if (view.getId() == mDeluxeButton.getId()) {
                skuDetails = skuListDetails.get("com.nornerio.android.icnh.simulado.sp.deluxe");
            }
            if (skuDetails != null) {
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();
                // The return value is ignored; the outcome arrives through the purchases listener
                // set in onCreate.
                billingClient.launchBillingFlow(this, billingFlowParams);
            }
        } catch (Exception e) {
            Log.w("RemoverAds", "Unsuccessful query for type: " + BillingClient.SkuType.INAPP +
                    ". Error code: " + e.getMessage());
        }
    }

    // Para se comportar exatamente como o botão Voltar quando a seta
    // for clicada e Kill self, cortar cordas de vínculo.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // finish() ends only this activity and returns to the previous screen.
            finish(); // Simule o comportamento voltar.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
    Reinicia o Aplicativo
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs when a restart dialog is cancelled, for example by Back. It starts the launch
        // intent with CLEAR_TOP only, without NEW_TASK and without ending the process as the
        // positive button does.
        Intent i = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        if (i != null) {
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(i);
    }
}
