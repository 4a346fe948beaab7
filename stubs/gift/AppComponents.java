/*
 * Stand-in for the maker's promotion components (gift list, app wall). The stand-in promotes no
 * apps: the gift list is empty, a gift asked for by package describes that package, the app wall
 * has nothing to show and the list never changes.
 */
package gift;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;

import app.giftquery.PackageKey;
import app.select.ItemSelector;
import loader.DataLoader;
import util.AppContext;

public class AppComponents {

    private static final AppComponents INSTANCE = new AppComponents();

    private final GiftStore giftStore = new GiftStore();

    private AppComponents() {
    }

    public static AppComponents getInstance() {
        return INSTANCE;
    }

    public GiftStore getGiftManager() {
        return giftStore;
    }

    public GiftStore getGiftStore() {
        return giftStore;
    }

    public void showAppWall(Activity activity) {
    }

    public void addDataChangeListener(DataLoader.DataChangeListener listener) {
    }

    public void removeDataChangeListener(DataLoader.DataChangeListener listener) {
    }

    /**
     * Opens the gift's store page.
     */
    public void openGift(GiftEntity gift) {
        Activity activity = AppContext.getInstance().getTopActivity();
        if (activity == null || gift == null) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(gift.getMarketUrl())));
        } catch (ActivityNotFoundException e) {
            // No browser or store to open it.
        }
    }

    public static class GiftStore {

        /** The selector picks from the promoted apps, of which the stand-in has none. */
        public GiftEntity findGift(ItemSelector<GiftEntity> selector) {
            return selector.select(new ArrayList<GiftEntity>());
        }

        public GiftEntity findGift(PackageKey key) {
            return new GiftEntity(key.getKey(), key.getPackageName());
        }
    }
}
