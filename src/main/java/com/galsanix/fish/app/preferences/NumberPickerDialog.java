/*
 * Builds a modal dialog from the wheel_popup layout. In it, up and down buttons step an integer
 * through the inclusive range minNum to maxNum with wraparound, and OK reports the shown value to
 * an OnNumberChangedListener. The constructor inflates the view and calls init, which wires the
 * buttons and creates the dialog, so show, setTitleText and setDisplayRandom work right after
 * construction. In random mode the minimum and zero are shown as labels and mapped back to numbers
 * on OK.
 */
package com.galsanix.fish.app.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.galsanix.fish.R;

/**
 * 魚追加の際に数値を入れるためのダイアログ
 * 
 */
public class NumberPickerDialog {

  /**
   * リスナー
   */
  private OnNumberChangedListener mListener;

  private int uprange = 20;
  private int downrange = 0;
  private AlertDialog mDialog;
  private View mNumberView;
  private Button upButton, downButton;
  private EditText editText;
  private Context mContext;
  private int mNum = 0;
  private boolean mDisplayRandom;

  public NumberPickerDialog(Context context, OnNumberChangedListener listener,
                            int minNum, int maxNum, int initialNum) {
    mContext = context;
    uprange = maxNum;
    downrange = minNum;
    mNum = initialNum;
    mListener = listener;
    LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mNumberView = factory.inflate(R.layout.wheel_popup, null);

    init();
  }

  /**
   * Only in random mode is the minimum shown as the random label and zero as X; the checks use num
   * but the text always comes from mNum, so callers pass mNum.
   */
  private void setPickerText(EditText tv, int num) {
    if(mDisplayRandom && num == downrange) {
      tv.setText(mContext.getString(R.string.random_count));
    } else if(mDisplayRandom && num == 0) {
      tv.setText("X");
    } else {
      tv.setText("" + mNum);
    }
  }

  private void init() {
    upButton = (Button)mNumberView.findViewById(R.id.upButton);
    downButton= (Button)mNumberView.findViewById(R.id.downButton);
    editText = (EditText)mNumberView.findViewById(R.id.numberEditText);
    setPickerText(editText, mNum);
    upButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Stepping only happens inside the range and wraps past the top, e.g. with range 0 to 20,
        // up at 20 gives 21 and then 0.
        if(mNum >= downrange && mNum <= uprange) {
          mNum++;
        }
        if(mNum > uprange) {
          mNum = downrange;
        }
        setPickerText(editText, mNum);
      }
    });

    downButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Mirror of the up button: going below the minimum wraps to the maximum, e.g. down at 0 in
        // range 0 to 20 gives 20.
        if(mNum >= downrange && mNum <= uprange ) {
          mNum--;
        }
        if(mNum < downrange) {
          mNum = uprange;
        }
        setPickerText(editText, mNum);
      }
    });

    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        if (mListener != null) {
          String result = editText.getText().toString();
          // Labels are turned back into numbers before parsing: the random label becomes -1 and X
          // becomes 0.
          if(mDisplayRandom) {
            if(result.equals(mContext.getString(R.string.random_count))) {
              result = "-1";
            } else if(result.equals("X")) {
              result = "0";
            }
          }

          // The listener fires only when the value is at least the minimum, so the -1 for random
          // reaches it only when minNum is -1 or lower.
          if(downrange <= Integer.parseInt(result)) {
            mListener.numberChanged(Integer.parseInt(result));
          }
        }
      }
    });
    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
      }
    });
    builder.setView(mNumberView);
    mDialog = builder.create();
    mDialog.setTitle(mContext.getResources().getString(R.string.bg_time_sec));
    mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
  }

  /**
   * ダイアログを表示します
   */
  public void show() {
    mDialog.show();
  }

  public void setTitleText(String title) {
    mDialog.setTitle(title);
  }

  public void setDisplayRandom(boolean bDisplay) {
    // Refreshes the text at once because init already displayed the value under the previous mode.
    mDisplayRandom = bDisplay;
    setPickerText(editText, mNum);
  }

  /**
   * このダイアログで指定した数値が確定された時に呼び出されるリスナー
   */
  public interface OnNumberChangedListener {
    /**
     * The callback handler when a number is set in NumberPickerDialog
     * */
    public void numberChanged(int number);
  }
}
