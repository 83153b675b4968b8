/*
 * Checks two annotation contracts: MockAppLayout set on Screen is read back through SubScreen, and
 * a MockAppView given no arguments reports -1 for stringResId and an empty value.
 */
package com.torvovio.mockapp.annotations;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AnnotationsTest {

    @MockAppLayout(projectName = "Demo", layoutName = "Main")
    static class Screen {
        @MockAppView
        Object title;
    }

    static class SubScreen extends Screen {
    }

    @Test
    public void layoutIsFoundOnASubclassAndViewDefaultsMeanUnset() throws Exception {
        // SubScreen declares no annotation of its own, so this finds the layout only when
        // MockAppLayout is marked @Inherited.
        MockAppLayout layout = SubScreen.class.getAnnotation(MockAppLayout.class);
        assertEquals("Demo", layout.projectName());
        assertEquals("Main", layout.layoutName());

        MockAppView view = Screen.class.getDeclaredField("title").getAnnotation(MockAppView.class);
        assertEquals(-1, view.stringResId());
        assertEquals("", view.value());
    }
}
