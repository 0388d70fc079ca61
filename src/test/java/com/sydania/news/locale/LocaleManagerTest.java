/*
 * Checks under Robolectric how LocaleManager.ContextLocaleHelper turns a language string into
 * LocaleManager's shared locale and applies it to a context's resources. Both tests change
 * LocaleManager.INSTANCE, which outlives a single test, so an @After step sets it back to the JVM
 * default locale.
 */
package com.sydania.news.locale;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocaleManagerTest {

    @After
    public void restoreLocale() {
        LocaleManager.INSTANCE.setLocale(Locale.getDefault());
    }

    @Test
    public void configLanguageBecomesTheLocaleOfTheContext() {
        Context context = RuntimeEnvironment.getApplication();
        // An upper-case "ES" must come out as the language es, both in the shared locale and in
        // the configuration of the returned context.
        Context wrapped = LocaleManager.ContextLocaleHelper.wrap(context, "ES");
        assertEquals(new Locale("es"), LocaleManager.INSTANCE.getLocale());
        assertEquals(new Locale("es"), wrapped.getResources().getConfiguration().getLocales().get(0));
        // A string with a region, "en_US", must become Locale.US (language en, country US), not a
        // locale whose language is the whole string.
        LocaleManager.ContextLocaleHelper.wrap(context, "en_US");
        assertEquals(Locale.US, LocaleManager.INSTANCE.getLocale());
    }

    @Test
    public void wrapAppliesTheCurrentLocaleInPlace() {
        // App.onConfigurationChanged ignores what wrap returns, so the context itself must change.
        Context context = RuntimeEnvironment.getApplication();
        LocaleManager.INSTANCE.setLocale(Locale.FRENCH);
        // The one-argument wrap takes its locale from LocaleManager.INSTANCE, which is set to
        // French just above.
        LocaleManager.ContextLocaleHelper.wrap(context);
        assertEquals(Locale.FRENCH, context.getResources().getConfiguration().getLocales().get(0));
    }
}
