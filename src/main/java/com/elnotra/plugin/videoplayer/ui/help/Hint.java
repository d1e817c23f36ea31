/*
 * Describes one help hint: message, text color resource, text size dimension, arrow raw resource
 * and ratio start point. Builder supplies white text and help_text_size as defaults, and only the
 * start point can change after build. The class is Parcelable so hint lists travel in fragment
 * arguments; the parcel constructor reads fields in exactly the order writeToParcel writes them.
 */
package com.elnotra.plugin.videoplayer.ui.help;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnotra.plugin.videoplayer.R;

public class Hint implements Parcelable {

  public static class Builder {

    /**
     * arrowResId stays 0 unless set, and Builder has no text size setter, so built hints always
     * use help_text_size.
     */
    private int arrowResId;
    private int colorResId = android.R.color.white;
    private String message;
    private int textSizeDimen = R.dimen.help_text_size;
    private RatioPoint startPoint;

    public Builder(String message) {
      this.message = message;
    }

    public Builder arrowResId(int arrowResId) {
      this.arrowResId = arrowResId;
      return this;
    }

    public Hint build() {
      return new Hint(this);
    }

    public Builder colorResId(int colorResId) {
      this.colorResId = colorResId;
      return this;
    }

    public Builder startPoint(RatioPoint startPoint) {
      this.startPoint = startPoint;
      return this;
    }
  }

  public static final Creator<Hint> CREATOR = new Creator<Hint>() {
    @Override
    public final Hint createFromParcel(Parcel in) {
      return new Hint(in);
    }

    @Override
    public final Hint[] newArray(int size) {
      return new Hint[size];
    }
  };

  private int arrowResId;
  private int colorResId;
  private String message;
  private int textSizeDimen;
  private RatioPoint startPoint;

  /**
   * The read order (point, arrow, color, message, size) must mirror writeToParcel; reordering
   * either side would misread every field after the change.
   */
  protected Hint(Parcel in) {
    startPoint = in.readParcelable(RatioPoint.class.getClassLoader());
    arrowResId = in.readInt();
    colorResId = in.readInt();
    message = in.readString();
    textSizeDimen = in.readInt();
  }

  private Hint(Builder builder) {
    message = builder.message;
    colorResId = builder.colorResId;
    textSizeDimen = builder.textSizeDimen;
    arrowResId = builder.arrowResId;
    startPoint = builder.startPoint;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public int getArrowResId() {
    return arrowResId;
  }

  public int getColorResId() {
    return colorResId;
  }

  public String getMessage() {
    return message;
  }

  public RatioPoint getStartPoint() {
    return startPoint;
  }

  public int getTextSizeDimen() {
    return textSizeDimen;
  }

  public void setStartPoint(RatioPoint startPoint) {
    this.startPoint = startPoint;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(startPoint, 0);
    dest.writeInt(arrowResId);
    dest.writeInt(colorResId);
    dest.writeString(message);
    dest.writeInt(textSizeDimen);
  }
}
