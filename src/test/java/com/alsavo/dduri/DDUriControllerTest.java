package com.alsavo.dduri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.alsavo.base.exception.DDException;
import com.alsavo.dduri.callback.DDUriCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DDUriControllerTest {

    public static class Target implements DDUriContext {
        final List<Object> calls = new ArrayList<>();

        public Object show(Context context, Map<String, Object> query, DDUriCallback cb, Object data) {
            calls.add(query);
            calls.add(data);
            return "shown";
        }

        @Override
        public Object openUri(Context context, Uri uri, DDUriCallback callback, Object data) {
            calls.add(uri.toString());
            return "opened";
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void routeByMethodNameGetsQueryMapElseOpenUri() {
        Target target = new Target();
        DDUriController.register("t", target);
        String[] data = {"a.png"};

        assertEquals("shown", DDUriController.openUri(context, "alsavo://t/show?id=7&name=%E4%B9%B0", data));
        Map<?, ?> query = (Map<?, ?>) target.calls.get(0);
        assertEquals("7", query.get("id"));
        assertEquals("买", query.get("name"));
        assertEquals(2, query.size());
        assertTrue(target.calls.get(1) == data);

        assertEquals("opened", DDUriController.openUri(context, "alsavo://t/nothing?x=1"));
        assertEquals("opened", DDUriController.openUri(context, "alsavo://t"));
        assertEquals("alsavo://t", target.calls.get(3));
    }

    @Test
    public void unknownHostAnswersTheCallbackWithAnError() {
        final List<Object> answers = new ArrayList<>();
        Object result = DDUriController.openUri(context, Uri.parse("alsavo://nobody/x?id=1"), new DDUriCallback() {
            @Override
            public void success(Object o) {
                answers.add("success");
            }

            @Override
            public void error(DDException e) {
                answers.add(e);
            }
        });
        assertNull(result);
        assertEquals(1, answers.size());
        assertTrue(answers.get(0) instanceof DDException);
        assertNull(DDUriController.openUri(context, "alsavo://nobody"));
    }
}
