/*
 * Loads the Proteus data, root layout, named layouts and styles from four JSON assets in a
 * background AsyncTask, then tells registered listeners whether it worked. The constructor
 * registers the given Proteus in ProteusTypeAdapterFactory's shared holder before any parsing
 * happens. load and update behave the same: each starts a new task that parses the files in order
 * and writes the results straight into this manager's fields. When the task ends, onPostExecute
 * runs on the main thread and calls onLoad on each listener, or onError with the exception. The
 * getters return null until a load has written their field.
 */
package net.selravex.t3.proteus;

import android.os.AsyncTask;

import com.flipkart.android.proteus.Proteus;
import com.flipkart.android.proteus.Styles;
import com.flipkart.android.proteus.gson.ProteusTypeAdapterFactory;
import com.flipkart.android.proteus.value.Layout;
import com.flipkart.android.proteus.value.ObjectValue;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.selravex.t3.logger.LogUtil;
import net.selravex.t3.utils.UtilsKt;

public class ProteusManager {
    private final Proteus proteus;
    private final Gson gson;
    /**
     * Written by the loader task in the order data, rootLayout, layouts, styles; if a later file
     * fails, the earlier fields already hold new values and the rest keep their old ones.
     */
    private ObjectValue data;
    private Layout rootLayout;
    private Map<String, Layout> layouts;
    private Styles styles;

    /**
     * A HashSet, so adding the same listener twice notifies it only once; listeners shouldn't add
     * or remove listeners while being notified, because the set is iterated directly.
     */
    private Set<Listener> listeners = new HashSet<>();

    public ProteusManager(Gson gson, Proteus proteus) {
        this.proteus = proteus;
        this.gson = gson;

        // Set before any task runs so Proteus values can be parsed by the Gson adapters that read
        // this holder.
        ProteusTypeAdapterFactory.PROTEUS_INSTANCE_HOLDER.setProteus(proteus);
    }


    /**
     * Each call starts a separate task; overlapping calls each write the fields and each broadcast
     * their own outcome.
     */
    public void load() {
        DataLoaderTask task = new DataLoaderTask(this);
        task.execute();
    }

    public void update() {
        DataLoaderTask task = new DataLoaderTask(this);
        task.execute();
    }

    public Proteus getProteus() {
        return this.proteus;
    }


    public ObjectValue getData() {
        return data;
    }

    public Layout getRootLayout() {
        return rootLayout;
    }

    public Map<String, Layout> getLayouts() {
        return layouts;
    }

    public Styles getStyles() {
        return styles;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * A null exception means every file parsed.
     */
    private void broadcast(Exception exception) {
        if (exception==null) {
            notifySuccess();
        } else {
            notifyError(exception);
        }
    }

    private void notifySuccess() {
        for (Listener listener : listeners) {
            listener.onLoad();
        }
    }

    private void notifyError(Exception exception) {
        for (Listener listener : listeners) {
            listener.onError(exception);
        }
    }

    public interface Listener {
        void onLoad();
        void onError(Exception exception);
    }

    /**
     * Static so it holds the manager only through this explicit field, writing its results into
     * the manager's private fields.
     */
    private static class DataLoaderTask extends AsyncTask<Void, Void, Exception> {
        private final ProteusManager manager;

        DataLoaderTask(ProteusManager manager) {
            this.manager = manager;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            try {
                // The anonymous TypeToken subclass keeps the generic type that Gson needs to build
                // an ObjectValue.
                Type rawUserData = new TypeToken<ObjectValue>() {
                }.getType();
                manager.data = manager.gson.fromJson(UtilsKt.loadProteus("proteus/user.json"), rawUserData);

                manager.rootLayout = manager.gson.fromJson(UtilsKt.loadProteus("proteus/layout.json"), Layout.class);


                Type rawLayouts = new TypeToken<Map<String, Layout>>() {
                }.getType();
                manager.layouts = manager.gson.fromJson(UtilsKt.loadProteus("proteus/layouts.json"), rawLayouts);


                manager.styles = manager.gson.fromJson(UtilsKt.loadProteus("proteus/styles.json"), Styles.class);

                // Null is the success signal that broadcast checks.
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("Proteus", "#doInBackground", e);
                return e;
            }
        }

        /**
         * Runs on the main thread, so listeners are notified there.
         */
        @Override
        protected void onPostExecute(Exception exception) {
            super.onPostExecute(exception);
            manager.broadcast(exception);

        }
    }
}
