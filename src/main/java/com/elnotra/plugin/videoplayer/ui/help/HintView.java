/*
 * Compound view for one hint. init inflates view_help_hint into this layout and keeps the message
 * TextView and arrow ImageView. setHint applies the hint's color, its HTML-rendered message and
 * its text size. The caller supplies the arrow bitmap separately through setImageBitmap.
 */
package com.elnotra.plugin.videoplayer.ui.help;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnotra.plugin.videoplayer.R;
import com.elnotra.plugin.videoplayer.utils.IcTextUtils;

public class HintView extends RelativeLayout {

  private Hint hint;
  private ImageView imageArrow;

  private TextView textViewMessage;


  public HintView(Context context) {
    super(context);
    init();
  }

  public HintView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public HintView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public HintView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init();
  }

  private void init() {
    View rootView = ((LayoutInflater) getContext().getSystemService(
        Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_help_hint, this);

    textViewMessage = (TextView) rootView.findViewById(R.id.message);
    imageArrow = (ImageView) rootView.findViewById(R.id.arrow);
  }

  public void setHint(Hint hint) {
    // A null hint leaves the previous content unchanged.
    if (hint == null) {
      return;
    }
    this.hint = hint;

    textViewMessage.setTextColor(getResources().getColor(hint.getColorResId()));
    float displayDensity = getResources().getDisplayMetrics().density;
    // The message is parsed as HTML through IcTextUtils.fromHtml, so markup in the string becomes
    // styled text.
    setText(IcTextUtils.fromHtml(hint.getMessage()));
    // setTextSize takes scaled units, so the pixel dimension is divided by density; for example,
    // 32px at density 2.0 is set as 16.
    textViewMessage.setTextSize(getResources().getDimension(hint.getTextSizeDimen())/ displayDensity);
  }

  public void setImageBitmap(Bitmap bm) {
    imageArrow.setImageBitmap(bm);
  }

  public void setText(Spanned spanned) {
    textViewMessage.setText(spanned);
  }

  public void setText(String string) {
    textViewMessage.setText(string);
  }
}
