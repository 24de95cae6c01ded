package com.alsavo.baseui.utils;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alsavo.baseui.listview.ListViewLayout;
import com.alsavo.ebusiness.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InjectionTest {

    static class Base {
        @InjectByName
        private ListViewLayout list_view_layout;
    }

    static class Target extends Base {
        /** Same id name, wrong type: left alone. */
        @InjectByName
        TextView list_view_layout;
        /** An id that this layout lacks: left alone. */
        @InjectByName
        Button btn_login_action;
        /** Not annotated: left alone. */
        View not_injected;
    }

    @Test
    public void fillsFieldsByIdNameIncludingPrivateSuperclassFields() {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.dd_eb_list_layout, null);
        Target target = new Target();
        Injection.init(target, root);
        Injection.init2(target, root);
        assertSame(root.findViewById(R.id.list_view_layout), ((Base) target).list_view_layout);
        assertNull(target.list_view_layout);
        assertNull(target.btn_login_action);
        assertNull(target.not_injected);
    }
}
