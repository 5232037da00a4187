import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import org.objectweb.asm.*;

/**
 * Does at build time what ARouter's Gradle plugin (com.alibaba.arouter register) does:
 * finds every route table class in com/alibaba/android/arouter/routes (IRouteRoot, IProviderGroup,
 * IInterceptorGroup) under the given classes directory and rewrites
 * LogisticsCenter.loadRouterMap() to call register("<class name>") for each of them.
 * ARouter.init() then skips its dex scan, which cannot work on the JVM.
 * Usage: java -cp <asm.jar> ARouterRegister.java <classes dir>
 */
public class ARouterRegister {
    static final String PKG = "com/alibaba/android/arouter/routes/";
    static final String LC = "com/alibaba/android/arouter/core/LogisticsCenter";
    static final Set<String> TEMPLATES = Set.of(
        "com/alibaba/android/arouter/facade/template/IRouteRoot",
        "com/alibaba/android/arouter/facade/template/IProviderGroup",
        "com/alibaba/android/arouter/facade/template/IInterceptorGroup");

    public static void main(String[] args) throws IOException {
        Path classes = Paths.get(args[0]);
        Path lc = classes.resolve(LC + ".class");
        if (!Files.isRegularFile(lc)) throw new IllegalStateException("no " + lc);
        List<String> tables = new ArrayList<>();
        try (Stream<Path> s = Files.list(classes.resolve(PKG))) {
            for (Path p : s.sorted().collect(Collectors.toList())) {
                if (!p.toString().endsWith(".class")) continue;
                ClassReader cr = new ClassReader(Files.readAllBytes(p));
                if (Arrays.stream(cr.getInterfaces()).anyMatch(TEMPLATES::contains))
                    tables.add(cr.getClassName().replace('/', '.'));
            }
        }
        ClassReader cr = new ClassReader(Files.readAllBytes(lc));
        ClassWriter cw = new ClassWriter(cr, ClassWriter.COMPUTE_MAXS);
        cr.accept(new ClassVisitor(Opcodes.ASM9, cw) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] exc) {
                MethodVisitor mv = super.visitMethod(access, name, desc, sig, exc);
                if (!name.equals("loadRouterMap") || !desc.equals("()V")) return mv;
                // write the whole body anew (idempotent): registerByPlugin = false; register(...)...; return
                mv.visitCode();
                mv.visitInsn(Opcodes.ICONST_0);
                mv.visitFieldInsn(Opcodes.PUTSTATIC, LC, "registerByPlugin", "Z");
                for (String t : tables) {
                    mv.visitLdcInsn(t);
                    mv.visitMethodInsn(Opcodes.INVOKESTATIC, LC, "register", "(Ljava/lang/String;)V", false);
                }
                mv.visitInsn(Opcodes.RETURN);
                mv.visitMaxs(0, 0);
                mv.visitEnd();
                return null; // drop the original body
            }
        }, 0);
        Files.write(lc, cw.toByteArray());
        System.out.println("ARouterRegister: " + tables.size() + " route tables registered in LogisticsCenter.loadRouterMap()");
        tables.forEach(t -> System.out.println("  " + t));
    }
}
