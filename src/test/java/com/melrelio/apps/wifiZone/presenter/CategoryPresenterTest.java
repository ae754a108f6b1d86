/*
 * Checks how CategoryPresenter.getCategories treats a category tree. A first load is followed by
 * trees injected by swapping the presenter's private service field. The fake view counts
 * setOnClickListeners calls, which is the only sign that a tree was accepted.
 */
package com.melrelio.apps.wifiZone.presenter;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.melrelio.apps.AppTestSupport;
import com.melrelio.apps.wifiZone.model.CategoryService;
import com.melrelio.apps.wifiZone.utilities.Category;
import com.melrelio.apps.wifiZone.view.CategoryView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryPresenterTest {

    /**
     * Counts setOnClickListeners calls, so a load that was applied raises the count by one.
     */
    private int listenersSet;

    /**
     * The view gives a null context, and every other callback does nothing.
     */
    private final CategoryView view = new CategoryView() {
        public Context getContext() { return null; }
        public void onMarkerTaskComplete() { }
        public void setOnClickListeners() { listenersSet++; }
        public void showCategories(ArrayList<Category> categories, int categoryId) { }
    };

    /** Makes the presenter's service answer the given tree instead of the stand-in. */
    private static void answer(CategoryPresenter presenter, String tree) throws Exception {
        // Uses reflection because the field is private, and the name must match exactly or
        // NoSuchFieldException fails the test.
        Field service = CategoryPresenter.class.getDeclaredField("service");
        service.setAccessible(true);
        service.set(presenter, new CategoryService() {
            @Override
            public Object getCategories() {
                try {
                    // The trees use single quotes, which the lenient org.json tokenizer accepts as
                    // string delimiters.
                    return new JSONObject(tree);
                } catch (Exception e) {
                    // Rethrows the checked JSONException unchecked, so a mistyped tree fails the
                    // test instead of yielding null.
                    throw new AssertionError(e);
                }
            }
        });
    }

    @Test
    public void oneMalformedEntryDropsTheTreeAndMissingFieldsGetDefaults() throws Exception {
        AppTestSupport.server();
        CategoryPresenter presenter = new CategoryPresenter(view);
        // The first load comes from whatever AppTestSupport.server prepared, and it yields three
        // entries under category 1.
        presenter.getCategories();
        assertEquals(1, listenersSet);

        // a grandchild without "node": nothing is set, the list loaded before stays
        answer(presenter, "{'1':[{'id':7,'id_category':1,'node':[]},"
                + "{'id':8,'id_category':1,'node':[{'id':9,'id_category':1}]}]}");
        // Entry 9 has no node array, so the whole tree is refused: the count stays 1 and category
        // 1 keeps its three earlier entries.
        presenter.getCategories();
        assertEquals(1, listenersSet);
        assertEquals(3, presenter.getUtilities().getCategoriesPerCategoryId(1).size());

        answer(presenter, "{'1':[{'node':[]}]}"); // only "node" is required
        presenter.getCategories();
        assertEquals(2, listenersSet);
        // The entry with nothing but node is filed under category id -5.
        Category bare = presenter.getUtilities().getCategoriesPerCategoryId(-5).get(0);
        // The expected string traces to id -5, an empty description and an empty icon joined to
        // nothing, and category id -5; a null in either text field would show as null here.
        assertEquals("-5  -5", bare.id + " " + bare.description + bare.icon + " " + bare.categoryId);
    }
}
