/*
 * Keeps views in step with night mode by wrapping an activity's layout inflater factory in a
 * dynamic proxy. Each view creation goes to the activity's delegate first. If NightAttrUtils finds
 * skinnable attributes, the view is wrapped in a SkinView and stored under the activity's hash
 * code; the view is built here by reflection when the delegate returns none. While dirty is set,
 * those attributes are applied at once. The singleton shares one constructor cache and one
 * argument buffer across all activities.
 */
package com.obvetro.meitubao.nightmodel;

import android.content.Context;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.collection.SparseArrayCompat;
import androidx.core.view.LayoutInflaterCompat;
import androidx.core.view.LayoutInflaterFactory;

import com.obvetro.meitubao.nightmodel.attr.SkinAttr;
import com.obvetro.meitubao.nightmodel.attr.SkinView;
import com.obvetro.meitubao.nightmodel.utils.NightAttrUtils;
import com.obvetro.meitubao.nightmodel.utils.NightModePrefs;
import com.obvetro.util.ScreenUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NightModeInflater {

    /**
     * Cache of view constructors keyed by the tag name as written in the layout, shared by every
     * activity and every handler.
     */
    public static final Map<String, Constructor<? extends View>> CONSTRUCTOR_MAP = new ArrayMap<>();
    /**
     * Matches the two-argument View constructor that inflation uses, taking the context and the
     * tag's attributes.
     */
    public static final Class<?>[] CONSTRUCTOR_SIGNATURE = new Class[]{Context.class, AttributeSet.class};
    /**
     * When true, views created from now on get their night attributes applied as soon as they are
     * inflated.
     */
    public boolean dirty = false;

    public SparseArrayCompat<List<SkinView>> attrEntries = new SparseArrayCompat();
    /**
     * Reused argument array for the reflective constructor call; createViewFromTag fills it and
     * clears it in finally, so no context is kept between calls.
     */
    public final Object[] inflateArgs = new Object[2];

    /**
     * The holder class is initialized on first access, so the instance is created on the first
     * getInstance call.
     */
    public static class SingletonHolder {
        public static NightModeInflater INSTANCE = new NightModeInflater();
    }

    public static NightModeInflater getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Maps the saved on/off preference to AppCompat's global default night mode; this is a
     * separate source from the ScreenUtils setting that isNightMode reads.
     */
    public void applyDefaultNightMode(Context context) {
        boolean night= NightModePrefs.isNightModeEnabled(context);
        AppCompatDelegate.setDefaultNightMode(night? AppCompatDelegate.MODE_NIGHT_YES:AppCompatDelegate.MODE_NIGHT_NO);
    }

    public boolean isNightMode(Context context) {
        // 1: always night, 2: decided automatically, anything else: off
        switch (ScreenUtils.getNightModeSetting(context)) {
            case 1:
                return true;
            case 2:
                return ScreenUtils.isAutoNightMode(context);
        }
        return false;
    }

    /**
     * LayoutInflater accepts a factory only once, so this must run before any other factory is set
     * on the activity's inflater. The delegate is checked as the older LayoutInflaterFactory
     * first, then as Factory2; if it is neither, nothing is installed.
     */
    public void installFactory(AppCompatActivity activity) {
        if (activity.getDelegate() instanceof LayoutInflaterFactory) {
            LayoutInflaterFactory delegate = (LayoutInflaterFactory) activity.getDelegate();
            LayoutInflaterFactory newFactory = (LayoutInflaterFactory) Proxy.newProxyInstance(delegate.getClass().getClassLoader(), new Class[]{LayoutInflaterFactory.class}, new NightModeInvocationHandler<LayoutInflaterFactory>(delegate, activity));
            LayoutInflaterCompat.setFactory(LayoutInflater.from(activity), newFactory);
        } else if (activity.getDelegate() instanceof LayoutInflater.Factory2) {
            LayoutInflater.Factory2 delegate = (LayoutInflater.Factory2) activity.getDelegate();
            LayoutInflater.Factory2 newFactory = (LayoutInflater.Factory2) Proxy.newProxyInstance(delegate.getClass().getClassLoader(), new Class[]{LayoutInflater.Factory2.class}, new NightModeInvocationHandler<LayoutInflater.Factory2>(delegate, activity));
            LayoutInflaterCompat.setFactory2(LayoutInflater.from(activity), newFactory);
        }
    }

    /**
     * Removes the whole list for that activity; entries stay in attrEntries until this runs, even
     * though each view is only softly held.
     */
    public void clearEntries(AppCompatActivity activity) {
        attrEntries.remove(activity.hashCode());
    }

    public class NightModeInvocationHandler<T> implements InvocationHandler {

        public T delegate;
        public AppCompatActivity activity;

        public NightModeInvocationHandler(T delegate, AppCompatActivity activity) {
            this.delegate = delegate;
            this.activity = activity;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Object result = null;
            try {
                result = method.invoke(delegate, args);
            } catch (InvocationTargetException e) {
                // Rethrow the cause so callers see the delegate's own exception instead of the
                // reflection wrapper.
                throw e.getCause();
            }
            List<SkinAttr> collectedAttrs = NightAttrUtils.collectNightAttrs(args, activity.getResources());
            // Views with no recognized night attributes are returned untouched and never
            // registered.
            if (collectedAttrs.isEmpty()) {
                return result;
            }
            // args follow onCreateView(parent, name, context, attrs): index 1 is the tag name, 2
            // the context and 3 the attributes. The view is built here only when the delegate left
            // it to the inflater.
            if (result == null) {
                result = createViewFromTag((Context) args[2], (String) args[1], (AttributeSet) args[3]);
            }
            if (collectedAttrs.size() > 0) {
                SkinView skinView = new SkinView((View) result, collectedAttrs);
                addEntry(skinView, activity.hashCode());
                // A null view is still registered, but its SkinView then holds nothing, so
                // applyAttrs does nothing.
                if (result != null && dirty) {
                    skinView.applyAttrs();
                }
            }
            return result;
        }

        public final View createViewFromTag(Context context, String name, AttributeSet attrs) {
            // A lowercase view tag names its class in the class attribute instead.
            if (name.equals("view")) {
                name = attrs.getAttributeValue(null, "class");
            }
            try {
                inflateArgs[0] = context;
                inflateArgs[1] = attrs;
                // A name without a dot is taken as a platform widget: "TextView" loads
                // android.widget.TextView, while "androidx.cardview.widget.CardView" loads as
                // written.
                if (-1 == name.indexOf('.')) {
                    return createView(context, name, "android.widget.");
                } else {
                    return createView(context, name, null);
                }
            } catch (Exception e) {
            } finally {
                inflateArgs[0] = null;
                inflateArgs[1] = null;
            }
            return null;
        }

        public final View createView(Context context, String name, String prefix) throws ClassNotFoundException, InflateException {
            // The cache key is the bare name without the prefix, so "TextView" and the class
            // loaded from it share one entry.
            Constructor<? extends View> constructor = CONSTRUCTOR_MAP.get(name);
            try {
                if (constructor == null) {
                    // Class not found in the cache, see if it's real, and try to add it
                    Class<? extends View> clazz = context.getClassLoader().loadClass(prefix != null ? (prefix + name) : name).asSubclass(View.class);
                    constructor = clazz.getConstructor(CONSTRUCTOR_SIGNATURE);
                    CONSTRUCTOR_MAP.put(name, constructor);
                }
                constructor.setAccessible(true);
                return constructor.newInstance(inflateArgs);
            } catch (Exception e) {
                // Returning null lets the LayoutInflater create the view itself
                return null;
            }
        }

        public final void addEntry(SkinView skinView, int hashCode) {
            List<SkinView> skinViews;
            // indexOfKey is negative for an absent key. The first view of an activity therefore
            // starts a new list, and later views append to it; put stores the list back under the
            // same key.
            if (attrEntries.indexOfKey(hashCode) > -1) {
                skinViews = attrEntries.get(hashCode);
            } else {
                skinViews = new ArrayList<>();
            }
            skinViews.add(skinView);
            attrEntries.put(hashCode, skinViews);
        }
    }
}
