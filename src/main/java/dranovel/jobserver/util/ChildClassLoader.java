package dranovel.jobserver.util;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * I am a child class loader which breaks parent-first delegation.
 * Except for java., org.nortera. and dranovel. classes, I will first try to load a class myself, before giving it to my parent
 */
public class ChildClassLoader extends URLClassLoader {
    private static final String JAVA_PACK = "java.";
    private static final String DRANOVEL_PACK = "dranovel.";
    private static final String NORTERA_PACK = "org.nortera.";

    private ChildClassLoader(URL urls[]) {
        super(urls);
    }

    public ChildClassLoader(URL urls[], ClassLoader oPar) {
        super(urls, oPar);
    }

    /**
     * Names starting java., org.nortera. or dranovel. always go to the parent, so those types stay
     * one Class across loaders. Any other class is looked up first among classes already loaded,
     * then in this loader's URLs, then in the parent.
     */
    protected synchronized Class loadClass(String s, boolean resolve) throws ClassNotFoundException {

        if (s.startsWith(JAVA_PACK) ||
                s.startsWith(NORTERA_PACK) ||
                s.startsWith(DRANOVEL_PACK)
        ) {
            return super.loadClass(s, resolve);
        }

        Class clazz = findLoadedClass(s);
        if (clazz != null) return clazz;
        try {
            // The resolve flag is not applied to classes found here.
            clazz = findClass(s);
        } catch (Exception _oEx) {
            // Any failure in findClass falls back to the parent. If the parent also fails, its
            // ClassNotFoundException propagates.
            clazz = super.loadClass(s, resolve);
        }

        return clazz;
    }

}
