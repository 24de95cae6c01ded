/*
 * Base for bottom-aligned list dialogs with a title, a close button and a vertical RecyclerView.
 * The constructor inflates the layout, initialises the annotated views, and sizes the window to
 * full width and content height at the screen bottom. It also creates the shared item list.
 * Subclasses set an adapter on rv and pass data through adapterData.
 */
package com.alsavo.app.ebusiness.detail;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alsavo.baseui.utils.InjectByName;
import com.alsavo.baseui.utils.Injection;
import com.alsavo.ebusiness.R;

import java.util.ArrayList;
import java.util.List;

public class DDPreferentialDialog extends Dialog implements View.OnClickListener {

    @InjectByName
    protected TextView tv_title;
    @InjectByName
    protected Button btn_close;
    @InjectByName
    protected RecyclerView rv;
    protected List<Object> items;

    public DDPreferentialDialog(Context context) {
        super(context, R.style.ButtomDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dd_eb_view_preferential, null);
        setContentView(view);
        // tv_title, btn_close and rv are used only after this call.
        Injection.init(this, view);

        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Applies the edited attributes so the window spans the screen width and wraps its content
        // height.
        onWindowAttributesChanged(wl);
        window.setGravity(Gravity.BOTTOM);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(layoutManager);

        // The list is created once and only changed in place, so subclass adapters that read items
        // always see this same instance.
        items = new ArrayList<Object>();
        btn_close.setOnClickListener(this);
    }

    @Override
    public void setTitle(int resId) {
        // Resolves the resource and passes it to the CharSequence overload, so both overloads
        // write to tv_title.
        setTitle(getContext().getString(resId));
    }

    @Override
    public void setTitle(CharSequence title) {
        tv_title.setText(title);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == btn_close.getId()) {
            dismiss();
        }
    }

    public void adapterData(List<? extends Object> items) {
        // Clearing before adding replaces the old content instead of appending to it.
        this.items.clear();
        this.items.addAll(items);
    }
}
