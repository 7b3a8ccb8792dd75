package sea.sailfish.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MyCacheTest {

    @Test
    public void textsAndObjectsSurviveARestartUntilRemovedOrCleared() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MyCache cache = MyCache.get(context);
        cache.put("crashStackTrace", "java.lang.IllegalStateException\n\tat A.b(A.java:1)");
        HashMap<String, Object> projects = new HashMap<>();
        projects.put("ts", 1735689600000L);
        projects.put("projects", new ArrayList<>(Arrays.asList("滨湖花园", "庐阳新城")));
        cache.put("ProjectList", projects);
        cache.put("DICT:bldType", "[\"住宅\"]");
        cache.remove("DICT:bldType");

        Field instance = MyCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        MyCache restarted = MyCache.get(context);
        assertNotSame(cache, restarted);
        assertEquals("java.lang.IllegalStateException\n\tat A.b(A.java:1)", restarted.getAsMultilineString("crashStackTrace"));
        assertEquals(projects, restarted.getAsObject("ProjectList"));
        assertNull(restarted.getAsString("DICT:bldType"));

        restarted.clear();
        assertNull(restarted.getAsObject("ProjectList"));
    }
}
