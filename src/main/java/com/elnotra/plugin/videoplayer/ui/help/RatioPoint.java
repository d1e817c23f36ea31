package com.elnotra.plugin.videoplayer.ui.help;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A point given as fractions of the screen width and height, e.g. (0.5, 0.35) is the middle of the
 * width, a third of the way down.
 */
public class RatioPoint implements Parcelable {

  private final float x;
  private final float y;

  public RatioPoint(float x, float y) {
    this.x = x;
    this.y = y;
  }

  protected RatioPoint(Parcel in) {
    x = in.readFloat();
    y = in.readFloat();
  }

  public static final Creator<RatioPoint> CREATOR = new Creator<RatioPoint>() {
    @Override
    public RatioPoint createFromParcel(Parcel in) {
      return new RatioPoint(in);
    }

    @Override
    public RatioPoint[] newArray(int size) {
      return new RatioPoint[size];
    }
  };

  public float getX() {
    return x;
  }

  public float getY() {
    return y;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeFloat(x);
    dest.writeFloat(y);
  }
}
