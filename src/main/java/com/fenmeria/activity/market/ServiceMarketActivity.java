/*
 * Hosts the service market screen: it sets the layout and screen orientation, installs the toolbar
 * as the action bar, and places a splash fragment in the frame container with a matching title.
 * The fragment depends on whether the REPOS or the BUPOS play-store flavor's description equals
 * "buposPlay". If neither does, the container stays empty and the action bar is left unconfigured.
 */
package com.fenmeria.activity.market;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.model.Constants;
import com.fenmeria.util.ScreenOrientationManager;

public class ServiceMarketActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_market);
		ScreenOrientationManager.setScreenOrientaion(this);

		// toolbar fancy stuff
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// The REPOS check comes first, so if both descriptions matched only the REPOS fragment
		// would be shown.
		if ("buposPlay".equals(Constants.FlavorType.REPOS_PLAY_STORE.getDescription())) {

			ServiceMarketSplashFragmentRepos replaceFragment = new ServiceMarketSplashFragmentRepos();
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(R.id.frame_container, replaceFragment).commit();

			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setTitle(LoginActivity.getStringResources().getString(R.string.repossub));
			// Passing null restores the theme's default up indicator.
			getSupportActionBar().setHomeAsUpIndicator(null);
		}else if ("buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.getDescription())) {

			ServiceMarketSplashFragmentBuPos replaceFragment = new ServiceMarketSplashFragmentBuPos();
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(R.id.frame_container, replaceFragment).commit();

			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setTitle(LoginActivity.getStringResources().getString(R.string.gotoPremiumMarketpos));
			getSupportActionBar().setHomeAsUpIndicator(null);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items, so no option entries appear.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow closes this activity rather than navigating to a parent screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
