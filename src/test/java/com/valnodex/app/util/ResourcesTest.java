/*
 * Boots libGDX headlessly with a mocked GL, runs R.init, then checks the loaded resources three
 * ways. Every bundle key that S.java formats must resolve and format. The skin must hold each font
 * size, style name and drawable the code asks for. Each static String of Reg must have an atlas
 * region at every Reg.SIZE, with widths rising in enum order. The key and name counts are pinned,
 * so additions must be reflected here.
 */
package com.valnodex.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.*;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Loads the bundle, skin and image atlas the way S and R do and checks that everything the code looks up is there. */
public class ResourcesTest {

    private static HeadlessApplication app;

    @BeforeClass
    public static void load() {
        app = new HeadlessApplication(new ApplicationAdapter() {});
        // No real GL exists headless; the mock's glGenTexture returns 1 because Mockito would
        // otherwise return 0 for every texture handle.
        GL20 gl = mock(GL20.class);
        when(gl.glGenTexture()).thenReturn(1);
        // Set before R.init, so anything it loads that calls GL reaches the mock.
        Gdx.gl = Gdx.gl20 = gl;
        R.init();
    }

    @AfterClass
    public static void exit() {
        app.exit();
    }

    @Test
    public void everyKeyOfSIsInTheBundleWithAWorkingPattern() throws Exception {
        // Touching S formats all its fields; an unknown key would throw here.
        assertNotNull(S.menuRace);
        // Read relative to the working directory, so the test must run from the project root.
        String source = new String(Files.readAllBytes(Paths.get("src/main/java/com/valnodex/app/util/S.java")), "UTF-8");
        // Captures the key literal of each bundle.format call; a call whose key is not a literal
        // string is not found.
        Matcher m = Pattern.compile("bundle\\.format\\(\"([^\"]+)\"").matcher(source);
        int keys = 0;
        while (m.find()) {
            S.bundle.format(m.group(1), 1, 1, 1);  // throws on a missing key or a broken pattern
            keys++;
        }
        // Pins the number of keys found, so adding or removing one in S, or a source change the
        // pattern no longer matches, fails here until the count is updated.
        assertEquals(323, keys);

        assertTrue(S.youMadeTheNthBestTime(23), S.youMadeTheNthBestTime(23).contains("23rd"));
        assertEquals("1st", S.rankString(1));
        // [.,] accepts either decimal separator, so the check does not depend on the formatting
        // locale.
        assertTrue(S.priceTag("EUR", 2.5).matches("EUR 2[.,]50"));
        // With true, 1500 is rounded to whole kilometres; without it, one decimal is kept.
        assertEquals("2 km", S.length(1500, true));
        assertTrue(S.length(1500).matches("1[.,]5 km"));
        assertEquals("500 m", S.length(500));
        assertEquals("2 mi", S.lengthImperial(10560, true));
        assertEquals("a few hours ago", S.timeago(7200));
        assertEquals("a few days", S.timefor(3 * 86400));
        assertEquals("Your street cred changed from 5 to 8.", S.streetCredChange(5, 8));
        assertEquals("You can't send more invitations.", S.exprCantSendMoreInvitations);
    }

    @Test
    public void skinHasTheFontsStylesAndDrawablesTheCodeNames() {
        for (R.FONTSIZE size : R.FONTSIZE.values())
            assertNotNull(R.getFont(size));
        Object[][] styles = {
            {Label.LabelStyle.class, "default", "small", "micro", "border", "small-test"},
            {Button.ButtonStyle.class, "default", "dialog", "transparent", "shop-item"},
            {ImageButton.ImageButtonStyle.class, "default"},
            {TextButton.TextButtonStyle.class, "default", "small"},
            {TextField.TextFieldStyle.class, "default", "small"},
            {CheckBox.CheckBoxStyle.class, "default", "small"},
            {SelectBox.SelectBoxStyle.class, "default", "small"},
            {ScrollPane.ScrollPaneStyle.class, "default"},
            {Window.WindowStyle.class, "default"},
        };
        for (Object[] row : styles)
            for (int i = 1; i < row.length; i++)
                assertNotNull(row[i] + "", R.skin.get((String) row[i], (Class<?>) row[0]));
        assertEquals(Color.valueOf("ffcc00ff"), R.skin.getColor("yellow-main"));
        assertNotNull(R.skin.newDrawable("pixel-white-80", Color.BLACK));
        assertNotNull(R.skin.get("yellow-verydark", Drawable.class));
        assertNotNull(R.skin.get(Button.ButtonStyle.class).up);
        assertNotNull(R.skin.get(TextField.TextFieldStyle.class).background);
    }

    @Test
    public void everyRegNameHasARegionAtEverySizeGrowingInOrder() throws Exception {
        int names = 0;
        // getFields lists public fields only, and only the static String ones are taken as region
        // names.
        for (Field f : Reg.class.getFields()) {
            if (f.getType() != String.class || !Modifier.isStatic(f.getModifiers())) continue;
            String name = (String) f.get(null);
            int previous = 0;
            for (Reg.SIZE size : Reg.SIZE.values()) {
                TextureAtlas.AtlasRegion region = Reg.findRegion(name, size);
                assertNotNull(size + "-" + name, region);
                // Each size must be strictly wider than the one before it in Reg.SIZE order; the
                // first is compared with 0.
                assertTrue(size + "-" + name, region.getRegionWidth() > previous);
                previous = region.getRegionWidth();
            }
            names++;
        }
        // Pins the number of region names, so a new Reg constant must also be counted here.
        assertEquals(83, names);
    }
}
