/*
 * A PreferenceActivity that shows a preference screen loaded from an XML resource.
 */
package unnamed;

import android.os.Bundle;
import android.preference.PreferenceActivity;

// The settings screen (AppUtils.openSettings): the preferences of res/xml/settings.xml
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so diagnostics are ready before the platform creates the
        // screen.
        Diagnostics.init(this);
        super.onCreate(savedInstanceState);
        // Called after super.onCreate, which sets up the preference manager this method uses.
        addPreferencesFromResource(R.xml.settings);
    }
}
