/*
 * Shows the answer key of a finished practice test one question at a time, with the answer buttons
 * locked: the chosen option is marked green or red and the correct one is highlighted. onCreate
 * loads either one test and its history entry or, when a subject number arrives in the intent, a
 * set of that subject's questions gathered from finished tests. setFilter then narrows both to
 * correct, wrong or unanswered questions and rebuilds respostasCorretas. The inherited simulado
 * and historicoItem must stay aligned, so question i matches entry i of the chosen-answer and
 * answer-order arrays, and index and capacidade walk that shared range. Leaving through back or up
 * can start a chain of like, rate and feedback dialogs driven by flags in the "MySimuladoPrefs"
 * preferences.
 */
package com.nornerio.android.icnh.simulado;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.nornerio.android.icnh.simulado.model.HistoricoItem;
import com.nornerio.android.icnh.simulado.model.Pergunta;
import com.nornerio.android.icnh.simulado.model.Simulado;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GabaritoActivity extends SimuladoBase {

    public static final String ARG_ITEM_ASSUNTO = "item_assunto";
    /**
     * Filter flags as setFilter reads them: [0] keeps correctly answered questions, [1] wrongly
     * answered ones, [2] unanswered ones. All true shows everything.
     */
    private boolean[] mSelectedItems = new boolean[]{true, true, true};
    /**
     * Copy of mSelectedItems taken when the filter dialog opens. It is restored on cancel or
     * dismiss, so checkbox changes that were never applied are dropped.
     */
    private boolean[] mSelectedItemsTemp;
    /**
     * Subject number read from ARG_ITEM_ASSUNTO. A value of 0 turns subject mode off, and the
     * single test named by codigoSimulado is shown.
     */
    private int mAssuntoSimulado = 0;

    /**
     * Preference file and keys shared by the report, like and rate flows below.
     */
    private final String PREFS = "MySimuladoPrefs";
    private final String USER_ENTER_REPORT_PROBLEM = "userEnterReportProblem";
    private final String IS_USER_RATE_THIS_APP = "isUserRateThisApp";
    private final String IS_SHOW_LIKE_APP_DIALOG_STRING = "isShowDoYouLikeThisAppDialog";
    private final String TIMES_THAT_SHOW_LIKE_APP_DIALOG = "TimesThatShowLikeAppDialog";

    private AppCompatTextView btnQuestionErrorFound;
    private CardView cardQuestionErrorFound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_gabarito);
        super.onCreate(savedInstanceState);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        btnQuestionErrorFound = findViewById(R.id.btnQuestionErrorFound);
        cardQuestionErrorFound = findViewById(R.id.cardQuestionErrorFound);

        cardQuestionErrorFound.setVisibility(View.VISIBLE);

        // The report button asks for confirmation first. Only the positive button goes on to the
        // email form, and negative just closes the dialog.
        btnQuestionErrorFound.setOnClickListener(v -> {
            DialogInterface.OnClickListener listener = (dialog, which) -> {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The subject takes the question at the current index of the filtered list, so
                    // the code reported is the one on screen. It joins the app name, the test
                    // label, that question's code and the version name from getVersion.
                    showSendEmailForm("%s - %s - (Questão: %s) - Ver.%s",
                            getResources().getString(R.string.app_name),
                            getResources().getString(R.string.simulado_do_detran),
                            simulado.getSimulado().get(index.get()).getCodigo(), getVersion());
                }
            };

            new AlertDialog.Builder(this)
                    .setMessage(getResources().getString(R.string.mensagem_enviar_email_problema))
                    .setTitle(getResources().getString(R.string.error_found_relatar_um_problema))
                    .setPositiveButton(getResources().getString(R.string.error_found_enviar_email), listener)
                    .setNegativeButton(getResources().getString(R.string.error_found_cancelar), listener)
                    .show();
        });

        // Index and filter flags are restored before setFilter and binding run, so a recreated
        // activity shows the same filtered list at the same question.
        if (savedInstanceState != null) {
            index.set(savedInstanceState.getInt("Index"));
            mSelectedItems = savedInstanceState.getBooleanArray("SelectedItems");
        }

        mAssuntoSimulado = getIntent().getIntExtra(ARG_ITEM_ASSUNTO, 0);
        // Subject mode replaces simulado and historicoItem only when matching questions exist.
        // Otherwise the values already present are kept.
        if (mAssuntoSimulado != 0) {
            getSimuladoPorAssunto(mAssuntoSimulado, codigoSimulado);
        } else {
            simulado = App.simulados.getSimulado(codigoSimulado);
            historicoItem = App.historico.getClone().getHistoricoItem(codigoSimulado);
        }
        setFilter(mSelectedItems);
        // Last valid index of the current list. With 30 questions left after filtering, capacidade
        // is 29.
        capacidade = simulado.getSimulado().size() - 1;
        binding(index.get());
        bindingHistorico(index.get());
    }

    /**
     * Version name of the installed package, used in the error-report subject. It returns an empty
     * string when the lookup fails.
     */
    public String getVersion() {
        PackageManager m = getPackageManager();
        PackageInfo p = null;
        try {
            p = m.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return p != null ? p.versionName : "";
    }

    /**
     * Formats the subject with String.format and addresses the app's contact email. ACTION_SENDTO
     * with a bare mailto: URI limits the match to email apps. The report flag is written once, and
     * only when some app can handle the intent; if none can, nothing is started.
     */
    private void showSendEmailForm(String message, Object... args) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[]{getResources().getString(R.string.email_contact)});
        intent.putExtra(Intent.EXTRA_SUBJECT, String.format(message, args));
        if (intent.resolveActivity(getPackageManager()) != null) {
            SharedPreferences sharedPreferences = getSharedPreferences(PREFS, MODE_PRIVATE);
            if (sharedPreferences != null) {
                boolean isEntered = sharedPreferences.getBoolean(USER_ENTER_REPORT_PROBLEM, false);
                if (!isEntered) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(USER_ENTER_REPORT_PROBLEM, true);
                    editor.apply();
                }
            }
            startActivity(intent);
        }
    }

    /**
     * Collects every question of the given subject from finished history entries. Each one is
     * paired with the chosen answer and answer order at the same position in its test. History is
     * walked in order, and the loop stops after the entry whose code equals codigoSimulado. For
     * history [T1, T2, T3] with codigoSimulado T2, questions come from T1 and T2 only. The result
     * gets code "0" and result-at-end mode off; when no question matches, nothing changes.
     */
    private void getSimuladoPorAssunto(int assuntoSimulado, String codigoSimulado) {
        List<Pergunta> perguntas = new ArrayList<>();
        List<String> escolhida = new ArrayList<>();
        List<String> ordemResposta = new ArrayList<>();
        boolean isLinkFound = false;
        for (HistoricoItem historico : App.historico.getHistorico()) {
            if (historico.getCodigo().equals(codigoSimulado)) {
                isLinkFound = true;
            }
            // only finished tests (status 2, 3 or 4) are considered
            if (historico.getStatus() == 2 ||
                    historico.getStatus() == 3 ||
                    historico.getStatus() == 4) {
                // Finds the test definition for this history entry, so question positions line up
                // with its answer arrays.
                for (Simulado simulado : App.simulados.getSimulados()) {
                    if (simulado.getCodigo().equals(historico.getCodigo())) {
                        int index = 0;
                        for (Pergunta pergunta : simulado.getSimulado()) {
                            // Subjects are stored as numeric strings and compared as integers with
                            // the requested subject.
                            if (Integer.parseInt(pergunta.getAssunto()) == assuntoSimulado) {
                                perguntas.add(pergunta);
                                escolhida.add(historico.getRespostasEscolhidas()[index]);
                                ordemResposta.add(historico.getOrdemRespostas()[index]);
                            }
                            index++;
                        }
                    }
                }
            }
            // Checked after the entry is processed, so the linked test itself is included.
            if (isLinkFound)
                break;
        }
        if (perguntas.size() != 0) {
            this.simulado = new Simulado(perguntas);
            HistoricoItem historicoItem = new HistoricoItem(escolhida.size(),
                    ordemResposta.get(0).length());
            historicoItem.setCodigo("0");
            historicoItem.setRespostasEscolhidas(escolhida.toArray(new String[0]));
            historicoItem.setOrdemRespostas(ordemResposta.toArray(new String[0]));
            historicoItem.setModoResultadoNoFinal(false);
            this.historicoItem = historicoItem;
        }
    }

    /**
     * Replaces historicoItem with a new object built from the stored entry for codigoSimulado.
     * setFilter's setters then change the new object's fields rather than the stored entry's. If
     * no entry matches, historicoItem is left as it was.
     */
    private void getHistoricoByFilter() {
        for (HistoricoItem historico : App.historico.getHistorico()) {
            if (!historico.getCodigo().equals(codigoSimulado))
                continue;
            HistoricoItem historicoItem =
                    new HistoricoItem(historico.getRespostasEscolhidas().length,
                            historico.getOrdemRespostas()[0].length());
            historicoItem.setCodigo(historico.getCodigo());
            historicoItem.setRespostasEscolhidas(historico.getRespostasEscolhidas());
            historicoItem.setOrdemRespostas(historico.getOrdemRespostas());
            historicoItem.setModoResultadoNoFinal(historico.IsModoResultadoNoFinal());
            this.historicoItem = historicoItem;
            break;
        }
    }

    /**
     * Walks the chosen answers by position and keeps a question when its category is enabled:
     * correct (answer equals the key), wrong (non-null and different) or unanswered (null). For a
     * non-null key the three tests exclude each other, so a question is kept at most once.
     * Example: key {A, B, B}, answers {A, null, C} and filter {false, true, true} keep questions 2
     * and 3. When nothing is kept, the data stays unfiltered and mSelectedItems resets to all
     * true.
     */
    private void setFilter(boolean[] filterArray) {
        int index = 0;
        if (!filterArray[0] && !filterArray[1] && !filterArray[2]) {
            mSelectedItems = new boolean[]{true, true, true};
        }

        List<Pergunta> perguntas = new ArrayList<>();
        List<String> escolhida = new ArrayList<>();
        List<String> ordemResposta = new ArrayList<>();
        // Iterates the answer array, so simulado must hold at least as many questions as there are
        // answers.
        for (String resposta : historicoItem.getRespostasEscolhidas()) {
            if (simulado.getSimulado().get(index).getResposta().equals(resposta) && filterArray[0]) {
                perguntas.add(simulado.getSimulado().get(index));
                escolhida.add(resposta);
                ordemResposta.add(historicoItem.getOrdemRespostas()[index]);
            }
            if (resposta != null
                    && !simulado.getSimulado().get(index).getResposta().equals(resposta)
                    && filterArray[1]) {
                perguntas.add(simulado.getSimulado().get(index));
                escolhida.add(resposta);
                ordemResposta.add(historicoItem.getOrdemRespostas()[index]);
            }
            if (resposta == null && filterArray[2]) {
                perguntas.add(simulado.getSimulado().get(index));
                escolhida.add(resposta);
                ordemResposta.add(historicoItem.getOrdemRespostas()[index]);
            }
            index++;
        }
        // The kept questions and answers replace the current ones in the same order, so positions
        // stay aligned.
        if (perguntas.size() != 0) {
            this.simulado = new Simulado(perguntas);
            historicoItem.setRespostasEscolhidas(escolhida.toArray(new String[0]));
            historicoItem.setOrdemRespostas(ordemResposta.toArray(new String[0]));
        } else {
            mSelectedItems = new boolean[]{true, true, true};
        }

        // Rebuilt from whatever simulado now holds, filtered or not, so that respostasCorretas[i]
        // matches question i.
        respostasCorretas = new String[simulado.getSimulado().size()];
        int i = 0;

        for (Pergunta pergunta : simulado.getSimulado()) {
            respostasCorretas[i] = pergunta.getResposta();
            i++;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the two values that onCreate reads back.
        outState.putInt("Index", index.get());
        outState.putBooleanArray("SelectedItems", mSelectedItems);
    }

    @Override
    protected void bindingHistorico(int index) {
        String[] alternativas = {"A", "B", "C", "D", "E"};
        RadioButton buttonCorrect = answerButtons[Arrays.binarySearch(alternativas,
                simulado.getSimulado().get(index).getResposta())];
        if (historicoItem.getRespostasEscolhidas()[index] != null) {
            RadioButton buttonChecked = answerButtons[Arrays.binarySearch(alternativas,
                    historicoItem.getRespostasEscolhidas()[index])];
            // The two lookups return the same button exactly when the chosen letter equals the
            // key.
            if (buttonCorrect.equals(buttonChecked)) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setSubtitle(
                            getResources().getString(R.string.voce_acertou_esta_questao));
                }
                buttonChecked.setBackgroundColor(
                        getResources().getColor(R.color.correctColor));
                radioGroup.check(buttonChecked.getId());
            } else {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setSubtitle(
                            getResources().getString(R.string.voce_errou_esta_questao));
                }
                buttonChecked.setBackgroundColor(
                        getResources().getColor(R.color.wrongColor));
                buttonCorrect.setBackgroundColor(
                        getResources().getColor(R.color.correctColor));
                buttonCorrect.setTextColor(getResources().getColor(R.color.primaryTextColor));
                radioGroup.check(buttonChecked.getId());
            }
            buttonChecked.setTextColor(getResources().getColor(R.color.primaryTextColor));
            // The override below forces false anyway, so the options stay read-only.
            setEnabledAllAnswerButtons(false);
        } else {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setSubtitle(
                        getResources().getString(R.string.voce_nao_respondeu_esta_questao));
            }
            buttonCorrect.setBackgroundColor(
                    getResources().getColor(R.color.secondaryDarkColor));
            buttonCorrect.setTextColor(getResources().getColor(R.color.primaryTextColor));
        }
        // Scrolls back to the top, so each newly bound question starts at its beginning.
        scrollView.fullScroll(View.FOCUS_UP);
    }

    @Override
    protected void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gabarito_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Up behaves like back: it shows the like-app dialog when its flag is set, otherwise
            // it closes the activity.
            case android.R.id.home:
                if (isShowDoYouLikeThisAppDialog()) {
                    // The counter is raised each time the like dialog is about to be shown.
                    incrementTimesThatShowLikeAppDialog();
                    showDoYouLikeThisAppDialog();
                } else {
                    finish();
                }
                return true;
            case R.id.menuItemFiltrar:
                onCreateFilterDialog().show();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Counts how often the like dialog was shown. An absent value reads as 1, so the first call
     * stores 2.
     */
    private void incrementTimesThatShowLikeAppDialog() {
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS, MODE_PRIVATE);
        int j = sharedPreferences.getInt(TIMES_THAT_SHOW_LIKE_APP_DIALOG, 1);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(TIMES_THAT_SHOW_LIKE_APP_DIALOG, j + 1);
        editor.apply();
    }

    /**
     * An absent key reads as false, so the like dialog appears only after this key has been set to
     * true.
     */
    private boolean isShowDoYouLikeThisAppDialog() {
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS, MODE_PRIVATE);
        return sharedPreferences.getBoolean(IS_SHOW_LIKE_APP_DIALOG_STRING, false);
    }

    /**
     * Writes only when the stored value is not already false. A missing key reads as true here, so
     * it is then written as false.
     */
    private void setFalseToShowDoYouLikeThisAppDialog() {
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS, MODE_PRIVATE);

        if (sharedPreferences != null && sharedPreferences.getBoolean(IS_SHOW_LIKE_APP_DIALOG_STRING, true)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(IS_SHOW_LIKE_APP_DIALOG_STRING, false);
            editor.apply();
        }
    }

    /**
     * Writes true once; later calls find it already set and skip the write.
     */
    private void setTrueToUserRateThisApp() {
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS, MODE_PRIVATE);

        if (sharedPreferences != null && !sharedPreferences.getBoolean(IS_USER_RATE_THIS_APP, false)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(IS_USER_RATE_THIS_APP, true);
            editor.apply();
        }
    }

    /**
     * Any dismissal, including the one after a button tap, clears the show flag, so this dialog is
     * not offered again. Yes leads to the rate dialog and no leads to the feedback dialog. The
     * activity stays open until one of those dialogs finishes it.
     */
    private void showDoYouLikeThisAppDialog() {
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    setFalseToShowDoYouLikeThisAppDialog();
                    showRateAppDialog();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    setFalseToShowDoYouLikeThisAppDialog();
                    showFeedbackAppDialog();
                    break;
                default:
                    finish();
                    break;

            }
        };

        DialogInterface.OnDismissListener dismissListener = d -> {
            setFalseToShowDoYouLikeThisAppDialog();
        };

        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.do_you_like_this_app))
                .setOnDismissListener(dismissListener)
                .setPositiveButton(getResources().getString(R.string.do_you_like_this_app_GOOD),
                        listener)
                .setNegativeButton(getResources().getString(R.string.do_you_like_this_app_BAD),
                        listener)
                .show();
    }

    /**
     * Yes and never both mark the app as rated. Yes opens the store page, while never and later
     * close the activity. Later leaves the rated flag unset.
     */
    private void showRateAppDialog() {
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE: // Yes
                    setTrueToUserRateThisApp();
                    goToRateThisAppPage();
                    break;
                case DialogInterface.BUTTON_NEUTRAL: // Never
                    setTrueToUserRateThisApp();
                    finish();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    finish();
                    break;
            }
        };

        new AlertDialog.Builder(this)
                .setView(getLayoutInflater().inflate(R.layout.dialog_rate_this_app, null))
                .setPositiveButton(getResources().getString(R.string.rate_app_yes), listener)
                .setNeutralButton(getResources().getString(R.string.rate_app_no), listener)
                .setNegativeButton(getResources().getString(R.string.rate_app_later), listener)
                .show();
    }

    /**
     * Send email opens the email form and keeps the activity open; cancel closes it.
     */
    private void showFeedbackAppDialog() {
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE: // Enviar Email
                    showSendEmailForm("%s - %s - Suporte",
                            getResources().getString(R.string.app_name),
                            getResources().getString(R.string.simulado_do_detran));
                    break;
                case DialogInterface.BUTTON_NEGATIVE: // Cancelar
                    finish();
                    break;
            }
        };

        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.enviar_email_message))
                .setTitle(R.string.enviar_email_message_TITLE)
                .setPositiveButton(getResources().getString(
                        R.string.enviar_email_message_ENVIAR_EMAIL), listener)
                .setNegativeButton(getResources().getString(
                        R.string.enviar_email_message_CANCELAR), listener)
                .show();
    }

    /**
     * Opens the store listing through the market scheme with this package name. The flags start it
     * in a separate task that is kept out of history. When no app handles the scheme, the error is
     * only logged and the activity stays.
     */
    private void goToRateThisAppPage() {
        try {
            Uri uri = Uri.parse("market://details?id=" + getBaseContext().getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivityForResult(intent, 4001);
        } catch (ActivityNotFoundException e) {
            Log.e("RATE_THIS_APP_MAIN", e.getMessage());
        }

    }

    /**
     * Checkbox changes write straight into mSelectedItems. The snapshot in mSelectedItemsTemp
     * undoes them on cancel or dismiss.
     */
    private Dialog onCreateFilterDialog() {
        if (mSelectedItems == null)
            mSelectedItems = new boolean[]{true, true, true};
        mSelectedItemsTemp = mSelectedItems.clone();

        androidx.appcompat.app.AlertDialog.Builder builder =
                new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.filtrar_title_dialog)
                .setMultiChoiceItems(R.array.filterArray, mSelectedItems,
                        (dialog, which, isChecked) -> mSelectedItems[which] = isChecked)
                .setPositiveButton(R.string.filtrar, (dialog, which) -> {
                    // Applying with no box checked selects all three. Source data is reloaded
                    // before filtering, because the previous setFilter replaced simulado and
                    // historicoItem with the filtered subset. Refiltering that subset would lose
                    // questions.
                    if (!mSelectedItems[0] && !mSelectedItems[1] && !mSelectedItems[2])
                        mSelectedItems = new boolean[]{true, true, true};
                    if (mAssuntoSimulado != 0) {
                        getSimuladoPorAssunto(mAssuntoSimulado, codigoSimulado);
                    } else {
                        simulado = App.simulados.getSimulado(codigoSimulado);
                        getHistoricoByFilter();
                    }
                    setFilter(mSelectedItems);
                    capacidade = simulado.getSimulado().size() - 1;
                    historicoItem.setModoResultadoNoFinal(historicoItem.IsModoResultadoNoFinal());
                    // Restarts at the first question, since the old index may lie past the end of
                    // the new list.
                    index.set(0);
                    binding(index.get());
                    bindingHistorico(index.get());
                    // The dismiss listener also fires after this button. The snapshot is therefore
                    // set to the applied flags, or dismissal would bring the old ones back.
                    mSelectedItemsTemp = mSelectedItems.clone();
                })
                .setNegativeButton(R.string.cancelar, (dialog, which) -> {
                    if (mSelectedItemsTemp != null)
                        mSelectedItems = mSelectedItemsTemp.clone();
                    dialog.dismiss();
                })
                .setOnDismissListener(dialog -> {
                    if (mSelectedItemsTemp != null)
                        mSelectedItems = mSelectedItemsTemp.clone();
                });
        return builder.create();
    }

    @Override
    public void showExitMenuDialog(
            final String[] options, final String[] suboptions,
            final boolean[] active, boolean isPortugues) {
        // Ignores the caller's active flags and language, and always passes {false, false, true}
        // and false.
        super.showExitMenuDialog(options, suboptions
                , new boolean[]{false, false, true}, false);
    }

    @Override
    protected void setEnabledAllAnswerButtons(boolean isEnabled) {
        // Always passes false, so the answer buttons stay disabled whatever the caller asks.
        super.setEnabledAllAnswerButtons(false);
    }

    @Override
    public void onBackPressed() {
        // Same flow as the up button.
        if (isShowDoYouLikeThisAppDialog()) {
            incrementTimesThatShowLikeAppDialog();
            showDoYouLikeThisAppDialog();
        } else {
            finish();
        }
    }
}
