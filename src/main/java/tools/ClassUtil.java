package tools;

/**
 * Class lookups by name.
 */
public class ClassUtil {

    private ClassUtil() {
    }

    /**
     * Whether the named class is the given class or extends it; false when it cannot be loaded.
     */
    public static boolean isSubclass(String className, Class<?> superclass) {
        try {
            return superclass.isAssignableFrom(Class.forName(className, false, ClassUtil.class.getClassLoader()));
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
