/*
 * Parses the app's built config.xml with Cordova's ConfigXmlParser inside a Robolectric activity.
 * It checks the launch URL and that the ShellServices plugin entry names its class and is loaded
 * at start.
 */
package com.elnotra.nga.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.PluginEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The resources aapt built are what the app reads: config.xml's start page and plugin features. */
@RunWith(RobolectricTestRunner.class)
public class ConfigXmlTest {

    @Test
    public void configXmlNamesStartPageAndPlugins() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigXmlParser parser = new ConfigXmlParser();
        // The parser reads config.xml from the activity's resources, so it needs a real activity
        // context.
        parser.parse(activity);
        assertEquals("file:///android_asset/www/index.html", parser.getLaunchUrl());
        PluginEntry shell = null;
        // If ShellServices were listed more than once, the last entry is the one checked.
        for (PluginEntry e : parser.getPluginEntries()) {
            if ("ShellServices".equals(e.service)) {
                shell = e;
            }
        }
        assertNotNull(shell);
        assertEquals("com.elnotra.plugin.shellservices.ShellServices", shell.pluginClass);
        assertEquals(true, shell.onload);
    }
}
