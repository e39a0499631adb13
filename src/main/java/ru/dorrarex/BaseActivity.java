package ru.dorrarex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import ru.dorrarex.inc.ConnectionDetector;
import ru.dorrarex.inc.Utils;
import ru.dorrarex.model.AppMenu;
import ru.dorrarex.model.AppMenuActions;

/**
 * Shared base activity for the app's screens. onCreate inflates one layout holding a toolbar, a
 * navigation drawer and a container view, then fills the drawer menu with one entry per AppMenu
 * constant and registers itself for clicks on that menu. Subclasses call super.onCreate first,
 * then check their own entry through mNavigationView and put a fragment into R.id.container.
 * mNavigationView is null until that call has run. Drawer clicks are forwarded to
 * AppMenuActions.addMenuClick, except the main entry, which starts Main directly. Both onStart and
 * onResume check connectivity and show a long toast when there is no connection.
 */
public class BaseActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * The value is evaluated on BaseActivity.class, so subclasses that inherit this field log
     * under "BaseActivity".
     */
    final String LOG_TAG = BaseActivity.class.getSimpleName();

    /**
     * Created in onCreate, so onStart and onResume can rely on it, since both follow onCreate in
     * the lifecycle.
     */
    ConnectionDetector mConnectionDetector;

    /**
     * Filled by ButterKnife.bind through the generated BaseActivity$$ViewBinder.
     */
    @Bind(R.id.coordinatorLayout) CoordinatorLayout mCoordinatorLayout;

    /**
     * Assigned in onCreate before createMenuItems and before any subclass code runs after
     * super.onCreate.
     */
    public NavigationView mNavigationView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before ButterKnife.bind and the findViewById calls below,
        // or they find no views.
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        mConnectionDetector = new ConnectionDetector(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar only returns the toolbar's bar after setSupportActionBar.
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the drawer to the toolbar's home button, and syncState makes its icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        mNavigationView = (NavigationView) findViewById(R.id.nav_view);

        // Needs mNavigationView from the previous step. The listener is set afterwards, once the
        // items exist.
        createMenuItems();
        mNavigationView.setNavigationItemSelectedListener(this);
    }



    /**
     * Adds one checkable menu item per AppMenu constant, using the constant's menu id, its
     * positionInMenu as the order, its icon, and its label. Only ENTER_OR_NICKNAME changes its
     * label: if the user is logged in and a username is stored, as with "ivan", it shows that
     * name; otherwise it shows the constant's toString.
     */
    private void createMenuItems() {
        SharedPreferences prefs = getSharedPreferences("dom72_user_data", MODE_PRIVATE);
        // The default of "" means that a missing name falls back to the enum label, even when the
        // user is logged in.
        String userTitle = prefs.getString("user_data_username", "");

        Menu menu = mNavigationView.getMenu();

        for (AppMenu appMenu : AppMenu.values()) {
            // Subclasses later call getItem(positionInMenu), which reads by index. That works only
            // while each constant's position matches its index in the built menu.
            MenuItem menuItemTmp = menu.add(Menu.NONE, appMenu.getMenuId(), appMenu.getPositionInMenu(),
                                            (appMenu == AppMenu.ENTER_OR_NICKNAME)
                                                ? ((Utils.NgrUserStatic.checkIfUserIsLogged(this) && !userTitle.isEmpty())
                                                ? userTitle : appMenu.toString())
                                                : appMenu.toString());
            menuItemTmp.setIcon(appMenu.getIcon());
            menuItemTmp.setCheckable(true);
        }

        // Refresh the navigation menu list so the added items are shown
        for (int i=0, count=mNavigationView.getChildCount(); i<count; i++) {
            // Only ListView children are handled. Their adapter is assumed to be header-wrapped,
            // and the casts fail if it is not.
            View child = mNavigationView.getChildAt(i);
            if (child != null && child instanceof ListView) {
                ListView menuView = (ListView) child;
                HeaderViewListAdapter adapter = (HeaderViewListAdapter) menuView.getAdapter();
                BaseAdapter wrapped = (BaseAdapter) adapter.getWrappedAdapter();
                wrapped.notifyDataSetChanged();
            }
        }
    }



    /**
     * Back first closes an open drawer. Only when the drawer is already closed does the default
     * back behaviour run.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }



    /**
     * Returning true with no items added leaves the options menu empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed without any action. Any other id goes to the default
        // handling.
        if (id == R.id.action_settings) {
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }



    /**
     * Compares the clicked id with each AppMenu id in turn. An id that matches none does nothing,
     * but the drawer is still closed. Returning true makes the clicked item display as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.

        int id = item.getItemId();

        if (id == AppMenu.ENTER_OR_NICKNAME.getMenuId()) {
            AppMenuActions.addMenuClick(this, AppMenu.ENTER_OR_NICKNAME);
        }
        else if (id == AppMenu.MAIN.getMenuId()) {
            // The main entry starts Main directly with a plain intent, without flags, instead of
            // going through AppMenuActions.
            startActivity( new Intent(this, Main.class) );
        }
        else if (id == AppMenu.SEARCH.getMenuId()) {
            AppMenuActions.addMenuClick(this, AppMenu.SEARCH);
        }
        else if (id == AppMenu.ADD_OBVL.getMenuId()) {
            AppMenuActions.addMenuClick(this, AppMenu.ADD_OBVL);
        }
        else if (id == AppMenu.FAVORITES.getMenuId()) {
            AppMenuActions.addMenuClick(this, AppMenu.FAVORITES);
        }
        else if (id == AppMenu.MY_OBVL.getMenuId()) {
            AppMenuActions.addMenuClick(this, AppMenu.MY_OBVL);
        }
        else if (id == AppMenu.PERSONAL_CAB.getMenuId()) {
            AppMenuActions.addMenuClick(this, AppMenu.PERSONAL_CAB);
        }
        else if (id == AppMenu.FILTERS.getMenuId()) {
            AppMenuActions.addMenuClick(this, AppMenu.FILTERS);
        }
        else if (id == AppMenu.NEWS.getMenuId()) {
            AppMenuActions.addMenuClick(this, AppMenu.NEWS);
        }
        else if (id == AppMenu.FORUM.getMenuId()) {
            AppMenuActions.addMenuClick(this, AppMenu.FORUM);
        }

        // The drawer is closed after every click, whichever branch ran.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }



    @Override
    protected void onStart() {
        super.onStart();
        // The connectivity warning runs on every start, so returning to a stopped screen while
        // offline shows it again.
        if (!mConnectionDetector.isConnectingToInternet()) {
            Toast.makeText(this, "Проверьте связь с интернетом", Toast.LENGTH_LONG).show();
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        // onResume also covers coming back from a paused state that never stopped, which onStart
        // misses.
        if (!mConnectionDetector.isConnectingToInternet()) {
            Toast.makeText(this, "Проверьте связь с интернетом", Toast.LENGTH_LONG).show();
        }
    }
}
