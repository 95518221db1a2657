/*
 * Holds final references to the views of a speedometer screen. These are two AppCompatButtons, a
 * title text, header, footer and content containers, icon and arrow images, a price text, three
 * labels, and two TubeSpeedometer gauges from the speedviewlib library. A subclass maps the
 * inflated layout and passes the views to the protected constructor. Nothing here reads or updates
 * them, so callers set every gauge value and text.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.ViewDataBinding;

import com.github.anastr.speedviewlib.TubeSpeedometer;

public abstract class BaseSpeedometerBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton leftButton;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final AppCompatButton rightButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final ImageView arrowImage;

  @NonNull
  public final TextView labelOne;

  @NonNull
  public final TextView labelTwo;

  @NonNull
  public final TextView labelThree;

  @NonNull
  public final TubeSpeedometer leftSpeedometer;

  @NonNull
  public final RelativeLayout rightLayout;

  @NonNull
  public final TubeSpeedometer rightSpeedometer;

  /**
   * The fifteen view parameters are positional, and each is stored unchanged. A subclass must cast
   * its mapped views in exactly this order, so adding or moving a view means changing this
   * signature, this assignment list and any subclass together.
   */
  protected BaseSpeedometerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton leftButton, LinearLayout headerLayout, AppCompatButton rightButton,
      TextView titleText, RelativeLayout contentLayout, ImageView iconImage,
      LinearLayout footerLayout, TextView priceText, ImageView arrowImage, TextView labelOne,
      TextView labelTwo, TextView labelThree, TubeSpeedometer leftSpeedometer,
      RelativeLayout rightLayout, TubeSpeedometer rightSpeedometer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.leftButton = leftButton;
    this.headerLayout = headerLayout;
    this.rightButton = rightButton;
    this.titleText = titleText;
    this.contentLayout = contentLayout;
    this.iconImage = iconImage;
    this.footerLayout = footerLayout;
    this.priceText = priceText;
    this.arrowImage = arrowImage;
    this.labelOne = labelOne;
    this.labelTwo = labelTwo;
    this.labelThree = labelThree;
    this.leftSpeedometer = leftSpeedometer;
    this.rightLayout = rightLayout;
    this.rightSpeedometer = rightSpeedometer;
  }
}
