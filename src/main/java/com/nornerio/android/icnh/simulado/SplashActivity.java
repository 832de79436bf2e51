package com.nornerio.android.icnh.simulado;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class SplashActivity extends AppCompatActivity {
	
	private static final String LOG_TAG = "SplashActivity";
	
	private static long splashDurationInSeconds;
	private Context mContext;
	private FirebaseRemoteConfig mFirebaseRemoteConfig;
	private long secondsRemaining;
	private CountDownTimer countDownTimer;


	SharedPreferences settings;
	String PREFS = "MySimuladoPrefs";
	private boolean mIsAdsOn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);
		mContext = this;
		settings = getSharedPreferences(PREFS, MODE_PRIVATE);
		mIsAdsOn = settings.getBoolean("IsAdsOn", true);
		// This duration is read before the remote fetch finishes. A value fetched now only takes
		// effect on the next launch.
		splashDurationInSeconds = settings.getLong("SplashDuration", 5);
		
		initRemoteConfigForSplashDuration();

		Application application = getApplication();


		// With ads off or open-app ads disabled, MainActivity starts at once, with no animation
		// and no timer.
		if (!mIsAdsOn || !((App) application).isOpenAppAdsEnabled()) {

			startMainActivity();
		} else
		{


		ImageView imageView = findViewById(R.id.splash_activity_image);
		startScaleAnimation(imageView);
		
		createTimer(splashDurationInSeconds);
		}
	}
	
	/**
	 * ******* Firebase Remote Config ***********
	 */
	
	private void initRemoteConfigForSplashDuration() {
		
		// verifica se o Firebase está inicializado
		if (mContext != null && !FirebaseApp.getApps(mContext).isEmpty()) {
			// Inicializa o Firebase Remote Config
			mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
			
			// Define o intervalo mínimo de fetch para definir a frequência
			// de fetch das configurações remotas.
			// O valor usado é 24 horas (em segundos)
			FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(TimeUnit.HOURS.toSeconds(24))
			.setFetchTimeoutInSeconds(5)//tempo para resposta do servidor da configuração 
			.build();
			mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
			
			// Define os valores padrão para os parâmetros de configuração remota
			HashMap<String, Object> defaultConfig = new HashMap<>();
			defaultConfig.put("splash_screen_duration", 5L);
			
			mFirebaseRemoteConfig.setDefaultsAsync(defaultConfig);

		}
		// verifica se o Firebase está inicializado
		if (mFirebaseRemoteConfig != null && mContext != null) {
		//busca e ativa os valores de configuração remota
		mFirebaseRemoteConfig.fetchAndActivate()
		.addOnCompleteListener(task -> {
					if (mFirebaseRemoteConfig != null) {
						SharedPreferences.Editor editor = settings.edit();
						// A remote value of 0 is treated as unset and replaced by 5 seconds. This
						// callback runs whether the fetch succeeded or not.
						editor.putLong("SplashDuration", (mFirebaseRemoteConfig.getLong("splash_screen_duration") == 0) ? 5 : mFirebaseRemoteConfig.getLong("splash_screen_duration"));
						editor.apply();

					}
			
		});
		}
	}
	
	/**
	 * ******* Splash Screen Logic ***********
	 */

	
	private void createTimer(long seconds) {
		TextView textViewAppName = findViewById(R.id.splash_activity_title);

		// Background text (app name)
		textViewAppName.setText(getString(R.string.app_name) + "\n" +
				Calendar.getInstance().get(Calendar.YEAR));

		countDownTimer =
				new CountDownTimer(seconds * 1000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						// Adding 1 rounds up, so 4300 ms remaining counts as 5 and the count runs
						// 5..1 rather than 4..0.
						secondsRemaining = ((millisUntilFinished / 1000) + 1);
					}

					@Override
					public void onFinish() {
						secondsRemaining = 0;

						Application application = getApplication();

						// If the application is not an instance of App, log an error message and
						// start the MainActivity without showing the app open ad.
						if (!(application instanceof App)) {
							Log.e(LOG_TAG, "Failed to cast application to App.");
							startMainActivity();
							return;
						}

						// Show the app open ad.
						((App) application)
								.showAdIfAvailable(SplashActivity.this, new App.OnShowAdCompleteListener() {
									@Override
									public void onShowAdComplete() {
										startMainActivity();
									}
								});
					}
				};

		countDownTimer.start();
	}


	@Override
	protected void onDestroy() {
		// A splash closed or recreated before the countdown ends starts nothing.
		if (countDownTimer != null)
			countDownTimer.cancel();
		super.onDestroy();
	}

	/** Start the MainActivity. */
	public void startMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}
	
	private void startScaleAnimation(Object target) {
		PropertyValuesHolder scaleX =   PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1f);
		PropertyValuesHolder scaleY =   PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1f);
		// Alpha stays at 1, so only the scale from 0 to 1 animates, overshooting slightly before
		// settling.
		PropertyValuesHolder alpha =    PropertyValuesHolder.ofFloat(View.ALPHA,   1f, 1f);
		ObjectAnimator scaleAnimation = ObjectAnimator.ofPropertyValuesHolder(target, scaleX, scaleY, alpha);
		scaleAnimation.setInterpolator(new OvershootInterpolator());
		// The image stays at scale 0 for the first 500 ms.
		scaleAnimation.setStartDelay(500);

		scaleAnimation.start();
	}

}
