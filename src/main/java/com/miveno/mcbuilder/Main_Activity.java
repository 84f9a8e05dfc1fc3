/*
 * Hosts the app's one screen of swappable fragments. onCreate picks the layout by build flavor and
 * asks for storage permission on API 23 and up. It then chooses a start fragment from the stored
 * start target and the new-release launch counter. Screen changes go through the support
 * FragmentManager into content_frame, and most are pushed on the back stack. The back-stack
 * listener, back key and home button all depend on whether more than one entry is stacked. The
 * menu opens further screens, shares text, or starts loader_task, which prefetches the images
 * listed in document.json while a progress dialog counts finished downloads.
 */
package com.miveno.mcbuilder;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class Main_Activity extends AppCompatActivity
{
	private static final String TAG = "Main_Activity"; // for log
	/**
	 * Most recently created fragment; onCreate and each menu action reassign it before committing
	 * it.
	 */
	Fragment fragment = null;
	FragmentManager frgManager;
	/**
	 * Fragment restored from the saved state under the key "mContent" when the activity is
	 * recreated; it stays null on a fresh start.
	 */
	Fragment mContent;
	/**
	 * One empty Bundle that every fragment created here receives as its arguments.
	 */
	Bundle args = new Bundle();
	CharSequence mTitle;
	AlertDialog.Builder builderInner;
	public TextView toolbar_tittle;
	public View shadow_view;
	public Menu mi;
	public Context context;
	public boolean fav_checked = false;
	AdView mAdView;
	// Runtime permission code
	private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

	/**
	 * Reads the launch counter for the new-release screen, 0 when never saved. onCreate raises it
	 * to at most 3, and 3 means the screen has already been shown.
	 */
	int get_adv() // how many starts the new release info was counted for
	{
		SharedPreferences get = getSharedPreferences("new_app_adv_0", MODE_PRIVATE);
		return get.getInt("new_app_adv_0", 0);
	}

	/**
	 * Returns the stored start target, "0" by default. onCreate treats "1" and "2" as one-shot
	 * jumps and resets the value to "0" after using them.
	 */
	String get_to_start() // where start?
	{
		SharedPreferences get = getSharedPreferences("start_from", MODE_PRIVATE);
		return get.getString("start_from", "0");
	}

	/**
	 * Returns true when write-storage access is already granted, and records "GRANTED". Otherwise
	 * it fires a request and returns false, and the answer arrives later in
	 * onRequestPermissionsResult under request code 123. This needs API 23, so onCreate calls it
	 * only from that version.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public boolean insertDummyContactWrapper() // request permissions
	{
		boolean state = true;
		if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
			state = false;
		}
		else
		{
			save_permissions("GRANTED");
		}
		return state;
	}

	public boolean isOnline() // Internet check
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// With no active network the result is false rather than a null dereference; a connection
		// that is still being set up counts as online.
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	public String loadJSONFromAssets() // get JSON file
	{
		String json = null;
		try
		{
			InputStream is = getAssets().open("document.json");
			// The buffer is sized by available() and filled by one read, so the whole asset is
			// expected to arrive in a single read; any IOException returns null.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = new String(buffer, "UTF-8");
		} catch (IOException ex)
		{
			ex.printStackTrace();
			return null;
		}
		return json;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) // First called function
	{
		super.onCreate(savedInstanceState);
		// The lite flavor gets the layout with a banner ad and loads an ad into it; every other
		// flavor uses the pro layout, which has no ad.
		if (BuildConfig.FLAVOR.equals("lite"))
		{
				// Show ads only FREE version
			setContentView(R.layout.activity_main);
			this.mAdView = (AdView) findViewById(R.id.ad_view);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}
		else
		{
			setContentView(R.layout.activity_main_pro);
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
		setSupportActionBar(toolbar);
		toolbar_tittle = (TextView)findViewById(R.id.main_toolbar_title);
		shadow_view =(View)findViewById(R.id.view);

		//			  ************APPRATE**************************
		AppRate.with(this)
				.setInstallDays(5)
				.setLaunchTimes(10)
				.setRemindInterval(2)
				.setDebug(BuildConfig.DEBUG) // for debug
				.setOnClickButtonListener(new OnClickButtonListener()
				{ // callback listener.
					@Override
					public void onClickButton(int which)
					{
						Log.d(Main_Activity.class.getName(), Integer.toString(which));
					}
				})
				.monitor();

		// Show a dialog if meets conditions else not show
		AppRate.showRateDialogIfMeetsConditions(this);
		//			  *****************************************

			/* Permission by runtime for USER from android 23 --------- */
		int version_sdk = Build.VERSION.SDK_INT;
		System.out.println("SDK_VERSION "+version_sdk);
		// The boolean result is ignored here because the grant is handled later in
		// onRequestPermissionsResult.
		if(version_sdk>=23)
		{
			insertDummyContactWrapper();
		}
		// Below API 21 the toolbar gets a fixed dark background; a failure is only logged.
		if (version_sdk<21)
		{
			try
			{
				toolbar.setBackgroundColor(0xff222222);
			}
			catch (Exception e)
			{
				System.out.println("Error_toolbar_color ");
			}
		}

		// Chooses the first screen. Example: start_from "2" opens the map chooser, writes flag "1"
		// and resets start_from to "0", so the next launch takes the default branch.
		switch (get_to_start())
		{
			case "1":
				fragment = new Fragment_Pro();
				save_to_start("0");
				break;
			case "2":
				fragment = new Fragment_Choose_Map();
				save_flag("1");
				save_to_start("0");
				break;
			default:
				// Counts default launches up to 3: the first launch moves 0 to 1, the second 1 to
				// 2. apply() updates the in-memory preferences at once, so the check further down
				// already sees the new value.
				if (get_adv()<3) // show adv for new release (0,1,2)
				{
					save_adv(get_adv()+1);
				}
				fragment = new Fragment_All_Buildings();
				break;
		}

		// Fragments are committed only on a fresh start; after recreation the FragmentManager
		// restores its existing fragments itself.
		if (savedInstanceState == null) // it is new activity?
		{
			try
			{
				// show start fragment
				fragment.setArguments(args);
				FragmentManager frgManager = getSupportFragmentManager();
				// The start fragment is pushed on the back stack, so a count of one means only the
				// start screen is showing; the back key, home button and listener all rely on that
				// count.
				frgManager.beginTransaction().setCustomAnimations
						(
								R.anim.slide_in_left, R.anim.slide_in_right,
								R.anim.slide_in_left, R.anim.slide_in_right
						)
						.replace(R.id.content_frame, fragment)
						.addToBackStack(null)
						.commit();
				// On the second default launch the counter reads 2, so the new-release screen is
				// stacked over the start fragment and the counter jumps to 3, which blocks any
				// repeat.
				if (get_adv() == 2) // show ADV once
				{
					fragment = new Fragment_New_App(); // show info about new release
					save_adv(3);
					fragment.setArguments(args);
					frgManager.beginTransaction().setCustomAnimations
							(
									R.anim.slide_in_left, R.anim.slide_in_right,
									R.anim.slide_in_left, R.anim.slide_in_right
							)
							.replace(R.id.content_frame, fragment)
							.addToBackStack(null)
							.commit();
				}
			}
			catch (Exception e)
			{
				// Any failure while committing the start screens closes the activity.
				Main_Activity.this.finish();
			}
		}
		else
		{
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		}

		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener()
		{
			@Override
			public void onBackStackChanged()
			{
				// More than one entry means a screen sits above the start screen, so the up arrow
				// appears and the shadow view gets an 8-pixel height. Back at one entry the arrow
				// is turned off.
				if (getSupportFragmentManager().getBackStackEntryCount() > 1)
				{
					if (getSupportActionBar() != null)
					{
						getSupportActionBar().setHomeButtonEnabled(true);
						getSupportActionBar().setDisplayHomeAsUpEnabled(true);
						getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_left);

						shadow_view.getLayoutParams().height = 8;
						shadow_view.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (getSupportActionBar() != null)
					{
						getSupportActionBar().setHomeButtonEnabled(false);
						getSupportActionBar().setDisplayHomeAsUpEnabled(false);
					}
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		// Keeps a reference to the inflated menu in the public field mi.
		mi = menu;
		return true;
	}

	// Back Key Press
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// While more than one entry is stacked, back pops one screen; on the start screen it asks
		// before finishing. Both paths return true and consume the key, while other keys get the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			FragmentManager frgManager = getSupportFragmentManager();
			if (frgManager.getBackStackEntryCount() > 1)
			{
				frgManager.popBackStack();
			}
			else
			{
					// show exit dialog window
				builderInner = new AlertDialog.Builder(this);
				builderInner.setMessage(getString(R.string.main_exit_message));
				builderInner.setTitle(getString(R.string.main_exit));
				builderInner.setPositiveButton(getString(R.string.main_exit_y), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						finish();
					}
				});

				builderInner.setNegativeButton(getString(R.string.main_exit_n), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				builderInner.show();
			}
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	// set ACTION BAR menu listener
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Two switches run on the same id: the first handles only the home arrow, the second the
		// menu entries, and super is called at the end either way.
		switch (item.getItemId())
		{
			case android.R.id.home:
				FragmentManager frgManager = getSupportFragmentManager();
				if (frgManager.getBackStackEntryCount() > 1)
				{
					frgManager.popBackStack();
				}
				else
				{
					// With nothing to pop, the all-buildings screen replaces the content without a
					// back-stack entry, so the count stays the same.
					fragment = new Fragment_All_Buildings();
					fragment.setArguments(args);
					frgManager.beginTransaction().setCustomAnimations
							(
									R.anim.slide_in_left, R.anim.slide_in_right,
									R.anim.slide_in_left, R.anim.slide_in_right
							)
							.replace(R.id.content_frame, fragment)
							.commit();
				}
				break;
			default:
				break;
		}
		// Assigns the field frgManager, because the local declared in the home case is out of
		// scope here.
		frgManager = getSupportFragmentManager();
		switch (item.getItemId())
		{
			case R.id.menu_help:
				// Each screen is committed with a tag. If the fragment with that tag is already
				// visible the selection is ignored, so repeated taps don't stack copies.
				if (frgManager.findFragmentByTag("frag_help") != null && frgManager.findFragmentByTag("frag_help").isVisible())
				{
					break;
				}
				fragment = new Fragment_Help();
				fragment.setArguments(args);
				frgManager.beginTransaction().setCustomAnimations
						(
								R.anim.slide_in_left, R.anim.slide_in_right,
								R.anim.slide_in_left, R.anim.slide_in_right
						)
						.replace(R.id.content_frame, fragment, "frag_help")
						.addToBackStack(null)
						.commit();
				break;
			case R.id.menu_about:
				if (frgManager.findFragmentByTag("frag_ab") != null && frgManager.findFragmentByTag("frag_ab").isVisible())
				{
					break;
				}
				fragment = new Fragment_About();
				fragment.setArguments(args);
				frgManager.beginTransaction().setCustomAnimations
						(
								R.anim.slide_in_left, R.anim.slide_in_right,
								R.anim.slide_in_left, R.anim.slide_in_right
						)
						.replace(R.id.content_frame, fragment, "frag_ab")
						.addToBackStack(null)
						.commit();
				break;
			case R.id.menu_pro:
				// Lite builds open the screen tagged "frag_pro"; other builds open a different
				// screen tagged "frag_pro_pro".
				if (BuildConfig.FLAVOR.equals("lite")) // FREE version
				{
					if (frgManager.findFragmentByTag("frag_pro") != null && frgManager.findFragmentByTag("frag_pro").isVisible())
					{
						break;
					}
					fragment = new Fragment_Pro();
					fragment.setArguments(args);
					frgManager.beginTransaction().setCustomAnimations
							(
									R.anim.slide_in_left, R.anim.slide_in_right,
									R.anim.slide_in_left, R.anim.slide_in_right
							)
							.replace(R.id.content_frame, fragment, "frag_pro")
							.addToBackStack(null)
							.commit();
				}
				else // PRO version
				{
					if (frgManager.findFragmentByTag("frag_pro_pro") != null && frgManager.findFragmentByTag("frag_pro_pro").isVisible())
					{
						break;
					}
					fragment = new Fragment_Pro_Pro();
					fragment.setArguments(args);
					frgManager.beginTransaction().setCustomAnimations
							(
									R.anim.slide_in_left, R.anim.slide_in_right,
									R.anim.slide_in_left, R.anim.slide_in_right
							)
							.replace(R.id.content_frame, fragment,"frag_pro_pro")
							.addToBackStack(null)
							.commit();
				}
				break;
			case R.id.menu_recovery:
				if (frgManager.findFragmentByTag("frag_rec") != null && frgManager.findFragmentByTag("frag_rec").isVisible())
				{
					break;
				}
				fragment = new Fragment_Recovery();
				fragment.setArguments(args);
				frgManager.beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right, R.anim.slide_in_left, R.anim.slide_in_right)
						.replace(R.id.content_frame, fragment,"frag_rec")
						.addToBackStack(null)
						.commit();
				break;
			case R.id.menu_share:
				// Sends the share text as plain text through an ACTION_SEND intent.
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_txt));
				sendIntent.setType("text/plain");
				startActivity(sendIntent);
				break;
			case R.id.menu_cloud:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(R.drawable.ic_cloud);
				builder.setMessage(getString(R.string.cloud_text));
				builder.setTitle(getString(R.string.cloud_tittle));
				builder.setCancelable(true);
				builder.setPositiveButton(getString(R.string.cloud_download), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						// The download starts only with a network. Otherwise an error dialog
						// appears, with download_err as its message and download_err_2 as its
						// title.
						if (isOnline())
						{
							new loader_task(Main_Activity.this).execute();
						}
						else
						{
							send_error(getString(R.string.download_err), getString(R.string.download_err_2));
						}
					}
				});
				builder.setNegativeButton(getString(R.string.main_exit_n), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
				break;
			case R.id.menu_new_app:
				if (frgManager.findFragmentByTag("frag_new") != null && frgManager.findFragmentByTag("frag_new").isVisible())
				{
					break;
				}
				fragment = new Fragment_New_App();
				fragment.setArguments(args);
				frgManager.beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right, R.anim.slide_in_left, R.anim.slide_in_right)
						.replace(R.id.content_frame, fragment,"frag_new")
						.addToBackStack(null)
						.commit();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	// Cloud Progress background task
	private class loader_task extends AsyncTask<Void, Integer, String>
	{
		/**
		 * Running count of finished image fetches; it decides when the dialog appears and when it
		 * closes.
		 */
		Integer my_value = 0; // value for progress bar
		private PowerManager.WakeLock mWakeLock;
		ProgressDialog pd;
		/**
		 * Result of the task: empty on success, "process_fail" when parsing throws, and
		 * "load_fail" once both sources have failed for an image.
		 */
		String error = "";
		private Context mContext;

		loader_task(Context context)
		{
			this.mContext = context;
		}

		/**
		 * Walks the keys "pack_0" to "pack_10" of the asset JSON and starts one fetch per array
		 * element. Picasso runs the fetches asynchronously and reports back through callbacks that
		 * publish progress. Any exception while parsing stops the walk with "process_fail".
		 */
		@Override
		protected String doInBackground(Void... params) // Background task
		{
			try
			{
					// JSON parsing
				JSONObject object = new JSONObject(loadJSONFromAssets());

					// A lot of images from 11 packs
				for (int i = 0; i < 11; i++)
				{
					JSONArray jsonArray = object.getJSONArray("pack_" + i);
					for (int k = 0; k < jsonArray.length(); k++)
					{
						// Pads the pack index to two digits and the element index to three. For
						// example, pack 3, element 42 gives img_03_042.jpg, and pack 10, element
						// 123 gives img_10_123.jpg.
						String pack;
						if (i<10)
						{
							pack = "0"+Integer.toString(i);
						}
						else
						{
							pack = Integer.toString(i);
						}

						String image;
						if (Integer.toString(k).length() == 1)
						{
							image = "00" + k;
						}
						else if (Integer.toString(k).length() == 2)
						{
							image = "0" + k;
						}
						else
						{
							image = k + "";
						}

						// Second address, used only when the fetch from the first source fails.
						final String img_url_google = "https://storage.googleapis.com/builder_files/IMAGES/img_"+pack+"_"+image+".jpg";

						// fetch() downloads the image without displaying it. The NO_CACHE policies
						// skip the memory and disk cache lookups, so each image is requested from
						// the network.
						Picasso.with(mContext)
								.load("http://images.example/BUILDER/TEST/img_"+pack+"_"+image+".jpg")
								.memoryPolicy(MemoryPolicy.NO_CACHE)
								.networkPolicy(NetworkPolicy.NO_CACHE).fetch(new Callback()
						{
							@Override
							public void onSuccess()
							{
								System.out.println("SUCCESS_");
								// Each successful fetch, from either source, adds 1 to the
								// progress counter.
								publishProgress(1);
							}

							@Override
							public void onError()
							{
								// fall back to the second image source
								Picasso.with(mContext).load(img_url_google).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).fetch(new Callback()
								{
									@Override
									public void onSuccess()
									{
										System.out.println("SUCCESS_2");
										publishProgress(1);
									}
									@Override
									public void onError()
									{
										System.out.println("ERROR_");
										// Both sources failed for this image, so it adds no
										// progress.
										error = "load_fail";
									}
								});
							}
						});
					}
				}
			}
			catch (Exception e)
			{
				System.out.println("ERROR");
				error = "process_fail";
			}
			return error;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// Releases the wake lock taken in onPreExecute; a non-empty result is only logged.
			mWakeLock.release();
			if (!result.equals(""))
			{
				System.out.println("PROGRESS ERROR");
			}
		}
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running during the download until onPostExecute
			// releases it.
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			mWakeLock.acquire();
			pd = new ProgressDialog(mContext);

			pd.setIndeterminate(false);
			pd.setCancelable(false);
			// The cancel button closes the dialog and calls cancel(false), which flags the task
			// without interrupting work already running.
			pd.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.main_exit_n), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					loader_task.this.cancel(false);
				}
			});
			pd.setCanceledOnTouchOutside(false);
			pd.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progress_drawable_style));
			pd.setTitle(mContext.getString(R.string.cloud_downloading));
			pd.setMessage(mContext.getString(R.string.plz_wait));
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// The dialog is built here with 708 as its maximum but is shown only on the first
			// progress update.
			pd.setMax(708);
			System.out.println("PRE");
		}
		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
			// Shows the dialog before the first increment. When the counter already stands at 707,
			// this update dismisses the dialog and brings the count to 708, the maximum.
			if (my_value ==0)
			{
				pd.show();
			}
			if (my_value == 707)
			{
				pd.dismiss();
			}
			my_value = my_value + values[0];
			pd.setProgress(my_value);
			System.out.println("PROGRESS: "+my_value+"/708");
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String permissions[],
										   @NonNull int[] grantResults)
	{
		try
		{
			// Handles only request code 123 with exactly one result. A grant stores "GRANTED"; a
			// denial only shows a toast and stores nothing.
			if (requestCode == REQUEST_CODE_ASK_PERMISSIONS && grantResults.length == 1)
			{
				boolean StoragePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
				if (StoragePermission)
				{
					save_permissions("GRANTED");
					Log.i(TAG, "Permissions granted!");
				}
				else
				{
					try {
						Toast.makeText(this, "WRITE_Denied", Toast.LENGTH_SHORT).show();
					}
					catch (Exception e)
					{
						Log.i(TAG, "Error while making toast");
					}
				}
			}
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.i(TAG, "Error while request permissions");
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	public void return_focus() // CATCH FOCUS
	{
		// Makes the root content view focusable in touch mode and moves focus to it, taking focus
		// from whichever view held it.
		getWindow().getDecorView().findViewById(android.R.id.content).setFocusableInTouchMode(true);
		getWindow().getDecorView().findViewById(android.R.id.content).requestFocus();
	}

	// SP save methods
	public void save_adv(int adv_count)
	{
		// Each save helper writes one key into a preferences file of the same name with apply(),
		// which updates memory at once and writes to disk asynchronously.
		SharedPreferences.Editor sp = getSharedPreferences("new_app_adv_0", MODE_PRIVATE).edit();
		sp.putInt("new_app_adv_0", adv_count);
		sp.apply();
	}

	public void save_flag(String flag)
	{
		SharedPreferences.Editor sp = getSharedPreferences("flag", MODE_PRIVATE).edit();
		sp.putString("flag", flag);
		sp.apply();
	}

	/**
	 * Stores the permission state; only "GRANTED" is ever passed in within this class.
	 */
	public void save_permissions(String permissions)
	{
		SharedPreferences.Editor sp = getSharedPreferences("permission", MODE_PRIVATE).edit();
		sp.putString("permission", permissions);
		sp.apply();
	}

	public void save_to_start(String start)
	{
		SharedPreferences.Editor sp = getSharedPreferences("start_from", MODE_PRIVATE).edit();
		sp.putString("start_from", start);
		sp.apply();
	}

	/**
	 * The first argument becomes the message and the second the title; a single OK button
	 * dismisses the dialog.
	 */
	void send_error(String message,String tittle) // show error Dialog
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle(tittle);
		builder.setCancelable(true);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	// set Title
	@Override
	public void setTitle(CharSequence title)
	{
		// Keeps the title and, when an action bar exists, shows it there and sets the bar's
		// elevation to 16.
		mTitle = title;
		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setTitle(mTitle);
			getSupportActionBar().setElevation(16.0f);
		}
	}
}
