import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/**
 * A minimal Jetifier for the unpacked AAR classes: rewrites references to the old support
 * library (android/support/...) to their androidx names, as the Android Gradle plugin's
 * Jetifier (android.enableJetifier=true) does. arouter-api 1.5.2 is built against support-v4.
 * Fails on any support class it has no mapping for, so a new support-based library is noticed.
 * Usage: java -cp <asm.jar:asm-commons.jar> Jetify.java <classes dir>
 */
public class Jetify {
    static final Map<String, String> MAP = Map.ofEntries(
        Map.entry("android/support/v4/app/ActivityCompat", "androidx/core/app/ActivityCompat"),
        Map.entry("android/support/v4/app/ActivityOptionsCompat", "androidx/core/app/ActivityOptionsCompat"),
        Map.entry("android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"),
        Map.entry("android/support/v4/app/FragmentActivity", "androidx/fragment/app/FragmentActivity"),
        Map.entry("android/support/v4/app/FragmentManager", "androidx/fragment/app/FragmentManager"),
        Map.entry("android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"),
        Map.entry("android/support/v4/view/NestedScrollingChild", "androidx/core/view/NestedScrollingChild"),
        Map.entry("android/support/v4/view/NestedScrollingChildHelper", "androidx/core/view/NestedScrollingChildHelper"),
        Map.entry("android/support/v4/view/NestedScrollingParent", "androidx/core/view/NestedScrollingParent"),
        Map.entry("android/support/v4/view/NestedScrollingParentHelper", "androidx/core/view/NestedScrollingParentHelper"),
        Map.entry("android/support/v4/view/ScrollingView", "androidx/core/view/ScrollingView"),
        Map.entry("android/support/v4/view/ViewCompat", "androidx/core/view/ViewCompat"),
        Map.entry("android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"),
        Map.entry("android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"),
        Map.entry("android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"),
        Map.entry("android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"),
        Map.entry("android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"));

    /** The androidx name of a support class (nested classes follow their outer class), or null. */
    static String androidx(String name) {
        if (name.startsWith("android/support/annotation/")) return "androidx/annotation/" + name.substring(27);
        int inner = name.indexOf('$');
        String outer = MAP.get(inner < 0 ? name : name.substring(0, inner));
        return outer == null ? null : outer + (inner < 0 ? "" : name.substring(inner));
    }

    @SuppressWarnings("deprecation")
    public static void main(String[] args) throws IOException {
        Path root = Paths.get(args[0]);
        Set<String> unmapped = new TreeSet<>();
        int[] changed = {0};
        boolean[] hit = {false};
        Remapper remapper = new Remapper() {
            @Override public String map(String name) {
                if (!name.startsWith("android/support/")) return name;
                String to = androidx(name);
                if (to != null) { hit[0] = true; return to; }
                // androidx.core itself still ships a few android.support.v4 AIDL classes: those are fine
                if (!Files.exists(root.resolve(name + ".class"))) unmapped.add(name);
                return name;
            }
        };
        List<Path> files;
        try (Stream<Path> s = Files.walk(root)) {
            files = s.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
        }
        for (Path p : files) {
            byte[] in = Files.readAllBytes(p);
            if (!new String(in, java.nio.charset.StandardCharsets.ISO_8859_1).contains("android/support/")) continue;
            ClassReader cr = new ClassReader(in);
            ClassWriter cw = new ClassWriter(0);
            hit[0] = false;
            cr.accept(new ClassRemapper(cw, remapper), 0);
            if (hit[0]) { Files.write(p, cw.toByteArray()); changed[0]++; }
        }
        if (!unmapped.isEmpty()) throw new IllegalStateException("Jetify: no androidx mapping for " + unmapped);
        System.out.println("Jetify: rewrote support-library references in " + changed[0] + " classes");
    }
}
