/*
 * Exercises PreferencesManager directly under Robolectric, without the app test base, building
 * model objects from JSON with Gson. It checks three things: that screens and their nested labels
 * are stored per language id, how the default language is picked from the active list, and which
 * keys logoutUser clears and which it keeps.
 */
package com.lordelin.digitalchannels;

import com.google.gson.Gson;
import com.lordelin.digitalchannels.model.Campaign;
import com.lordelin.digitalchannels.model.Label;
import com.lordelin.digitalchannels.model.Language;
import com.lordelin.digitalchannels.model.Screen;
import com.lordelin.digitalchannels.model.User;
import com.lordelin.digitalchannels.util.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** What PreferencesManager keeps, under which keys, and what signing out removes. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesManagerTest {

    /**
     * Gson fills fields straight from JSON, so models can be built without constructors; fields
     * absent from the JSON keep Gson's defaults.
     */
    private static <T> T json(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }

    @Test
    public void screensAndTheirLabelsAreKeptPerLanguage() {
        Label label = json("{\"labelId\":\"Label_Home_Welcome\",\"text\":\"Hi {0}\"}", Label.class);
        // Stored under language "1"; the label nested in the screen becomes reachable by its own
        // id through getLabel.
        PreferencesManager.putScreens(Collections.singletonList(new Screen(1, "Screen_Home", "Home", 1, null, null, false, true,
                Collections.singletonList(label))), "1");
        assertEquals("Home", PreferencesManager.getScreen("Screen_Home", "1").getScreenName());
        assertEquals("Hi {0}", PreferencesManager.getLabel("Label_Home_Welcome", "1").getText());
        // Under another language id both lookups give null, so nothing falls back to a different
        // language.
        assertNull(PreferencesManager.getScreen("Screen_Home", "2"));
        assertNull(PreferencesManager.getLabel("Label_Home_Welcome", "2"));
    }

    @Test
    public void theDefaultLanguageIsChosenOnlyOnce() {
        Language english = json("{\"id\":1,\"name\":\"EN\",\"isDefault\":true}", Language.class);
        Language other = json("{\"id\":2,\"name\":\"SQ\",\"isDefault\":false}", Language.class);
        // The non-default language is listed first, yet the chosen language is the one flagged
        // isDefault, id 1.
        PreferencesManager.putActiveLanguages(Arrays.asList(other, english));
        assertEquals(1, PreferencesManager.getLanguage().getId());
        // Once a language is stored explicitly, putting the active list again does not reset it to
        // the default: id 2 stays.
        PreferencesManager.putLanguage(other);
        PreferencesManager.putActiveLanguages(Arrays.asList(other, english));
        assertEquals(2, PreferencesManager.getLanguage().getId());
        // The active list itself is still stored with both entries.
        assertEquals(2, PreferencesManager.getActiveLanguages().size());
    }

    @Test
    public void signingOutDropsTheAccountButKeepsTheConfiguration() {
        PreferencesManager.putAccessToken("abc");
        // getAccessToken prefixes "bearer " to the stored token.
        assertEquals("bearer abc", PreferencesManager.getAccessToken());
        PreferencesManager.putUser(json("{\"username\":\"044100100\"}", User.class));
        PreferencesManager.putActiveCampaign(new Campaign());
        PreferencesManager.putPika("{\"pikaAvailable\":true}");
        PreferencesManager.putLanguage(json("{\"id\":2,\"name\":\"SQ\"}", Language.class));
        PreferencesManager.setMenuItem("Link_Menu_Prepaid_Home", 0);

        PreferencesManager.logoutUser();

        // After logout the prefix is still there with an empty token, so the getter gives "bearer
        // " rather than null.
        assertEquals("bearer ", PreferencesManager.getAccessToken());
        assertNull(PreferencesManager.getUser());
        assertNull(PreferencesManager.getActiveCampaign());
        assertNull(PreferencesManager.getPika());
        // Language and the menu position mapping survive logout, while user, campaign and Pika
        // data are removed.
        assertNotNull(PreferencesManager.getLanguage());
        assertEquals("Link_Menu_Prepaid_Home", PreferencesManager.getMenuItemId(0));
    }
}
