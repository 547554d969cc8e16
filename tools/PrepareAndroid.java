// Build step, run by Maven in generate-sources as `java -cp <asm jar> tools/PrepareAndroid.java <target dir>`:
// unpacks the classes of every AAR that target/aars.txt lists into target/classes, makes public the
// library classes that PhotoAdapter reaches into, runs Debian's aapt for R and the resources apk,
// and writes Robolectric's config for the tests.
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public class PrepareAndroid {
    static final String APP_PACKAGE = "app.scowl.bravelor.hy";
    static final List<String> WIDENED = List.of(
            "com/bumptech/glide/Glide", "com/bumptech/glide/RequestManager", "com/bumptech/glide/RequestBuilder",
            "com/bumptech/glide/request/BaseRequestOptions", "com/bumptech/glide/manager/RequestManagerRetriever",
            "com/bumptech/glide/TransitionOptions", "com/bumptech/glide/request/transition/DrawableCrossFadeFactory",
            "com/bumptech/glide/util/Executors", "androidx/fragment/app/Fragment");

    public static void main(String[] args) throws IOException, InterruptedException {
        Path target = Path.of(args[0]);
        Path classes = target.resolve("classes");
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(), "-S", "src/main/res"));
        Set<String> packages = new LinkedHashSet<>();
        Pattern packageAttribute = Pattern.compile("package=\"([^\"]+)\"");
        for (String aar : Files.readString(target.resolve("aars.txt")).trim().split(java.io.File.pathSeparator)) {
            Path res = target.resolve("aars").resolve(Path.of(aar).getFileName().toString()).resolve("res");
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                    String name = entry.getName();
                    if (name.equals("classes.jar") || name.startsWith("libs/") && name.endsWith(".jar")) {
                        unpackClasses(zip.getInputStream(entry), classes);
                    } else if (name.startsWith("res/") && !entry.isDirectory()) {
                        Path out = res.resolve(name.substring(4));
                        Files.createDirectories(out.getParent());
                        Files.copy(zip.getInputStream(entry), out, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    } else if (name.equals("AndroidManifest.xml")) {
                        Matcher matcher = packageAttribute.matcher(new String(zip.getInputStream(entry).readAllBytes()));
                        if (matcher.find() && !matcher.group(1).equals(APP_PACKAGE)) {
                            packages.add(matcher.group(1));
                        }
                    }
                }
            }
            if (Files.isDirectory(res)) {
                aapt.addAll(List.of("-S", res.toString()));
            }
        }
        for (String name : WIDENED) {
            widen(classes.resolve(name + ".class"));
        }
        aapt.addAll(List.of("--extra-packages", String.join(":", packages)));
        if (new ProcessBuilder(aapt).inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + target.resolve("resources.ap_").toAbsolutePath()
                + "\nandroid_merged_manifest=" + Path.of("src/main/AndroidManifest.xml").toAbsolutePath()
                + "\nandroid_custom_package=" + APP_PACKAGE + "\n");
    }

    static void unpackClasses(InputStream jar, Path classes) throws IOException {
        ZipInputStream in = new ZipInputStream(jar);
        for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
            // Kotlin finds top-level functions through the .kotlin_module files
            if (entry.getName().endsWith(".class") && !entry.getName().startsWith("META-INF")
                    || entry.getName().endsWith(".kotlin_module")) {
                Path out = classes.resolve(entry.getName());
                Files.createDirectories(out.getParent());
                Files.copy(in, out, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // The class, its fields and its methods (not its static initialiser) become public
    static void widen(Path classFile) throws IOException {
        ClassWriter writer = new ClassWriter(0);
        new ClassReader(Files.readAllBytes(classFile)).accept(new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                super.visit(version, open(access), name, signature, superName, interfaces);
            }

            @Override
            public FieldVisitor visitField(int access, String name, String descriptor, String signature, Object value) {
                return super.visitField(open(access), name, descriptor, signature, value);
            }

            @Override
            public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                return super.visitMethod(name.equals("<clinit>") ? access : open(access), name, descriptor, signature, exceptions);
            }
        }, 0);
        Files.write(classFile, writer.toByteArray());
    }

    static int open(int access) {
        return access & ~(Opcodes.ACC_PRIVATE | Opcodes.ACC_PROTECTED) | Opcodes.ACC_PUBLIC;
    }
}
