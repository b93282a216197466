/*
 * Wraps the color_picker layout in an alert dialog. Three seek bars hold the red, green and blue
 * channels, and the preview is repainted from them on every change. OK passes the combined opaque
 * colour to the listener, while Cancel only closes the dialog. All state lives in the views, so
 * getColor always reads the current slider positions.
 */
package com.galsanix.fish.app.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.galsanix.fish.R;

/**
 * 背景色を選ぶためのダイアログ: red, green and blue sliders with a preview of the colour.
 */
public class ColorPickerDialog implements SeekBar.OnSeekBarChangeListener {

  private OnColorChangedListener mListener;
  private AlertDialog mDialog;
  private View mPreview;
  private SeekBar mRed, mGreen, mBlue;

  public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
    mListener = listener;
    LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View colorView = factory.inflate(R.layout.color_picker, null);

    mPreview = colorView.findViewById(R.id.color_preview);
    mRed = (SeekBar) colorView.findViewById(R.id.color_red);
    mGreen = (SeekBar) colorView.findViewById(R.id.color_green);
    mBlue = (SeekBar) colorView.findViewById(R.id.color_blue);
    // The sliders start at initialColor's channels and its alpha is dropped; for 0x80FF8000 they
    // read 255, 128 and 0.
    mRed.setProgress(Color.red(initialColor));
    mGreen.setProgress(Color.green(initialColor));
    mBlue.setProgress(Color.blue(initialColor));
    // Listeners are attached only after the initial setProgress calls, so those calls raise no
    // callbacks and the preview is painted once, explicitly, below.
    mRed.setOnSeekBarChangeListener(this);
    mGreen.setOnSeekBarChangeListener(this);
    mBlue.setOnSeekBarChangeListener(this);
    mPreview.setBackgroundColor(getColor());

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        // A null listener is allowed; OK then only closes the dialog.
        if (mListener != null) {
          mListener.colorChanged(getColor());
        }
      }
    });
    builder.setNegativeButton(android.R.string.cancel, null);
    builder.setView(colorView);
    mDialog = builder.create();
  }

  /**
   * Color.rgb fixes alpha at 255, so the result is always opaque; progresses 255, 128 and 0 give
   * 0xFFFF8000.
   */
  private int getColor() {
    return Color.rgb(mRed.getProgress(), mGreen.getProgress(), mBlue.getProgress());
  }

  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    mPreview.setBackgroundColor(getColor());
  }

  public void onStartTrackingTouch(SeekBar seekBar) {}

  public void onStopTrackingTouch(SeekBar seekBar) {}

  /**
   * ダイアログを表示します
   */
  public void show() {
    mDialog.show();
  }

  /**
   * このダイアログで選んだ色が確定された時に呼び出されるリスナー
   */
  public interface OnColorChangedListener {
    public void colorChanged(int color);
  }
}
