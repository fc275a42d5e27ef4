/*
 * Simulates a fingerprint scan. Holding a finger on a transparent button plays a scan-line
 * animation, while a background timer appends status lines to a text view; lifting the finger
 * early aborts the scan. When the animation finishes, one of seven mood images is chosen at random
 * and shown with a green LED. The stage counter updateText, the text buffer toWrite and the
 * aborted flag are shared by onTouch, the timer and onAnimationEnd. Until the user agrees to rate
 * the app, every launch asks for a rating.
 */
package com.mivevia.fingerprint.scanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

public class ApplicationClass2 extends Activity  implements OnTouchListener, AnimationListener {
	
    Button scan22, bInvisible, bTrueOrFalse, bLed; 
    TranslateAnimation animation1;
    int oneTime = 0 ;
    AnimationSet as;
    int updateText = 0 ;
    StringBuilder toWrite;
    TextView firstLine;
    /**
     * Stays at its default 0 for any density not matched in the switch below.
     */
    private double multiplier ;
	boolean aborted = true ;
	Thread t;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must come before setContentView, which is called next, or the window feature request
        // throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_application22);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		switch (metrics.densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			multiplier = 0.75 ;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			multiplier = 1 ;			
			break;
		case DisplayMetrics.DENSITY_HIGH:
			multiplier = 1.5 ;
			break;
			
		case DisplayMetrics.DENSITY_XHIGH: 
			multiplier = 2 ;
			break;
			
