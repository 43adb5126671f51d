/*
 * Checks whether the output is already newer than the input, and if not copies every entry of the
 * input zip into a temporary file, then renames that file to the output. Class entries go through
 * ASM on the way, where a ClassRemapper applies the name mapping to each type reference. All other
 * entries are copied byte for byte.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * Rewrites the kotlin-android-extensions compiler plugin jar, built against the embeddable (shaded)
 * compiler, for the unshaded kotlin-compiler that kotlin-maven-plugin runs:
 * org/jetbrains/kotlin/com/intellij/** becomes com/intellij/**.
 * Run with the source launcher: java -cp asm.jar:asm-tree.jar:asm-commons.jar UnshadeKotlinPlugin.java IN OUT
 */
public class UnshadeKotlinPlugin {
    private static final String SHADED = "org/jetbrains/kotlin/com/intellij/";
    private static final String PLAIN = "com/intellij/";

    public static void main(String[] args) throws Exception {
        File in = new File(args[0]);
        File out = new File(args[1]);
        // Make-style up-to-date check: an existing output at least as new as the input is kept,
        // and the run does nothing.
        if (out.isFile() && out.lastModified() >= in.lastModified()) {
            return;
        }
        Remapper remapper = new Remapper() {
            @Override
            public String map(String internalName) {
                // Example: org/jetbrains/kotlin/com/intellij/psi/PsiElement becomes
                // com/intellij/psi/PsiElement; names without the prefix pass through unchanged.
                return internalName.startsWith(SHADED) ? PLAIN + internalName.substring(SHADED.length()) : internalName;
            }
        };
        // Writing beside the output and renaming at the end means an interrupted run never leaves
        // a partial OUT that the timestamp check would accept later.
        File tmp = new File(out.getPath() + ".tmp");
        try (ZipFile zip = new ZipFile(in); ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(tmp))) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                byte[] data;
                try (InputStream is = zip.getInputStream(entry)) {
                    data = readAll(is);
                }
                if (entry.getName().endsWith(".class")) {
                    ClassReader reader = new ClassReader(data);
                    // With flags 0 nothing is recomputed, so frames and max sizes from the input
                    // are written back with only the names remapped.
                    ClassWriter writer = new ClassWriter(0);
                    reader.accept(new ClassRemapper(writer, remapper), 0);
                    data = writer.toByteArray();
                }
                // A fresh entry is used so the old entry's size and CRC are not carried over,
                // because remapped class bytes can change length.
                zos.putNextEntry(new ZipEntry(entry.getName()));
                zos.write(data);
                zos.closeEntry();
            }
        }
        // On failure the temporary file is left in place.
        if (!tmp.renameTo(out)) {
            throw new IllegalStateException("cannot write " + out);
        }
    }

    private static byte[] readAll(InputStream is) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((n = is.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }
}
