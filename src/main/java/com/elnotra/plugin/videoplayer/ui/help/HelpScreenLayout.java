/*
 * Places one HintView per Hint as positioned children. Each hint's ratio start point, multiplied
 * by the display size, gives its left and top margins. Arrow bitmaps come from the SvgIconProvider
 * created in init. setHintList reruns init so the size is re-read after rotation, and
 * onHelpScreenDismiss releases the provider's bitmaps.
 */
package com.elnotra.plugin.videoplayer.ui.help;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.elnotra.plugin.videoplayer.R;
import com.elnotra.plugin.videoplayer.utils.SvgIconProvider;

import java.util.List;

public class HelpScreenLayout extends RelativeLayout implements HelpScreenListener {
  private int screenHeight;
  private int screenWidth;

  private SvgIconProvider svgIconProvider;

  private List<Hint> hintList;

  public HelpScreenLayout(Context context) {
    super(context);
    init();
  }

  public HelpScreenLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public HelpScreenLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public HelpScreenLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init();
  }

  private void init() {
    WindowManager wm =
        (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    Point windowSize = new Point();
    // The display size is taken in pixels and cached, so the margins in setHintList scale against
    // it.
    display.getSize(windowSize);
    screenWidth = windowSize.x;
    screenHeight = windowSize.y;

    svgIconProvider = new SvgIconProvider();
  }

  @Override
  public void onHelpScreenDismiss() {
    svgIconProvider.cleanUpBitmaps();
  }

  public void setHintList(List<Hint> hintList) {
    // Clearing first keeps repeated calls, such as those after a configuration change, from
    // duplicating the hint views.
    removeAllViews();
    // screen size may have changed, e.g. after a rotation
    init();
    this.hintList = hintList;

    float density = getResources().getDisplayMetrics().density;

    HintView view;
    for (Hint hint : hintList) {
      view = new HintView(getContext());
      view.setHint(hint);
      // Dividing the pixel dimension by density turns it back into a dp value; for example, a 40dp
      // dimension at density 3.0 is 120px and is passed as 40.
      view.setImageBitmap(svgIconProvider.getIconBitmap(getContext(),
          hint.getArrowResId(),
          (int) (getResources().getDimension(R.dimen.help_arrow_width) / density),
          (int) (getResources().getDimension(R.dimen.help_arrow_height) / density)));
      addView(view);
      // Layout params exist only after addView, and the RelativeLayout params allow the margin
      // cast. For example, start (0.45, 0.16) on 1080x1920 gives margins of 486 and 307, truncated
      // by the int cast.
      MarginLayoutParams p = (MarginLayoutParams) view.getLayoutParams();
      p.setMargins((int) (screenWidth * hint.getStartPoint().getX()),
          (int) (screenHeight * hint.getStartPoint().getY()),
          0,
          0);
      // The margins changed after the view was added, so a new layout pass is requested.
      view.requestLayout();
    }
  }
}
