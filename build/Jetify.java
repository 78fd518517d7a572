/*
 * Rewrites compiled classes under the directory given as the first argument so that their
 * references to old support-library names point at the AndroidX names in MAP. It walks the tree
 * and keeps the .class files that mention android/support/. Each of those passes through ASM's
 * ClassRemapper with a Remapper that rewrites name prefixes, and the result overwrites the file in
 * place.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * Maps the support-library names in the classes of AARs that were built for it (SmartRefreshLayout) to
 * their AndroidX names, as Android's build does with its jetifier: java build/Jetify.java CLASSES_DIR
 */
public class Jetify {
    /**
     * Order matters because map() takes the first prefix that matches, so a full class entry must
     * come before its package prefix. For example,
     * android/support/v4/view/ViewPager$OnPageChangeListener hits the second row and becomes
     * androidx/viewpager/widget/ViewPager$OnPageChangeListener instead of landing under
     * androidx/core/view/.
     */
    static final String[][] MAP = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/widget/", "androidx/core/widget/"},
        {"android/support/v4/content/", "androidx/core/content/"},
        {"android/support/v4/app/", "androidx/fragment/app/"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
        {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
        {"android/support/design/widget/", "com/google/android/material/appbar/"},
    };

    public static void main(String[] args) throws IOException {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                for (String[] m : MAP) if (name.startsWith(m[0])) return m[1] + name.substring(m[0].length());
                return name;
            }
        };
        List<Path> classes;
        try (Stream<Path> s = Files.walk(Paths.get(args[0]))) {
            // Collecting into a list closes the directory walk before any file is rewritten.
            classes = s.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
        }
        for (Path p : classes) {
            byte[] in = Files.readAllBytes(p);
            // ISO-8859-1 turns each byte into one char, so the ASCII name is found anywhere in the
            // constant pool. Classes without it are left byte-for-byte untouched.
            if (!new String(in, "ISO-8859-1").contains("android/support/")) continue;
            // With flags 0, max stack and frames are not recomputed; the existing frames pass
            // through the remapper, which renames the types in them too.
            ClassWriter w = new ClassWriter(0);
            new ClassReader(in).accept(new ClassRemapper(w, remapper), 0);
            Files.write(p, w.toByteArray());
        }
    }
}
