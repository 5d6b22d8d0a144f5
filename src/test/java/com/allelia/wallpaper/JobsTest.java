/*
 * Runs each job of the app through real screens and clicks against the PhotoApiStub server. The
 * jobs are browsing collections, paging random photos, and the detail screen's favourite,
 * download, preview, wallpaper and share actions. They also include favourites set from rows and
 * from their own screen, the permission path and the failure paths. Activities are started by hand
 * from the intents the previous screen recorded. After each change the favourites store is read
 * back through PreferenceApp. Expected titles, ids and counts come from the data the server
 * returns.
 */
package com.allelia.wallpaper;

import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allelia.wallpaper.activities.CollectionItemActivity;
import com.allelia.wallpaper.activities.DetailActivity;
import com.allelia.wallpaper.activities.FavoritesActivity;
import com.allelia.wallpaper.activities.MainActivity;
import com.allelia.wallpaper.activities.RandomPhotosActivity;
import com.allelia.wallpaper.helper.PreferenceApp;
import com.allelia.wallpaper.model.CollectionsModel;
import com.allelia.wallpaper.model.GetPhotosModel;
import com.nex3z.flowlayout.FlowLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One test a job of the app, each reached the way the app reaches it, then the error paths.
 */
public class JobsTest extends AppTest {

    @Test
    public void launcherListsCollectionsAndOpensOne() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        // Row 1 is the second collection; tap waits for the row to be bound before touching it.
        View row = tap(main.findViewById(R.id.recyclerview_collections), 1);
        // The row shows the title in capitals, while the bundle below keeps the model's own
        // casing.
        assertEquals("GREEN AND BLUE", text(row.findViewById(R.id.title)));
        assertEquals("3 Photos", text(row.findViewById(R.id.total_photos)));
        assertEquals("Chen Wei", text(row.findViewById(R.id.username)));
        Intent intent = nextStarted(main);
        assertEquals(CollectionItemActivity.class.getName(), intent.getComponent().getClassName());
        Bundle bundle = intent.getBundleExtra("bundle");
        assertEquals(2, bundle.getInt("id"));
        assertEquals("Green and Blue", ((CollectionsModel) bundle.getSerializable("obj")).getTitle());

        // The buttons are clicked directly, and nextStarted takes each intent in turn, so the
        // checks follow the order of the clicks.
        main.findViewById(R.id.btn_random_photos).performClick();
        assertEquals(RandomPhotosActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        main.findViewById(R.id.btn_favorites).performClick();
        assertEquals(FavoritesActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void collectionShowsItsDetailsTagsAndPhotos() throws Exception {
        CollectionItemActivity collection = openCollection(0);
        assertEquals("Warm Colours", text(collection.findViewById(R.id.title)));
        assertEquals("By Ana Lima", text(collection.findViewById(R.id.profilename)));
        FlowLayout tags = collection.findViewById(R.id.flow_layout);
        assertEquals(3, tags.getChildCount());
        assertEquals("orange", text(tags.getChildAt(1)));
        RecyclerView photos = collection.findViewById(R.id.recyclerview_item_collection);
        ImageView image = row(photos, 0).findViewById(R.id.wallpaper);
        assertEquals(4, photos.getAdapter().getItemCount());
        // Passes once Glide has put the first photo into the row's image view.
        idleUntil(() -> image.getDrawable() != null);

        // Collapsing the app bar without animation makes the collapsing toolbar show the
        // collection title, which the test then waits for.
        CollapsingToolbarLayout toolbar = collection.findViewById(R.id.collapsing_toolbar);
        ((AppBarLayout) collection.findViewById(R.id.appbar)).setExpanded(false, false);
        idleUntil(() -> "Warm Colours".equals(String.valueOf(toolbar.getTitle())));
        // The back icon finishes the activity.
        collection.findViewById(R.id.iv_back).performClick();
        assertTrue(collection.isFinishing());
    }

    @Test
    public void randomPhotosLoadMoreAndOpenTheDetail() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.btn_random_photos).performClick();
        RandomPhotosActivity random = start(RandomPhotosActivity.class, nextStarted(main));
        RecyclerView list = random.findViewById(R.id.recyclervie_random_photos);
        idleUntil(() -> list.getAdapter().getItemCount() == 40);
        // The end of the list shows the loading row, which takes no tap, and then 20 more photos.
        list.scrollToPosition(39);
        idleUntil(() -> list.getAdapter().getItemCount() == 41);
        list.scrollToPosition(40);
        tap(list, 40);
        assertNull(nextStarted(random));
        idleUntil(() -> list.getAdapter().getItemCount() == 60);
        List<String> calls = new ArrayList<>();
        // Collects the count parameter of each random-photos request the server recorded, in
        // order. The regex drops everything up to count=, so
        // "/photos/random?client_id=...&count=40" gives "40". Retrofit adds query parameters in
        // the order ApiInterface declares them, which puts count last.
        for (String request : api.requests)
            if (request.startsWith("/photos/random"))
                calls.add(request.replaceAll(".*count=", ""));
        assertEquals(Arrays.asList("20", "40", "60"), calls);
        // Row 39 is a photo row, so its tap opens DetailActivity with the photo serialized under
        // selected_image. That photo's user name and location must match the row's texts.
        View row = tap(list, 39);
        Intent intent = nextStarted(random);
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        GetPhotosModel photo = (GetPhotosModel) intent.getSerializableExtra("selected_image");
        assertEquals(text(row.findViewById(R.id.tv_name)), photo.getUser().getName());
        assertEquals(text(row.findViewById(R.id.tv_location)), photo.getUser().getLocation());
    }

