/*
 * Gives every screen the same frame. setContentView wraps the subclass layout in the drawer
 * layout, wires up the drawer items and the toggle, and sets the title. The options menu adds a
 * search view that sends each submitted term to onSearch, or else to SearchActivity. Subclasses
 * must call setContentView in their onCreate: the drawer fields stay null until then, and the
 * steps that depend on the toggle check for that. A local receiver is registered in onCreate and
 * removed in onDestroy, and it passes each transaction update to handleBroadcast.
 */
package com.pelvefen.cashtocode.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.pelvefen.cashtocode.CTCApplication;
import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.database.model.CTCTransaction;
import com.pelvefen.cashtocode.font.ClanProFontFactory;
import com.pelvefen.cashtocode.font.FontFactory;
import com.pelvefen.cashtocode.util.TrackingHelper;
import com.pelvefen.cashtocode.widget.DrawerItem;

/**
 * Base of every screen: the navigation drawer around the layout a subclass sets, the action-bar
 * title, the search action and the transaction updates.
 */
public abstract class AbstractBaseActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * Local broadcast of the transaction listeners; it carries EXTRA_TRANSACTION_BACKEND_ID_ARRAY.
     */
    private static final String ACTION_TRANSACTION_UPDATE = "ACTION_TRANSACTION_UPDATE";
    /**
     * The term SearchActivity is started with; it searches for it once its menu is built.
     */
    static final String EXTRA_SEARCH_TERM = "EXTRA_SEARCH_TERM";

    /**
     * Every id listed here must exist in activity_drawer, because setContentView looks each one up
     * and makes this activity its click listener.
     */
    private static final int[] DRAWER_ITEMS = {
            R.id.navdrawer_title_shop, R.id.navdrawer_title_pos_search, R.id.navdrawer_title_purchased,
            R.id.navdrawer_title_how_to, R.id.navdrawer_title_imprint, R.id.navdrawer_title_tos,
            R.id.navdrawer_title_privacy, R.id.navdrawer_title_license, R.id.navdrawer_title_contact
    };

    private final FontFactory mFontFactory = new ClanProFontFactory();

    private DrawerLayout mDrawerLayout;
    private View mDrawer;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Lives as long as the activity and is registered only for that time.
     */
    private final BroadcastReceiver mTransactionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleBroadcast(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy. Registering in onCreate rather than
        // onStart keeps updates arriving while the screen is stopped in the back stack.
        CTCApplication.registerLocalBroadcastReceiver(mTransactionReceiver, new IntentFilter(ACTION_TRANSACTION_UPDATE));
    }

    /**
     * Puts the layout into the content frame of the drawer layout, so findViewById and the
     * fragment containers work as if it were the content view.
     */
    @Override
    public void setContentView(int layoutResID) {
        // The drawer frame becomes the real content view. The subclass layout is then inflated
        // into drawer_content with attachToRoot set to true, so it is attached at once.
        super.setContentView(R.layout.activity_drawer);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawer = findViewById(R.id.drawer);
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.drawer_content), true);

        for (int id : DRAWER_ITEMS) {
            findViewById(id).setOnClickListener(this);
        }
        // When getDrawerItemId is not 0 it must name a DrawerItem view, as the cast requires.
        if (getDrawerItemId() != 0) {
            ((DrawerItem) findViewById(getDrawerItemId())).select();
        }

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Invalidating the menu runs onPrepareOptionsMenu again, which hides the search
                // action while the drawer is open.
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                supportInvalidateOptionsMenu();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // At this point getTitle returns the activity label. A subclass can replace it later by
        // calling styleLabel.
        styleLabel(getTitle());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The toggle exists only after setContentView has run, so screens without a layout skip
        // both the sync and the font pass.
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
            // The fragments added in onCreate have their views by now.
            mFontFactory.onFontApply(this, mDrawerLayout);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        TrackingHelper.trackActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        TrackingHelper.trackActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no broadcast reaches handleBroadcast on a
        // destroyed screen.
        CTCApplication.unregisterLocalBroadcastReceiver(mTransactionReceiver);
        super.onDestroy();
    }

    /**
     * Sets the action-bar title. The base calls it with the activity's label once the layout is
     * set; subclasses call it with their own titles.
     */
    public void styleLabel(CharSequence title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * The drawer item of this screen, shown as selected; 0 for none.
     */
    int getDrawerItemId() {
        return 0;
    }

    /**
     * Called with a submitted search term. Return true when the screen has searched itself;
     * otherwise SearchActivity is started with the term.
     */
    boolean onSearch(String searchTerm) {
        return false;
    }

    /**
     * Called on the main thread for every ACTION_TRANSACTION_UPDATE broadcast while the screen
     * exists.
     */
    protected void handleBroadcast(Intent intent) {
    }

    /**
     * Reports a paid transaction as revenue; TrackingHelper tracks each transaction id only once.
     */
    void trackTransactionEvent(CTCTransaction transaction) {
        if ("SUCCESS".equals(transaction.getState())) {
            TrackingHelper.trackAdjustSuccess(transaction.getBackendId(), transaction.getProduct().getPriceGrossPrice());
        }
    }

    /**
     * Shows the up arrow instead of the drawer indicator; Up finishes the screen.
     */
    void showUpArrow() {
        // With the indicator disabled, the toggle no longer consumes Home. Home then falls through
        // to the branch in onOptionsItemSelected that finishes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (mDrawerToggle != null) {
            mDrawerToggle.setDrawerIndicatorEnabled(false);
        }
    }

    /**
     * Keeps the drawer closed and removes its indicator.
     */
    void disableDrawer() {
        if (mDrawerToggle != null) {
            mDrawerToggle.setDrawerIndicatorEnabled(false);
            // Locking the drawer closed also stops the edge swipe from opening it.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    boolean isDrawerOpen() {
        // Returns false before setContentView, when there is no drawer.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mDrawer);
    }

    /**
     * The drawer items; subclasses pass their other clicks on here.
     */
    @Override
    public void onClick(View v) {
        // Each drawer id maps to the screen it opens. Any other view id returns at the default
        // case without touching the drawer, so subclass clicks can be passed through here.
        Intent intent;
        switch (v.getId()) {
            case R.id.navdrawer_title_shop:
                intent = new Intent(this, ShopActivity.class);
                break;
            case R.id.navdrawer_title_pos_search:
                intent = new Intent(this, MapActivity.class);
                break;
            case R.id.navdrawer_title_purchased:
                intent = new Intent(this, PurchasesActivity.class);
                break;
            case R.id.navdrawer_title_how_to:
                intent = new Intent(this, TutorialActivity.class);
                break;
            case R.id.navdrawer_title_imprint:
                intent = WebViewActivity.createIntent(this, WebViewActivity.TYPE.IMPRINT);
                break;
            case R.id.navdrawer_title_tos:
                intent = WebViewActivity.createIntent(this, WebViewActivity.TYPE.TOS);
                break;
            case R.id.navdrawer_title_privacy:
                intent = WebViewActivity.createIntent(this, WebViewActivity.TYPE.PRIVACY);
                break;
            case R.id.navdrawer_title_license:
                intent = WebViewActivity.createIntent(this, WebViewActivity.TYPE.LICENSE);
                break;
            case R.id.navdrawer_title_contact:
                intent = new Intent(this, ContactActivity.class);
                break;
            default:
                return;
        }
        // The drawer is closed before the next screen starts, so it is closed when the user comes
        // back.
        mDrawerLayout.closeDrawer(mDrawer);
        // The item of this screen only closes the drawer.
        if (v.getId() != getDrawerItemId()) {
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        // The search item's action view must be a support SearchView, as the cast requires.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Clearing the focus after a submit dismisses the keyboard.
                searchView.clearFocus();
                if (!onSearch(query)) {
                    Intent intent = new Intent(AbstractBaseActivity.this, SearchActivity.class);
                    intent.putExtra(EXTRA_SEARCH_TERM, query);
                    startActivity(intent);
                }
                // Returning true marks the submit as handled, so the SearchView does not launch
                // its own search intent.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // Started with a term: search for it once, through the same path as a typed one.
        String searchTerm = getIntent().getStringExtra(EXTRA_SEARCH_TERM);
        if (searchTerm != null) {
            // The extra is removed before setQuery. Otherwise a later rebuild of the menu, for
            // example after the drawer opens or closes, would run the search again.
            getIntent().removeExtra(EXTRA_SEARCH_TERM);
            searchView.setIconified(false);
            // Passing true submits the query, which goes through onQueryTextSubmit above like a
            // typed term.
            searchView.setQuery(searchTerm, true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem != null) {
            // searchItem is null when the menu has no such item. When present, it is hidden while
            // the drawer is open.
            searchItem.setVisible(!isDrawerOpen());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer indicator opens and closes the drawer; with the up arrow, Home closes the
        // screen.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Reached when no toggle exists or the toggle did not handle the item, for example when
        // the indicator is disabled by showUpArrow or disableDrawer.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
