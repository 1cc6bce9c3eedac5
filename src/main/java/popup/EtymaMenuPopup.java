/*
 * A drop-down PopupWindow whose content is inflated from LayoutRes.pop_etymamenu. The constructor
 * wires two checkboxes to one OnCheckedChangeListener and eleven text views to one
 * OnClickListener, both supplied by the caller, and stores the anchor view. refresh() copies the
 * hide-prefix and hide-meaning flags from the application's dictionary index into the checkboxes,
 * then shows the popup below the stored anchor. show() shows it below any view the caller gives.
 * The views are public fields, so a caller's listener can compare the View it receives against
 * them to learn which one fired.
 */
package popup;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rentebex.dict.MyApplication;

import app.res.IdRes;
import app.res.LayoutRes;

public class EtymaMenuPopup extends PopupWindow {
                private Context context;
                    private Resources resources;
                        private LayoutInflater inflater;
                            /**
                             * Kept so that refresh() can reattach the same listener after it sets
                             * the checkbox states programmatically.
                             */
                            private CompoundButton.OnCheckedChangeListener checkedListener;
                                
                                /**
                                 * All eleven views share the click listener passed as listener2,
                                 * so the handler must tell them apart by the View argument, for
                                 * example by comparing it with these fields.
                                 */
                                public TextView freqView, medicalView, chemicalView, cet4View, cet6View, geView, toeflView, ieltsView, greView, gkView, sp4View;
                                    /**
                                     * Both checkboxes share one change listener, which refresh()
                                     * detaches while it syncs their states.
                                     */
                                    public CheckBox hidePrefixBox, hideMeaningBox;
                                        /**
                                         * Anchor given to the constructor; refresh() always
                                         * reopens the popup below it.
                                         */
                                        public View anchorView;
                                            