    @Test
    public void detailFavouritesDownloadsPreviewsSetsAndShares() throws Exception {
        // Granting storage first lets the download run at once instead of waiting on a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        DetailActivity detail = openDetail();
        assertEquals("Ana Lima", text(detail.findViewById(R.id.tv_name)));
        assertEquals("Lisbon", text(detail.findViewById(R.id.tv_location)));

        // The heart toggles: the first click stores p01, and the second leaves an empty stored
        // list rather than no list.
        detail.findViewById(R.id.iv_favorite).performClick();
        assertEquals("p01", favourites().get(0).getId());
        detail.findViewById(R.id.iv_favorite).performClick();
        assertTrue(favourites().isEmpty());

        choose(detail, R.id.ll_download);
        idleUntil(() -> "Download completed".equals(ShadowToast.getTextOfLatestToast()));
        // The file is named after the photo id in the public Pictures folder, and the media
        // scanner is asked to scan that exact path.
        File saved = picture("p01");
        assertTrue(saved.exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));

        choose(detail, R.id.ll_preview);
        // Preview hides the detail panel and the back button until the image is tapped again.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_detail).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.back).getVisibility());
        detail.findViewById(R.id.wallpaper).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_detail).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.back).getVisibility());

        choose(detail, R.id.ll_set_wallpaper);
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(detail);
        // Polls until Robolectric's WallpaperManager records a system wallpaper bitmap.
        idleUntil(() -> shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);

        detail.findViewById(R.id.iv_share).performClick();
        // Sharing starts its activity later, so the test waits for it. The chooser wraps an inner
        // intent whose stream is a MediaStore URI with authority "media".
        idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent chooser = nextStarted(detail);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("media", stream.getAuthority());
    }

    @Test
    public void collectionRowsFavouriteDownloadAndOpenTheDetail() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        CollectionItemActivity collection = openCollection(0);
        View row = row(collection.findViewById(R.id.recyclerview_item_collection), 1);
        row.findViewById(R.id.iv_favorite).performClick();
        assertEquals("p02", favourites().get(0).getId());
        // On a collection row the download icon downloads straight away, with no dialog as on the
        // detail screen.
        row.findViewById(R.id.iv_download).performClick();
        idleUntil(() -> "Download completed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(picture("p02").exists());
        row.findViewById(R.id.wallpaper).performClick();
        Intent intent = nextStarted(collection);
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("p02", ((GetPhotosModel) intent.getSerializableExtra("selected_image")).getId());
        // p02 is taken out on its detail; the next heart on the list keeps it out.
        start(DetailActivity.class, intent).findViewById(R.id.iv_favorite).performClick();
        // Hearting row 0 afterwards must leave exactly one stored entry, p01.
        row(collection.findViewById(R.id.recyclerview_item_collection), 0).findViewById(R.id.iv_favorite).performClick();
        assertEquals(1, favourites().size());
        assertEquals("p01", favourites().get(0).getId());
    }

    @Test
    public void favouritesListTheStoredPhotosAndTheHeartRemovesOne() throws Exception {
        RecyclerView photos = openCollection(0).findViewById(R.id.recyclerview_item_collection);
        // Each row is scrolled into view first because row() waits for a bound view holder. The
        // three hearts store the first three photos in list order.
        for (int position = 0; position < 3; position++) {
            photos.scrollToPosition(position);
            row(photos, position).findViewById(R.id.iv_favorite).performClick();
        }

        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.btn_favorites).performClick();
        // A controller keeps hold of the activity so it can be paused, stopped and brought back
        // around the detail visit.
        ActivityController<FavoritesActivity> controller = Robolectric.buildActivity(FavoritesActivity.class, nextStarted(main)).setup();
        FavoritesActivity favorites = controller.get();
        RecyclerView list = favorites.findViewById(R.id.recyclervie_random_photos);
        assertEquals(3, list.getAdapter().getItemCount());
        // p02 is taken out on its detail, and the list, back on screen, still shows it.
        row(list, 1).findViewById(R.id.wallpaper).performClick();
        controller.pause().stop();
        start(DetailActivity.class, nextStarted(favorites)).findViewById(R.id.iv_favorite).performClick();
        controller.restart().start().resume();
        list.scrollToPosition(2);
        // The heart on the third row drops that row, taking the count from 3 to 2. The store is
        // left with p01 alone, so this removal must not write back p02, which this screen still
        // shows but the detail already removed.
        row(list, 2).findViewById(R.id.iv_favorite).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(1, favourites().size());
        assertEquals("p01", favourites().get(0).getId());
        list.scrollToPosition(0);
        // Removing row 0 empties the store. Row 0 then holds p02, whose heart must show
        // favorite_unselected because p02 is no longer stored.
        row(list, 0).findViewById(R.id.iv_favorite).performClick();
        assertTrue(favourites().isEmpty());
        // Idling lets the rebinding after the removal run before the heart is read.
        shadowOf(getMainLooper()).idle();
        ImageView heart = row(list, 0).findViewById(R.id.iv_favorite);
        assertEquals(R.drawable.favorite_unselected, shadowOf(heart.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void downloadWaitsForTheStoragePermission() throws Exception {
        DetailActivity detail = openDetail();
        choose(detail, R.id.ll_download);
        // DetailActivity asks with request code 2, and the test answers by calling the result
        // method itself.
        assertEquals(2, shadowOf(detail).getLastRequestedPermission().requestCode);
        String[] asked = {WRITE_EXTERNAL_STORAGE};
        detail.onRequestPermissionsResult(2, asked, new int[]{PERMISSION_DENIED});
        // Two seconds of looper time after a denial still leave no file.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(picture("p01").exists());

        // The permission is granted in the shadow as well as reported as granted in the result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        detail.onRequestPermissionsResult(2, asked, new int[]{PERMISSION_GRANTED});
        idleUntil(() -> "Download completed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(picture("p01").exists());
    }

    @Test
    public void unknownCollectionOrStoppedApiLeavesEmptyLists() throws Exception {
        Intent intent = collectionIntent(0);
        // Only the id changes, to one the server has no collection for. The photo list must end
        // empty, with the progress dialog closed.
        intent.getBundleExtra("bundle").putInt("id", 99);
        RecyclerView photos = start(CollectionItemActivity.class, intent).findViewById(R.id.recyclerview_item_collection);
        idleUntil(() -> photos.getAdapter() != null);
        assertEquals(0, photos.getAdapter().getItemCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With the server down the collections request fails, which closes the dialog and leaves
        // the list without an adapter.
        api.stop();
        MainActivity main = start(MainActivity.class, null);
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(((RecyclerView) main.findViewById(R.id.recyclerview_collections)).getAdapter());
    }

    /**
     * Taps the collection row and returns the recorded intent without starting it, so a test can
     * alter the intent first.
     */
    private Intent collectionIntent(int position) throws InterruptedException {
        MainActivity main = start(MainActivity.class, null);
        tap(main.findViewById(R.id.recyclerview_collections), position);
        return nextStarted(main);
    }

    private CollectionItemActivity openCollection(int position) throws InterruptedException {
        return start(CollectionItemActivity.class, collectionIntent(position));
    }

    /** The detail of the first collection's first photo, opened by a tap on its image. */
    private DetailActivity openDetail() throws InterruptedException {
        CollectionItemActivity collection = openCollection(0);
        row(collection.findViewById(R.id.recyclerview_item_collection), 0).findViewById(R.id.wallpaper).performClick();
        return start(DetailActivity.class, nextStarted(collection));
    }

    /**
     * On the detail screen the download icon opens a dialog, and this clicks one of its options by
     * view id.
     */
    private static void choose(DetailActivity detail, int choice) {
        detail.findViewById(R.id.iv_download).performClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Reads the preferences afresh each time. Null means nothing was ever stored, so the isEmpty
     * checks above show that the app writes an empty list when the last favourite goes.
     */
    private static List<GetPhotosModel> favourites() {
        return new PreferenceApp(RuntimeEnvironment.getApplication()).getFavoriteList();
    }

    /**
     * Builds the same path that Utils.createPngFileFromBitmap builds for a given name.
     */
    private static File picture(String id) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), id + ".png");
    }
}
