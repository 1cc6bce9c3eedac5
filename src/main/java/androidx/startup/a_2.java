/*
 * Initializes classes that extend n0.a_2 once per process and caches each result, keyed by class.
 * e() returns one lazily built instance that holds the application context. a() reads the
 * meta-data Bundle of the InitializationProvider component and passes it to b(). b() collects the
 * listed classes and initializes each one through d(). d() creates an instance by reflection,
 * first initializing every class that its a() lists, then stores what b(context) returns; a set of
 * in-progress classes detects cycles. c() and f() return a cached result, or initialize the class
 * under lock e.
 */
package androidx.startup;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import n0.c_2;

import o0.b_2;

public final class a_2 {

        private static final Object e;
            /**
             * Singleton built by e(). It is volatile so that a thread reading it outside the lock
             * sees a fully constructed instance.
             */
            private static volatile a_2 d;
                final Context c;
                    /**
                     * Initialization results keyed by class. A class counts as done when its key
                     * is present, not when its value is non-null, so a null result is cached too.
                     */
                    final Map a;
                        /**
                         * Classes found in the meta-data by b(). g() checks only this set, so
                         * classes initialized just as dependencies, or only through f(), are not
                         * in it.
                         */
                        final Set b;
            
            static {
                    e = new Object();
                        a_2.d = null;
            }
            
            a_2(final Context context) {
                    super();
                        // Keeps the application context rather than the one passed in, because
                        // this instance lives for the whole process and passes the context to
                        // every initializer.
                        this.c = context.getApplicationContext();
                            this.b = new HashSet();
                                this.a = new HashMap();
            }
            
            private Object d(final Class clazz, final Set set) {
                    while (true) {
                            boolean enabled = false;
                                try {
                                        enabled = b_2.d();
                                            if (enabled) {
                                                    b_2.a(clazz.getSimpleName());
                                                }

                                        // The set holds the classes being initialized on the
                                        // current call chain, so meeting one again means a cycle.
                                        // Example: A lists B and B lists A; d(A) adds A, d(B) adds
                                        // B, then d(A) finds A and throws. That throw happens
                                        // inside the enclosing call's try, so the caller receives
                                        // it wrapped in c_2.
                                        if (set.contains(clazz)) {
                                                final StringBuilder sb = new StringBuilder();
                                                    sb.append("Cannot initialize ");
                                                        sb.append(clazz.getName());
                                                            sb.append(". Cycle detected.");
                                                                throw new IllegalStateException(sb.toString());
                                            }

                                        if (!this.a.containsKey(clazz)) {
                                                set.add(clazz);
                                                    try {
                                                            // Needs a no-argument constructor. Any reflection
                                                            // failure, and anything thrown by a dependency or by
                                                            // b(), is caught below and rethrown as c_2 with the
                                                            // original cause.
                                                            final n0.a_2 initializer = (n0.a_2) clazz.getDeclaredConstructor().newInstance();
                                                                final List dependencies = initializer.a();
                                                                    if (!dependencies.isEmpty()) {
                                                                            for (final Class clazz2 : (List<Class>) dependencies) {
                                                                                    // Dependencies already in the map are skipped. The
                                                                                    // others are initialized first with the same
                                                                                    // in-progress set, so each dependency's b() runs
                                                                                    // before this class's b().
                                                                                    if (!this.a.containsKey(clazz2)) {
                                                                                            this.d(clazz2, set);
                                                                                        }
                                                                                }
                                                                        }

                                                            final Object create = initializer.b(this.c);
                                                                set.remove(clazz);
                                                                    this.a.put(clazz, create);
                                                                        return create;
                                                                            }

                                                    catch (final Throwable cause) {
                                                            throw new c_2(cause);
                                                        }
                                            }

                                        else {
                                                return this.a.get(clazz);
                                            }
                                    }

                                finally {
                                        // Runs on every exit, including the cached-value return
                                        // and any thrown error.
                                        b_2.b();
                                    }
                            }
            }
            
            public static a_2 e(final Context context) {
                    // Double-checked locking. The unlocked read avoids the lock once the instance
                    // exists. The second check stops two threads that both saw null from building
                    // two instances. Later calls ignore their context argument.
                    if (a_2.d == null) {
                            synchronized (a_2.e) {
                                    if (a_2.d == null) {
                                            a_2.d = new a_2(context);
                                        }
                                }
                        }

                    return a_2.d;
            }
            
            void a() {
                    try {
                            b_2.a("Startup");
                                final PackageManager packageManager = this.c.getPackageManager();
                                    final ComponentName componentName = new ComponentName(this.c.getPackageName(), InitializationProvider.class.getName());
                                        // If the component is not declared in this package,
                                        // NameNotFoundException is rethrown as c_2. A null
                                        // metaData makes b() do nothing.
                                        final ProviderInfo providerInfo = packageManager.getProviderInfo(componentName, 128);
                                            this.b(providerInfo.metaData);
                            }

                        catch (final PackageManager.NameNotFoundException cause) {
                                throw new c_2(cause);
                            }

                    finally {
                            b_2.b();
                        }
                }
            
            void b(final Bundle bundle) {
                    // Only meta-data entries whose value equals this string resource are taken as
                    // classes to initialize, and the entry's key is the class name.
                    final String string = this.c.getString(n0.b_2.androidx_startup);
                        if (bundle != null) {
                                try {
                                        final HashSet set = new HashSet();
                                            final Iterator iterator = bundle.keySet().iterator();
                                                while (iterator.hasNext()) {
                                                        final String str = (String)iterator.next();
                                                            // getString with a null default gives null for
                                                            // missing or non-string values, and equals(null) is
                                                            // false, so those entries are skipped. Classes that
                                                            // load but do not extend n0.a_2 are ignored, and
                                                            // names that fail to load throw c_2.
                                                            if (string.equals(bundle.getString(str, (String)null))) {
                                                                    final Class<n0.a_2> clazz = n0.a_2.class;
                                                                        final Class<?> forName = Class.forName(str);
                                                                            if (clazz.isAssignableFrom(forName)) {
                                                                                    this.b.add(forName);
                                                                                }
                                                                }
                                                    }

                                            // The loop shares one in-progress set, which is empty
                                            // between successful calls because d() removes each
                                            // class when it finishes. A class already initialized
                                            // as an earlier entry's dependency comes back from the
                                            // map.
                                            final Iterator iterator2 = this.b.iterator();
                                                while (iterator2.hasNext()) {
                                                        this.d((Class) iterator2.next(), set);
                                                    }
                                    }

                                catch (final ClassNotFoundException cause) {
                                        throw new c_2(cause);
                                    }
                            }
                }
            
            Object c(final Class key) {
                    synchronized (a_2.e) {
                            Object o;
                                // A cached null still leads into d(), which returns that null
                                // without reinitializing because it checks containsKey.
                                if ((o = this.a.get(key)) == null) {
                                        o = this.d(key, new HashSet());
                                    }

                            return o;
                        }
                }
            
            public Object f(final Class clazz) {
                    return this.c(clazz);
                }
            
            public boolean g(final Class clazz) {
                    return this.b.contains(clazz);
                }
}