                                            /**
        * Constructor

          */
        public EtymaMenuPopup(Context context, View v, final CompoundButton.OnCheckedChangeListener listener, final View.OnClickListener listener2) {
                super(context);
                    this.context = context;
                        this.resources = context.getResources();
                            this.inflater = LayoutInflater.from(context);
                                    // An empty drawable is set as the background because on older
                                    // Android versions PopupWindow handles outside touches and
                                    // dismissal only when it has a background.
                                    this.setBackgroundDrawable(new BitmapDrawable());
                                        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                                            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                                                // Focusable, so the popup takes input and a back
                                                // press dismisses it. Together with
                                                // outside-touchable, a tap outside the popup also
                                                // closes it.
                                                this.setFocusable(true);
                                                    this.setOutsideTouchable(true);
                                                        // Inflated with a null parent, so the root's own
                                                        // layout params are not applied. The WRAP_CONTENT
                                                        // width and height set above decide the popup's
                                                        // size.
                                                        View root = inflater.inflate(LayoutRes.pop_etymamenu, null);
                                                            this.setContentView(root); // 设置菜单的根View
                                                                this.checkedListener = listener;
                                                                    // The findViewById results are cast and used with no
                                                                    // null check. Each id must therefore exist in
                                                                    // pop_etymamenu, or the following setOn...Listener
                                                                    // call throws NullPointerException.
                                                                    this.hidePrefixBox = (CheckBox) root.findViewById(IdRes.checkBoxHidePrefix);
                                                                        this.hidePrefixBox.setOnCheckedChangeListener(checkedListener);
                                                                            this.hideMeaningBox = (CheckBox) root.findViewById(IdRes.checkBoxHideMeaning);
                                                                                this.hideMeaningBox.setOnCheckedChangeListener(checkedListener);
                                                                                    // Each text view is looked up and wired in turn.
                                                                                    // Adding an item to the layout means adding a public
                                                                                    // field and a matching lookup and listener line
                                                                                    // here.
                                                                                    freqView = (TextView) root.findViewById(IdRes.TextViewFreq);
                                                                                        freqView.setOnClickListener(listener2);
                                                                                            medicalView = (TextView) root.findViewById(IdRes.TextViewMedical);
                                                                                                medicalView.setOnClickListener(listener2);
                                                                                                    chemicalView = (TextView) root.findViewById(IdRes.TextViewChemical);
                                                                                                        chemicalView.setOnClickListener(listener2);
                                                                                                            cet4View = (TextView) root.findViewById(IdRes.TextViewCet4);
                                                                                                                cet4View.setOnClickListener(listener2);
                                                                                                                    cet6View = (TextView) root.findViewById(IdRes.TextViewCet6);
                                                                                                                        cet6View.setOnClickListener(listener2);
                                                                                                                            geView = (TextView) root.findViewById(IdRes.TextViewGe);
                                                                                                                                geView.setOnClickListener(listener2);
                                                                                                                                    toeflView = (TextView) root.findViewById(IdRes.TextViewToefl);
                                                                                                                                        toeflView.setOnClickListener(listener2);
                                                                                                                                            ieltsView = (TextView) root.findViewById(IdRes.TextViewIelts);
                                                                                                                                                ieltsView.setOnClickListener(listener2);
                                                                                                                                                    greView = (TextView) root.findViewById(IdRes.TextViewGre);
                                                                                                                                                        greView.setOnClickListener(listener2);
                                                                                                                                                            gkView = (TextView) root.findViewById(IdRes.TextViewGk);
                                                                                                                                                                gkView.setOnClickListener(listener2);
                                                                                                                                                                    sp4View = (TextView) root.findViewById(IdRes.TextViewSp4);
                                                                                                                                                                        sp4View.setOnClickListener(listener2);
                                                                                                                                                                            
                                                                                                                                                                                
                                                                                                                                                                                    // Called before the popup is first shown, after all
                                                                                                                                                                                    // content and listeners are in place.
                                                                                                                                                                                    this.update();
                                                                                                                                                                                        anchorView = v;
                                                                                                                                                                                        }
                                                                                                                                                                                        /**
                                                                                                                                                                                         * showAsDropDown places the popup below the anchor,
                                                                                                                                                                                         * aligned with its left edge. refresh() calls this
                                                                                                                                                                                         * with the stored anchor.
                                                                                                                                                                                         */
                                                                                                                                                                                        public void show(View anchor) {
                                                                                                                                                                                                this.showAsDropDown(anchor);
                                                                                                                                                                                                    }
                                                                                                                                                                                                    public void refresh(MyApplication application) {
                                                                                                                                                                                                            // setChecked fires OnCheckedChangeListener whenever
                                                                                                                                                                                                            // the state changes, so the listener is detached
                                                                                                                                                                                                            // first. Otherwise syncing from stored settings
                                                                                                                                                                                                            // would look like a user toggle. Example: the index
                                                                                                                                                                                                            // has hidePrefix true and the box is unchecked, so
                                                                                                                                                                                                            // setChecked(true) would call the caller's listener
                                                                                                                                                                                                            // with isChecked true and could write the setting
                                                                                                                                                                                                            // back.
                                                                                                                                                                                                            hidePrefixBox.setOnCheckedChangeListener(null);
                                                                                                                                                                                                                hideMeaningBox.setOnCheckedChangeListener(null);
                                                                                                                                                                                                                    // Each flag is read straight from the application's
                                                                                                                                                                                                                    // dictionary index every time refresh() runs, so the
                                                                                                                                                                                                                    // boxes match the current settings even if those
                                                                                                                                                                                                                    // changed since the last show.
                                                                                                                                                                                                                    hidePrefixBox.setChecked(application.getDictionaryIndex().isHidePrefix());
                                                                                                                                                                                                                        hideMeaningBox.setChecked(application.getDictionaryIndex().isHideMeaning());
                                                                                                                                                                                                                            // The listener is reattached only after both states
                                                                                                                                                                                                                            // are set, so later user toggles reach the caller
                                                                                                                                                                                                                            // again.
                                                                                                                                                                                                                            hidePrefixBox.setOnCheckedChangeListener(checkedListener);
                                                                                                                                                                                                                                hideMeaningBox.setOnCheckedChangeListener(checkedListener);
                                                                                                                                                                                                                                    // Always uses the constructor's anchor, not one
                                                                                                                                                                                                                                    // chosen by the caller; show() takes a different
                                                                                                                                                                                                                                    // anchor.
                                                                                                                                                                                                                                    this.show(anchorView);
                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                    }
