/*
 * Shows a one-time help screen. startOnlyFirstTime launches this activity only while the
 * preference flag read by HelpFragment.wasDisplayed is still false, and passes the JSON strings
 * payload as the "jsonStrings" extra. onCreate hosts a HelpFragment built from that payload and
 * sets the flag, so later calls return false. Finishing reports RESULT_OK and disposes VPPStrings.
 */
package com.elnotra.plugin.videoplayer.ui.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnotra.plugin.videoplayer.R;
import com.elnotra.plugin.videoplayer.ui.activity.KeepAliveActivity;
import com.elnotra.plugin.videoplayer.utils.VPPStrings;

public class HelpActivity extends KeepAliveActivity {
  private static final String TAG_CONTAINER = "fragment_container";

  /**
   * Returns true only when an intent was actually started; a null context or an already-set flag
   * gives false. resultCode is passed on as the request code.
   */
  public static boolean startOnlyFirstTime(Context context, String strings, int resultCode) {
    if (context == null) {
      return false;
    }

    boolean isOpened = false;
    if (!HelpFragment.wasDisplayed(context)) {
      Intent i = new Intent(context, HelpActivity.class);
      i.putExtra("jsonStrings", strings);
      if (context instanceof Activity) {
        ((Activity) context).startActivityForResult(i, resultCode);
      } else {
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, and no
        // result comes back on this path.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
      }
      isOpened = true;
    }

    return isOpened;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_timeline_help);

    Bundle b = getIntent().getExtras();
    String strings = null;
    if(b != null) {
      strings = b.getString("jsonStrings");
    }

    // Runs only on first creation; after recreation the fragment manager restores the fragment
    // under TAG_CONTAINER, so adding it again would stack a duplicate.
    if (savedInstanceState == null) {
      HelpFragment helpFragment = HelpFragment.newInstance(HelpFragment.defaultHintTree(getApplicationContext(), strings));
      getSupportFragmentManager().beginTransaction()
          .replace(R.id.container, helpFragment, TAG_CONTAINER)
          .commit();

      // The flag is set when the screen is shown, not when it is dismissed.
      HelpFragment.markAsDisplayed(getApplicationContext());
    }
  }

  @Override
  public void finish() {
    // The result must be set before super.finish() for it to reach the startActivityForResult
    // caller.
    setResult(RESULT_OK);
    super.finish();
  }

  @Override
  public void onPause() {
    super.onPause();
    // when the help screen is closing, dispose VPPStrings
    if(isFinishing()) {
      VPPStrings.dispose();
      setResult(RESULT_OK);
    }
  }
}
