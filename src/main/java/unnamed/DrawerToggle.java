/*
 * Connects a Toolbar's navigation button to a DrawerLayout. syncState sets the icon and the click
 * handler, while the drawer listener methods do nothing.
 */
package unnamed;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

// Ties the toolbar's navigation button to the navigation drawer of a screen
public class DrawerToggle implements DrawerLayout.DrawerListener {

    public final Activity activity;
    public final DrawerLayout drawerLayout;
    public final Toolbar toolbar;

    public DrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.toolbar = toolbar;
    }

    // Shows the navigation button; a click on it opens the drawer
    public void syncState() {
        // Uses a platform icon, not an animated drawer arrow.
        toolbar.setNavigationIcon(android.R.drawable.ic_menu_sort_by_size);
        // Each call replaces any previous click listener on the navigation button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The layout needs a drawer at the start edge; DrawerLayout throws
                // IllegalArgumentException when no drawer has that gravity.
                drawerLayout.openDrawer(Gravity.START);
            }
        });
    }

    // The navigation button has no animated state, so the drawer's movements change nothing here.
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {}

    @Override
    public void onDrawerOpened(View drawerView) {}

    @Override
    public void onDrawerClosed(View drawerView) {}

    @Override
    public void onDrawerStateChanged(int newState) {}
}
