/*
 * Builds a themed dialog from the custom_dialog layout. Builder setters only record texts,
 * listeners, an image resource and an optional content view. create() inflates the layout, fills
 * or hides each part depending on which values were set, and then sizes the window. Setters chain
 * in any order, and a later call to the same slot overwrites an earlier one. Button and checkbox
 * taps are forwarded to the recorded DialogInterface listeners, with the created dialog as the
 * first argument.
 */
package com.galvevio.mobile.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvevio.mobile.R;

public class CustomDialog extends Dialog {
	
    /**
     * Caller-owned slots that create() never sets, so both stay null until a caller assigns them.
     */
    private View mView;
    private Object mObject;

    public View getView() {
        return mView;
    }

    public void setView(View view) {
        this.mView = view;
    }

    public Object getTag() {
        return mObject;
    }

    public void setTag(Object mObject) {
        this.mObject = mObject;
    }

    /**
     * create() uses this constructor with R.style.dialog.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Every setter returns this for chaining. Setters that take an int resolve the resource
     * through mContext right away, so the context must be usable when they are called.
     */
    public static class Builder {
        private Context mContext;
        private String mTitle;
        private String mMessage;
        private String mPositiveButtonText;
        private String mNegativeButtonText;
        private String mCloseButtonText;
        
        private String mPromptText;
        private View mContentView;
        /**
         * The click handlers built in create() read these fields when a tap happens, not when
         * create() runs. A listener swapped on the builder afterwards is therefore the one called,
         * but only if a listener was set at create() time so that a handler was attached.
         */
        DialogInterface.OnClickListener positiveButtonClickListener;
        DialogInterface.OnClickListener negativeButtonClickListener;
        DialogInterface.OnClickListener promptButtonClickListener;
        /**
         * Assigned only inside create() when a title is set.
         */
        private EditText edit;
        /**
         * Zero means no image, and create() hides the image view.
         */
        private int mImageId = 0;

        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder setPrompt(String prompt,OnClickListener listener) {
            this.mPromptText = prompt;
            this.promptButtonClickListener = listener;
        	return this;
        }
        public Builder setPrompt(int promptId,OnClickListener listener) {
            this.mPromptText = (String) mContext.getText(promptId);
            this.promptButtonClickListener = listener;
        	return this;
        }
        public Builder setImage(int resId){
        	mImageId = resId;
        	return this;
        }
        public Builder setMessage(String message) {
            this.mMessage = message;
            return this;
        }
        /**
         * Reads the current text of the edit field found during create(). It needs create() to
         * have run with a title set, because edit is only looked up in that branch.
         */
        public String getedit(){
        	
        	return edit.getText().toString();
        }
        public Builder setMessage(int message) {
            this.mMessage = (String) mContext.getText(message);
            return this;
        }
        /**
         * Writes into the same message slot as setMessage, so whichever of the two is called last
         * is the text shown.
         */
        public Builder setEdit(int message) {
            this.mMessage = (String) mContext.getText(message);
            return this;
        }
        public Builder setTitle(int title) {
            this.mTitle = (String) mContext.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.mTitle = title;
            return this;
        }

