/*
 * Checks that a fresh aapt build gives every resource the id held by the R class compiled into the
 * tests. Each nested class of R is matched to its block in the build's R text, and each int entry
 * of that block is compared with the field of the same name. Entries that R lacks are skipped, and
 * more than 200 must be compared.
 */
package dev.doom.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.oblevia.englishspeak.R;

import org.junit.Test;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Every resource aapt builds for the app keeps the id of the committed R.java (res/values/public.xml). */
public class ResourceIdsTest {

    @Test
    public void builtResourcesKeepTheCommittedIds() throws Exception {
        String built = new String(Files.readAllBytes(Paths.get("target/aapt-app-R.java.txt")), "UTF-8");
        int checked = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            // The lazy group stops at the first newline followed by four spaces and "}", which is
            // the nested class's own closing brace.
            Matcher block = Pattern.compile("class " + type.getSimpleName() + " \\{(.*?)\n    \\}", Pattern.DOTALL).matcher(built);
            assertTrue(type.getSimpleName(), block.find());
            // Only lowercase hexadecimal ints match, so int[] arrays such as styleables are not
            // compared.
            Matcher entry = Pattern.compile("int (\\w+)=(0x[0-9a-f]+);").matcher(block.group(1));
            while (entry.find()) {
                try {
                    Field field = type.getField(entry.group(1));
                    assertEquals(type.getSimpleName() + "." + entry.group(1), field.getInt(null), Integer.decode(entry.group(2)).intValue());
                    checked++;
                } catch (NoSuchFieldException libraryResource) {
                    // a library's resource, which the app's R doesn't name
                }
            }
        }
        // Guards against patterns that match nothing, which would otherwise let the test pass
        // having checked nothing.
        assertTrue(checked > 200);
    }
}
