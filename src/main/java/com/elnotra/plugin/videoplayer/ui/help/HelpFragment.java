/*
 * Renders the help overlay. defaultHintTree loads the localized strings into VPPStrings and builds
 * two arrow hints whose positions differ for phones and tablets. newInstance parcels the hints
 * into the fragment arguments, onCreate reads them back, and onViewCreated hands them to
 * HelpScreenLayout. Any touch on the root view dismisses the overlay: the layout frees its
 * bitmaps, the back stack is popped or the host activity finished, and a HelpScreenListener host
 * is notified. markAsDisplayed and wasDisplayed share one boolean in private shared preferences.
 */
package com.elnotra.plugin.videoplayer.ui.help;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.elnotra.plugin.videoplayer.R;
import com.elnotra.plugin.videoplayer.utils.VPPStrings;

import java.util.ArrayList;
import java.util.List;

public class HelpFragment extends Fragment {

  private static final String KEY_HINT_LIST = "hint_tree";
  public static final String KEY_IS_HELP_SCREEN_SHOWN = "help_screen_shown";
  public static final String SHARED_PREFS_NAME = "ngaTouchScreen";

  private HelpScreenLayout helpLayout;

  private List<Hint> hintList;

  /**
   * The strings must be set before any hint is built, because getString reads them. Ratios are
   * fractions of screen width and height; for example, the phone timeline hint at (0.07, 0.6) on a
   * 1080x1920 screen gets margins of 75 and 1152 pixels.
   */
  public static List<Hint> defaultHintTree(Context context, String strings) {
    List<Hint> tree = new ArrayList<>();
    VPPStrings.getInstance().setStrings(strings);

    boolean isTablet = isTablet(context);

    float x = 0.07f;
    float y = 0.6f;
    if(isTablet) {
      x = 0.3f;
      y = 0.82f;
    }

    tree.add(
        new Hint.Builder(VPPStrings.getInstance().getString("STR.VIDEO_TIMELINE.HELP_MESSAGE_TIMELINE"))
            .startPoint(new RatioPoint(x, y))
            .arrowResId(R.raw.help_arrow)
            .build());

    //PHONE:   RatioPoint (0.45, 0.16)
    //TABLET:  RatioPoint (0.5, 0.35)

    x = 0.45f;
    y = 0.16f;
    if(isTablet) {
      x = 0.5f;
      y = 0.35f;
    }
    tree.add(
        new Hint.Builder(VPPStrings.getInstance().getString("STR.VIDEO_TIMELINE.HELP_MESSAGE_MEDIA"))
            .startPoint(new RatioPoint(x, y))
            .arrowResId(R.raw.help_arrow)
            .build());

    return tree;
  }

  private void dismissScreen(Context context) {
    helpLayout.onHelpScreenDismiss();
    if (context instanceof FragmentActivity) {
      FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
      // Pops the back stack if the fragment was pushed onto it; otherwise, as in HelpActivity, it
      // finishes the host.
      if (fragmentManager.getBackStackEntryCount() > 0) {
        fragmentManager.popBackStack();
      } else {
        ((FragmentActivity) context).finish();
      }

      // The listener is notified after the pop or finish, and only for a FragmentActivity host.
      if (context instanceof HelpScreenListener) {
        ((HelpScreenListener) context).onHelpScreenDismiss();
      }
    }
  }

  private static boolean isTablet(Context context) {
    // Any configuration in which the screen_small resource is false counts as a tablet.
    return !context.getResources().getBoolean(R.bool.screen_small);
  }

  public static void markAsDisplayed(Context context) {
    SharedPreferences.Editor editor = context
        .getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
        .edit();
    editor.putBoolean(KEY_IS_HELP_SCREEN_SHOWN, true);
    // commit writes to storage before returning, unlike apply.
    editor.commit();
  }

  public static HelpFragment newInstance(List<Hint> dismissZoneTree) {
    HelpFragment fragment = new HelpFragment();
    Bundle args = new Bundle();
    // The cast needs an ArrayList, which defaultHintTree returns; any other List type throws
    // ClassCastException.
    args.putParcelableArrayList(KEY_HINT_LIST, (ArrayList<? extends Parcelable>) dismissZoneTree);
    fragment.setArguments(args);
    return fragment;
  }

  public static boolean wasDisplayed(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    return prefs.getBoolean(KEY_IS_HELP_SCREEN_SHOWN, false);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // Only the first (timeline) hint moves, and only on tablets, with y taken from the new
    // orientation; for example, portrait on a 2048-pixel-tall screen gives a top margin of 1802.
    if(isTablet(getActivity()) && !hintList.isEmpty()) {

      //PORTRAIT:  RatioPoint (0.3, 0.88)
      //LANDSCAPE: RatioPoint (0.3, 0.82)
      float y = 0.88f;
      if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        y = 0.82f;
      }
      hintList.get(0).setStartPoint(new RatioPoint(0.3f, y));
    }
    // The hints are re-laid out on every device, so the margins are recomputed from the new screen
    // size.
    helpLayout.setHintList(hintList);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    if (args != null) {
      // The arguments survive recreation, so the hints are restored from here rather than rebuilt.
      hintList = args.getParcelableArrayList(KEY_HINT_LIST);
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_timeline_help, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    helpLayout = (HelpScreenLayout) view.findViewById(R.id.help_layout);

    if (hintList != null) {
      helpLayout.setHintList(hintList);
    }

    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        dismissScreen(v.getContext());
        // Returning true consumes the event, so dismissal starts on the first touch event rather
        // than on a completed tap.
        return true;
      }
    });
  }
}