        public Builder setContentView(View v) {
            this.mContentView = v;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText, OnClickListener listener) {
            this.mPositiveButtonText = (String) mContext.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, OnClickListener listener) {
            this.mPositiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, OnClickListener listener) {
            this.mNegativeButtonText = (String) mContext.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, OnClickListener listener) {
            this.mNegativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }
        /**
         * Both close-button setters fill the negative-button text and listener. They and
         * setNegativeButton replace one another, and the close text appears on the negativeButton
         * view.
         */
        public Builder setCloseButton(int closeButtonText, OnClickListener listener) {
            this.mNegativeButtonText = (String) mContext.getText(closeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setCloseButton(String closeButtonText, OnClickListener listener) {
            this.mCloseButtonText = closeButtonText;
            this.mNegativeButtonText = closeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Create the custom dialog
            final CustomDialog dialog = new CustomDialog(mContext, R.style.dialog);
            // Inflated with no parent and added with full width and wrapped height. setContentView
            // at the end then sets this same layout again as the dialog content.
            View layout = inflater.inflate(R.layout.custom_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if(mImageId != 0){
            	((ImageView)layout.findViewById(R.id.image)).setImageDrawable(mContext.getResources().getDrawable(mImageId));
            }else{
            	((ImageView)layout.findViewById(R.id.image)).setVisibility(View.GONE);
            }
            if (mTitle != null) {
                TextView title = ((TextView) layout.findViewById(R.id.title));
                edit = ((EditText) layout.findViewById(R.id.edit));
                title.setText(mTitle);
                // underline sized to the measured width of the title text
                Paint p = new Paint();
                p.setTextSize(title.getTextSize());
                float n = p.measureText(title.getText().toString());
                ImageView v = (ImageView) layout.findViewById(R.id.custom_line_view);
                
                // The underline is as wide as the title text measured at the title's text size, 2
                // px tall and 20 px in from the left. For example, a title measuring 180.6 px
                // gives a 180 px line, because the int cast truncates.
                RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams((int)n, 2);
                mParams.leftMargin=20;
                v.setLayoutParams(mParams);
            }
            // A message takes precedence. The content view is used only when no message is set,
            // and it replaces everything already inside the content container.
            if (mMessage != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(mMessage);
            } else if (mContentView != null) {
                ((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(
                        mContentView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // With no negative text the button is removed from the layout with GONE, so it takes
            // no space.
            if (mNegativeButtonText != null) {
                ((Button) layout.findViewById(R.id.negativeButton))
                        .setText(mNegativeButtonText);
                // Without a listener the button still shows its text, but no click handler is
                // attached here. Taps never dismiss the dialog on their own; the listener gets the
                // dialog so it can do that.
                if (negativeButtonClickListener != null) {
                    ((Button) layout.findViewById(R.id.negativeButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeButtonClickListener.onClick(
                                            dialog, DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }

            if (mPositiveButtonText != null) {
                ((Button) layout.findViewById(R.id.positiveButton))
                        .setText(mPositiveButtonText);
                if (positiveButtonClickListener != null) {
                    ((Button) layout.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    positiveButtonClickListener.onClick(
                                            dialog, DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }
            // The divider between the buttons is made visible only when both buttons are shown.
            // Otherwise it keeps whatever visibility the layout gives it.
            if(mNegativeButtonText!=null&&mPositiveButtonText!=null)
            	layout.findViewById(R.id.center_line).setVisibility(View.VISIBLE);
            if(mPromptText != null){
            	((TextView) layout.findViewById(R.id.promptText))
                .setText(mPromptText);
            	CheckBox c = ((CheckBox) layout.findViewById(R.id.checkBox));
            	// Checking the box reports BUTTON_POSITIVE and unchecking it reports
            	// BUTTON_NEGATIVE, each with the dialog. When no prompt listener is set, the
            	// change is ignored.
            	c.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            		
            		@Override
            		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            			if(promptButtonClickListener != null){
            				if(isChecked){
            					promptButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            				}else{
            					promptButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            				}
            			}
            		}
            	});
            	
            	
            }else{
            	((LinearLayout)layout.findViewById(R.id.prompt)).setVisibility(View.GONE);
            }
            dialog.setContentView(layout);
            setProperty(dialog);
            return dialog;
        }

        /**
         * Dims what lies behind to half strength, keeps the dialog fully opaque and makes it 90%
         * of the default display width; for example, a 1080 px display gives 972 px. mContext must
         * be an Activity for the cast to work. Touching outside the dialog cancels it.
         */
        private void setProperty(Dialog dialog) {
            WindowManager.LayoutParams layoutparams = dialog.getWindow().getAttributes();
            layoutparams.dimAmount = 0.5f;
            layoutparams.alpha = 1f;
            WindowManager m = ((Activity) mContext).getWindowManager();
            Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
            int wm = (int) (d.getWidth());
            layoutparams.width = (int) (wm * 0.9);
            dialog.getWindow().setAttributes(layoutparams);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setCanceledOnTouchOutside(true);
        }

    }
}
