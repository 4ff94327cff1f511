/*
 * Compares three sources for each resource id: R.txt written by aapt, the int fields of the
 * checked-in R class read by reflection, and the name the runtime Resources give the id. Keys are
 * type/name, such as id/listview. On the runtime side, dots in entry names become underscores to
 * match R field names. All mismatches are gathered and reported in one failure.
 */
package com.calvobex.jmsht.app;

import static org.junit.Assert.*;

import android.content.res.Resources;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every id aapt assigns (R.txt) to a name R holds must be the checked-in R's value, and resolve to that name at run time. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
    @Test public void checkedInRMatchesAaptAndRuntime() throws Exception {
        Map<String, Integer> aapt = new HashMap<>();
        // Needs the build to have produced target/android/R.txt; each line splits into kind, type,
        // name and value, and Integer.decode reads the 0x value.
        for (String line : Files.readAllLines(Paths.get("target/android/R.txt"), StandardCharsets.UTF_8)) {
            String[] p = line.split(" ", 4);
            // int styleable lines hold array indexes, not ids, and int[] lines fail the kind
            // check, so both are skipped.
            if (p[0].equals("int") && !p[1].equals("styleable")) aapt.put(p[1] + "/" + p[2], Integer.decode(p[3]));
        }
        Resources res = RuntimeEnvironment.getApplication().getResources();
        Map<String, Integer> checkedIn = new HashMap<>();
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field f : type.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == int.class) checkedIn.put(type.getSimpleName() + "/" + f.getName(), f.getInt(null));
            }
        }
        List<String> bad = new ArrayList<>();
        for (Map.Entry<String, Integer> e : aapt.entrySet()) {
            String key = e.getKey();
            int id = e.getValue();
            if (!checkedIn.containsKey(key)) continue; // not in R: the pay plug-in's, looked up by name (QDPAYR)
            if (!e.getValue().equals(checkedIn.get(key))) bad.add(key + " R=" + checkedIn.get(key) + " aapt=0x" + Integer.toHexString(id));
            else if (!key.equals(res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id).replace('.', '_'))
                    || !PKG.equals(res.getResourcePackageName(id))) bad.add(key + " runtime=" + res.getResourceName(id));
        }
        assertTrue(bad.toString(), bad.isEmpty());
        // Fails on an empty R.txt, where the loop above would pass without checking anything.
        assertFalse(aapt.isEmpty());
    }

    static final String PKG = "com.calvobex.jmsht.app";
}
