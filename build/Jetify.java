/*
 * Loads the support-to-AndroidX type map from a classpath resource and builds an ASM
 * SimpleRemapper from it. It then copies the input jar to the output jar one entry at a time. Each
 * class file is rewritten through the remapper, and every other entry is copied byte for byte. The
 * first argument is the input jar path and the second the output path.
 */
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Rewrites the android.support types of a jar to their AndroidX names, with the type map that
 * jetifier-core ships (default.generated.config). Run by build/prepare.sh: Jetify in.jar out.jar.
 */
public class Jetify {

    public static void main(String[] args) throws Exception {
        String config;
        try (InputStream in = Jetify.class.getClassLoader().getResourceAsStream("default.generated.config")) {
            // (?m) makes ^ and $ match at every line, so each whole line that starts with #
            // becomes empty before the JSON parser sees it.
            config = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^#.*$", "");
        }
        JsonObject types = new JsonParser().parse(config).getAsJsonObject()
                .getAsJsonObject("map").getAsJsonObject("types");
        Map<String, String> mapping = new HashMap<>();
        // Each key maps a type name to its replacement. SimpleRemapper looks names up in this map
        // and leaves any name not in it unchanged.
        types.entrySet().forEach(e -> mapping.put(e.getKey(), e.getValue().getAsString()));
        SimpleRemapper remapper = new SimpleRemapper(mapping);

        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(Paths.get(args[0])));
             ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(Paths.get(args[1])))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                byte[] bytes = in.readAllBytes();
                if (entry.getName().endsWith(".class")) {
                    // Flags 0 recompute neither frames nor max stack. Renaming types does not
                    // change code size, so the frames that were read are remapped and written back
                    // as they are.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0);
                    bytes = writer.toByteArray();
                }
                // A fresh entry copies only the name, so the output stream works out size and CRC
                // for the possibly rewritten bytes instead of taking them from the input.
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(bytes);
            }
        }
    }
}