		case DisplayMetrics.DENSITY_XXHIGH:  
			multiplier = 3 ; 
			break;
		}
		

		bInvisible = findViewById(R.id.bInvisible);
		bTrueOrFalse = findViewById(R.id.bAppearTrueOrFalse);
		bInvisible.setOnTouchListener(this);
		
		bInvisible.setBackgroundColor(Color.TRANSPARENT);
		bLed = findViewById(R.id.bLed);
		scan22 = findViewById(R.id.bScan22);

		firstLine = findViewById(R.id.tvFirstLine);
		as = new AnimationSet(false);
		toWrite = new StringBuilder(2000);

		
		
		// Advances the status text every 1.5 s while a scan is running
		t = new Thread() {
			@Override
			public void run() {
				try {
					// Exits only when sleep throws InterruptedException, which happens after
					// onDestroy interrupts the thread.
					while (true) {
						Thread.sleep(1500);
						// Views may only be changed on the UI thread, so each tick posts its
						// update there.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								// Stage 2 spends one tick with no new text, then jumps to 4;
								// stages 4 to 6 each add a line, and stage 7 stays idle until the
								// next touch resets it.
								if (updateText == 2) {
									updateText += 2;
								} else if (updateText == 4) {
									toWrite.append("\nInitializing fingerprint database...");
									firstLine.setText(toWrite.toString());
									updateText++;
								} else if (updateText == 5) {
									toWrite.append("\nComparing fingerprint with database...");
									firstLine.setText(toWrite.toString());
									updateText++;
								} else if (updateText == 6) {
									toWrite.append("\nCompiling results...");
									firstLine.setText(toWrite.toString());
									updateText++;
								}
							}
						});

					}
				} catch (InterruptedException e) {
				}
			}
		};
		// Runs for the activity's whole life, not just during a scan, and only the stage counter
		// decides whether a tick changes the text.
		t.start();
		
		if (!hasRated()) {
			showRateMePopup();
		}
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer so it no longer posts updates to a destroyed activity.
		t.interrupt();
	}
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        
        // Focus can change many times, so oneTime ensures the animation is built and added to the
        // set only once.
        if (oneTime == 0) {

            int[] loc = new int[2];
            bInvisible.getLocationOnScreen(loc);
            
            // Built here rather than in onCreate because the button's height is 0 until layout;
            // the line moves up by that height.
            animation1 = new TranslateAnimation(0, 0, 1, -bInvisible.getHeight());
            animation1.setDuration(2000);                // duration in ms
            animation1.setStartOffset(0);

            // Three repeats give four 2 s passes, 8 s in all; with REVERSE the last pass runs
            // backward, so the line ends where it began. The status stages need about four 1.5 s
            // ticks, so they finish before the end.
            animation1.setRepeatCount(3);
            animation1.setRepeatMode(Animation.REVERSE); //Reverses

            animation1.setAnimationListener(this);

            as.addAnimation(animation1);
            oneTime++;
        }
    }
    
	@Override
	public void onAnimationEnd(Animation animation) {
		toWrite.append("\nAnalysis complete");
		firstLine.setText(toWrite.toString());
		// Cleared so the ACTION_UP that follows a completed scan does not report an abort.
		aborted = false ;
		scan22.setVisibility(View.INVISIBLE);

		Random rand = new Random();
		// Gives 0 to 9999; the remainder mod 7 is 0 to 6, so exactly one branch runs. For example,
		// 9999 % 7 = 3 shows happy2.
		long randomNumber = rand.nextInt(10000);
		if ((randomNumber % 7) == 0) {
			aborted = false;
			bTrueOrFalse.setVisibility(View.VISIBLE);
			bTrueOrFalse.setBackgroundResource(R.drawable.angry2);
			bLed.setBackgroundResource(R.drawable.led_green);			
		} else if ((randomNumber % 7) == 1 ) {
			aborted = false;
			bTrueOrFalse.setVisibility(View.VISIBLE);
			bTrueOrFalse.setBackgroundResource(R.drawable.bored2);
			bLed.setBackgroundResource(R.drawable.led_green);		
		} else if ((randomNumber % 7) == 2 ) {
			aborted = false;
			bTrueOrFalse.setVisibility(View.VISIBLE);
			bTrueOrFalse.setBackgroundResource(R.drawable.excited2);
			bLed.setBackgroundResource(R.drawable.led_green);		
		} else if ((randomNumber % 7) == 3 ) {
			aborted = false;
			bTrueOrFalse.setVisibility(View.VISIBLE);
			bTrueOrFalse.setBackgroundResource(R.drawable.happy2);
			bLed.setBackgroundResource(R.drawable.led_green);	
		} else if ((randomNumber % 7) == 4 ) {
			aborted = false;
			bTrueOrFalse.setVisibility(View.VISIBLE);
			bTrueOrFalse.setBackgroundResource(R.drawable.horny2);
			bLed.setBackgroundResource(R.drawable.led_green);		
		} else if ((randomNumber % 7) == 5 ) {
			aborted = false;
			bTrueOrFalse.setVisibility(View.VISIBLE);
			bTrueOrFalse.setBackgroundResource(R.drawable.indifferent2);
			bLed.setBackgroundResource(R.drawable.led_green);	
		} else if ((randomNumber % 7) == 6 ) {
			aborted = false;
			bTrueOrFalse.setVisibility(View.VISIBLE);
			bTrueOrFalse.setBackgroundResource(R.drawable.sad2);
			bLed.setBackgroundResource(R.drawable.led_green);			
		}
		
		

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (v.getId()) {
		case R.id.bInvisible:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {			
				
				// Stage 7 means the last scan finished, so its text is cleared before a new one
				// starts.
				if (updateText == 7) {
					toWrite = new StringBuilder(2000);
					firstLine.setText("");
					updateText = 0;
				}
				if (updateText == 0) {
					toWrite.append("Scan in progress...");
					firstLine.setText(toWrite.toString());
					updateText = 2;
				}
				// Stays true until onAnimationEnd, so lifting the finger before then counts as an
				// abort.
				aborted = true;
				Log.e("intra", "");
				bTrueOrFalse.setVisibility(View.INVISIBLE);
				bLed.setBackgroundResource(R.drawable.led_off);
				scan22.setVisibility(View.VISIBLE);					
				scan22.startAnimation(as);
				
			}

			else if (event.getAction() == MotionEvent.ACTION_UP) {
				Log.e("IEse", "");
				scan22.clearAnimation();
				// Resets the stage to 0 and empties the buffer, so the next touch starts the
				// status text from scratch.
				if (aborted) {
					firstLine.setText("Aborted!");
					toWrite = new StringBuilder(2000);
					updateText = 0;
					bLed.setBackgroundResource(R.drawable.led_red);	
					scan22.setVisibility(View.INVISIBLE);
					toWrite = new StringBuilder(2000);
				}
			}

		}

		// Returning false leaves the event unconsumed, so the button's own touch handling still
		// runs.
		return false;
	}
	
	/**
	 * Lets the anonymous dialog listener reach the activity, since inside it "this" is the
	 * listener.
	 */
	public Activity getActivity() {
		return (this);
	}

	public boolean hasRated() {
		SharedPreferences settings = getApplicationContext()
				.getSharedPreferences("HasRated", MODE_PRIVATE);
		// Reads false until the user has pressed the positive button.
		return settings.getBoolean("rated", false);
	}

	public void showRateMePopup() {
		// Ask the user to rate the app; a positive answer is remembered.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE: {
					Intent browserIntent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id="
									+ getActivity().getPackageName()));
					startActivity(browserIntent);
					SharedPreferences settings = getApplicationContext()
							.getSharedPreferences("HasRated", MODE_PRIVATE);
					// The flag is stored only on the positive choice; "No" stores nothing, so the
					// dialog returns on the next launch.
					settings.edit().putBoolean("rated", true).commit();
					Toast.makeText(getActivity(),
							"Thank you so much :) Your support means everything",
							Toast.LENGTH_LONG).show();

					break;
				}
				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Please rate our Fingerprint Scanner 5 stars if you find it useful. Thanks :)")
				.setPositiveButton("Rate 5 stars", dialogClickListener)
				.setNegativeButton("No", dialogClickListener)
				.setCancelable(false).show();
	}
}
